package com.lorridor.ui.projectpanel;

import static com.lorridor.ui.projectpanel.handlers.ProjectCommandsHandler.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.services.ISourceProviderService;
import org.junit.Test;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectManagerAdapter;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.items.BoolItem;
import com.lorridor.core.preferences.PEProjectPropertyPage;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepository;
import com.lorridor.core.ui.dialogs.SelectRepositoryDialog;
import com.lorridor.ui.projectpanel.actions.ChangeComponentRepositoryAction;
import com.lorridor.ui.projectpanel.actions.EnableComponentActionDelegate;
import com.lorridor.ui.projectpanel.actions.ToggleEnableDisableMethod;
import com.lorridor.ui.projectpanel.sourceprovider.CommandState;
import com.lorridor.ui.projectview.ProjectView;

/** In the running workbench: commands of the Components view, save, static code, repository change, undo/redo. */
public class CommandsIdeTest extends IdeTestBase {
	private static final String SYNCHRONIZE = "com.lorridor.ui.projectpanel.project.synchronizeStaticCode";
	private final IAction action = new Action("", IAction.AS_CHECK_BOX) {
	};

	/** Shows the project in the Components view and makes the view the active part (its menu's commands act on it). */
	private static ProjectPE activeView(IProject project) throws Exception {
		ProjectPE pe = show(project);
		activateView();
		return pe;
	}

	/** Runs the steps and returns what the platform logged meanwhile. */
	private static String loggedWhile(UiCall<?> steps) throws Exception {
		ArrayList<IStatus> logged = new ArrayList<>();
		ILogListener log = (status, plugin) -> logged.add(status);
		Platform.addLogListener(log);
		try {
			steps.call();
		} finally {
			Platform.removeLogListener(log);
		}
		return logged.toString();
	}

	/** Close unloads the project, also in the view closed and shown again, with nothing logged; Open loads it, Reload rereads the changed file into the same project. */
	@Test
	public void openCloseReloadCommands() throws Exception {
		IProject project = project("Commands", "LorriDor.pe", MODE1);
		ProjectPE loaded = activeView(project);
		assertEquals("[]", loggedWhile(() -> {
			ui(() -> {
				page().hideView(view());
				return null;
			});
			activeView(project);
			execute(CMD_CLOSE);
			waitUntil("the placeholder", () -> top().length == 1 && top()[0] instanceof StringElement);
			return null;
		}));
		assertNull(pe(project));
		execute(CMD_OPEN);
		ProjectPE opened = pe(project);
		assertNotNull(opened);
		assertTrue(opened != loaded && comp(project, "Term") != null);
		project.getFile("LorriDor.pe").setContents(bytes(MODE1.replace("</project>", "<component name='Extra' type='Pin'/></project>")), true, false, null);
		execute(CMD_RELOAD);
		waitUntil("the reloaded component", () -> comp(project, "Extra") != null);
		assertSame(opened, pe(project));
	}

	/** Properties opens the project's property page; Snapshot writes the checked components into the chosen repository. */
	@Test
	public void propertiesAndSnapshotCommands() throws Exception {
		IProject project = project("Snapshot", "LorriDor.pe", MODE1);
		activeView(project);
		start(CMD_PROPERTIES);
		Shell properties = dialog("Properties for Snapshot");
		assertEquals(PEProjectPropertyPage.class, ui(() -> ((PreferenceDialog) properties.getData()).getSelectedPage().getClass()));
		press(properties, IDialogConstants.CANCEL_ID);
		IComponentReference written = ((Bean) comp(project, "OS")).getComponentReference(), skipped = ((Bean) comp(project, "Term")).getComponentReference();
		start(CMD_COMPONENTS_SNAPSHOT);
		Shell dialog = dialog(Messages.ProjectCommandsHandler_SnapshotProjectComponents);
		SelectRepositoryDialog select = ui(() -> {
			for (TableItem item : find(dialog, Table.class, t -> true).getItems()) item.setChecked(item.getData() == written); // the CPU stays out of User: changeRepositoryThroughItsDialog needs its User definition
			return (SelectRepositoryDialog) dialog.getData();
		});
		press(dialog, IDialogConstants.OK_ID);
		IComponentRepository chosen = select.getSelectedRepository();
		waitUntil("the snapshot", () -> chosen.getNonProcessorComponentByName(written.getName()) != null);
		assertNull(chosen.getNonProcessorComponentByName(skipped.getName()));
	}

	/** Synchronize Static Code writes the headers of the project the view shows. */
	@Test
	public void synchronizeStaticCodeWritesTheHeaders() throws Exception {
		IProject project = project("Static", "LorriDor.pe", MODE1);
		activeView(project);
		execute(SYNCHRONIZE);
		assertTrue(project.getFile("Static_Code/Led.h").exists());
	}

	/** A frozen project gets the information message instead of a snapshot or static code. */
	@Test
	public void frozenProjectRefusesSnapshotAndSynchronize() throws Exception {
		activeView(project("Frozen", "LorriDor.pe", MODE1.replace("<project ", "<project frozen='true' ")));
		information(CMD_COMPONENTS_SNAPSHOT, Messages.ProjectCommandsHandler_SnapshotNotPossiblePrjFrozen);
		information(SYNCHRONIZE, Messages.SynchronizeStaticCodeActionHandler_Info_SynchronizeNotPossible);
	}

	private static void information(String commandId, String message) throws Exception {
		start(commandId);
		Shell dialog = dialog(Messages.ProjectCommandsHandler_Information);
		assertTrue(ui(() -> find(dialog, Label.class, l -> message.equals(l.getText())) != null));
		press(dialog, IDialogConstants.OK_ID);
	}

	/** Open only for a PE project that is not open; Close, Reload, Snapshot only for an open one; Open, Close and Properties off for a plain project. */
	@Test
	public void commandEnablementFollowsTheSelectedProject() throws Exception {
		IProject project = project("States", "LorriDor.pe", MODE1), plain = project("Plain", null, null);
		activeView(project);
		waitUntil("open-project state", () -> !enabled(CMD_OPEN) && enabled(CMD_CLOSE) && enabled(CMD_RELOAD) && enabled(CMD_COMPONENTS_SNAPSHOT));
		assertTrue(enabled(CMD_PROPERTIES));
		execute(CMD_CLOSE);
		waitUntil("closed-project state", () -> enabled(CMD_OPEN) && !enabled(CMD_CLOSE) && !enabled(CMD_RELOAD) && enabled(CMD_PROPERTIES));
		select(plain);
		waitUntil("plain-project state", () -> !enabled(CMD_OPEN) && !enabled(CMD_CLOSE) && !enabled(CMD_PROPERTIES));
	}

	/** A change makes the view's saveable dirty, also when the command state changed while the project loaded (as for the first project at start); the workbench's Save writes the project file through it, and so does Save when the view closes; Don't Save keeps the changes in the project; either leaves no part dirty and nothing logged. Selecting a plain project closes the saveable (asking to save it), selecting the project again opens the same one. The view shown again starts on the project selected in the Project Explorer. */
	@Test
	public void saveThroughTheViewSaveable() throws Exception {
		IProject project = project("Save", "LorriDor.pe", MODE1);
		ProjectManagerAdapter whileLoading = new ProjectManagerAdapter() {
			@Override
			public void projectToBeAdded(ProjectPE p) {
				Display.getDefault().syncExec(() -> ((CommandState) window().getService(ISourceProviderService.class).getSourceProvider(CommandState.PE_SELECTED)).fireSourceChanged());
			}
		};
		ProjectManager.getDefault().addListener(whileLoading);
		ProjectPE pe;
		try {
			pe = activeView(project);
		} finally {
			ProjectManager.getDefault().removeListener(whileLoading);
		}
		ProjectView view = view();
		waitUntil("the project's saveable", () -> view.getSaveables().length == 1);
		Saveable saveable = ui(() -> view.getSaveables()[0]);
		assertFalse(ui(view::isDirty));
		ui(() -> {
			((Bean) comp(project, "Term")).setComponentEnabled(false);
			return null;
		});
		MPart part = view.getSite().getService(MPart.class); // its dirty flag puts the * on the tab
		waitUntil("dirty", () -> part.isDirty() && view.isDirty() && saveable.isDirty() && enabled("org.eclipse.ui.file.save"));
		execute("org.eclipse.ui.file.save");
		waitUntil("saved", () -> !part.isDirty() && !view.isDirty() && !pe.isDirty());
		IFile file = project.getFile("LorriDor.pe");
		assertTrue(text(file), text(file).matches("(?s).*<component name=\"Term\"[^>]*enabled=\"false\".*"));
		ui(() -> {
			((Bean) comp(project, "Term")).setComponentEnabled(true);
			return null;
		});
		waitUntil("dirty again", part::isDirty);
		IProject other = project("SaveOther", null, null);
		assertEquals("[]", loggedWhile(() -> {
			async(() -> page().hideView(view));
			press(dialog("Save Resource"), 1); // Don't Save: the project keeps its changes, the closed part is not dirty
			waitUntil("no part left dirty", () -> !part.isDirty() && !enabled("org.eclipse.ui.file.saveAll") && pe.isDirty());
			ProjectView again = view();
			waitUntil("dirty when shown again", part::isDirty);
			selectInExplorer(other);
			press(dialog("Save Resource"), 1); // Don't Save: the saveable closes with the project the view leaves
			waitUntil("no saveable for a plain project", () -> again.getSaveables().length == 0 && !part.isDirty() && !enabled("org.eclipse.ui.file.saveAll") && pe.isDirty());
			select(project);
			waitUntil("the same saveable open again", () -> again.getSaveables().length == 1 && again.getSaveables()[0] == saveable && part.isDirty());
			async(() -> page().hideView(again));
			press(dialog("Save Resource"), 0); // Save
			waitUntil("saved on close", () -> !pe.isDirty());
			selectInExplorer(other);
			ProjectView shown = view();
			waitUntil("the view shown again on the project selected in the explorer", () -> other.equals(shown.getProjectRootNode().getActiveProject()));
			return null;
		}));
		assertFalse("a part left dirty", part.isDirty() || enabled("org.eclipse.ui.file.saveAll"));
		assertFalse(text(file), text(file).contains("enabled=\"false\""));
	}

	/** Close answered No drops the changes: no dirty mark, Save disabled, the file unchanged. */
	@Test
	public void closeWithoutSavingDropsTheChanges() throws Exception {
		IProject project = project("Discard", "LorriDor.pe", MODE1);
		activeView(project);
		String before = text(project.getFile("LorriDor.pe"));
		ui(() -> {
			((Bean) comp(project, "Term")).setComponentEnabled(false);
			return null;
		});
		MPart part = view().getSite().getService(MPart.class);
		waitUntil("dirty", () -> part.isDirty() && enabled("org.eclipse.ui.file.save"));
		start(CMD_CLOSE);
		press(dialog("Save Project"), 1); // No
		waitUntil("closed and clean", () -> pe(project) == null && !part.isDirty() && !enabled("org.eclipse.ui.file.save"));
		assertEquals(before, text(project.getFile("LorriDor.pe")));
	}

	/** Starts Change Component Repository on the component, as its context menu does. */
	private ChangeComponentRepositoryAction changeRepository(Object component) throws Exception {
		ChangeComponentRepositoryAction change = new ChangeComponentRepositoryAction();
		ui(() -> {
			change.setActivePart(action, view());
			change.selectionChanged(action, new StructuredSelection(component));
			return null;
		});
		async(() -> change.run(action));
		return change;
	}

	/** Opens Change Component Repository on the component and chooses the second entry of its list, which has the count given. */
	private ChangeComponentRepositoryAction changeRepository(Object component, int count) throws Exception {
		ChangeComponentRepositoryAction change = changeRepository(component);
		Shell dialog = dialog(Messages.ChangeComponentRepositoryAction_ChangeComponentRepository);
		ui(() -> {
			List list = find(dialog, List.class, l -> true);
			assertEquals(count, list.getItemCount());
			list.select(1);
			list.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		press(dialog, IDialogConstants.OK_ID);
		return change;
	}

	/** Change Component Repository offers the other repository's component; choosing it switches the component to the new definition's items (also when another component is selected before the change runs), keeping the flags both definitions have. A component whose repository is not found can be bound to one that offers it; a component only one repository offers gets a message. */
	@Test
	public void changeRepositoryThroughItsDialog() throws Exception {
		IProject project = project("Repository", "LorriDor.pe", MODE1.replace("repository='builtin:Base'/>", "repository='builtin:Base'><event name='OnAlarm' generate='false'/></cpu>")
				.replace("</project>", "<component name='Drip' type='Pin' repository='builtin:Nowhere'/></project>"));
		activeView(project);
		Bean cpu = (Bean) comp(project, "Cpu");
		String before = cpu.getComponentReference().getRepository().getURL();
		ISchedulingRule rule = pe(project).getJobScheduleRule();
		Job.getJobManager().beginRule(rule, null); // the change waits for the project until another component is selected
		try {
			ChangeComponentRepositoryAction change = changeRepository(cpu, 2);
			ui(() -> {
				change.selectionChanged(action, new StructuredSelection(comp(project, "Drip")));
				return null;
			});
		} finally {
			Job.getJobManager().endRule(rule);
		}
		waitUntil("the other repository", () -> !before.equals(cpu.getComponentReference().getRepository().getURL()));
		assertEquals(new ArrayList<>(), cpu.getErrors()); // OnFault, which only Base defines, is gone
		assertFalse(((BoolItem) cpu.getEvents().getChildrenFlat(i -> i.getItemName().equals("OnAlarm"), false).get(0)).getGenerating());
		changeRepository(comp(project, "Drip"), 3); // the missing reference first, then Base and User
		waitUntil("Drip bound to Base", () -> comp(project, "Drip").getErrors().isEmpty() && "builtin:Base".equals(((Bean) comp(project, "Drip")).getComponentReference().getRepository().getURL()));
		changeRepository(comp(project, "Term"));
		Shell information = dialog(Messages.ChangeComponentRepositoryAction_ChangeComponentRepository);
		String message = MessageFormat.format(Messages.ChangeComponentRepositoryAction_NoOtherComponentVersion, "Link");
		assertTrue(ui(() -> find(information, Label.class, l -> message.equals(l.getText())) != null));
		press(information, IDialogConstants.OK_ID);
	}

	private static BoolItem ledRead(IProject project) {
		return (BoolItem) ((Bean) comp(project, "Led")).getMethods().getChildrenFlat(i -> i.getItemName().equals("Read"), false).get(0);
	}

	/** Edit > Undo in the view restores the state before a change, Redo repeats it (the project's undo context); toggling a single method after a change is an undo step of its own. */
	@Test
	public void undoRedoThroughTheViewsHandlers() throws Exception {
		IProject project = project("Undo", "LorriDor.pe", MODE1);
		activeView(project);
		ui(() -> {
			EnableComponentActionDelegate disable = new EnableComponentActionDelegate();
			disable.selectionChanged(action, new StructuredSelection(comp(project, "Term")));
			action.setChecked(false);
			disable.run(action);
			ToggleEnableDisableMethod toggle = new ToggleEnableDisableMethod();
			toggle.selectionChanged(action, new StructuredSelection(ledRead(project)));
			toggle.run(action);
			viewer().setSelection(new StructuredSelection(comp(project, "Term")), true);
			return null;
		});
		assertFalse(comp(project, "Term").isComponentEnabled() || ledRead(project).getGenerating());
		execute("org.eclipse.ui.edit.undo");
		waitUntil("the toggle undone alone", () -> ledRead(project).getGenerating() && !comp(project, "Term").isComponentEnabled());
		execute("org.eclipse.ui.edit.undo");
		waitUntil("undone", () -> comp(project, "Term").isComponentEnabled());
		execute("org.eclipse.ui.edit.redo");
		waitUntil("redone", () -> !comp(project, "Term").isComponentEnabled());
	}
}
