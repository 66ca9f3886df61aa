/* Stand-in for the Processor Expert core (not the real engine): a component or user folder of the project tree. */
package com.lorridor.core;

public interface IComponent {
	String getName();
	String getOptionsEntryString(String key);
	String getScriptVariable(String name);
}
