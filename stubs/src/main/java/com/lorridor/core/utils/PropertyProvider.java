/* Stand-in for the Processor Expert core (not the real engine): shows an item list as a tree (top-level items, members of a group). */
package com.lorridor.core.utils;

import java.util.ArrayList;
import java.util.Collection;

import com.lorridor.core.InspList;
import com.lorridor.core.items.GroupItem;
import com.lorridor.core.items.GroupPred;
import com.lorridor.core.items.InspItem;

public class PropertyProvider {
	private final InspList list;

	public PropertyProvider(InspList list) {
		this.list = list;
	}

	public Collection<InspItem> getChildren(GroupPred group) {
		return membersOf(group);
	}

	public Collection<InspItem> getElements() {
		return membersOf(null);
	}

	private Collection<InspItem> membersOf(GroupItem group) {
		Collection<InspItem> result = new ArrayList<>();
		if (list != null) {
			for (InspItem item : list.getChildrenFlat(null, false)) {
				if (item.group == group) result.add(item);
			}
		}
		return result;
	}
}
