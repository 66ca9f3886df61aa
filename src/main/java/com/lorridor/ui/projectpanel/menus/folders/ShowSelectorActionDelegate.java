package com.lorridor.ui.projectpanel.menus.folders;

import com.lorridor.ui.projectpanel.ProjectPanelActivator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Action Delegate for show the Bean Selector
 *
 */
public class ShowSelectorActionDelegate implements IObjectActionDelegate {

    public void run(IAction action) {
        showSelector();
    }

    public void selectionChanged(IAction action, ISelection selection) {
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * Needs an active window and page. A PartInitException is caught and logged, so a view that
     * fails to open leaves its cause in the error log.
     */
    public static void showSelector()
    {
        try {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView("com.lorridor.ui.selector.views.BeanSelectorView");
        } catch (PartInitException e) {
            ProjectPanelActivator.log(e);
        }

    }
}
