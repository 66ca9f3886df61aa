/* Stand-in for the Processor Expert core (not the real engine): how the code of a component is written (file attribute genCode = always / smart / dont_write). */
package com.lorridor.core;

public enum GenCodeMode {
	/** always rewrite the files */
	gcmALWAYS,
	/** write only files whose content changed */
	gcmSMART,
	/** never write (the user keeps the files) */
	gcmDONT_WRITE
}
