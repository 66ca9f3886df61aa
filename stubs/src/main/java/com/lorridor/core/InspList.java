/* Stand-in for the Processor Expert core (not the real engine): the item list (methods, events or properties) of a component. */
package com.lorridor.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.lorridor.core.items.IPropertyFilter;
import com.lorridor.core.items.InspItem;

public class InspList {
	private final Comp owner;
	/** All items, groups included, in definition order (copy-on-write: the views read while a job rebuilds). */
	final List<InspItem> items = new CopyOnWriteArrayList<>();

	InspList(Comp owner) {
		this.owner = owner;
	}

	/** The accepted items (all with a null filter), groups and their members, as a List. */
	public List<InspItem> getChildrenFlat(IPropertyFilter filter, boolean unused) {
		List<InspItem> result = new ArrayList<>();
		for (InspItem item : items) {
			if (filter == null || filter.accept(item)) result.add(item);
		}
		return result;
	}

	public Comp getOwner() {
		return owner;
	}

	public int getItemsCount() {
		return items.size();
	}

	InspItem find(String name, Class<?> kind) {
		for (InspItem item : items) {
			if (kind.isInstance(item) && item.getItemName().equals(name)) return item;
		}
		return null;
	}
}
