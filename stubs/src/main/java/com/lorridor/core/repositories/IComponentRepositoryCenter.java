/* Stand-in for the Processor Expert core (not the real engine): component repository API. */
package com.lorridor.core.repositories;

public interface IComponentRepositoryCenter {
	java.util.List<IComponentRepository> getRepositories();
	java.util.Collection<IComponentReference> findComponentReferences(String namePattern, Object o1, String typeName, Object o2, int kind);
	IComponentRepository findRepositoryByUrl(String url);
	IComponentReference findAnyComponentRef(String preferredUrl, String typeName, String unused);
}
