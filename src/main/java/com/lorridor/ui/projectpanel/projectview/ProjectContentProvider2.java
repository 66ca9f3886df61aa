/*
 * Supplies the project tree's content and, the first time it is bound to a CommonViewer under a
 * ProjectView, registers a navigator listener, a project manager listener and a workspace resource
 * listener. Project manager events and workspace resource changes all lead to refreshTreeAsync,
 * which refreshes the viewer on the UI thread and then pushes the current project into the
 * CommandState source provider. Selecting a project updates CommandState and the saveables
 * provider, then opens the project through ProjectOpenAdvisor. dispose unregisters whatever
 * listeners were registered.
 */
package com.lorridor.ui.projectpanel.projectview;

import com.lorridor.core.CPU;
import com.lorridor.core.PEApi;
import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectManagerAdapter;
import com.lorridor.core.ProjectOpenAdvisor;
import com.lorridor.core.ProjectPE;
import com.lorridor.debug.Logging;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.ui.projectpanel.ProjectContentProvider;
import com.lorridor.ui.projectpanel.ProjectPanelActivator;
import com.lorridor.ui.projectpanel.ProjectSaveablesProvider;
import com.lorridor.ui.projectpanel.sourceprovider.CommandState;
import com.lorridor.ui.projectview.IProjectSelectionAdvisor;
import com.lorridor.ui.projectview.IUndoContextAdvisor;
import com.lorridor.ui.projectview.NavigatorChangeAdapter;
import com.lorridor.ui.projectview.ProjectView;
import com.lorridor.ui.projectview.WorkspaceChangeAdapter;
import com.lorridor.ui.projectview.WorkspaceProjectChangeNotifier;
import com.lorridor.utils.runtime.Rap;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.ISourceProvider;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.navigator.SaveablesProvider;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * Content provider for the tree view which is specific to PE project
 * 
 */
@SuppressWarnings("restriction")
public class ProjectContentProvider2 extends ProjectContentProvider implements IAdaptable {

	private static final long serialVersionUID = 1L;

	/**
	 * Navigator listener that saves and restores each project's tree state and routes project
	 * selection into command state, saveables and project opening.
	 */
	class ExpertNavigatorListener extends NavigatorChangeAdapter implements
			IProjectSelectionAdvisor, IUndoContextAdvisor {

		/**
		 * Prefix for the project data key that holds the expanded elements, so the save and
		 * restore methods use the same key.
		 */
		String ID = this.getClass().getCanonicalName();

		public void saveExpandedLevelsOnTree(CommonViewer viewer,
				IProject eProj) {
			// Nothing is saved once the tree control is missing or disposed.
			if ((viewer.getControl() == null)
					|| viewer.getControl().isDisposed())
				return;
			ProjectManager prjManager = ProjectManager.getDefault();
			ProjectPE pePrj = prjManager.findProjectByEclipseProject(eProj);
			if (pePrj != null) {
				// Both the expanded elements and the current selection go into the PE project's
				// own data, so each project keeps its own tree state.
				pePrj.setData(ID + ".expanded.elements", viewer
						.getExpandedElements());
				pePrj.setData(PEApi.getProjectViewSelectionId(),
						viewer.getSelection());
			}
		}

		public void restoreExpandedLevelsOnTree(CommonViewer viewer,
				IProject eProj) {
			ProjectManager prjManager = ProjectManager.getDefault();
			ProjectPE pePrj = prjManager.findProjectByEclipseProject(eProj);
			// The active project is announced before the null check, so an Eclipse project with no
			// PE counterpart is announced as null.
			prjManager.notifyAboutActiveProject(pePrj);
			if (pePrj != null) {
				Object[] elems = (Object[]) pePrj.getData(ID
						+ ".expanded.elements");
				if (elems != null) {
					viewer.setExpandedElements(elems);
				} else {
					CPU cpu = pePrj.getActiveCpu();
					if (cpu != null) {
						viewer.setExpandedElements(new Object[] { cpu });
					}
				}
				Object selection = pePrj.getData(PEApi
						.getProjectViewSelectionId());
				if (selection != null) {
					viewer.setSelection((ISelection) selection, true);
				}
			}
		}

		@Override
		public void handleProjectSelected(IProject selectedProject) {
			// for tracing and debugging purposes
			if (Rap.isActive()) {
				// Selection tracing is logged only when Rap is active.
				Logging.log(
						"selected project: "
								+ (selectedProject != null ? selectedProject
										.getName() : "none"),
						ProjectPanelActivator.PLUGIN_ID, IStatus.INFO);
			}

			ISourceProviderService sourceProviderService = (ISourceProviderService) PlatformUI
					.getWorkbench().getService(ISourceProviderService.class);

			ISourceProvider sourceProvider = sourceProviderService
					.getSourceProvider(CommandState.PE_SELECTED);

			// If the registered provider is not a CommandState, the command state is left
			// unchanged.
			if (sourceProvider instanceof CommandState) {
				CommandState commandState = (CommandState) sourceProvider;
				commandState.setProject(selectedProject);
			}

			if (projectSaveablesProvider != null)
				projectSaveablesProvider.setProject(selectedProject);
			// A null selection clears the command state and the saveables provider but opens
			// nothing.
			if (selectedProject != null) {
				ProjectOpenAdvisor opener = ProjectOpenAdvisor.getDefault();
				opener.openProject(selectedProject);
			}
		}

		public IProject getActiveProjectFromPart(IWorkbenchPart part,
				ISelection selection) {
			// The fallback applies only when there is no part and the selection is non-null and
			// empty. It tries the manager's active project first, then the last session's project
			// name, which must resolve to an accessible workspace project; every other case
			// returns null.
			if (part == null && selection != null && selection.isEmpty()) {
				ProjectManager prjManager = ProjectManager.getDefault();
				ProjectPE lastProject = prjManager.getActiveProject();
				if (lastProject != null) {
					return lastProject.getEclipseProject();
				} else {
					String lastPrjName = prjManager.getLastSessionActiveProject();
					if (lastPrjName != null) {
						IProject lastEclipseProj = ResourcesPlugin.getWorkspace().
								getRoot().getProject(lastPrjName);
						if (lastEclipseProj != null && lastEclipseProj.isAccessible()) {
							return lastEclipseProj;
						}
					}
				}
			}
			return null;
		}

		/**
		 * Returns null when the Eclipse project has no PE project.
		 */
		public IUndoContext getUndoContextForProject(IProject eProject) {
			ProjectManager prjManager = ProjectManager.getDefault();
			ProjectPE pe = prjManager.findProjectByEclipseProject(eProject);
			if(pe != null) {
				return pe.getUndoContext();
			} else {
				return null;
			}
		}
	}

	/**
	 * Every project lifecycle event triggers a full asynchronous refresh with no follow-up action.
	 */
	class ProjectManagerListener extends ProjectManagerAdapter {

		@Override
		public void projectAdded(ProjectPE p) {
			refreshTreeAsync(null);
		}

		@Override
		public void projectRemoved(ProjectPE p) {
			refreshTreeAsync(null);
		}

		@Override
		public void projectToBeAdded(ProjectPE p) {
			refreshTreeAsync(null);
		}
		
		@Override
		public void projectOpenCancelled(ProjectPE p) {
			refreshTreeAsync(null);
		}
	}

	class ProjectResourceChangeListener extends WorkspaceChangeAdapter {
		
		@Override
		public void projectResourcesChanged(IProject proj) {
			// Fired by the workspace notifier registered in inputChanged.
			refreshTreeAsync(null);
		}
	}
	
	public ProjectContentProvider2() {
		// Turns off the inherited openProjectOnExpand flag; projects here are opened on selection
		// and by the workspace notifier instead.
		openProjectOnExpand = false;
	}
	
	/**
	 * Becomes true only after all listeners are registered. If the viewer is not a CommonViewer
	 * under a ProjectView, it stays false and a later inputChanged call tries again.
	 */
	private boolean initializedListeners = false;
	private ProjectManagerListener projectManagerListener;
	private ExpertNavigatorListener navigatorListener;
	
	// Saveable setup
	ProjectSaveablesProvider projectSaveablesProvider = new ProjectSaveablesProvider(this);
	private WorkspaceProjectChangeNotifier workspaceNotifier;
	
	/**
	 * Method override to guarantee that we have valid pointer to viewer
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		super.inputChanged(viewer, oldInput, newInput);
		if(!initializedListeners && viewer instanceof CommonViewer) {
			CommonViewer commonViewer = (CommonViewer)viewer;
			CommonNavigator navigator = commonViewer.getCommonNavigator();
			if(navigator instanceof ProjectView) {
				ProjectView prjView = (ProjectView)navigator;
				navigatorListener = new ExpertNavigatorListener();
				prjView.addNavigatorListener(navigatorListener);
				
				projectManagerListener = new ProjectManagerListener();
				ProjectManager.getDefault().addListener(projectManagerListener);

				// reopen the selected project when a valid project file is added to it
				workspaceNotifier = new WorkspaceProjectChangeNotifier() {
					@Override
					protected void processChangedResources(IResourceDelta oneDelta) {
						// Only children added in this delta are checked for a project file.
						IResourceDelta[] children = oneDelta.getAffectedChildren(IResourceDelta.ADDED);
						IProject ourProject = null;
						// The delta must be for the project currently held by CommandState,
						// compared by identity. A non-project delta, a different project, or a
						// provider that is not a CommandState all lead to an early return.
						if(oneDelta.getResource() instanceof IProject) {							
							IProject proj = (IProject)oneDelta.getResource();
							ISourceProviderService sourceProviderService = (ISourceProviderService)navigator.getSite().getService(ISourceProviderService.class);
							ISourceProvider sourceProvider = sourceProviderService.getSourceProvider(CommandState.PE_SELECTED); 
							if(sourceProvider instanceof CommandState) {
								CommandState commandState = (CommandState)sourceProvider;
								ourProject = commandState.getProject();
								if(ourProject != proj)
									return;
							}
						}
						if(ourProject == null)
							return;
						// The first valid project file reopens the project; the break keeps it to
						// one open per delta.
						for(IResourceDelta delta : children) {
							IResource resource = delta.getResource();
							if(resource instanceof IFile && ProjectManager.getDefault().isValidProjectFile((IFile)resource)) {
								ProjectOpenAdvisor.getDefault().openProject(ourProject);
								break;
							}
						}
					}};
				// The notifier also forwards changes to the refresh listener, so added or changed
				// resources refresh the tree.
				workspaceNotifier.addListener(new ProjectResourceChangeListener());
				ResourcesPlugin.getWorkspace().addResourceChangeListener(workspaceNotifier);					
				initializedListeners = true;
				// Opens the root node's active project right away, so it is opened without waiting
				// for a selection event.
				if(prjView.getProjectRootNode().getActiveProject() != null) {
					ProjectOpenAdvisor.getDefault().openProject(prjView.getProjectRootNode().getActiveProject());
				}
			}
		}
	}

	/**
	 * Makes CommandState fire so expressions that use its states are re-evaluated, then aligns the
	 * manager's active project with it.
	 */
	protected void fireStateChanged() {
		ISourceProviderService sourceProviderService = (ISourceProviderService) PlatformUI
				.getWorkbench().getService(ISourceProviderService.class);

		ISourceProvider sourceProvider = sourceProviderService
				.getSourceProvider(CommandState.PE_SELECTED);

		if (sourceProvider instanceof CommandState) {
			CommandState commandState = (CommandState) sourceProvider;
			commandState.fireSourceChanged();
			ProjectManager prjManager = ProjectManager.getDefault();
			ProjectPE activeProject = prjManager.getActiveProject();
			// For example, if the manager's active project is A but CommandState holds B, the
			// manager is notified with B's PE project, or null if B has none.
			if(activeProject == null || activeProject.getEclipseProject() != commandState.getProject()) {
				prjManager.notifyAboutActiveProject(prjManager.findProjectByEclipseProject(commandState.getProject()));
			}
		}
	}
	
	protected void refreshTreeAsync(final Runnable run) {
		final CommonViewer viewer = getViewer();
		// Returns without scheduling anything when there is no live control to refresh.
		if (viewer == null || viewer.getControl() == null
				|| viewer.getControl().isDisposed())
			return;
		UIJobHelper.runUIJob(new Runnable() {
			public void run() {
				// Checked again inside the job because the control can be disposed between
				// scheduling and running.
				if (viewer == null || viewer.getControl() == null
						|| viewer.getControl().isDisposed())
					return;
				// The order is refresh, then state update, then the caller's runnable, so the
				// runnable sees the refreshed tree.
				viewer.refresh();
				fireStateChanged();
				if (run != null)
					run.run();
			}
		}, "Refresh components view", true, viewer.getControl().getDisplay());
	}
	
	@Override
	public void dispose() {
		super.dispose();
		// Each listener is removed only if inputChanged created it. The navigator listener can
		// only be removed while the viewer is still reachable through getViewer.
		if(navigatorListener != null) {
			CommonViewer commonViewer = getViewer();
			if(commonViewer != null) {
				CommonNavigator navigator = commonViewer.getCommonNavigator();
				if(navigator instanceof ProjectView) {
					ProjectView prjView = (ProjectView)navigator;
					prjView
						.removeNavigatorListener(navigatorListener);
				}
			}
		}
		if(projectManagerListener != null)
			ProjectManager.getDefault().removeListener(projectManagerListener);
		if(workspaceNotifier != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(workspaceNotifier);
	}

	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// Only an exact class match returns this provider; a superclass or interface request
		// returns null.
		if(adapter == this.getClass()) {
			return this;
		} else if (adapter == SaveablesProvider.class) {
			return projectSaveablesProvider;
	    } else {
			return null;
	    }
	}
}
