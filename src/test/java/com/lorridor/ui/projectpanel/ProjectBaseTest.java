package com.lorridor.ui.projectpanel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;

import com.lorridor.core.Comp;
import com.lorridor.core.InspList;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.items.InspItem;

/** Projects built by the core stand-in from .pe XML, as the plug-in gets them (abstract: holds no tests). */
public abstract class ProjectBaseTest {
	/** Mode 1: CPUs (one in a CPU folder, disabled), OS components, components in nested, missing and no folders, a smart one, errors (unknown type; a method the definition lacks). */
	protected static final String MODE1 = "<project mode='1' activeCpu='Cpu'>"
			+ "<cpu name='Cpu' type='CoreA100' repository='builtin:Base'/>"
			+ "<cpu name='Cpu2' type='CoreB200' folder='Cores' enabled='false'/>"
			+ "<component name='OS' type='Sched'/>"
			+ "<component name='Tick' type='Ticker'><option name='DisplayInOperatingSystemFolder' value='YES'/></component>"
			+ "<component name='Led' type='Pin' folder='Leds'><method name='Read' generate='false'/><method name='Blink'/></component>"
			+ "<component name='Term' type='Link' genCode='smart' template='Periodic'><event name='OnReceived' generate='false'/></component>"
			+ "<component name='Lost' type='Pin' folder='Gone'/>"
			+ "<component name='Spare' type='Guard' enabled='false'/>"
			+ "<component name='Bad' type='NoSuch'/>"
			+ "<configuration name='Debug'/>"
			+ "<folder name='Board' type='Beans'/><folder name='Leds' type='Beans' parent='Board'/><folder name='Cores' type='Cpus'/>"
			+ "</project>";

	@BeforeClass
	public static void userRepository() {
		System.setProperty("lorridor.repository.user", new File("target/user-repository").getAbsolutePath());
	}

	protected static ProjectPE load(String xml) throws IOException {
		ProjectPE project = new ProjectPE(null, "Test");
		project.load(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		return project;
	}

	protected static Comp comp(ProjectPE project, String name) {
		for (Comp c : project.getComponents()) {
			if (c.getName().equals(name)) return c;
		}
		return project.getFolder(name);
	}

	protected static InspItem item(InspList list, String name) {
		return list.getChildrenFlat(item -> item.getItemName().equals(name), false).get(0);
	}
}
