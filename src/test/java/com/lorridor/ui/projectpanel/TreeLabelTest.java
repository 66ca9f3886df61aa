/*
 * Checks how the project tree shows MODE1: the label provider's texts and tooltips, the
 * EnableDecorator's overlays and suffix, and the action filter that folder menus consult. The
 * project and its top-level tree nodes are built once for the class, each node filled by
 * updateNode, with the CPUs and Components nodes kept in static fields that the tests only read.
 * Decorations are captured by a dynamic proxy of IDecoration that stores each call in a map keyed
 * by overlay quadrant, or by "suffix" for any other call. The decorator is disposed after the last
 * test.
 */
package com.lorridor.ui.projectpanel;

import static com.lorridor.ui.projectpanel.DefaultPEProjectTreeNodeProvider.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.ui.IActionFilter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.SharedPEImages;
import com.lorridor.ui.decorators.EnableDecorator;
import com.lorridor.ui.projectpanel.adapters.ProjectPanelAdapterFactory;

/** Labels, tooltips, decorator overlays and folder menu filters on the project tree. */
public class TreeLabelTest extends ProjectBaseTest {
	private static ProjectPE project;
	private static IPEProjectTreeNode cpus, components;
	private static EnableDecorator decorator;

	@BeforeClass
	public static void tree() throws IOException {
		project = load(MODE1);
		DefaultPEProjectTreeNodeProvider provider = new DefaultPEProjectTreeNodeProvider();
		// Every top-level node is filled by updateNode; those with other ids are filled but not
		// kept.
		for (IPEProjectTreeNode node : provider.getProjectFolders(null, project)) {
			provider.updateNode(node);
			if (FOLDER_CPUS_ID.equals(node.getId())) cpus = node;
			if (FOLDER_COMPONENTS_ID.equals(node.getId())) components = node;
		}
		decorator = new EnableDecorator();
	}

	@AfterClass
	public static void disposeDecorator() {
		decorator.dispose(); // no label events from later tests
	}

	/** Overlays by quadrant and the suffix ("suffix") the decorator gives the element. */
	private static Map<Object, Object> decorate(Object element) {
		Map<Object, Object> result = new HashMap<>();
		// Every IDecoration call stores args[0]: addOverlay under the quadrant in args[1], any
		// other call under "suffix"; a later call of the same kind overwrites the earlier value.
		decorator.decorate(element, (IDecoration) Proxy.newProxyInstance(IDecoration.class.getClassLoader(), new Class<?>[] {IDecoration.class},
				(proxy, method, args) -> result.put(method.getName().equals("addOverlay") ? args[1] : "suffix", args[0])));
		return result;
	}

	private static Object image(String name) {
		// The expected overlay descriptor for decorators/<name>.gif, e.g. image("error") for
		// decorators/error.gif.
		return SharedPEImages.getPEImageDescriptor("decorators/" + name + ".gif");
	}

	@Test
	public void labelsAndTooltips() {
		ProjectLabelProvider labels = new ProjectLabelProvider();
		Bean term = (Bean) comp(project, "Term");
		assertEquals(FOLDER_COMPONENTS, labels.getText(components));
		assertEquals(FOLDER_COMPONENTS_HINT, labels.getToolTipText(components));
		// A component's label is its name and type, e.g. Term of type Link gives Term:Link.
		assertEquals("Term:Link", labels.getText(term));
		assertEquals(term.getTooltip(), labels.getToolTipText(term));
		assertEquals("Send", labels.getText(item(term.getMethods(), "Send")));
		// a generated event shows its handler name, one not generated its own name
		assertEquals("Term_OnFailure", labels.getText(item(term.getEvents(), "OnFailure")));
		assertEquals("OnReceived", labels.getText(item(term.getEvents(), "OnReceived")));
	}

	@Test
	public void decoratorShowsStateErrorAndCodeGeneration() {
		// Term is enabled, has no error and generates smart code, and its template Periodic
		// becomes the suffix.
		Map<Object, Object> term = decorate(comp(project, "Term"));
		assertEquals(image("enabled"), term.get(IDecoration.BOTTOM_LEFT));
		assertNull(term.get(IDecoration.TOP_LEFT));
		assertEquals(image("gen_smart"), term.get(IDecoration.TOP_RIGHT));
		assertEquals("[Periodic]", term.get("suffix"));
		assertEquals(image("disabled"), decorate(comp(project, "Spare")).get(IDecoration.BOTTOM_LEFT));
		// an enabled component in error marks itself, its tree folder and the user folders around it
		assertEquals(image("error"), decorate(comp(project, "Bad")).get(IDecoration.TOP_LEFT));
		assertEquals(image("error"), decorate(components).get(IDecoration.TOP_LEFT));
		assertEquals(image("error"), decorate(project.getFolder("Board")).get(IDecoration.TOP_LEFT));
		// The CPUs node gets no error overlay, since Bad sits under Components.
		assertNull(decorate(cpus).get(IDecoration.TOP_LEFT));
		// methods: not generated, required (read-only)
		assertEquals(image("disabled"), decorate(item(((Bean) comp(project, "Led")).getMethods(), "Read")).get(IDecoration.BOTTOM_LEFT));
		assertEquals(image("enabled_ro"), decorate(item(((Bean) comp(project, "Cpu")).getMethods(), "IrqOn")).get(IDecoration.BOTTOM_LEFT));
	}

	@Test
	public void folderMenuFilter() {
		// The adapter factory gives the IActionFilter that menu contributions test tree nodes
		// with; here it is asked about the CPUs node.
		IActionFilter filter = new ProjectPanelAdapterFactory().getAdapter(cpus, IActionFilter.class);
		// FOLDER_ID matches the node's own id only; a null value does not match.
		assertTrue(filter.testAttribute(cpus, "FOLDER_ID", FOLDER_CPUS_ID));
		assertFalse(filter.testAttribute(cpus, "FOLDER_ID", FOLDER_COMPONENTS_ID));
		assertFalse(filter.testAttribute(cpus, "FOLDER_ID", null));
		// FOLDER_ENABLED and FOLDER_ENABLE_SUPPORT both test as false for the CPUs node, and a
		// null value gives false.
		assertTrue(filter.testAttribute(cpus, "FOLDER_ENABLED", "false"));
		assertFalse(filter.testAttribute(cpus, "FOLDER_ENABLED", "true"));
		assertTrue(filter.testAttribute(cpus, "FOLDER_ENABLE_SUPPORT", "false"));
		assertFalse(filter.testAttribute(cpus, "FOLDER_ENABLE_SUPPORT", null));
		assertFalse(filter.testAttribute(cpus, "FOLDER_VISIBLE", "true"));
	}
}
