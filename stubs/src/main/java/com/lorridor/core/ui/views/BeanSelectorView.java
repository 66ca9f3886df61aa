/* Stand-in for the Processor Expert core (not the real engine): component selector view, a plain list of all repositories' components. */
package com.lorridor.core.ui.views;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

import com.lorridor.core.PEApi;
import com.lorridor.core.repositories.IComponentReference;

public class BeanSelectorView extends ViewPart {
	private ListViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new ListViewer(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.H_SCROLL);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(LabelProvider.createTextProvider(o -> ((IComponentReference) o).getRepositoryAndNameTextUI(true)));
		viewer.setComparator(new ViewerComparator());
		getSite().setSelectionProvider(viewer);
		refresh();
	}

	/** Rereads the repositories (a snapshot may have added components), keeping the selection. */
	private void refresh() {
		ISelection selection = viewer.getSelection();
		viewer.setInput(PEApi.getPEApplicationNonNull().getComponentRepositoryCenter().findComponentReferences("", null, "", null, 0)); //$NON-NLS-1$ //$NON-NLS-2$
		viewer.setSelection(selection);
	}

	@Override
	public void setFocus() {
		refresh();
		viewer.getControl().setFocus();
	}
}
