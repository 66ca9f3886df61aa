/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

import org.jdom.Element;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectObject;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepository;

public class Comp implements IComponent, IPEProjectObject {
	@Override public String getName() { return null; }
	@Override public String getOptionsEntryString(String key) { return null; }
	@Override public String getScriptVariable(String name) { return null; }
	@Override public IPEProject getProject() { return null; }
	public String getType() { return null; }
	public String getTypeForUI() { return null; }
	public String getLabel() { return null; }
	public String getTooltip() { return null; }
	public Object getData(String key) { return null; }
	public void setData(String key, Object value) {}
	public boolean isComponentEnabled() { return true; }
	public boolean isInFolder() { return false; }
	public String getUserFolderName() { return null; }
	public void setUserFolderName(String name) {}
	public int getIDInt() { return 0; }
	public IComponentRepository getComponentRepository() { return null; }
	public IComponentReference getComponentReference() { return null; }
	public void saveState(Element e) {}
	public void saveState(Element e, int mode, long id) {}
	public void transactionBegin(String label) {}
	public void transactionCompleted() {}
}
