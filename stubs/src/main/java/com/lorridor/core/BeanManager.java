/* Stand-in for the Processor Expert core (not the real engine): access to the bean loader. */
package com.lorridor.core;

public class BeanManager {
	private static final BeanLoader LOADER = new BeanLoader();

	public static BeanLoader getBeanLoader() {
		return LOADER;
	}
}
