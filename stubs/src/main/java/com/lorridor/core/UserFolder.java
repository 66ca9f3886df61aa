/* Stand-in for the Processor Expert core (not the real engine): a user folder of components ("Beans") or CPUs ("Cpus"), possibly inside another one. */
package com.lorridor.core;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class UserFolder extends Comp {
	/** The folder types; the plug-in compares them with ==, so only these constants are used. */
	public static final String BEANS = "Beans", CPUS = "Cpus"; //$NON-NLS-1$ //$NON-NLS-2$

	/** The parent folder's name (null at the top level) is the Comp's user folder name. */
	UserFolder(ProjectPE project, String name, String type, String parent) {
		super(project, name, CPUS.equals(type) ? CPUS : BEANS, null, null);
		this.folder = parent;
	}

	/** Sub-folders, then the components of the folder's type that are in it, in project order. */
	public Collection<IComponent> getChildren() {
		return project.getFolderChildren(this);
	}

	public String getFolderType() {
		return getType();
	}

	@Override
	public String getLabel() {
		return name;
	}

	@Override
	public String getTooltip() {
		return name;
	}

	@Override
	public List<String> getErrors() {
		return Collections.emptyList();
	}
}
