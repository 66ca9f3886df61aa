package com.lorridor.ui.projectpanel.sourceprovider;

import com.lorridor.core.ProjectManager;
import com.lorridor.utils.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
 * Exposes two boolean workbench sources describing the currently selected project.
 */
public class CommandState extends AbstractSourceProvider {

	/** Boolean state: <code>true</code> if Processor Expert projectis selected in GUI, <code>false</code> otherwise */
	@NonNull 
	public static final String PE_SELECTED = "com.lorridor.ui.projectpanel.projectview.pe.selected"; //$NON-NLS-1$
	
	/** Boolean state: <code>true</code> if Processor Expert projectis opened in Project Explorer, <code>false</code> otherwise */
	@NonNull 
	public static final String PE_OPENED = "com.lorridor.ui.projectpanel.projectview.pe.opened"; //$NON-NLS-1$
	
	
	private IProject project;

	@Override
	public void dispose() {
	}

	@Override
	public Map getCurrentState() {
		// The initial capacity matches the two entries below.
		Map map = new HashMap(2); 
		map.put(PE_SELECTED, isPEProjectSelected()); 
		map.put(PE_OPENED, isPEProjectOpened());		
		return map;
	}

	@Override
	public String[] getProvidedSourceNames() {
		return new String[] { PE_SELECTED, PE_OPENED };
	}

	public void setProject(IProject project) {
		// Notifies only on a change of reference, so setting the same project again fires nothing.
		if(this.project != project) {
			this.project = project;
			fireSourceChanged(ISources.WORKBENCH, getCurrentState());
		}
	}

	/**
	 * Forces notification when the project is unchanged but its PE state may have changed, for
	 * example after it was opened or closed.
	 */
	public void fireSourceChanged() {
		fireSourceChanged(ISources.WORKBENCH, getCurrentState());
	}
	
	public IProject getProject() {
		return this.project;
	}
	
	/**
	 * Returns true if Processor Expert projectis selected in GUI.
	 */
	private boolean isPEProjectSelected() {
		// A null project is neither selected nor opened. Selected means a PE project file exists;
		// opened means the manager holds a ProjectPE for it.
		if (getProject()==null)
			return false;
		
		//we have project, so we must check PE project file
		ProjectManager manager = ProjectManager.getDefault();
		if (manager.findPEProjectFile(getProject())!=null) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Returns true if Processor Expert projectis opened in Project Explorer.
	 */
	private boolean isPEProjectOpened() {
		if ((getProject()==null))
			return false;
		ProjectManager manager = ProjectManager.getDefault();
		if (manager.findProjectByEclipseProject(getProject())!=null) {
			return true;
		} else {
			return false;
		}
	}
	
}
