/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

public class ProjectManager {
	private static final ProjectManager INSTANCE = new ProjectManager();
	public static ProjectManager getDefault() { return INSTANCE; }
	public ProjectPE findProjectByFile(IFile file) { return null; }
	public ProjectPE findProjectByEclipseProject(IProject project) { return null; }
	public ProjectPE getProject(IFile file) { return null; }
	public ProjectPE getProject(IFile file, IProgressMonitor monitor) { return null; }
	public IFile findPEProjectFile(IProject project) { return null; }
	public boolean isValidProjectFile(IFile file) { return false; }
	public ProjectPE getActiveProject() { return null; }
	public String getLastSessionActiveProject() { return null; }
	public void notifyAboutActiveProject(ProjectPE project) {}
	public void addListener(ProjectManagerAdapter l) {}
	public void removeListener(ProjectManagerAdapter l) {}
	public void closeProject(ProjectPE project, int mode) {}
	public void closeProject(IFile file) {}
	public ProjectList getProjectList() { return new ProjectList(); }
}
