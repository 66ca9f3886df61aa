package com.lorridor.ui.projectview;

import com.lorridor.ui.projectpanel.helpers.ProjectSelectionHelper;
import com.lorridor.utils.Nullable;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.ISources;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.Saveable;
import org.eclipse.ui.actions.ActionContext;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.navigator.CommonViewer;
import org.eclipse.ui.operations.OperationHistoryActionHandler;
import org.eclipse.ui.services.IEvaluationService;

/**
 * The Components view: a navigator that shows the project selected in the workbench. Its input is
 * a {@link ProjectRootNode} holding that project. Registered navigator listeners are told when the
 * project changes and are asked which project a selection stands for and which undo context the
 * project has.
 */
public class ProjectView extends CommonNavigator implements ISelectionListener {

	private final ProjectRootNode rootNode = new ProjectRootNode();

	private final ListenerList<NavigatorChangeAdapter> navigatorListeners = new ListenerList<NavigatorChangeAdapter>();

	private static final int[] FILTERED_EVENTS = { SWT.MouseDown, SWT.MouseUp, SWT.KeyDown, DND.DragEnd };

	/**
	 * Whether the left mouse button is held, and the selection made meanwhile in another part: followed
	 * when the button is released, dropped when a drag from it ends (no release follows) or a key is
	 * pressed (a dialog opened meanwhile takes the release).
	 */
	private boolean buttonDown;
	@Nullable
	private IWorkbenchPart pressedPart;
	@Nullable
	private ISelection pressedSelection;

	private final Listener mouseFilter = event -> {
		ISelection selection = pressedSelection;
		pressedSelection = null;
		buttonDown = event.type == SWT.MouseDown && event.button == 1;
		if (event.type == SWT.MouseUp && selection != null) {
			selectionChanged(pressedPart, selection);
		}
	};

	public void addNavigatorListener(NavigatorChangeAdapter listener) {
		navigatorListeners.add(listener);
	}

	public void removeNavigatorListener(NavigatorChangeAdapter listener) {
		navigatorListeners.remove(listener);
	}

	public ProjectRootNode getProjectRootNode() {
		return rootNode;
	}

	@Override
	protected Object getInitialInput() {
		return rootNode;
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		IWorkbenchPage page = getSite().getPage();
		page.addPostSelectionListener(this);
		for (int type : FILTERED_EVENTS) {
			parent.getDisplay().addFilter(type, mouseFilter);
		}
		// Start with the project of the current selection, else the one the advisors propose, once the
		// part is open: the workbench takes the part's saveables when it opens, and one opened before
		// would be registered twice. While this view is shown, the page's selection is still the one of
		// the part active before it, but the active part is this view or none: an editor active before
		// it is the page's active editor.
		IWorkbenchPart active = page.getActivePart();
		IWorkbenchPart part = (active != null && active != this) ? active : page.getActiveEditor();
		ISelection selection = page.getSelection();
		parent.getDisplay().asyncExec(() -> {
			if (getCommonViewer().getControl().isDisposed()) {
				return;
			}
			IProject project = findProject(part, selection);
			setActiveProject(project != null ? project : findProject(null, StructuredSelection.EMPTY));
		});
	}

	/**
	 * Follows selections made in other parts. A selection that stands for no project keeps the
	 * project shown; one made while the left mouse button is held waits for its release.
	 */
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		if (part == this || getCommonViewer() == null || getCommonViewer().getControl().isDisposed()) {
			return;
		}
		if (buttonDown) {
			pressedPart = part;
			pressedSelection = selection;
			return;
		}
		IProject project = findProject(part, selection);
		if (project != null) {
			setActiveProject(project);
		}
	}

	@Nullable
	private IProject findProject(@Nullable IWorkbenchPart part, ISelection selection) {
		for (NavigatorChangeAdapter listener : navigatorListeners) {
			if (listener instanceof IProjectSelectionAdvisor) {
				IProject project = ((IProjectSelectionAdvisor) listener).getActiveProjectFromPart(part, selection);
				if (project != null) {
					return project;
				}
			}
		}
		Object element = null;
		if (selection instanceof IStructuredSelection) {
			element = ((IStructuredSelection) selection).getFirstElement();
		} else if (part instanceof IEditorPart) {
			element = ((IEditorPart) part).getEditorInput();
		}
		if (element == null) {
			return null;
		}
		IProject project = ProjectSelectionHelper.getEclipseProjectFromSelection(new StructuredSelection(element));
		if (project != null) {
			return project;
		}
		IResource resource = Adapters.adapt(element, IResource.class);
		return (resource != null) ? resource.getProject() : Adapters.adapt(element, IProject.class);
	}

	private void setActiveProject(@Nullable IProject project) {
		IProject oldProject = rootNode.getActiveProject();
		if ((project == null) ? (oldProject == null) : project.equals(oldProject)) {
			return;
		}
		CommonViewer viewer = getCommonViewer();
		if (oldProject != null) {
			for (NavigatorChangeAdapter listener : navigatorListeners) {
				listener.saveExpandedLevelsOnTree(viewer, oldProject);
			}
		}
		rootNode.setActiveProject(project);
		setContentDescription((project != null) ? project.getName() : ""); //$NON-NLS-1$
		viewer.refresh();
		IUndoContext undoContext = null;
		for (NavigatorChangeAdapter listener : navigatorListeners) {
			listener.handleProjectSelected(project);
		}
		// the dirty mark follows the saveables now shown: closing the old project's one tells the part nothing
		firePropertyChange(PROP_DIRTY);
		for (NavigatorChangeAdapter listener : navigatorListeners) {
			listener.restoreExpandedLevelsOnTree(viewer, project);
			if (undoContext == null && listener instanceof IUndoContextAdvisor) {
				undoContext = ((IUndoContextAdvisor) listener).getUndoContextForProject(project);
			}
		}
		setUndoContext((undoContext != null) ? undoContext : IOperationHistory.GLOBAL_UNDO_CONTEXT);
	}

	/**
	 * Lets the action providers put their undo/redo handlers in the view's action bars (as on a
	 * selection change), then points those handlers at the project's undo context.
	 */
	private void setUndoContext(IUndoContext context) {
		IActionBars actionBars = getViewSite().getActionBars();
		getNavigatorActionService().setContext(new ActionContext(getCommonViewer().getSelection()));
		getNavigatorActionService().fillActionBars(actionBars);
		for (String id : new String[] { ActionFactory.UNDO.getId(), ActionFactory.REDO.getId() }) {
			IAction handler = actionBars.getGlobalActionHandler(id);
			if (handler instanceof OperationHistoryActionHandler) {
				((OperationHistoryActionHandler) handler).setContext(context);
			}
		}
		actionBars.updateActionBars();
	}

	/** The view shows one project, so its saveable is the active one whatever is selected (File > Save, Ctrl+S). */
	@Override
	public Saveable[] getActiveSaveables() {
		return getSaveables();
	}

	@Override
	public void dispose() {
		getSite().getPage().removePostSelectionListener(this);
		for (int type : FILTERED_EVENTS) {
			getSite().getShell().getDisplay().removeFilter(type, mouseFilter);
		}
		IProject project = rootNode.getActiveProject();
		if (project != null && getCommonViewer() != null) {
			for (NavigatorChangeAdapter listener : navigatorListeners) {
				listener.saveExpandedLevelsOnTree(getCommonViewer(), project);
			}
		}
		super.dispose();
		// The project keeps its unsaved changes when the view closes; the closed part leaves no dirty
		// mark, and the save commands are checked again without it.
		getSite().getService(MPart.class).setDirty(false);
		getSite().getService(IEvaluationService.class).requestEvaluation(ISources.ACTIVE_PART_NAME);
	}
}
