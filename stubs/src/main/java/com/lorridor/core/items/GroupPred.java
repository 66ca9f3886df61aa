/* Stand-in for the Processor Expert core (not the real engine): a named group of methods/events shown as a tree folder. */
package com.lorridor.core.items;

import com.lorridor.core.InspList;

public class GroupPred extends GroupItem {
	public GroupPred(InspList list, String name, String hint) {
		super(list, name, hint);
	}
}
