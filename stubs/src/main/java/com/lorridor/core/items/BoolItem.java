/* Stand-in for the Processor Expert core (not the real engine): a yes/no item; index 0 = yes (generate), 1 = no. */
package com.lorridor.core.items;

import com.lorridor.core.Comp;
import com.lorridor.core.InspList;

public class BoolItem extends InspItem {
	protected boolean generating = true;

	public BoolItem(InspList list, String name, String hint) {
		super(list, name, hint);
	}

	public int getIndex() {
		return generating ? 0 : 1;
	}

	public boolean getGenerating() {
		return generating;
	}

	public void setGenerating(boolean generating) {
		if (this.generating == generating) return;
		Comp owner = getCompOwner();
		if (owner != null) owner.changing((generating ? "Enable " : "Disable ") + fullName()); //$NON-NLS-1$ //$NON-NLS-2$
		this.generating = generating;
		if (owner != null) owner.changed();
	}
}
