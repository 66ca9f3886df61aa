/* Stand-in for the Processor Expert core (not the real engine): a group of items. */
package com.lorridor.core.items;

import com.lorridor.core.InspList;

public class GroupItem extends InspItem {
	public GroupItem(InspList list, String name, String hint) {
		super(list, name, hint);
	}
}
