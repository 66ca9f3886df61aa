/*
 * Deletes the components selected in a view after checks and a confirmation. selectionChanged
 * stores a bean array only when the selection holds nothing but beans. run passes that array to
 * deleteComponents, which picks the question text, stops through canModifyProject when the project
 * is busy, asks the user to confirm, and then hands the beans to removeComponents. setActivePart
 * must supply the part first, because its shell is the parent of both dialogs.
 */
package com.lorridor.ui.projectpanel.actions;

import com.lorridor.core.Bean;
import com.lorridor.core.utils.DeleteComponentRunnable;
import com.lorridor.ui.projectpanel.Messages;
import com.lorridor.utils.NonNull;

import java.util.Vector;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * 
 * Delete component action menu item. Works with Components Inspector View, 
 * Components Panel View, Project Panel View
 * 
 */
public class DeleteBeanAction implements IObjectActionDelegate, IActionDelegate{

	private Bean[] selectedBeans;
	private IWorkbenchPart targetPart;
	
	public void run(IAction action) {
		
		if (selectedBeans == null) {
			return;
		}
		if (selectedBeans.length == 0) {
			return;
		}
		deleteComponents(this.selectedBeans);
	}
		
	public void deleteComponents(@NonNull Bean[] beans) {
		String PE_Question_OneComponent = Messages.DeleteBeanAction_RemoveOneComponentQuestion;
		String PE_Question_MoreComponents = Messages.DeleteBeanAction_RemoveMoreComponentsQuestion;
		String DI_Question = Messages.DeleteBeanAction_DeletePeriperalInitializationQuestion;
		
		// A single bean whose project is in mode 2 switches the question to the device
		// initialization text for the whole selection.
		boolean deviceInit = false;
		for (Bean b:beans) {
			// PE mode 2 is device initialization
			if (b.getProject().getPEmode() == 2) {
				deviceInit = true;
				break;
			}
		}
		
		//check whether action can be done
		if (!canModifyProject(targetPart.getSite().getShell(), beans)) {
			return; 
		}
		
		// For example, two beans outside mode 2 get the more-components question, and a single
		// bean gets the one-component question.
		String question = deviceInit?
		                  DI_Question:
		                  (beans.length > 1?
		                   PE_Question_MoreComponents
		                  :
		                  PE_Question_OneComponent);
		
		boolean ok = MessageDialog.openConfirm(
				targetPart.getSite().getShell(),
				Messages.DeleteBeanAction_ConfirmationDialogTitle,
				question);
		
		if (!ok) {
			return;
		}
		
		removeComponents(beans);
	}

	public static void removeComponents(@NonNull Bean[] beans) {
		Runnable removeComponentsRunnable = new DeleteComponentRunnable(beans);
		
		// Display.getCurrent is non-null only on a UI thread, where the deletion runs under a busy
		// cursor; on any other thread it runs directly on the calling thread.
		if (Display.getCurrent() != null) {
			BusyIndicator.showWhile(Display.getCurrent(),removeComponentsRunnable);
		} else {
			removeComponentsRunnable.run();
		}
	}

	public static boolean canModifyProject(@NonNull final Shell shell, @NonNull final Bean[] beans) {
		// ChangeComponentRepositoryAction's job reports this same family name through belongsTo,
		// so a pending or running repository change blocks deletion.
		if (Job.getJobManager().find("Processor Expert Project Job").length > 0) {
			MessageDialog.openError(shell, "Error", "Cannot delete the component. Another Processor Expert job is running, try it later.");
			return false;
		}
		// The first bean whose project is generating code, or which is in transaction mode, ends
		// the check with its own error dialog.
		for (Bean b:beans) {
			if (b.getProject().isProjectGenerating()) {
				MessageDialog.openError(shell, "Error", "Cannot delete the component. Code generation is in progress.");
				return false;
			}
			if (b.isTransactionMode()) {
				MessageDialog.openError(shell, "Error", "Cannot delete the component. Component is being modified by background task. Try it later.");
				return false;
			}
		}
		return true;
	}
	
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	public void selectionChanged(IAction action, ISelection selection) {
		this.selectedBeans = null;
		if (!selection.isEmpty()) {
			IStructuredSelection strSel = (IStructuredSelection) selection;	
			boolean test = true;
			Vector<Bean> beans = new Vector<Bean>();
			for(Object obj : strSel.toArray()) {
				// A selection that mixes a bean with a folder node yields no beans at all, so run
				// returns without acting.
				test &= obj instanceof Bean;
				if (obj instanceof Bean) {
					beans.add((Bean) obj);
				}
			}
			if ((beans.size() > 0) && test) {
				this.selectedBeans = beans.toArray(new Bean[beans.size()]);
			}
		}	
	}



}
