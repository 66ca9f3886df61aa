package com.lorridor.ui.menus;

import com.lorridor.utils.Nullable;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;

/**
 * Base of object actions that work on exactly one selected element; the action is enabled only
 * while one element is selected.
 */
public abstract class SingleSelectionAction implements IObjectActionDelegate {

	/** The only selected element, or null when the selection is empty or holds several elements */
	@Nullable
	protected Object selectedElement;

	public void selectionChanged(IAction action, ISelection selection) {
		selectedElement = null;
		if (selection instanceof IStructuredSelection && ((IStructuredSelection) selection).size() == 1) {
			selectedElement = ((IStructuredSelection) selection).getFirstElement();
		}
		action.setEnabled(selectedElement != null);
	}
}
