/*
 * Deletes the selected user bean folders together with their nested folders, and optionally the
 * beans inside them. selectionChanged and setActivePart store the selection and the part. Run then
 * gathers beans and folders recursively from the selection and asks the user in a dialog whose
 * choices depend on whether any bean was found. It removes the beans on the calling thread and
 * hands the folders to a background job, which removes them one by one and resynchronizes each
 * project.
 */
package com.lorridor.ui.projectpanel.menus.folders;

import com.lorridor.core.Bean;
import com.lorridor.core.IComponent;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.UserFolder;
import com.lorridor.ui.projectpanel.Messages;
import com.lorridor.ui.projectpanel.actions.DeleteBeanAction;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.text.UtilsText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * Action Delegate for deleting a user bean folder.
 *
 */
public class DeleteFolderActionDelegate implements IObjectActionDelegate {

    /**
     * Selection stored by selectionChanged; the cast there expects the workbench to hand in a
     * structured selection.
     */
    private IStructuredSelection selectionElements;
    private @Nullable IWorkbenchPart targetPart;
    /**
     * Folders gathered by the last run, nested ones included. It is reassigned only when a
     * selection is present.
     */
    private UserFolder[] userFolders;
    
    /**
     * Walks the selected UserFolders and their subfolders and returns every Bean found; other
     * selected elements are skipped. It returns null, not an empty array, when no bean is found,
     * and run uses that null to choose the simple confirm dialog.
     */
    @Nullable
    private static Bean[] beansFromSelection(@NonNull IStructuredSelection selectionElements) {
        List<Bean> beans = new ArrayList<Bean>();
        Iterator<?> iter = selectionElements.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof UserFolder) {
                UserFolder folder = (UserFolder)obj;
                beans.addAll(DeleteFolderActionDelegate.beansFromFolder(folder));
            }
        }
        
        if (beans.isEmpty()) {
            return null;
        }

        // Arrays.copyOf with Bean[].class turns the Object[] from toArray into a typed Bean array
        // of the same length.
        return Arrays.copyOf(beans.toArray(), beans.size(), Bean[].class);
    }

    /**
     * Searches depth-first: a child Bean is added directly and a child UserFolder is searched
     * recursively, so beans at any depth are found. A folder with null children contributes
     * nothing.
     */
    @NonNull
    private static List<Bean> beansFromFolder(@NonNull UserFolder folder) {
        List<Bean> beans = new ArrayList<Bean>();
        Collection<IComponent> components = folder.getChildren();
        if (components == null) {
            return beans;
        }
        
        for (IComponent component : components) {
            if (component instanceof Bean) {
                beans.add((Bean)component);
            }
            
            if (component instanceof UserFolder) {
                beans.addAll(DeleteFolderActionDelegate.beansFromFolder((UserFolder) component));
            }
            
        }
        
        return beans;
    }
    
    /**
     * With topLevelOnly false, each selected folder comes after all of its descendants, so for A
     * containing B containing C the result is C, B, A; with topLevelOnly true it is just A. A
     * folder selected together with one of its ancestors appears twice. Returns null when the
     * selection holds no UserFolder.
     */
    @Nullable
    private static UserFolder[] userFoldersFromSelection(@NonNull IStructuredSelection selectionElements, boolean topLevelOnly) {
        List<UserFolder> userFolders = new ArrayList<UserFolder>();
        Iterator<?> iter = selectionElements.iterator();
        while (iter.hasNext()) {
            Object obj = iter.next();
            if (obj instanceof UserFolder) {
                UserFolder folder = (UserFolder) obj;
                if (!topLevelOnly) {
                    userFolders.addAll(DeleteFolderActionDelegate.userFoldersFromFolder(folder));
                }
                userFolders.add(folder);
            }
        }
        
        if (userFolders.isEmpty()) {
            return null;
        }
        
        return Arrays.copyOf(userFolders.toArray(), userFolders.size(), UserFolder[].class);
    }

    /**
     * Returns all descendant folders in post-order, each folder after its own subfolders, so
     * removing them in list order goes from the deepest level upward.
     */
    @NonNull
    private static List<UserFolder> userFoldersFromFolder(@NonNull UserFolder folder) {
        List<UserFolder> userFolders = new ArrayList<UserFolder>();
        Collection<IComponent> components = folder.getChildren();
        if (components == null) {
            return userFolders;
        }
        
        for (IComponent component : components) {
            if (component instanceof UserFolder) {
                userFolders.addAll(DeleteFolderActionDelegate.userFoldersFromFolder((UserFolder) component));
                userFolders.add((UserFolder) component);
            }
        }
        
        return userFolders;
    }

    public void run(IAction action) {
        Bean[] beans = null;
        if (selectionElements != null) {
            beans = DeleteFolderActionDelegate.beansFromSelection(selectionElements);
            userFolders = DeleteFolderActionDelegate.userFoldersFromSelection(selectionElements, false);
        }
        
        // With no folder selected, nothing is asked or removed.
        if (userFolders == null) {
            return;
        }
        
        boolean removeFolders = false;
        boolean removeContent = false;

        // targetPart is set by setActivePart; the dialog shell is taken from its site.
        assert targetPart != null;
        IWorkbenchPart part = targetPart;
        
        // If there are no components, display simple dialog. Otherwise, lett's ask what to do with them.
        if (beans == null) {
            removeFolders = MessageDialog.openConfirm(
                    part.getSite().getShell(), 
                    Messages.DeleteFolderActionDelegate_RemoveFolderDialogTitle, 
                    Messages.DeleteFolderActionDelegate_RemoveFolderQuestion
                    );
        } else {
            // The buttons are Yes, No and Cancel, with Yes as the default. Result 0 (Yes) removes
            // folders and beans, and 1 (No) removes only the folders. Cancel or any other result
            // leaves both flags false.
            MessageDialog dialog = new MessageDialog(
                    part.getSite().getShell(),
                    Messages.DeleteFolderActionDelegate_RemoveFolderDialogTitle,    
                    null,
                    Messages.DeleteFolderActionDelegate_RemoveComponentsQuestion,
                    MessageDialog.QUESTION_WITH_CANCEL,
                    new String[] { JFaceResources.getString("yes"),
                            JFaceResources.getString("no"),
                            JFaceResources.getString("cancel") }, 0);
            int dialogResult = dialog.open();

            if (dialogResult == 1) {
                removeFolders = true;
            }
            else if (dialogResult == 0) {
                removeFolders = true;
                removeContent = true;
            }
        }
        if (removeFolders) {
            // undo
            if (userFolders.length > 0) {
                // A single doPEoperation call, labelled for folder removal, is made on the first
                // folder's project only, before any bean or folder is removed.
                IPEProject project = userFolders[0].getProject();
                if (project != null) {
                    project.doPEoperation(
                            UtilsText.format(
                                    Messages.DeleteFolderActionDelegate_UndoRemoveFolders));
                }
            }
        }
                
        if (removeContent) {
            // If canModifyProject refuses, run returns here, so neither beans nor folders are
            // removed.
            if (!DeleteBeanAction.canModifyProject(part.getSite()
                    .getShell(), beans)) {
                return;
            }
            DeleteBeanAction.removeComponents(beans);
        }

        // If components are kept, remove only the top-level selected folders; otherwise remove all collected folders.
        UserFolder[] foldersToRemove = beans != null && !removeContent ? 
                DeleteFolderActionDelegate.userFoldersFromSelection(selectionElements, true) : userFolders;
        
        if (foldersToRemove == null) {
            return;
        }
        
        // Folders are removed only after the beans, and only when the user accepted one of the
        // removing choices.
        if (removeFolders) {
            DeleteFolderActionDelegate.runRemoveFoldersJob(foldersToRemove);
        }
    }
    
    /**
     * The job reports one unit per folder and removes the folders in array order. For each
     * folder's project it polls every 500 ms while generation runs; cancelling then returns
     * CANCEL_STATUS and leaves the remaining folders in place. Each removal is followed by
     * synchronizePEProject.
     */
    private static void runRemoveFoldersJob(@NonNull final UserFolder[] foldersToRemove) {
        Job job = new Job(Messages.DeleteFolderActionDelegate_RemovingProjectsJobTitle) {
            protected IStatus run(IProgressMonitor monitor) {
                monitor.beginTask(Messages.DeleteFolderActionDelegate_RemovingProjectsJobTitle, foldersToRemove.length);
                for (UserFolder folder : foldersToRemove) {
                    monitor.subTask(folder.getName());
                    // The cast assumes the project behind every folder is a ProjectPE.
                    ProjectPE project = (ProjectPE) folder.getProject();
                    if (project != null) {
                        // Wait for generation to finish unless the user cancels the job.
                        while (project.isProjectGenerating()) {
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                            }
                            if (monitor.isCanceled()) {
                                return Status.CANCEL_STATUS;
                            }
                        }
                        project.removeFolder(folder);
                        project.synchronizePEProject(new NullProgressMonitor());
                    }
                }
                return Status.OK_STATUS;
            }
        };
        // setUser(true) shows the job to the user with progress, and SHORT priority schedules it
        // ahead of longer jobs.
        job.setPriority(Job.SHORT);
        job.setUser(true);
        
        job.schedule();
    }
    
    public void selectionChanged(IAction action, ISelection selection) {
        selectionElements = (IStructuredSelection) selection;
    }
    
    /**
     * Stores the part whose shell parents the confirmation dialogs in run.
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }
}
