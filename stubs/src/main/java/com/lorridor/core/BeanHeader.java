/* Stand-in for the Processor Expert core (not the real engine): header data of a bean. */
package com.lorridor.core;

public class BeanHeader {
	/** The component type name. */
	public String name;
	private final Bean bean;

	BeanHeader(Bean bean) {
		this.bean = bean;
		this.name = bean.getType();
	}

	/** A peripheral-initialization component: its definition links interrupts to service routines. */
	public boolean isPeripheralInit() {
		return bean.getProperties().getItemsCount() > 0;
	}
}
