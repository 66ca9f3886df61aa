/*
 * Adds a new bean folder to the project of the first selected element. The workbench hands in the
 * selection through selectionChanged, which must come before run. Run then does the project work
 * on a separate named thread, leaving the UI thread free while the folder is created.
 */
package com.lorridor.ui.projectpanel.menus.folders;

import com.lorridor.core.Comp;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectObject;
import com.lorridor.core.UserFolder;
import com.lorridor.ui.projectpanel.Messages;
import com.lorridor.utils.text.UtilsText;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action Delegate for adding a user bean folder.
 *
 */
public class AddFolderActionDelegate implements IObjectActionDelegate {

    /**
     * Last selection given by the workbench. It is null until selectionChanged has been called,
     * and in that case run does nothing.
     */
    private ISelection selectionElements;
    
    public AddFolderActionDelegate() {
    }

    public void run(IAction action) {
        if (selectionElements == null) {
            return;
        }

        if (selectionElements instanceof IStructuredSelection) {
            IStructuredSelection strSel = (IStructuredSelection) selectionElements;

            Object[] array = strSel.toArray();
            
            if (array.length == 0) {
                return;
            }

            // Only the first selected element is used; the rest of a multiple selection is
            // ignored.
            final Object sel = array[0];
    
            new Thread(new Runnable(){
                public void run() {
                    IPEProject prj = null;

                    // Components give their project directly, and other elements are asked for an
                    // IPEProject adapter. With neither, prj stays null and the thread ends without
                    // any change.
                    if (sel instanceof Comp) {
                        prj = ((IPEProjectObject)sel).getProject();
                    }
                    else
                    if (sel instanceof IAdaptable) {
                        IAdaptable adapt = (IAdaptable)sel;

                        prj = (IPEProject)adapt.getAdapter(
                                IPEProject.class);
                    }

                    String parentDir = null;
                    
                    // When the selected element is a UserFolder, its name is passed to
                    // addFolderAction as the parent directory; otherwise parentDir stays null.
                    if (sel instanceof UserFolder) {
                        UserFolder parentFld = (UserFolder)sel;
                        parentDir = parentFld.getName();
                    }
                    
                    // doPEoperation is called with the undo label before the folder is added, in
                    // that order.
                    if (prj != null) {
                        prj.doPEoperation(
                                UtilsText.format(
                                        Messages.AddFolderActionDelegate_UndoAddFolder));

                        // Add folder.
                        prj.addFolderAction("Beans", 
                                parentDir);
                    }
                }
            }, Messages.AddFolderActionDelegate_ThreadTitle).start();
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        selectionElements = selection;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

}
