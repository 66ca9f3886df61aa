/*
 * Synchronizes static code for each project found in the project view's selection, or in the page
 * selection when that view is not open. When the view is a CommonNavigator whose input adapts to a
 * project, that single project replaces the view's selection. Projects with frozen code generation
 * are skipped, each with its own information dialog.
 */
package com.lorridor.ui.projectpanel.handlers;

import com.lorridor.core.PEApi;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.ui.projectpanel.Messages;
import com.lorridor.ui.projectpanel.helpers.ProjectSelectionHelper;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * Synchronizes static code in all selected projects
 */
public class SynchronizeStaticCodeActionHandler extends AbstractHandler implements IHandler {

	public SynchronizeStaticCodeActionHandler() {
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindow(event);
		IWorkbenchPage page = window.getActivePage();
		IViewPart view = page.findView(PEApi.getProjectViewId());
		ISelection selection = null;
		if (view != null) {
			selection = view.getSite().getSelectionProvider().getSelection();
			// The navigator-input override applies only when the view already has a non-null
			// selection. For example, a navigator rooted at one project synchronizes that project
			// whichever items are selected.
			if ((selection != null) && (view instanceof CommonNavigator)) {
				CommonNavigator navigator = (CommonNavigator) view;
				Object input = navigator.getCommonViewer().getInput();
				if ((input != null) && (input instanceof IAdaptable)) {
					IProject project = (IProject) ((IAdaptable) input).getAdapter(IProject.class);
					if (project != null) {
						selection = new StructuredSelection(project);
					}
				}
			}
		} else {
			selection = page.getSelection();
		}
		if ((selection != null) && (selection instanceof IStructuredSelection)) {
			IPEProject[] projects = ProjectSelectionHelper.getProjectsFromSelection((IStructuredSelection) selection);
			// An empty project array, or a selection that is not structured, leaves the command
			// doing nothing, and both paths return null.
			if (projects.length > 0) {
				for (IPEProject prj : projects) {
					// One dialog appears per frozen project, and the loop continues with the
					// remaining projects.
					if (prj.isCodeGenerationFrozen()) {
						MessageDialog.openInformation(window.getShell(), Messages.ProjectCommandsHandler_Information,
								Messages.SynchronizeStaticCodeActionHandler_Info_SynchronizeNotPossible);
					} else {
						prj.synchronizeStaticCode();
					}
				}
				return null;
			}
		}
		return null;
	}

}
