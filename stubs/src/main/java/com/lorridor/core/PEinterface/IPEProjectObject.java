/* Stand-in for the Processor Expert core (not the real engine): an object that belongs to a project. */
package com.lorridor.core.PEinterface;

public interface IPEProjectObject {
	IPEProject getProject();
}
