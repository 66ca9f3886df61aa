/* Stand-in for the Processor Expert core (not the real engine): component repository API. */
package com.lorridor.core.repositories;

public interface IComponentReference {
	IComponentRepository getRepository();
	String getName();
	String getRepositoryAndNameTextUI(boolean repositoryFirst);
	boolean isProcessor();
	org.jdom.Element getDefinition();
}
