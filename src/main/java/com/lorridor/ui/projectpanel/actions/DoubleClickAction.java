/*
 * Opens the first element of the latest selection when it is double-clicked. The action keeps the
 * selection reported to selectionChanged, so it must be registered as a listener on the viewer.
 * run looks for an IDoubleClickHandler first through the platform adapter manager and then through
 * the element's own getAdapter. If neither yields one, it passes the element to the project
 * element double-click handler.
 */
package com.lorridor.ui.projectpanel.actions;

import com.lorridor.ui.ProjectElementDoubleClickHandler;
import com.lorridor.ui.projectpanel.IDoubleClickHandler;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.ui.IWorkbenchPage;

/**
 * In case of double click on a tree node it takes an IDoubleClickHandler from the tree data node, otherwise the resource
 * double click handling method is called
 * 
 * @see ProjectElementDoubleClickHandler
 *
 */
public class DoubleClickAction extends Action implements IAction, ISelectionChangedListener {

	private ISelectionProvider provider;
	private ISelection selection;
	
	public DoubleClickAction(IWorkbenchPage p, final ISelectionProvider selectionProvider) {
		super("Open");	
		this.provider = selectionProvider;
		setId(DoubleClickAction.class.getCanonicalName());
		setEnabled(true);
	}
	
	@Override
	public void run() {
		run(this);
	}

	
	public void run(IAction action) {
		// Before any selection event the field is null, the instanceof test fails and nothing
		// happens.
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection strSel = (IStructuredSelection) selection;
			Object element = strSel.getFirstElement();
			Object adapted = Platform.getAdapterManager().getAdapter(element, IDoubleClickHandler.class);
			if (adapted == null) {
				if (element instanceof IAdaptable) {
					adapted = ((IAdaptable) element).getAdapter(IDoubleClickHandler.class);
				}
			}
			if (adapted instanceof IDoubleClickHandler) {
				((IDoubleClickHandler) adapted).doubleClick(element);
			} else {
				// An empty structured selection gives a null first element, which is ignored.
				if (element != null) {
					ProjectElementDoubleClickHandler.doubleClickedOn(element);
				}
			}
		}
	}

	public void selectionChanged(SelectionChangedEvent event) {
		this.selection = event.getSelection();
	}
			
}
