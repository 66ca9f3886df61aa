/* Stand-in for the Processor Expert core (not the real engine): one component definition of a repository. */
package com.lorridor.core.repositories;

import java.util.Objects;

import org.jdom.Element;

public class ComponentReference implements IComponentReference {
	private final IComponentRepository repository;
	Element definition; // replaced when the repository rewrites the component

	ComponentReference(IComponentRepository repository, Element definition) {
		this.repository = repository;
		this.definition = definition;
	}

	public IComponentRepository getRepository() {
		return repository;
	}

	public String getName() {
		return definition.getAttributeValue("name"); //$NON-NLS-1$
	}

	public String getRepositoryAndNameTextUI(boolean repositoryFirst) {
		return repositoryFirst ? repository.getName() + ": " + getName() : getName() + " (" + repository.getName() + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	public boolean isProcessor() {
		return "true".equals(definition.getAttributeValue("cpu")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public Element getDefinition() {
		return definition;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof IComponentReference && Objects.equals(getName(), ((IComponentReference) o).getName())
				&& repository.getURL().equals(((IComponentReference) o).getRepository().getURL());
	}

	@Override
	public int hashCode() {
		return Objects.hash(repository.getURL(), getName());
	}

	@Override
	public String toString() {
		return getRepositoryAndNameTextUI(true);
	}
}
