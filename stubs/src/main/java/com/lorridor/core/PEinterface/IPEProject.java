/* Stand-in for the Processor Expert core (not the real engine): a project as the plug-in sees it. */
package com.lorridor.core.PEinterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.UserFolder;
import com.lorridor.core.repositories.IComponentReference;

public interface IPEProject {
	IFile getProjectFile();
	boolean isProjectCreating();
	boolean isProjectLoading();
	boolean isProjectClosing();
	boolean isProjectGenerating();
	boolean isCodeGenerationFrozen();
	boolean isDirty();
	Object getData(String key);
	void setData(String key, Object value);
	void addListener(IPEProjectEventsListener listener);
	void removeListener(IPEProjectEventsListener listener);
	int getPEmode();
	String getPEmodeIdentifier();
	List<Bean> getBeansCopy();
	ArrayList<CPU> getCpus();
	CPU getActiveCpu();
	Collection<UserFolder> getFolders(String type);
	UserFolder getFolder(String name);
	Object[] configurationToArray();
	int getIndexOfComponent(Comp comp);
	void doPEoperation(String label);
	void doPEoperation(String label, Bean bean);
	void addFolderAction(String type, String parentName);
	void renameFolder(UserFolder folder, String newName);
	void changeComponentRepository(Bean bean, IComponentReference ref, IProgressMonitor monitor);
	ISchedulingRule getJobScheduleRule();
	IUndoContext getUndoContext();
	void synchronizeStaticCode();
}
