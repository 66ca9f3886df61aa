/* Stand-in for the Processor Expert core (not the real engine): an interrupt vector of the CPU. */
package com.lorridor.core.HWitems;

public class InterruptItem {
	private final String vector;

	public InterruptItem(String vector) {
		this.vector = vector;
	}

	public String getText() {
		return vector;
	}
}
