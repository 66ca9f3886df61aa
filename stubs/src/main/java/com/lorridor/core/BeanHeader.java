/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

public class BeanHeader {
	public String name;
	public boolean isPeripheralInit() { return false; }
}
