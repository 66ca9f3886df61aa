package com.lorridor.ui.projectpanel;

import static com.lorridor.ui.projectpanel.DefaultPEProjectTreeNodeProvider.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.help.IContext;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.AbstractHelpUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.Test;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.ui.projectpanel.handlers.ProjectCommandsHandler;
import com.lorridor.ui.projectpanel.menus.ProjectFolderHelpAction;
import com.lorridor.ui.projectpanel.menus.folders.ShowSelectorActionDelegate;

/** In the running workbench: the Components view, the Project Explorer content, selector, help, double-click, contributors. */
public class ViewIdeTest extends IdeTestBase {
	private static List<String> ids(Object[] nodes) {
		List<String> ids = new ArrayList<>();
		for (Object node : nodes) ids.add(node instanceof IPEProjectTreeNode ? ((IPEProjectTreeNode) node).getId() : String.valueOf(node));
		return ids;
	}

	private static IPEProjectTreeNode folder(String id) throws Exception {
		for (Object node : top()) {
			if (node instanceof IPEProjectTreeNode && id.equals(((IPEProjectTreeNode) node).getId())) return (IPEProjectTreeNode) node;
		}
		throw new AssertionError("no folder " + id);
	}

	/** Double-clicks the element in the view's tree (selection, then the tree's default selection, as the mouse makes them). */
	private static void doubleClick(Object element) throws Exception {
		CommonViewer viewer = viewer();
		TreeItem item = ui(() -> {
			viewer.setSelection(new StructuredSelection(element), true);
			return (TreeItem) viewer.testFindItem(element);
		});
		async(() -> {
			Event event = new Event();
			event.item = item;
			viewer.getTree().notifyListeners(SWT.DefaultSelection, event);
		});
	}

	/** Sends the left button's or a drag's end event through the Project Explorer's tree, as the mouse makes it. */
	private static void send(int type) throws Exception {
		ui(() -> {
			Event event = new Event();
			event.button = 1;
			((CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER)).getCommonViewer().getTree().notifyListeners(type, event);
			return null;
		});
	}

	/** The selected project's tree (mode 1 folders, mode 2 CPUs only); each project keeps its expanded nodes and selection. */
	@Test
	public void viewShowsSelectedProjectAndKeepsItsTreeState() throws Exception {
		IProject full = project("ViewFull", "LorriDor.pe", MODE1), init = project("ViewInit", "DeviceInitialization.pe", MODE2);
		show(full);
		assertEquals(Arrays.asList(FOLDER_CONFIGURATIONS_ID, FOLDER_OPERATING_SYSTEM_ID, FOLDER_CPUS_ID, FOLDER_COMPONENTS_ID), ids(top()));
		IPEProjectTreeNode os = folder(FOLDER_OPERATING_SYSTEM_ID), cpus = folder(FOLDER_CPUS_ID), components = folder(FOLDER_COMPONENTS_ID);
		CommonViewer viewer = viewer();
		waitUntil("the folders expanded", () -> viewer.getExpandedState(os) && viewer.getExpandedState(cpus) && viewer.getExpandedState(components));
		Object[] shown = ui(() -> {
			viewer.setExpandedState(os, false);
			viewer.setSelection(new StructuredSelection(comp(full, "Term")), true);
			return data(((TreeItem) viewer.testFindItem(components)).getItems());
		});
		assertEquals(Arrays.asList(pe(full).getFolder("Leds"), comp(full, "Term")), Arrays.asList(shown));
		show(init);
		assertEquals(Arrays.asList(FOLDER_CPUS_ID), ids(top()));
		show(full);
		assertTrue(ui(() -> viewer.getExpandedState(cpus) && !viewer.getExpandedState(os)));
		assertSame(comp(full, "Term"), ui(() -> viewer.getStructuredSelection().getFirstElement()));
		// a selection made while the button is held is followed when it is released; one a drag starts from is not
		send(SWT.MouseDown);
		selectInExplorer(init);
		assertEquals(full, view().getProjectRootNode().getActiveProject());
		send(SWT.MouseUp);
		assertEquals(init, view().getProjectRootNode().getActiveProject());
		send(SWT.MouseDown);
		selectInExplorer(full);
		send(DND.DragEnd);
		send(SWT.MouseUp);
		assertEquals(init, view().getProjectRootNode().getActiveProject());
	}

	/** Expanding a .pe file in the Project Explorer opens the project and shows its folders under the file; a component selected there stands for the project; Close takes them away and the project stays closed, and expanding again opens the project again. */
	@Test
	public void explorerShowsTheTreeUnderTheProjectFile() throws Exception {
		IProject project = project("Explorer", "LorriDor.pe", MODE1);
		select(project("ExplorerOther", "LorriDor.pe", MODE1));
		IFile file = project.getFile("LorriDor.pe");
		CommonViewer viewer = ui(() -> ((CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER)).getCommonViewer());
		UiCall<List<String>> underFile = () -> ids(data(((TreeItem) viewer.testFindItem(file)).getItems()));
		for (int open = 0; open < 2; open++) {
			ui(() -> {
				viewer.expandToLevel(file, 1);
				return null;
			});
			waitUntil("folders under the file", () -> pe(project) != null && underFile.call().contains(FOLDER_COMPONENTS_ID));
			assertEquals(Arrays.asList(FOLDER_CONFIGURATIONS_ID, FOLDER_OPERATING_SYSTEM_ID, FOLDER_CPUS_ID, FOLDER_COMPONENTS_ID), ui(underFile));
			ui(() -> {
				viewer.setSelection(new StructuredSelection(comp(project, "Term")), true);
				return null;
			});
			waitUntil("the view on the component's project", () -> project.equals(view().getProjectRootNode().getActiveProject()) && enabled(ProjectCommandsHandler.CMD_CLOSE));
			ui(() -> {
				ProjectManager.getDefault().closeProject(pe(project), 0);
				return null;
			});
			waitUntil("no folders under the file", () -> !underFile.call().contains(FOLDER_COMPONENTS_ID));
			assertNull("the closed project opened again", pe(project));
		}
	}

	/** Double-click on a component without generated code tells so; on the placeholder of a closed project opens it. */
	@Test
	public void doubleClickShowsNoCodeMessageAndOpensPlaceholder() throws Exception {
		IProject project = project("DoubleClick", "LorriDor.pe", MODE1);
		show(project);
		doubleClick(comp(project, "Term"));
		Shell dialog = dialog(Messages.ViewCode_ErrorDialogTitle);
		String message = NLS.bind(Messages.ViewCode_EmptyActionNoFilesGenerated, project.getName());
		assertTrue(ui(() -> find(dialog, Label.class, l -> message.equals(l.getText())) != null));
		press(dialog, IDialogConstants.OK_ID);
		activateView();
		execute(ProjectCommandsHandler.CMD_CLOSE);
		waitUntil("the placeholder", () -> pe(project) == null && top().length == 1 && top()[0] instanceof StringElement);
		doubleClick(top()[0]);
		waitUntil("the project open again", () -> pe(project) != null && top()[0] instanceof IPEProjectTreeNode);
	}

	/** The default provider is the contributor registered through the extension point. */
	@Test
	public void foldersComeFromTheRegisteredDefaultProvider() {
		PEProjectTreeNodeExtensionDescriptor[] contributors = PEProjectTreeNodeExtension.getNodesContributors();
		assertEquals(1, contributors.length);
		assertTrue(contributors[0].contributor instanceof DefaultPEProjectTreeNodeProvider);
	}

	/** Actions of the Components folder: Show Component Selector opens the Components Library; Help shows the first topic of the view's help context. */
	@Test
	public void selectorAndHelpActions() throws Exception {
		ui(() -> {
			new ShowSelectorActionDelegate().run(null);
			return null;
		});
		assertNotNull(ui(() -> page().findView("com.lorridor.ui.selector.views.BeanSelectorView")));
		// the workbench's help UI is swapped for one that notes the resource it is asked to show
		IWorkbenchHelpSystem help = PlatformUI.getWorkbench().getHelpSystem();
		help.hasHelpUI(); // loads the help UI
		Field helpUi = help.getClass().getDeclaredField("pluggableHelpUI");
		helpUi.setAccessible(true);
		Object realUi = helpUi.get(help);
		String[] shown = {null};
		helpUi.set(help, new AbstractHelpUI() {
			@Override
			public void displayHelpResource(String href) {
				shown[0] = href;
			}

			@Override
			public void displayHelp() {
			}

			@Override
			public void displayContext(IContext context, int x, int y) {
			}

			@Override
			public boolean isContextHelpDisplayed() {
				return false;
			}
		});
		try {
			async(() -> new ProjectFolderHelpAction().run(null));
			waitUntil("the help topic", () -> shown[0] != null);
		} finally {
			helpUi.set(help, realUi);
		}
		assertEquals("/com.freescale.lorridor.ui.projectpanel/help/projectview.html", shown[0]);
	}

	/** The toggle entry of the view's context menu shows for methods and events selected together. */
	@Test
	public void toggleEntryForMethodsAndEventsTogether() throws Exception {
		IProject project = project("Toggle", "LorriDor.pe", MODE1);
		show(project);
		Bean term = (Bean) comp(project, "Term");
		Object[] items = {term.getMethods().getChildrenFlat(i -> i instanceof MethodItem, false).get(0), term.getEvents().getChildrenFlat(i -> i instanceof EventItem, false).get(0)};
		List<String> entries = ui(() -> {
			viewer().expandAll();
			viewer().setSelection(new StructuredSelection(items));
			Menu menu = viewer().getTree().getMenu();
			menu.notifyListeners(SWT.Show, new Event());
			List<String> texts = new ArrayList<>();
			for (MenuItem item : menu.getItems()) texts.add(item.getText());
			menu.notifyListeners(SWT.Hide, new Event());
			return texts;
		});
		assertTrue(entries.toString(), entries.contains("Toggle Enable/Disable"));
	}
}
