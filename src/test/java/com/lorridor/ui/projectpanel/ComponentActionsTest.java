/*
 * Tests the project panel's menu delegates on a project loaded from MODE1, driving each one as the
 * workbench does: selectionChanged with a check-box action, then run. The enable delegate's
 * checked and enabled state follows rules for CPUs, unsupported types and frozen projects, and its
 * run gives every selected component the action's checked state. The method toggle and folder-add
 * delegates are checked by their effect on the model, and the selection helper by the projects it
 * collects. A new project is loaded before each test, so one test's changes never reach another.
 */
package com.lorridor.ui.projectpanel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.Before;
import org.junit.Test;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.UserFolder;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.PEProjectSynchronousEventsAdapter;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.ui.projectpanel.actions.EnableComponentActionDelegate;
import com.lorridor.ui.projectpanel.actions.ToggleEnableDisableMethod;
import com.lorridor.ui.projectpanel.helpers.ProjectSelectionHelper;
import com.lorridor.ui.projectpanel.menus.folders.AddFolderActionDelegate;

/** Menu actions on components, methods/events and folders, run on their selection. */
public class ComponentActionsTest extends ProjectBaseTest {
	private ProjectPE project;
	/**
	 * A check box, so that delegates can set its checked state; selectionChanged writes checked
	 * and enabled into it, and the tests read them back.
	 */
	private final IAction action = new Action("", IAction.AS_CHECK_BOX) {
	};

	@Before
	public void project() throws IOException {
		project = load(MODE1);
	}

	private Bean bean(String name) {
		return (Bean) comp(project, name);
	}

	/**
	 * Returns the top-level tree node whose id is FOLDER_COMPONENTS_ID; if the provider gives no
	 * such node, the AssertionError fails the calling test.
	 */
	private IPEProjectTreeNode componentsFolder() {
		for (IPEProjectTreeNode node : new DefaultPEProjectTreeNodeProvider().getProjectFolders(null, project)) {
			if (DefaultPEProjectTreeNodeProvider.FOLDER_COMPONENTS_ID.equals(node.getId())) return node;
		}
		throw new AssertionError();
	}

	/**
	 * A new delegate on each call, so only what the previous call left in the action carries over.
	 */
	private void enableSelection(Object... selected) {
		new EnableComponentActionDelegate().selectionChanged(action, new StructuredSelection(selected));
	}

	@Test
	public void enableCpuRules() {
		enableSelection(bean("Cpu2")); // a disabled CPU can be enabled
		assertTrue(!action.isChecked() && action.isEnabled());
		enableSelection(bean("Cpu")); // an enabled CPU cannot be disabled
		assertTrue(action.isChecked() && !action.isEnabled());
		// With Cpu disabled as well, neither selected CPU is the enabled one, so only the two-CPU
		// rule is left to refuse the action.
		bean("Cpu").setComponentEnabled(false);
		enableSelection(bean("Cpu2"), bean("Cpu")); // nor two CPUs at once
		assertTrue(!action.isChecked() && !action.isEnabled());
	}

	@Test
	public void enableRefusedForUnsupportedComponentOrFrozenProject() throws IOException {
		enableSelection(bean("Bad"));
		assertFalse(action.isEnabled());
		// Reloading the same XML with frozen='true' replaces the project field, so bean() now
		// reads components of the frozen project.
		project = load(MODE1.replace("mode='1'", "mode='1' frozen='true'"));
		enableSelection(bean("Spare"));
		assertFalse(action.isEnabled());
	}

	@Test
	public void enableRunGivesAllSelectedTheCheckedState() {
		EnableComponentActionDelegate delegate = new EnableComponentActionDelegate();
		// The same delegate keeps this selection for run; in MODE1 Spare starts disabled and Led
		// enabled.
		delegate.selectionChanged(action, new StructuredSelection(new Object[] {bean("Spare"), bean("Led")}));
		assertTrue(action.isChecked() && action.isEnabled()); // mixed: checked
		// Unchecking the action plays the user's click; run then disables both components and
		// marks the project dirty.
		action.setChecked(false);
		delegate.run(action);
		assertFalse(bean("Spare").isComponentEnabled() || bean("Led").isComponentEnabled());
		assertTrue(project.isDirty());
	}

	@Test
	public void toggleFlipsWritableMethodsAndEventsInOneUpdate() {
		ToggleEnableDisableMethod toggle = new ToggleEnableDisableMethod();
		// In MODE1 Read is not generated and OnFailure is; IrqOn is a required CPU method and
		// Start belongs to the disabled Spare.
		MethodItem read = (MethodItem) item(bean("Led").getMethods(), "Read");
		EventItem onFailure = (EventItem) item(bean("Term").getEvents(), "OnFailure");
		MethodItem required = (MethodItem) item(bean("Cpu").getMethods(), "IrqOn");
		InspItem ofDisabled = item(bean("Spare").getMethods(), "Start");
		// Only a required item and an item of a disabled component: nothing can be toggled, so the
		// action is disabled.
		toggle.selectionChanged(action, new StructuredSelection(new Object[] {required, ofDisabled}));
		assertFalse(action.isEnabled());
		toggle.selectionChanged(action, new StructuredSelection(new Object[] {read, required, onFailure}));
		assertTrue(action.isEnabled());
		AtomicInteger updates = new AtomicInteger();
		// Counts idle updates to show that the run makes all its changes in a single update.
		project.addListener(new PEProjectSynchronousEventsAdapter() {
			@Override
			public void projectIdleUpdated(ProjectPE p) {
				updates.incrementAndGet();
			}
		});
		toggle.run(action);
		// Read turns on and OnFailure off, while the required IrqOn ends up generating.
		assertTrue(read.getGenerating() && required.getGenerating());
		assertFalse(onFailure.getGenerating());
		assertEquals(1, updates.get());
	}

	@Test
	public void addFolderGoesIntoTheSelectedFolderElseToTheTop() throws InterruptedException {
		assertEquals("Leds", addFolder(project.getFolder("Leds")).getUserFolderName());
		assertFalse(addFolder(componentsFolder()).isInFolder());
	}

	private UserFolder addFolder(Object selected) throws InterruptedException {
		// A copy of the folder list, so that the folder added in the background can be found by
		// difference.
		List<UserFolder> before = new ArrayList<>(project.getFolders(UserFolder.BEANS));
		AddFolderActionDelegate add = new AddFolderActionDelegate();
		add.selectionChanged(action, new StructuredSelection(selected));
		add.run(action); // adds on a thread of its own
		// Polls every 25 ms for at most 200 tries, about 5 s, until the folder count changes; if
		// it never does, the size check below fails.
		for (int i = 0; i < 200 && project.getFolders(UserFolder.BEANS).size() == before.size(); i++) Thread.sleep(25);
		List<UserFolder> added = new ArrayList<>(project.getFolders(UserFolder.BEANS));
		added.removeAll(before);
		assertEquals(1, added.size());
		return added.get(0);
	}

	@Test
	public void commandsActOnEachSelectedProjectOnce() throws IOException {
		ProjectPE other = load(MODE1);
		// Items from the first project (component, method, tree node, the project itself) are
		// mixed with a folder of the second; each project must come back once, project before
		// other.
		Object[] selected = {bean("Led"), item(bean("Term").getMethods(), "Send"), componentsFolder(), other.getFolder("Board"), project};
		assertArrayEquals(new IPEProject[] {project, other}, ProjectSelectionHelper.getProjectsFromSelection(new StructuredSelection(selected)));
	}
}
