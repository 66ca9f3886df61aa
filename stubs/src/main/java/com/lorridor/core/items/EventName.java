/* Stand-in for the Processor Expert core (not the real engine): the interrupt service routine name of a peripheral-init component, linked to its interrupt. */
package com.lorridor.core.items;

import com.lorridor.core.HWitems.InterruptItem;
import com.lorridor.core.InspList;

public class EventName extends InspItem {
	private final InterruptItem interrupt;

	public EventName(InspList list, String name, String hint, InterruptItem interrupt, String routine) {
		super(list, name, hint);
		this.interrupt = interrupt;
		this.text = routine;
	}

	public InterruptItem getInterruptLinkItem() {
		return interrupt;
	}

	public String getAutoSelectedValue() {
		return text;
	}
}
