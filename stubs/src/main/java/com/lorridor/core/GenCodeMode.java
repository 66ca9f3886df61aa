/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

public enum GenCodeMode {
	gcmALWAYS, gcmSMART, gcmDONT_WRITE
}
