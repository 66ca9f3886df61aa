/* Stand-in for the Processor Expert core (not the real engine): plain dialog choosing a target repository and the components to write into it. */
package com.lorridor.core.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import com.lorridor.core.PEApi;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepository;

public class SelectRepositoryDialog extends Dialog {
	private final String title;
	private final String message;
	private final boolean writableOnly;
	private List<IComponentReference> components = new ArrayList<>();
	private String description;
	private ListViewer repositoryViewer;
	private CheckboxTableViewer componentViewer;
	private IComponentRepository selectedRepository;
	private List<IComponentReference> selectedComponents;

	/** @param writableOnly offer only repositories that can be written */
	public SelectRepositoryDialog(Shell parent, String title, String message, boolean writableOnly) {
		super(parent);
		this.title = title;
		this.message = message;
		this.writableOnly = writableOnly;
	}

	/** Components offered for writing; all are checked at first. */
	public void setComponents(List<IComponentReference> components) {
		this.components = components;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** The chosen repository; null if cancelled. */
	public IComponentRepository getSelectedRepository() {
		return selectedRepository;
	}

	/** The checked components; null if cancelled. */
	public List<IComponentReference> getSelectedComponents() {
		return selectedComponents;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	private void label(Composite parent, String text) {
		Label label = new Label(parent, SWT.WRAP);
		label.setText(text);
		GridDataFactory.fillDefaults().hint(400, SWT.DEFAULT).applyTo(label);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		if (description != null) {
			label(area, description);
		}
		label(area, message);
		List<IComponentRepository> repositories = new ArrayList<>();
		for (IComponentRepository repository : PEApi.getPEApplicationNonNull().getComponentRepositoryCenter().getRepositories()) {
			if (!writableOnly || repository.isWritable()) {
				repositories.add(repository);
			}
		}
		repositoryViewer = new ListViewer(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, false).hint(400, 60).applyTo(repositoryViewer.getControl());
		repositoryViewer.setContentProvider(ArrayContentProvider.getInstance());
		repositoryViewer.setLabelProvider(LabelProvider.createTextProvider(
				o -> ((IComponentRepository) o).getName() + " - " + ((IComponentRepository) o).getURL())); //$NON-NLS-1$
		repositoryViewer.setInput(repositories);
		if (!repositories.isEmpty()) {
			repositoryViewer.setSelection(new StructuredSelection(repositories.get(0)));
		}
		repositoryViewer.addSelectionChangedListener(e -> updateOk());
		label(area, "Components to write:");
		componentViewer = CheckboxTableViewer.newCheckList(area, SWT.BORDER | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(true, true).hint(400, 160).applyTo(componentViewer.getControl());
		componentViewer.setContentProvider(ArrayContentProvider.getInstance());
		componentViewer.setLabelProvider(LabelProvider.createTextProvider(o -> ((IComponentReference) o).getRepositoryAndNameTextUI(true)));
		componentViewer.setInput(components);
		componentViewer.setAllChecked(true);
		componentViewer.addCheckStateListener(e -> updateOk());
		return area;
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents = super.createContents(parent);
		updateOk();
		return contents;
	}

	private void updateOk() {
		getButton(IDialogConstants.OK_ID).setEnabled(!repositoryViewer.getSelection().isEmpty() && componentViewer.getCheckedElements().length > 0);
	}

	@Override
	protected void okPressed() {
		selectedRepository = (IComponentRepository) repositoryViewer.getStructuredSelection().getFirstElement();
		selectedComponents = new ArrayList<>();
		for (Object o : componentViewer.getCheckedElements()) {
			selectedComponents.add((IComponentReference) o);
		}
		super.okPressed();
	}
}
