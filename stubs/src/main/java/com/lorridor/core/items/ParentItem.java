/* Stand-in for the Processor Expert core (not the real engine): the item linking an inherited component to its parent (the stand-in has no inheritance, so none exist). */
package com.lorridor.core.items;

public class ParentItem {
	public boolean ShowInheritedMethodsEventsInPrjTree;
}
