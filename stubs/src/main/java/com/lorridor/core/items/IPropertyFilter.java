/* Stand-in for the Processor Expert core (not the real engine): filter of component items. */
package com.lorridor.core.items;

public interface IPropertyFilter {
	boolean accept(InspItem item);
}
