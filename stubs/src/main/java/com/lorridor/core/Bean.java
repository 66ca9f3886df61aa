/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

import java.util.ArrayList;
import java.util.Collection;

import com.lorridor.core.items.ParentItem;

public class Bean extends Comp {
	public BeanHeader header = new BeanHeader();
	public Bean getParentBean() { return null; }
	public ParentItem getParentItem() { return null; }
	public Collection<?> getInheritedBeansVisibility(boolean a, boolean b) { return new ArrayList<>(); }
	public InspList getMethods() { return null; }
	public InspList getEvents() { return null; }
	public InspList getProperties() { return null; }
	public void setComponentEnabled(boolean e) {}
	public boolean isUnsupported() { return false; }
	public boolean isReadyToEdit() { return true; }
	public boolean isTransactionMode() { return false; }
	public void setName(String name) {}
	public boolean hasError(boolean deep) { return false; }
	public String getTemplate() { return ""; }
	public GenCodeMode getGenCodeMode() { return GenCodeMode.gcmALWAYS; }
}
