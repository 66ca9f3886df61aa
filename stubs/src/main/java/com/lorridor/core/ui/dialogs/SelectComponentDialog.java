/* Stand-in for the Processor Expert core (not the real engine): plain list dialog choosing one component reference. */
package com.lorridor.core.ui.dialogs;

import java.util.Collection;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.lorridor.core.repositories.IComponentReference;

public class SelectComponentDialog extends Dialog {
	private final String message;
	private final Collection<IComponentReference> components;
	private final IComponentReference current;
	private final IComponentReference cpu;
	private String dialogLabel = "Select Component";
	private ListViewer viewer;
	private Label description;
	private IComponentReference selected;

	/**
	 * @param message text above the list
	 * @param current preselected reference
	 * @param cpu the project's CPU, shown for information (may be null)
	 */
	public SelectComponentDialog(Shell parent, String message, Collection<IComponentReference> components, Object unused,
			IComponentReference current, IComponentReference cpu) {
		super(parent);
		this.message = message;
		this.components = components;
		this.current = current;
		this.cpu = cpu;
	}

	public void setDialogLabel(String label) {
		dialogLabel = label;
	}

	/** The chosen reference; null if the dialog was cancelled. */
	public IComponentReference getSelectedComponent() {
		return selected;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(dialogLabel);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		Label label = new Label(area, SWT.WRAP);
		label.setText(message);
		GridDataFactory.fillDefaults().hint(360, SWT.DEFAULT).applyTo(label);
		if (cpu != null) {
			new Label(area, SWT.NONE).setText("Project CPU: " + cpu.getRepositoryAndNameTextUI(true));
		}
		viewer = new ListViewer(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(360, 160).applyTo(viewer.getControl());
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(LabelProvider.createTextProvider(o -> ((IComponentReference) o).getRepositoryAndNameTextUI(true)));
		viewer.setInput(components);
		if (current != null) {
			viewer.setSelection(new StructuredSelection(current), true);
		}
		viewer.addSelectionChangedListener(e -> updateSelection());
		viewer.addDoubleClickListener(e -> okPressed());
		description = new Label(area, SWT.WRAP);
		GridDataFactory.fillDefaults().grab(true, false).hint(360, SWT.DEFAULT).applyTo(description);
		return area;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		updateSelection();
		return contents;
	}

	private void updateSelection() {
		IComponentReference ref = (IComponentReference) viewer.getStructuredSelection().getFirstElement();
		String text = (ref == null || ref.getDefinition() == null) ? null : ref.getDefinition().getChildTextTrim("description"); //$NON-NLS-1$
		description.setText(text == null ? "" : text); //$NON-NLS-1$
		getButton(IDialogConstants.OK_ID).setEnabled(ref != null);
	}

	@Override
	protected void okPressed() {
		IStructuredSelection selection = viewer.getStructuredSelection();
		if (selection.isEmpty()) {
			return;
		}
		selected = (IComponentReference) selection.getFirstElement();
		super.okPressed();
	}
}
