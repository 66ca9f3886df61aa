/*
 * Renames the selected bean through an input dialog. selectionChanged keeps the last bean in the
 * selection, setActivePart keeps the part whose shell parents the dialog, and run asks for a new
 * name and applies it.
 */
package com.lorridor.ui.projectpanel.actions;

import com.lorridor.core.Bean;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.utils.text.UtilsText;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IActionDelegate;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class RenameBeanAction implements IObjectActionDelegate, IActionDelegate {

	private Bean selectedBean = null;
	private IWorkbenchPart targetPart;
	
	@Override
	public void run(IAction action) {
		if( selectedBean == null )
			return;
		
		String beanName = selectedBean.getName();
		final InputDialog renameDialog = new InputDialog(
				targetPart.getSite().getShell(), "Rename component", "Component name", beanName,
				new IInputValidator(){
					@Override
					public String isValid(String newText) {
						// A returned message rejects the text and null accepts it; the empty check
						// comes first, so the identifier test only sees non-empty text.
						if(UtilsText.isEmpty(newText))
							return "Name cannot be empty!";
						else if(!UtilsText.isIdentifier(newText))
							return "Name must be an identifier";
						return null;
					}});
		renameDialog.open();
		if(renameDialog.getReturnCode() == InputDialog.OK) {
			IPEProject project;
			// Runs before setName, so the operation label carries the old name; a bean without a
			// project is renamed without it.
			if((project=selectedBean.getProject())!=null) project.doPEoperation("Rename "+selectedBean.getName());
			selectedBean.setName(renameDialog.getValue());
		}
		renameDialog.close();
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first so a selection without beans leaves run with nothing to do.
		this.selectedBean = null;
		if(!selection.isEmpty()) {
			final IStructuredSelection strSel = (IStructuredSelection)selection;
			for(final Object obj : strSel.toArray())
				if(obj instanceof Bean)
					this.selectedBean = (Bean)obj;
		}
	}
}
