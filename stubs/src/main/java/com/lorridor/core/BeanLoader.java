/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

import org.jdom.Element;

import com.lorridor.core.repositories.IComponentReference;

public class BeanLoader {
	public Element fixTemplateState(Element e) { return e; }
	public Bean loadBean(IComponentReference ref, Object o) { return null; }
	public CPU loadCpuBean(IComponentReference ref, Object o) { return null; }
	public Configuration loadConfiguration() { return null; }
}
