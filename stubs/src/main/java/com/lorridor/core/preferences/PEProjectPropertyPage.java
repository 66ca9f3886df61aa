/* Stand-in for the Processor Expert core (not the real engine): project property page showing the PE project file, mode and frozen flag. */
package com.lorridor.core.preferences;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;

public class PEProjectPropertyPage extends PropertyPage {
	private ProjectPE project;
	private Button frozen;

	private static void row(Composite parent, String name, String value) {
		new Label(parent, SWT.NONE).setText(name);
		Label label = new Label(parent, SWT.WRAP);
		label.setText(value);
		GridDataFactory.fillDefaults().grab(true, false).hint(300, SWT.DEFAULT).applyTo(label);
	}

	@Override
	protected Control createContents(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);
		IProject eclipseProject = Adapters.adapt(getElement(), IProject.class);
		ProjectManager manager = ProjectManager.getDefault();
		IFile file = eclipseProject == null ? null : manager.findPEProjectFile(eclipseProject);
		row(composite, "Project file:", file == null ? "(none)" : file.getProjectRelativePath().toString());
		project = eclipseProject == null ? null : manager.findProjectByEclipseProject(eclipseProject);
		if (project == null) {
			row(composite, "State:", file == null ? "This is not a Processor Expert project."
					: "The Processor Expert project is not open. Open it to see and change its settings.");
			noDefaultAndApplyButton();
			return composite;
		}
		row(composite, "Name:", project.getProjectName());
		int mode = project.getPEmode();
		row(composite, "Mode:", (mode == 1 ? "Processor Expert" : mode == 2 ? "Device Initialization" : "Unknown") + " (" + mode + ")");
		frozen = new Button(composite, SWT.CHECK);
		frozen.setText("Code generation frozen");
		frozen.setSelection(project.isCodeGenerationFrozen());
		GridDataFactory.fillDefaults().span(2, 1).indent(0, 8).applyTo(frozen);
		return composite;
	}

	@Override
	protected void performDefaults() {
		if (frozen != null) {
			frozen.setSelection(false);
		}
		super.performDefaults();
	}

	@Override
	public boolean performOk() {
		if (frozen != null && frozen.getSelection() != project.isCodeGenerationFrozen()) {
			project.setCodeGenerationFrozen(frozen.getSelection());
		}
		return true;
	}
}
