/*
 * Shows help for the project view when the menu action runs. It looks up a fixed help context,
 * takes the context's first related topic and opens that topic in the workbench help system.
 */
package com.lorridor.ui.projectpanel.menus;

import com.lorridor.ui.menus.SingleSelectionAction;
import com.lorridor.ui.progress.UIJobHelper;

import org.eclipse.help.HelpSystem;
import org.eclipse.help.IContext;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Action to display help for the project view.
 *
 */
public class ProjectFolderHelpAction extends SingleSelectionAction {

    /**
     * The help system is fetched here, and the lookup itself runs through UIJobHelper with the
     * current display. Nothing opens when the context is missing or has no related topics.
     */
    public void run(IAction action) {
        final IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();

        UIJobHelper.runUIJobSystem(new Runnable() {
            public void run() {

                IContext context = HelpSystem
                        .getContext("com.freescale.lorridor.ui.projectview.ProjectView");

                if (context != null) {
                    IHelpResource[] topics = context.getRelatedTopics();

                    if (topics != null && topics.length > 0) {
                        // Only the first related topic is shown; any others are ignored.
                        helpSystem.displayHelpResource(topics[0].getHref());
                    }
                }
            }
        }, Display.getCurrent());
    }

    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }
}
