/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core.utils;

import com.lorridor.core.Bean;

public class DeleteComponentRunnable implements Runnable {
	public DeleteComponentRunnable(Bean[] beans) {}
	@Override public void run() {}
}
