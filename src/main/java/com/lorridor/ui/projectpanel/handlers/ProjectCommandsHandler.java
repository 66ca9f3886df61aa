/*
 * Runs five project-level commands and picks the action by the command id of the incoming event:
 * open, close, properties, component snapshot and reload. Each run first finds an Eclipse project
 * from the page selection, falls back to the input of a CommonNavigator part, and stops if neither
 * gives one. Project-model objects are then looked up through the shared ProjectManager, and
 * opening goes through openProjectWithProgress so loading runs under a modal progress dialog.
 * Reload saves as the user chooses and then reloads in a background Job, while close first settles
 * pending jobs and waits for generation.
 */
package com.lorridor.ui.projectpanel.handlers;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectOpenAdvisor;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepository;
import com.lorridor.core.ui.dialogs.SelectRepositoryDialog;
import com.lorridor.ui.projectpanel.Messages;
import com.lorridor.ui.projectpanel.ProjectPanelActivator;
import com.lorridor.ui.projectpanel.helpers.ProjectSelectionHelper;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.text.UtilsText;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonNavigator;

public class ProjectCommandsHandler extends AbstractHandler {

	/**
	 * These ids are compared against event.getCommand().getId() in execute, and any other id
	 * raises UnsupportedOperationException.
	 */
	@NonNull
	public static final String CMD_RELOAD = "com.lorridor.ui.projectpanel.project.reload"; //$NON-NLS-1$
	@NonNull
	public static final String CMD_OPEN = "com.lorridor.ui.projectpanel.project.open"; //$NON-NLS-1$
	@NonNull
	public static final String CMD_CLOSE = "com.lorridor.ui.projectpanel.project.close"; //$NON-NLS-1$
	@NonNull
	public static final String CMD_PROPERTIES = "com.lorridor.ui.projectpanel.project.properties"; //$NON-NLS-1$
	@NonNull
	public static final String CMD_COMPONENTS_SNAPSHOT = "com.lorridor.ui.projectpanel.components.snapshot"; //$NON-NLS-1$
	
	public ProjectCommandsHandler() {
	}
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		IWorkbenchPage page = window.getActivePage();
		IWorkbenchPart part = page.getActivePart();
		IProject project = null;
		ISelection selection = page.getSelection();
		Object firstElement = null;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection sel = (IStructuredSelection) selection;
			firstElement = sel.getFirstElement();
			// The selection supplies both the first element, used later to open a specific project
			// file, and the Eclipse project that element belongs to.
			project = ProjectSelectionHelper.getEclipseProjectFromSelection(sel);
		}
		// This is the fallback when the selection yields no project: a navigator whose input
		// adapts to IProject supplies it, for example a navigator rooted at one project.
		if ((project == null) && (part instanceof CommonNavigator)) {
			CommonNavigator cnf = (CommonNavigator) part;
			Object input = cnf.getCommonViewer().getInput();
			if ((input != null) && (input instanceof IAdaptable)) {
				project = (IProject) ((IAdaptable) input).getAdapter(IProject.class);
			}
		}
		if (project == null) {
			return null;
		}
		ProjectManager projectManager = ProjectManager.getDefault();
		
		if (CMD_OPEN.equals(event.getCommand().getId())) {
			ProjectPE pePrj = projectManager.findProjectByEclipseProject(project);
			if (pePrj != null) {
				// project already opened -> open command is disable for opened projects, but just in case ...
				return null;
			}
			
			// we always try to open projectFile directly
			// if .peo cannot open, than we try to open default .peo
			if (firstElement instanceof IFile) {
				// A selected valid project file is preferred. If it is not valid or does not open,
				// pePrj stays null and the default project file from findPEProjectFile is tried
				// instead.
				IFile file = (IFile) firstElement;
				if (projectManager.isValidProjectFile(file)) {
					pePrj = openProjectWithProgress(projectManager, file,
							event);
				}
			}
			if (pePrj == null) {
				IFile file = projectManager.findPEProjectFile(project);
				if (file != null) {
					openProjectWithProgress(projectManager, file, event);
				}
			}
			
		} else if (CMD_CLOSE.equals(event.getCommand().getId())) {
			ProjectPE pePrj = projectManager.findProjectByEclipseProject(project);
			if (pePrj != null) {
				// cancel all pending jobs (can be done only if project is unloaded)
				if(!pePrj.isProjectReady()) {
					// Pending open jobs are cancelled only while the project is not ready. The 300
					// ms pause happens only if at least one job was actually cancelled.
					if(ProjectOpenAdvisor.getDefault().cancelAllJobs() > 0) {
						// wait a little bit for jobs to settle down
						try { Thread.sleep(300); } catch(InterruptedException e) {}
					}
					// project is closing by another thread by now
					if (pePrj.isProjectClosing()) {
						return null;
					}
				}
				// wait for generation to finish
				if (pePrj.isProjectGenerating()) {
					Shell shell = HandlerUtil.getActiveShell(event);
					// Closing during generation is deferred: a forked, cancelable progress dialog
					// polls isProjectGenerating every 300 ms. If the user cancels, the close is
					// abandoned entirely.
					ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
					try {
						// A one-element array lets the anonymous runnable report cancellation
						// back, since captured locals must be effectively final.
						final boolean[] cancelled = new boolean[1];
						pmd.run(true, true, new IRunnableWithProgress() {
							
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								monitor.beginTask(Messages.ProjectCommandsHandler_WaitForGenerationTask, IProgressMonitor.UNKNOWN);
								while (pePrj.isProjectGenerating()) {
									try { Thread.sleep(300); } catch(InterruptedException e) {}
									if (monitor.isCanceled()) {
										cancelled[0] = true;
										break;
									}
								}
							}
						});
						if (cancelled[0]) {
							return null;
						}
					} catch (InvocationTargetException | InterruptedException e) {
					}
				}
				projectManager.closeProject(pePrj, 3);
			}
		} else if (CMD_PROPERTIES.equals(event.getCommand().getId())) {
			// Opens the project's property dialog with the given page preselected, no page filter
			// and no extra data.
			PreferenceDialog dlg = PreferencesUtil.createPropertyDialogOn(
					window.getShell(), 
					project, 
					"com.lorridor.core.preferences.PEProjectPropertyPage", 
					null, //$NON-NLS-1$
					Collections.EMPTY_MAP);
			dlg.open();					
		} else if (CMD_COMPONENTS_SNAPSHOT.equals(event.getCommand().getId())) {
			ProjectPE pePrj = projectManager.findProjectByEclipseProject(project);
			if (pePrj != null) {
				// A snapshot is refused with an information dialog when code generation is frozen
				// or the project is loading or closing.
				if (pePrj.isCodeGenerationFrozen()) {
					MessageDialog.openInformation(window.getShell(), Messages.ProjectCommandsHandler_Information,
							Messages.ProjectCommandsHandler_SnapshotNotPossiblePrjFrozen);
					return null;
				}
				if (pePrj.isProjectLoading() || pePrj.isProjectClosing()) {
					MessageDialog.openInformation(window.getShell(), Messages.ProjectCommandsHandler_Information,
							Messages.ProjectCommandsHandler_SnapshotNotPossiblePrjClosingLoading);
					return null;
				}
				// are there some unsaved changes in a project?
				if (pePrj.isDirty()) {
					// For a dirty project the user must confirm before continuing, and declining
					// aborts the snapshot.
					if(!MessageDialog.openConfirm(window.getShell(),
							Messages.ProjectCommandsHandler_SnapshotProjectComponents,
							Messages.ProjectCommandsHandler_SnapshotRequiresSaveContinue)){
						return null;
					}
				}

				// Collects each distinct component reference of the supported beans, judged by
				// equals, from a copy of the bean list. For example, beans A and B referencing X
				// plus unsupported C referencing Y give [X].
				List<IComponentReference> prjCompRefs = new ArrayList<IComponentReference>();
				for (Bean bean : pePrj.getAllBeansCopy()) {
					IComponentReference compRef = bean.getComponentReference();
					if (!bean.isUnsupported() && !prjCompRefs.contains(compRef)) {
						prjCompRefs.add(compRef);
					}
				}
				SelectRepositoryDialog selRepDialog = new SelectRepositoryDialog(
						window.getShell(),
						UtilsText.safeString(Messages.ProjectCommandsHandler_SnapshotProjectComponents),
						UtilsText.safeString(Messages.ProjectCommandsHandler_SelectTargetRepository),
						true);
				selRepDialog.setComponents(prjCompRefs);
				selRepDialog.setDescription(UtilsText.safeString(MessageFormat.format(
						Messages.ProjectCommandsHandler_SnapshotSelectRepositorySaveComps,
						project.getName())));

				// open blocks until the dialog closes. The snapshot then runs only when both the
				// selected repository and the selected component list are non-null.
				selRepDialog.open();

				IComponentRepository selectedRepository = selRepDialog.getSelectedRepository();
				List<IComponentReference> selectedComponents = selRepDialog.getSelectedComponents();
				if(selectedRepository != null && selectedComponents != null){	
					pePrj.snapshotComponents(selectedRepository, selectedComponents);
				}
			}
		} else if (CMD_RELOAD.equals(event.getCommand().getId())) {
			ProjectPE pePrj = projectManager.findProjectByEclipseProject(project);
			if (pePrj != null ) {
				// A project that is neither ready nor in a failed-load state is still busy, so
				// reload is refused. A project whose load failed may still be reloaded.
				if (!pePrj.isProjectReady() && !pePrj.isLoadingFailed()) {
					MessageDialog.openError(HandlerUtil.getActiveShell(event), 
							Messages.ProjectCommandsHandler_CanNotReload_Title, 
							Messages.ProjectCommandsHandler_CanNotReload_Messgage);
					return Status.OK_STATUS;
				}

				boolean save = false;
				boolean reload = false;

				// The prompt result maps to actions: 0 saves then reloads, 1 reloads without
				// saving, 2 does neither, and any other value reloads without saving.
				int result = pePrj.promptToSaveOnClose(true);	

				switch (result) {
				case 0:
					save = true;
					reload = true;
					break;
				case 1:
					save = false;
					reload = true;
					break;
				case 2:
					save = false;
					reload = false;
					break;
				default:
					save = false;
					reload = true;
				}

				if (save) {
					// A failed save skips the reload and returns an ERROR status instead of null.
					if (!pePrj.save(new NullProgressMonitor())) {
						return new Status(Status.ERROR, ProjectPanelActivator.PLUGIN_ID, 
								Messages.ProjectCommandsHandler_SavingFailed);
					}
				}

				if (reload) {
					// The reload runs in a background job. If it succeeds but leaves the project
					// closing or failed to load, the project is closed by its project file. A
					// failed reload gives the job an ERROR status.
					Job job = new Job(
							MessageFormat.format(
									Messages.ProjectCommandsHandler_Reload_Project_Job_Name, 
									pePrj.getProjectName())) {

						@Override
						protected IStatus run(IProgressMonitor monitor) {
							if (pePrj.reloadProject(monitor)) {
								if (pePrj.isProjectClosing()
										|| pePrj.isLoadingFailed()) {
									projectManager.closeProject(pePrj
											.getProjectFile());
								}
								return Status.OK_STATUS;
							} else {
								return new Status(
										Status.ERROR,
										ProjectPanelActivator.PLUGIN_ID, Messages.ProjectCommandsHandler_ReloadingFailed);
							}
						}
					};

					job.setUser(true); // progress is visible
					// The project's scheduling rule keeps this job from running alongside other
					// jobs that hold a conflicting rule.
					job.setRule(pePrj.getJobScheduleRule());
					job.schedule();
				}
			} else {
				// A reload on a project that is not open yet falls back to opening it, with the
				// same file preference as the open command.
				ProjectPE openedProjectPE = null;
				if (firstElement instanceof IFile) {
					IFile file = (IFile) firstElement;
					if (projectManager.isValidProjectFile(file)) {
						openedProjectPE = openProjectWithProgress(projectManager, file,
								event);
					}
				}
				if (openedProjectPE == null) {
					IFile file = projectManager.findPEProjectFile(project);
					if (file != null) {
						openProjectWithProgress(projectManager, file, event);
					}
				}
			}
		} else {
			throw new UnsupportedOperationException(MessageFormat.format(
					Messages.ProjectCommandsHandler_UnknownCommandMessage,
					event.getCommand().getId()));
		}
		
		return null;
	}
	
	/**
	 * Loads the project for the given file and returns it, or null when loading yields nothing or
	 * the run throws. With no active shell it calls getProject directly on the calling thread.
	 * Otherwise loading runs forked under a cancelable modal progress dialog. The child monitor
	 * takes all 100 ticks and suppresses isCanceled, so getProject never sees the user's cancel
	 * through it. The list carries the result out of the runnable, which runs on another thread.
	 */
	@Nullable
	private static ProjectPE openProjectWithProgress(final ProjectManager projectManager, final IFile projectFile, ExecutionEvent event) {
		Shell shell = HandlerUtil.getActiveShell(event);
		if (shell == null) {
			return projectManager.getProject(projectFile);
		}
		final List<ProjectPE> result = new ArrayList<>();
		ProgressMonitorDialog pmd = new ProgressMonitorDialog(shell);
		try {
			pmd.run(true, true, new IRunnableWithProgress() {
				
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					ProjectPE prj = projectManager
							.getProject(projectFile, 
									SubMonitor.convert(
											monitor, 
											MessageFormat.format(
													Messages.ProjectCommandsHandler_OpenLorriDorProject, 
													projectFile.getProject().getName()), 
											100)
											.newChild(100, SubMonitor.SUPPRESS_ISCANCELED));
					if (prj != null) {
						result.add(prj);
					}
					
				}
			});
		} catch (InvocationTargetException | InterruptedException e) {
			// ignored, no project is returned
		}
		
		// At most one project is ever added, so this returns that project or null.
		return result.size() == 0 ? null : result.listIterator().next();
		
	}

}
