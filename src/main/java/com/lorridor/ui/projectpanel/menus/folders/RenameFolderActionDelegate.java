/*
 * Renames each selected user bean folder through a text input dialog. selectionChanged stores the
 * selection, and run then walks it element by element. For each folder it opens a dialog prefilled
 * with the current name and validates the new name as it is typed. On OK it records the operation
 * on the folder's project and renames the folder.
 */
package com.lorridor.ui.projectpanel.menus.folders;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.UserFolder;
import com.lorridor.ui.dialogs.ShellProvider;
import com.lorridor.ui.projectpanel.Messages;
import com.lorridor.utils.text.UtilsText;

import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action Delegate for renaming a user bean folder.
 *
 */
public class RenameFolderActionDelegate implements IObjectActionDelegate
{
    private IStructuredSelection selectionElements;

    public void run(IAction action) {
        Object obj = null;
        
        Iterator<?> iter = selectionElements.iterator();
        while (iter.hasNext()) {
            obj = iter.next();

            // Each selected element is treated as a UserFolder.
            final UserFolder folder = (UserFolder)obj;

            InputDialog dlg = new InputDialog(ShellProvider
                    .getAnyShellParent(Display.getDefault()),
                    Messages.RenameFolderActionDelegate_DialogTitle,
                    Messages.RenameFolderActionDelegate_DialogLabel, folder.getName(),
                    new IInputValidator() {

                        // Rejects an empty name, a name that fails
                        // UtilsText.isIdentifierAllowStartNumber, and a name already used by
                        // another folder of the same project. Keeping the folder's own name is
                        // valid because the match found is the folder itself.
                        public String isValid(String newText) {
                            if ("".equals(newText)) {
                                return Messages.RenameFolderActionDelegate_ErrorEmptyName;
                            }

                            if (!UtilsText
                                    .isIdentifierAllowStartNumber(newText)) {
                                return Messages.RenameFolderActionDelegate_ErrorNotIdentifier;
                            }

                            UserFolder found = folder.getProject()
                                    .getFolder(newText);

                            if (found != null
                                    && (found != folder)) {
                                return Messages.RenameFolderActionDelegate_ErrorAlreadyExists;
                            }

                            return null;
                        }
                    });

            // Cancelling skips this folder only; the loop goes on with the next selected element.
            if (dlg.open() == Window.OK) {
                IPEProject project = folder.getProject();
                if (project != null) {
                    // doPEoperation is called with the rename undo label before renameFolder. The
                    // new name comes from dlg.getValue after the dialog has closed.
                    project.doPEoperation(
                            UtilsText.format(
                                    Messages.RenameFolderActionDelegate_UndoRenameFolder));

                    project.renameFolder(folder, dlg.getValue());
                }
            }
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        selectionElements = (IStructuredSelection) selection;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }
}
