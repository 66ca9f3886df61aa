package com.lorridor.ui.projectpanel;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.ProjectPE;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.Saveable;

/**
 * The saveable of one Processor Expert project: it is dirty when the project is, and saving it
 * writes the project file. Once the project closes, its unsaved changes are dropped: the saveable
 * is no longer dirty and saves nothing.
 */
public class PESaveable extends Saveable {

	private final IPEProject project;

	public PESaveable(IPEProject project) {
		this.project = project;
	}

	public IPEProject getProject() {
		return project;
	}

	@Override
	public String getName() {
		IFile file = project.getProjectFile();
		return file.getFullPath().makeRelative().toString();
	}

	@Override
	public String getToolTipText() {
		IFile file = project.getProjectFile();
		return file.getLocation() != null ? file.getLocation().toOSString() : file.getFullPath().toString();
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(project.getProjectFile().getName());
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		if (project instanceof ProjectPE && !project.isProjectClosing()) {
			((ProjectPE) project).doSave(monitor);
		}
	}

	@Override
	public boolean isDirty() {
		return project.isDirty() && !project.isProjectClosing();
	}

	@Override
	public boolean equals(Object object) {
		return (object instanceof PESaveable) && ((PESaveable) object).project == project;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(project);
	}
}
