/*
 * Flips the generating flag of the selected method and event items. selectionChanged collects the
 * enabled, writable BoolItem and EventItem elements and enables the action only if at least one
 * was found. run toggles each collected item, and when more than one is selected it groups the
 * changes in one transaction on the owning component. It then asks the label provider to refresh
 * their labels.
 */
package com.lorridor.ui.projectpanel.actions;

import com.lorridor.core.Comp;
import com.lorridor.core.items.BoolItem;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.ui.projectpanel.Messages;
import com.lorridor.ui.projectpanel.ProjectLabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ToggleEnableDisableMethod implements IObjectActionDelegate {
	private Collection<InspItem>		items;
	
	public void run(IAction action) {
		boolean isTransaction = false;
		Comp comp = null;
		// items is null when the last selection held no usable element.
		if(items==null) return;
		try {
			for(InspItem item: items) {
				// The transaction opens at most once, on the first item whose list owner is a
				// Comp; a single item is changed without one.
				if(!isTransaction && items.size()>1) {
					Object owner = item.getList().getOwner();
					if(owner instanceof Comp) {
						comp = (Comp)owner;
						comp.transactionBegin(Messages.ToggleEnableDisableMethod_transactionDesc);
						isTransaction = true;
					}
				}
				if(item!=null&&item.isItemEnabled()&&!item.isReadOnly()){
					if(item instanceof MethodItem){
						((MethodItem)item).setGenerating(!((MethodItem)item).getGenerating());
					}else{
						((EventItem)item).setGenerating(!((EventItem)item).getGenerating());
					}
					item.setText(item.getText());
				}
			}
		}
		finally {
			// Kept in finally so the transaction is closed even when a toggle throws.
			if(isTransaction && comp!=null) comp.transactionCompleted();
		}
		ProjectLabelProvider.fireMyChangeLabelEvent(Arrays.asList(items.toArray()));
	}
	
	public void selectionChanged(IAction action, ISelection selection) {
		items = null;
		if(selection instanceof IStructuredSelection) {
			final IStructuredSelection strSel = (IStructuredSelection)selection;
			if(strSel.size()>0) {
				items = new ArrayList<InspItem>();
				for(Object selElement: strSel.toArray()) {
					boolean availabilityFlag = true;
					if(selElement instanceof BoolItem) {
						final InspItem item = (BoolItem)selElement;
						availabilityFlag = availabilityFlag && item.isItemEnabled() && !item.isReadOnly();
						if(availabilityFlag)
							items.add(item);
					} else if(selElement instanceof EventItem) {
						final InspItem item = (EventItem)selElement;
						availabilityFlag = availabilityFlag && item.isItemEnabled() && !item.isReadOnly();
						if(availabilityFlag)
							items.add(item);
					}
				}
				// An empty list becomes null so that run and setEnabled both treat it as nothing
				// selected.
				if(items.size()==0) items=null;
			}
		}
		action.setEnabled(items!=null);
	}

	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
}
