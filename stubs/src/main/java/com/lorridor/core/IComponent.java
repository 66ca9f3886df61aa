/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

public interface IComponent {
	String getName();
	String getOptionsEntryString(String key);
	String getScriptVariable(String name);
}
