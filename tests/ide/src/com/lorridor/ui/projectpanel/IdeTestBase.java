package com.lorridor.ui.projectpanel;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.eclipse.core.commands.Command;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.junit.After;

import com.lorridor.core.Comp;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.projectview.ProjectView;

/** Helpers of the in-IDE tests, which run off the display thread: UI work goes through ui() (abstract: holds no tests). */
public abstract class IdeTestBase {
	protected static final String VIEW_ID = "com.lorridor.ui.projectview.ProjectView";
	protected static final String MODE1 = "<project mode='1' activeCpu='Cpu'><cpu name='Cpu' type='CoreA100' repository='builtin:Base'/>"
			+ "<component name='OS' type='Sched'/><component name='Led' type='Pin' repository='builtin:Base' folder='Leds'/>"
			+ "<component name='Term' type='Link'/><configuration name='Debug'/><folder name='Leds' type='Beans'/></project>";
	protected static final String MODE2 = "<project mode='2'><cpu name='Cpu' type='CoreA100'/><component name='Led' type='Pin'/></project>";

	protected interface UiCall<T> {
		T call() throws Exception;
	}

	/** Runs the call on the display thread; returns its result or rethrows what it threw. */
	@SuppressWarnings("unchecked")
	protected static <T> T ui(UiCall<T> call) throws Exception {
		Object[] result = new Object[2];
		Display.getDefault().syncExec(() -> {
			try {
				result[0] = call.call();
			} catch (Throwable e) {
				result[1] = e;
			}
		});
		if (result[1] instanceof Exception) throw (Exception) result[1];
		if (result[1] instanceof Error) throw (Error) result[1];
		return (T) result[0];
	}

	protected static void async(Runnable run) {
		Display.getDefault().asyncExec(run);
	}

	/** Waits (up to 30 s) until the condition, checked on the display thread, holds. */
	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			if (Boolean.TRUE.equals(ui(condition::call))) return;
		}
		fail("timed out waiting for: " + what);
	}

	/** A new open Eclipse project holding the project file (none if xml is null). */
	protected static IProject project(String name, String fileName, String xml) throws CoreException {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(null);
		project.open(null);
		if (xml != null) project.getFile(fileName).create(bytes(xml), true, null);
		return project;
	}

	protected static ByteArrayInputStream bytes(String text) {
		return new ByteArrayInputStream(("<?xml version='1.0' encoding='UTF-8'?>" + text).getBytes(StandardCharsets.UTF_8));
	}

	protected static String text(IFile file) throws Exception {
		return new String(file.getContents(true).readAllBytes(), StandardCharsets.UTF_8);
	}

	protected static ProjectPE pe(IProject project) {
		return ProjectManager.getDefault().findProjectByEclipseProject(project);
	}

	protected static Comp comp(IProject project, String name) {
		for (Comp c : pe(project).getComponents()) {
			if (c.getName().equals(name)) return c;
		}
		return null;
	}

	protected static IWorkbenchWindow window() {
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	protected static IWorkbenchPage page() {
		return window().getActivePage();
	}

	protected static ProjectView view() throws Exception {
		return ui(() -> (ProjectView) page().showView(VIEW_ID));
	}

	protected static CommonViewer viewer() throws Exception {
		return view().getCommonViewer();
	}

	/** Selects the project in the Project Explorer, as a click does. */
	protected static void selectInExplorer(IProject project) throws Exception {
		ui(() -> {
			CommonNavigator explorer = (CommonNavigator) page().showView(IPageLayout.ID_PROJECT_EXPLORER);
			explorer.selectReveal(new StructuredSelection(project));
			return null;
		});
	}

	/** Selects the project in the Project Explorer; waits until the Components view shows it. */
	protected static void select(IProject project) throws Exception {
		ProjectView view = view();
		selectInExplorer(project);
		waitUntil("the view shows " + project.getName(), () -> project.equals(view.getProjectRootNode().getActiveProject()));
	}

	/** Selects the project and waits until it is open and its tree shows. */
	protected static ProjectPE show(IProject project) throws Exception {
		select(project);
		waitUntil(project.getName() + " open in the view", () -> pe(project) != null && top().length > 0 && top()[0] instanceof IPEProjectTreeNode);
		return pe(project);
	}

	/** Makes the Components view the active part (the commands of its menu act on its project). */
	protected static void activateView() throws Exception {
		ProjectView view = view();
		ui(() -> {
			page().activate(view);
			return null;
		});
	}

	/** The elements of the view's top-level tree items. */
	protected static Object[] top() throws Exception {
		return ui(() -> data(viewer().getTree().getItems()));
	}

	protected static Object[] data(TreeItem[] items) {
		List<Object> data = new ArrayList<>();
		for (TreeItem item : items) data.add(item.getData());
		return data.toArray();
	}

	/** Waits until the command is enabled, then executes it in the workbench window (on its active part and selection). */
	protected static Object execute(String commandId) throws Exception {
		waitUntil(commandId + " enabled", () -> enabled(commandId));
		return ui(() -> window().getService(IHandlerService.class).executeCommand(commandId, null));
	}

	/** As execute, but returns at once: the dialog the command opens is answered next. */
	protected static void start(String commandId) throws Exception {
		waitUntil(commandId + " enabled", () -> enabled(commandId));
		async(() -> {
			try {
				window().getService(IHandlerService.class).executeCommand(commandId, null);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** Whether the command's handler is enabled in the window's current state. */
	protected static boolean enabled(String commandId) throws Exception {
		return ui(() -> {
			Command command = window().getService(ICommandService.class).getCommand(commandId);
			command.setEnabled(window().getService(IHandlerService.class).getCurrentState());
			return command.isEnabled();
		});
	}

	/** Closes the dialogs a failed test left open. */
	@After
	public void closeDialogs() throws Exception {
		ui(() -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && shell != window().getShell()) shell.close();
			}
			return null;
		});
	}

	/** Waits for a visible dialog shell with the title. */
	protected static Shell dialog(String title) throws Exception {
		Shell[] found = {null};
		waitUntil("dialog " + title, () -> {
			for (Shell shell : Display.getDefault().getShells()) {
				if (shell.isVisible() && title.equals(shell.getText())) found[0] = shell;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The first control of the type in the composite (depth first) that passes the test, else null. */
	protected static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control) && test.test(type.cast(control))) return type.cast(control);
			T found = control instanceof Composite ? find((Composite) control, type, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** Presses the dialog button of the id (IDialogConstants.OK_ID...) as a click does. */
	protected static void press(Shell dialog, int id) throws Exception {
		ui(() -> {
			find(dialog, Button.class, b -> Integer.valueOf(id).equals(b.getData())).notifyListeners(SWT.Selection, new Event());
			return null;
		});
	}
}
