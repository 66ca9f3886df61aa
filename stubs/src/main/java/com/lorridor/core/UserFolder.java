/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IAdaptable;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectObject;

public class UserFolder implements IComponent, IPEProjectObject, IAdaptable {
	@Override public String getName() { return null; }
	@Override public String getOptionsEntryString(String key) { return null; }
	@Override public String getScriptVariable(String name) { return null; }
	@Override public IPEProject getProject() { return null; }
	@Override public <T> T getAdapter(Class<T> c) { return null; }
	public Collection<IComponent> getChildren() { return new ArrayList<>(); }
	public boolean isInFolder() { return false; }
	public String getFolderType() { return null; }
}
