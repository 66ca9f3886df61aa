/* Stand-in for the Processor Expert core (not the real engine): a build configuration of a project. */
package com.lorridor.core;

public class Configuration extends Comp {
	public static final String TYPE = "Configuration"; //$NON-NLS-1$

	Configuration(ProjectPE project, String name) {
		super(project, name, TYPE, null, ""); //$NON-NLS-1$
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public com.lorridor.core.repositories.IComponentReference getComponentReference() {
		return null;
	}
}
