/* Stand-in for the Processor Expert core (not the real engine): component repository API. */
package com.lorridor.core.repositories;

public interface IComponentRepository {
	String getURL();
	String getName();
	boolean isWritable();
	java.util.List<IComponentReference> getComponents();
	IComponentReference getNonProcessorComponentByName(String name);
	IComponentReference getProcessorComponentByName(String name);
	void writeComponent(org.jdom.Element definition) throws java.io.IOException;
}
