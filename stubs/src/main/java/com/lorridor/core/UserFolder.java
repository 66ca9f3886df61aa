/* Stand-in for the Processor Expert core (not the real engine): a user folder of components ("Beans") or CPUs ("Cpus"), possibly inside another one. */
package com.lorridor.core;

import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectObject;

public class UserFolder implements IComponent, IPEProjectObject, IAdaptable {
	/** The folder types; the plug-in compares them with ==, so only these constants are used. */
	public static final String BEANS = "Beans", CPUS = "Cpus"; //$NON-NLS-1$ //$NON-NLS-2$
	private final ProjectPE project;
	String name;
	final String type;
	/** Name of the parent folder, null at the top level. */
	String parent;

	UserFolder(ProjectPE project, String name, String type, String parent) {
		this.project = project;
		this.name = name;
		this.type = CPUS.equals(type) ? CPUS : BEANS;
		this.parent = parent;
	}

	@Override
	public String getName() {
		return name;
	}

	/** Folders have no options. */
	@Override
	public String getOptionsEntryString(String key) {
		return null;
	}

	/** Folders have no script variables. */
	@Override
	public String getScriptVariable(String variable) {
		return null;
	}

	@Override
	public IPEProject getProject() {
		return project;
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter.isInstance(project) ? adapter.cast(project) : null;
	}

	/** Sub-folders, then the components of the folder's type that are in it, in project order. */
	public Collection<IComponent> getChildren() {
		return project.getFolderChildren(this);
	}

	public boolean isInFolder() {
		return parent != null;
	}

	public String getFolderType() {
		return type;
	}

	@Override
	public String toString() {
		return name;
	}
}
