/* Stand-in for the Processor Expert core (not the real engine): builds components that are in no project (clipboard, drag and drop). */
package com.lorridor.core;

import org.jdom.Element;

import com.lorridor.core.repositories.IComponentReference;

public class BeanLoader {
	/** The stand-in has no templates to fix: the state is used as it is. */
	public Element fixTemplateState(Element state) {
		return state;
	}

	/** Null when the component's type is not in its repository. */
	public Bean loadBean(IComponentReference ref, Object unused) {
		if (ref == null) return null;
		Bean bean = new Bean(null, ref.getName(), ref.getName(), ref, null);
		bean.buildItems(null);
		return bean;
	}

	public CPU loadCpuBean(IComponentReference ref, Object unused) {
		if (ref == null) return null;
		CPU cpu = new CPU(null, ref.getName(), ref.getName(), ref, null);
		cpu.buildItems(null);
		return cpu;
	}

	public Configuration loadConfiguration() {
		return new Configuration(null, Configuration.TYPE);
	}
}
