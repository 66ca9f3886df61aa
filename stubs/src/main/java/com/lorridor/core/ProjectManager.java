/* Stand-in for the Processor Expert core (not the real engine): the open projects, the active one, opening and closing. */
package com.lorridor.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.runtime.SubMonitor;
import org.jdom.input.SAXBuilder;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ProjectManager {
	/** Project files looked for first, in this order; then any .pe/.ipe file of the project root. */
	public static final String[] DEFAULT_PROJECT_FILES = {"LorriDor.pe", "DeviceInitialization.pe"}; //$NON-NLS-1$ //$NON-NLS-2$
	/** closeProject mode bit: ask whether to save a dirty project (Cancel keeps it open). */
	public static final int CLOSE_PROMPT_SAVE = 1;
	private static final String LAST_ACTIVE_KEY = "lastActiveProject"; //$NON-NLS-1$
	private static ProjectManager instance;
	private final List<ProjectPE> projects = new CopyOnWriteArrayList<>();
	private final List<ProjectManagerAdapter> listeners = new CopyOnWriteArrayList<>();
	private volatile ProjectPE active;
	private String lastActiveName; // without OSGi preferences

	public static synchronized ProjectManager getDefault() {
		if (instance == null) {
			instance = new ProjectManager();
			instance.watchWorkspace();
		}
		return instance;
	}

	/** Closes the PE project of an Eclipse project that is closed or deleted. */
	private void watchWorkspace() {
		try {
			ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
				if (event.getResource() instanceof IProject) closeProject(findProjectByEclipseProject((IProject) event.getResource()), 0);
			}, IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
		} catch (IllegalStateException e) {
			// no workspace (plain JUnit)
		}
	}

	public ProjectPE findProjectByFile(IFile file) {
		for (ProjectPE p : projects) {
			if (p.getProjectFile() != null && p.getProjectFile().equals(file)) return p;
		}
		return null;
	}

	public ProjectPE findProjectByEclipseProject(IProject project) {
		for (ProjectPE p : projects) {
			if (project != null && project.equals(p.getEclipseProject())) return p;
		}
		return null;
	}

	public ProjectPE getProject(IFile file) {
		return getProject(file, null);
	}

	/** The open project of the file, else opens it (one PE project per Eclipse project; null if the file cannot be opened or the monitor is cancelled). */
	public ProjectPE getProject(IFile file, IProgressMonitor monitor) {
		ProjectPE project;
		synchronized (this) {
			project = findProjectByFile(file);
			if (project != null) return project;
			if (file == null || !file.exists() || findProjectByEclipseProject(file.getProject()) != null) return null;
			project = new ProjectPE(file, file.getProject().getName());
			projects.add(project);
		}
		for (ProjectManagerAdapter l : listeners) l.projectToBeAdded(project);
		SubMonitor sub = SubMonitor.convert(monitor, "Opening " + file.getFullPath(), 1); //$NON-NLS-1$
		try {
			project.load(file.getContents(true));
		} catch (CoreException | IOException e) {
			ProjectPE.log("Cannot open project file " + file.getFullPath() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			cancelOpen(project);
			return null;
		}
		if (sub.isCanceled()) {
			cancelOpen(project);
			return null;
		}
		sub.done();
		for (ProjectManagerAdapter l : listeners) l.projectAdded(project);
		return project;
	}

	private void cancelOpen(ProjectPE project) {
		projects.remove(project);
		for (ProjectManagerAdapter l : listeners) l.projectOpenCancelled(project);
	}

	/** LorriDor.pe, DeviceInitialization.pe, else the first (by name) .pe/.ipe file of the project root, else null. */
	public IFile findPEProjectFile(IProject project) {
		if (project == null || !project.isAccessible()) return null;
		for (String name : DEFAULT_PROJECT_FILES) {
			IFile file = project.getFile(name);
			if (file.exists()) return file;
		}
		try {
			List<IResource> members = new ArrayList<>(List.of(project.members()));
			members.sort(Comparator.comparing(IResource::getName));
			for (IResource r : members) {
				if (r instanceof IFile && hasProjectExtension((IFile) r)) return (IFile) r;
			}
		} catch (CoreException e) {
			ProjectPE.log("Cannot list " + project.getName(), e); //$NON-NLS-1$
		}
		return null;
	}

	private static boolean hasProjectExtension(IFile file) {
		String ext = file.getFileExtension();
		return "pe".equalsIgnoreCase(ext) || "ipe".equalsIgnoreCase(ext); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** An existing .pe/.ipe file whose XML root is a project element. */
	public boolean isValidProjectFile(IFile file) {
		if (file == null || !file.exists() || !hasProjectExtension(file)) return false;
		try (InputStream in = file.getContents(true)) {
			return ProjectFile.ROOT.equals(new SAXBuilder().build(in).getRootElement().getName());
		} catch (Exception e) {
			return false;
		}
	}

	public ProjectPE getActiveProject() {
		return active;
	}

	/** The name of the Eclipse project that was active last (also in an earlier session), or null. */
	public String getLastSessionActiveProject() {
		Preferences prefs = preferences();
		return prefs != null ? prefs.get(LAST_ACTIVE_KEY, null) : lastActiveName;
	}

	/** Makes the project the active one (null: none) and tells its listeners. */
	public void notifyAboutActiveProject(ProjectPE project) {
		if (project == active) return;
		active = project;
		if (project == null) return;
		lastActiveName = project.getProjectName();
		Preferences prefs = preferences();
		if (prefs != null) {
			prefs.put(LAST_ACTIVE_KEY, lastActiveName);
			try {
				prefs.flush();
			} catch (BackingStoreException e) {
				ProjectPE.log("Cannot store the active project", e); //$NON-NLS-1$
			}
		}
		project.fireProjectEvent(ProjectPE.EVENT_ACTIVATED, null, null, false);
	}

	private static Preferences preferences() {
		return Platform.isRunning() ? InstanceScope.INSTANCE.getNode("com.lorridor.core") : null; //$NON-NLS-1$
	}

	public void addListener(ProjectManagerAdapter listener) {
		listeners.add(listener);
	}

	public void removeListener(ProjectManagerAdapter listener) {
		listeners.remove(listener);
	}

	/** Closes the project; with mode bit CLOSE_PROMPT_SAVE a dirty project asks Yes (save) / No / Cancel (stay open). */
	public void closeProject(ProjectPE project, int mode) {
		if (project == null || !projects.contains(project)) return;
		if ((mode & CLOSE_PROMPT_SAVE) != 0 && project.isDirty()) {
			int answer = project.promptToSaveOnClose(true);
			if (answer == 2 || (answer == 0 && !project.save(null))) return;
		}
		project.close();
		projects.remove(project);
		if (active == project) active = null;
		for (ProjectManagerAdapter l : listeners) l.projectRemoved(project);
	}

	public void closeProject(IFile file) {
		closeProject(findProjectByFile(file), 0);
	}

	public ProjectList getProjectList() {
		return new ProjectList(projects);
	}
}
