/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.jdom.Attribute;
import org.jdom.Element;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectEventsListener;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepository;

public class ProjectPE implements IPEProject {
	@Override public IFile getProjectFile() { return null; }
	@Override public boolean isProjectCreating() { return false; }
	@Override public boolean isProjectLoading() { return false; }
	@Override public boolean isProjectClosing() { return false; }
	@Override public boolean isProjectGenerating() { return false; }
	@Override public boolean isCodeGenerationFrozen() { return false; }
	public void setCodeGenerationFrozen(boolean f) {}
	@Override public boolean isDirty() { return false; }
	@Override public Object getData(String key) { return null; }
	@Override public void setData(String key, Object value) {}
	@Override public void addListener(IPEProjectEventsListener listener) {}
	@Override public void removeListener(IPEProjectEventsListener listener) {}
	@Override public int getPEmode() { return 1; }
	@Override public String getPEmodeIdentifier() { return "PE"; }
	@Override public List<Bean> getBeansCopy() { return new ArrayList<>(); }
	@Override public ArrayList<CPU> getCpus() { return new ArrayList<>(); }
	@Override public CPU getActiveCpu() { return null; }
	@Override public Collection<UserFolder> getFolders(String type) { return new ArrayList<>(); }
	@Override public UserFolder getFolder(String name) { return null; }
	@Override public Object[] configurationToArray() { return new Object[0]; }
	@Override public int getIndexOfComponent(Comp comp) { return -1; }
	@Override public void doPEoperation(String label) {}
	@Override public void doPEoperation(String label, Bean bean) {}
	@Override public void addFolderAction(String type, String parentName) {}
	@Override public void renameFolder(UserFolder folder, String newName) {}
	@Override public void changeComponentRepository(Bean bean, IComponentReference ref, IProgressMonitor monitor) {}
	@Override public ISchedulingRule getJobScheduleRule() { return null; }
	@Override public IUndoContext getUndoContext() { return null; }
	@Override public void synchronizeStaticCode() {}
	public boolean isStructureLoaded() { return true; }
	public boolean isProjectReady() { return true; }
	public boolean isLoadingFailed() { return false; }
	public IProject getEclipseProject() { return null; }
	public void removeFolder(UserFolder folder) {}
	public void synchronizePEProject(IProgressMonitor monitor) {}
	public void doSave(IProgressMonitor monitor) {}
	public int promptToSaveOnClose(boolean b) { return 1; }
	public boolean save(IProgressMonitor monitor) { return true; }
	public String getProjectName() { return null; }
	public boolean reloadProject(IProgressMonitor monitor) { return true; }
	public Collection<Bean> getAllBeansCopy() { return new ArrayList<>(); }
	public void snapshotComponents(IComponentRepository repo, List<IComponentReference> refs) {}
	public void waitForUpdated(boolean b, long timeout) {}
	public void transactionBegin(String label) {}
	public void transactionCompleted() {}
	public void checkProject() {}
	public Configuration addConfigurationAction() { return null; }
	public CPU addCpu(IComponentReference ref, Attribute[] attrs) { return null; }
	public Bean addBean(IComponentReference ref, Attribute[] attrs) { return null; }
	public Bean addBeanAction(IComponentReference ref, Object o) { return null; }
	public void setComponentContent(Comp comp, Element content) {}
	public void fireProjectEvent(int id, Object a, Object b, boolean sync) {}
	public void changeComponentIndex(Comp comp, int index) {}
}
