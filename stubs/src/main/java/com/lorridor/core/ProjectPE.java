/* Stand-in for the Processor Expert core (not the real engine): an open project (its components, folders, state flags, events, undo and files). */
package com.lorridor.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.operations.AbstractOperation;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PlatformUI;
import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectEventsListener;
import com.lorridor.core.PEinterface.IPESynchronousListener;
import com.lorridor.core.PEinterface.PEProjectSynchronousEventsAdapter;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepository;

public class ProjectPE implements IPEProject {
	/** Project event ids of {@link #fireProjectEvent}; 10002 = tree update (changed + idle updated). */
	public static final int EVENT_CHANGED = 10001, EVENT_TREE_UPDATE = 10002, EVENT_OBJECT_ADDED = 10003, EVENT_OBJECT_DELETED = 10004,
			EVENT_BEFORE_SAVE = 10005, EVENT_SAVED = 10006, EVENT_RELOADED = 10007, EVENT_CLOSING = 10008, EVENT_LOADED = 10009,
			EVENT_ACTIVATED = 10010, EVENT_CHECKED = 10011;
	/** Object kinds of projectObjectAdded/Deleted. */
	public static final int OBJECT_COMPONENT = 1, OBJECT_FOLDER = 2;
	public static final String MODE_ID_PE = "PE", MODE_ID_DEVICE_INIT = "DeviceInitialization"; //$NON-NLS-1$ //$NON-NLS-2$
	/** Folder of the Eclipse project that receives the static code. */
	public static final String STATIC_CODE_FOLDER = "Static_Code"; //$NON-NLS-1$
	private static final String STATIC_CODE_MARK = "/* Static code of component "; //$NON-NLS-1$

	private final IFile file;
	private final String name;
	int mode = 1;
	boolean frozen;
	String activeCpuName;
	private List<Comp> comps = new ArrayList<>();
	private List<UserFolder> folders = new ArrayList<>();
	private volatile boolean dirty, creating = true, loading, closing, structureLoaded, loadingFailed, generating;
	private final Map<String, Object> data = new ConcurrentHashMap<>();
	private final List<IPEProjectEventsListener> listeners = new CopyOnWriteArrayList<>();
	private int transactionDepth, quiet, modCount;
	private boolean pendingUpdate;
	private PEOperation lastOperation;
	private final IUndoContext undoContext;
	private final ISchedulingRule rule;

	/** A project of the file (null: none, e.g. in tests) named name; fill it with {@link #load(InputStream)}. */
	public ProjectPE(IFile file, String name) {
		this.file = file;
		this.name = name;
		undoContext = new ObjectUndoContext(this, name);
		rule = file != null ? file.getProject() : new ISchedulingRule() {
			public boolean contains(ISchedulingRule r) { return r == this; }
			public boolean isConflicting(ISchedulingRule r) { return r == this; }
		};
	}

	// ---- loading, saving ----

	/** Reads the project file content (format: {@link ProjectFile}); sets the state flags and fires the loaded events. */
	public void load(InputStream in) throws IOException {
		loading = true;
		try (InputStream input = in) {
			SAXBuilder builder = new SAXBuilder();
			builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader(""))); //$NON-NLS-1$
			loadDocument(builder.build(input));
			structureLoaded = true;
			creating = false;
			loadingFailed = false;
		} catch (JDOMException | RuntimeException e) {
			loadingFailed = true;
			throw new IOException(e.getMessage(), e);
		} catch (IOException e) {
			loadingFailed = true;
			throw e;
		} finally {
			loading = false;
		}
		fireProjectEvent(EVENT_LOADED, null, null, false);
	}

	/** Replaces the model by the document's; components and folders of the same kind and name keep their objects. */
	private void loadDocument(Document document) throws IOException {
		List<Comp> newComps = new ArrayList<>();
		List<UserFolder> newFolders = new ArrayList<>();
		synchronized (this) {
			quiet++;
			try {
				ProjectFile.read(this, document, newComps, newFolders);
			} finally {
				quiet--;
			}
			comps = newComps;
			folders = newFolders;
			modCount++;
		}
	}

	/** An object of the old model the file reader can reuse for a component of this kind, name, type and repository. */
	synchronized Comp reusable(String kind, String compName, String type, String url) {
		for (Comp c : comps) {
			if (ProjectFile.kindOf(c).equals(kind) && c.name.equals(compName) && c.type.equals(type == null ? Configuration.TYPE : type)
					&& c.repositoryUrl.equals(url)) return c;
		}
		return null;
	}

	/** The project as a project-file document. */
	public synchronized Document toDocument() {
		return ProjectFile.write(this);
	}

	private byte[] toBytes() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XMLOutputter(Format.getPrettyFormat()).output(toDocument(), out);
		return out.toByteArray();
	}

	public void doSave(IProgressMonitor monitor) {
		save(monitor);
	}

	/** Writes the project file; clears dirty. */
	public boolean save(IProgressMonitor monitor) {
		if (file == null) return false;
		fireProjectEvent(EVENT_BEFORE_SAVE, null, null, true);
		try {
			ByteArrayInputStream in = new ByteArrayInputStream(toBytes());
			if (file.exists()) file.setContents(in, IResource.FORCE | IResource.KEEP_HISTORY, monitor);
			else file.create(in, true, monitor);
		} catch (CoreException | IOException e) {
			log("Cannot save " + file.getFullPath(), e); //$NON-NLS-1$
			return false;
		}
		dirty = false;
		fireProjectEvent(EVENT_SAVED, null, null, false);
		fireProjectEvent(EVENT_CHANGED, null, null, false);
		return true;
	}

	/** Rereads the project file; false without a file; true otherwise, with {@link #isLoadingFailed()} telling whether it could be read. */
	public boolean reloadProject(IProgressMonitor monitor) {
		if (file == null) return false;
		try {
			load(file.getContents(true));
		} catch (CoreException | IOException e) {
			loadingFailed = true;
			log("Cannot reload " + file.getFullPath() + ": " + e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		dirty = false;
		disposeHistory();
		fireProjectEvent(EVENT_RELOADED, null, null, false);
		fireProjectEvent(EVENT_TREE_UPDATE, null, null, false);
		return true;
	}

	/** Asks whether to save a dirty project: 0 = yes, 1 = no (also when not dirty or no workbench), 2 = cancel. */
	public int promptToSaveOnClose(boolean cancelable) {
		if (!dirty || !PlatformUI.isWorkbenchRunning()) return 1;
		int[] result = {2};
		PlatformUI.getWorkbench().getDisplay().syncExec(() -> {
			String[] buttons = cancelable ? new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.CANCEL_LABEL}
					: new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL};
			MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Save Project", null, //$NON-NLS-1$
					MessageFormat.format("''{0}'' has been modified. Save changes?", name), //$NON-NLS-1$
					cancelable ? MessageDialog.QUESTION_WITH_CANCEL : MessageDialog.QUESTION, buttons, 0);
			int r = dialog.open();
			result[0] = r < 0 ? (cancelable ? 2 : 1) : r;
		});
		return result[0];
	}

	/** Marks the project closing, tells the listeners and drops its undo history (called by ProjectManager). */
	void close() {
		closing = true;
		fireProjectEvent(EVENT_CLOSING, null, null, true);
		disposeHistory();
	}

	// ---- state ----

	@Override
	public IFile getProjectFile() {
		return file;
	}

	public IProject getEclipseProject() {
		return file == null ? null : file.getProject();
	}

	public String getProjectName() {
		return name;
	}

	@Override
	public int getPEmode() {
		return mode;
	}

	@Override
	public String getPEmodeIdentifier() {
		return mode == 2 ? MODE_ID_DEVICE_INIT : MODE_ID_PE;
	}

	@Override
	public boolean isProjectCreating() {
		return creating;
	}

	@Override
	public boolean isProjectLoading() {
		return loading;
	}

	@Override
	public boolean isProjectClosing() {
		return closing;
	}

	@Override
	public boolean isProjectGenerating() {
		return generating;
	}

	public boolean isStructureLoaded() {
		return structureLoaded;
	}

	public boolean isProjectReady() {
		return structureLoaded && !loading && !closing && !loadingFailed;
	}

	public boolean isLoadingFailed() {
		return loadingFailed;
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	@Override
	public boolean isCodeGenerationFrozen() {
		return frozen;
	}

	public void setCodeGenerationFrozen(boolean freeze) {
		if (frozen == freeze) return;
		frozen = freeze;
		modelChanged();
	}

	@Override
	public Object getData(String key) {
		return data.get(key);
	}

	@Override
	public void setData(String key, Object value) {
		if (value == null) data.remove(key);
		else data.put(key, value);
	}

	@Override
	public ISchedulingRule getJobScheduleRule() {
		return rule;
	}

	@Override
	public IUndoContext getUndoContext() {
		return undoContext;
	}

	// ---- components ----

	/** All components (CPUs, beans, configurations) in project order. */
	public synchronized List<Comp> getComponents() {
		return new ArrayList<>(comps);
	}

	/** All beans, CPUs included, in project order. */
	@Override
	public List<Bean> getBeansCopy() {
		return componentsOf(Bean.class);
	}

	public Collection<Bean> getAllBeansCopy() {
		return getBeansCopy();
	}

	@Override
	public ArrayList<CPU> getCpus() {
		return componentsOf(CPU.class);
	}

	/** The components of the kind, in project order. */
	private synchronized <T extends Comp> ArrayList<T> componentsOf(Class<T> kind) {
		ArrayList<T> result = new ArrayList<>();
		for (Comp c : comps) {
			if (kind.isInstance(c)) result.add(kind.cast(c));
		}
		return result;
	}

	/** The CPU named by the project's activeCpu, else the first CPU, else null. */
	@Override
	public CPU getActiveCpu() {
		List<CPU> cpus = getCpus();
		for (CPU cpu : cpus) {
			if (cpu.name.equals(activeCpuName)) return cpu;
		}
		return cpus.isEmpty() ? null : cpus.get(0);
	}

	@Override
	public Object[] configurationToArray() {
		return componentsOf(Configuration.class).toArray();
	}

	synchronized Comp findComponent(String compName) {
		for (Comp c : comps) {
			if (c.name.equals(compName)) return c;
		}
		return null;
	}

	@Override
	public synchronized int getIndexOfComponent(Comp comp) {
		return comps.indexOf(comp);
	}

	/** Moves the component to the index, counted in the order before the move (so index n+1 puts it after the component at n). */
	public void changeComponentIndex(Comp comp, int index) {
		synchronized (this) {
			int old = comps.indexOf(comp);
			if (old < 0 || old == index) return;
			comps.remove(old);
			comps.add(Math.max(0, Math.min(index > old ? index - 1 : index, comps.size())), comp);
		}
		modelChanged();
	}

	private synchronized String uniqueName(String base) {
		int i = 1;
		while (findComponent(base + i) != null) i++;
		return base + i;
	}

	/** A new bean of the repository component (null if it has no definition). The attributes are init options of the real engine, not used here. */
	public Bean addBean(IComponentReference ref, Attribute[] attributes) {
		return (Bean) addComponent(ref, false);
	}

	public CPU addCpu(IComponentReference ref, Attribute[] attributes) {
		return (CPU) addComponent(ref, true);
	}

	/** A new CPU or bean, as the reference is a processor or not. */
	public Bean addBeanAction(IComponentReference ref, Object unused) {
		return ref == null ? null : (Bean) addComponent(ref, ref.isProcessor());
	}

	public Configuration addConfigurationAction() {
		return (Configuration) add(new Configuration(this, uniqueName(Configuration.TYPE)));
	}

	private Comp addComponent(IComponentReference ref, boolean cpu) {
		if (ref == null || ref.getDefinition() == null) return null;
		String base = cpu ? "Cpu" : ref.getName(); //$NON-NLS-1$
		Bean bean = cpu ? new CPU(this, uniqueName(base), ref.getName(), ref, null) : new Bean(this, uniqueName(base), ref.getName(), ref, null);
		bean.buildItems(null);
		return add(bean);
	}

	private Comp add(Comp comp) {
		synchronized (this) {
			comps.add(comp);
		}
		modelChanged();
		fireProjectEvent(EVENT_OBJECT_ADDED, comp, null, false);
		return comp;
	}

	public void removeComponents(Collection<? extends Comp> toRemove) {
		List<Comp> removed = new ArrayList<>();
		synchronized (this) {
			for (Comp c : toRemove) {
				if (comps.remove(c)) removed.add(c);
				if (c instanceof CPU && c.name.equals(activeCpuName)) activeCpuName = null;
			}
		}
		if (removed.isEmpty()) return;
		modelChanged();
		for (Comp c : removed) fireProjectEvent(EVENT_OBJECT_DELETED, c, null, false);
	}

	/** Gives the component the settings of the state (a saveState element): name if free (else a free name made from it), folder if it exists, enabled, options, generating flags... */
	public void setComponentContent(Comp comp, Element state) {
		synchronized (this) {
			quiet++;
			try {
				String newName = state.getAttributeValue("name"); //$NON-NLS-1$
				if (newName != null && !newName.equals(comp.name)) comp.name = findComponent(newName) == null ? newName : uniqueName(newName);
				UserFolder folder = getFolder(state.getAttributeValue("folder", "")); //$NON-NLS-1$ //$NON-NLS-2$
				if (folder != null && folder.type == (comp instanceof CPU ? UserFolder.CPUS : UserFolder.BEANS)) comp.folder = folder.name;
				ProjectFile.applySettings(comp, state);
			} finally {
				quiet--;
			}
		}
		modelChanged();
	}

	/** Binds the bean to the same component of another repository, keeping its settings and the generating flags of the items both definitions have. */
	@Override
	public void changeComponentRepository(Bean bean, IComponentReference ref, IProgressMonitor monitor) {
		if (ref == null || ref.equals(bean.getComponentReference())) return;
		doPEoperation("Change repository of " + bean.name); //$NON-NLS-1$
		Element state = new Element("PEObject"); //$NON-NLS-1$
		bean.saveState(state);
		synchronized (this) {
			quiet++;
			try {
				bean.reference = ref;
				bean.repositoryUrl = ref.getRepository().getURL();
				bean.buildItems(state);
				for (InspList list : new InspList[] {bean.getMethods(), bean.getEvents()}) list.items.removeIf(item -> item.getStatus() == 1); // only the new definition's items
			} finally {
				quiet--;
			}
		}
		modelChanged();
	}

	/** Writes the definitions of the components into the repository. */
	public void snapshotComponents(IComponentRepository repository, List<IComponentReference> refs) {
		for (IComponentReference ref : refs) {
			if (ref.getDefinition() == null) continue;
			try {
				repository.writeComponent((Element) ref.getDefinition().clone());
			} catch (IOException e) {
				log("Cannot write component " + ref.getName() + " into repository " + repository.getName(), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/** Fires check completed: successful when no enabled bean has an error. */
	public void checkProject() {
		boolean ok = true;
		for (Bean b : getBeansCopy()) {
			ok &= !b.isComponentEnabled() || !b.hasError(true);
		}
		fireProjectEvent(EVENT_CHECKED, Boolean.valueOf(ok), null, false);
	}

	// ---- folders ----

	@Override
	public synchronized Collection<UserFolder> getFolders(String type) {
		List<UserFolder> result = new ArrayList<>();
		for (UserFolder f : folders) {
			if (f.type.equals(type)) result.add(f);
		}
		return result;
	}

	synchronized List<UserFolder> getAllFolders() {
		return new ArrayList<>(folders);
	}

	@Override
	public synchronized UserFolder getFolder(String folderName) {
		return findFolder(folders, folderName);
	}

	UserFolder findFolder(List<UserFolder> list, String folderName) {
		for (UserFolder f : list) {
			if (f.name.equals(folderName)) return f;
		}
		return null;
	}

	synchronized Collection<IComponent> getFolderChildren(UserFolder folder) {
		List<IComponent> children = new ArrayList<>();
		for (UserFolder f : folders) {
			if (folder.name.equals(f.folder)) children.add(f);
		}
		for (Comp c : comps) {
			if (folder.name.equals(c.folder) && c instanceof Bean && (c instanceof CPU) == (folder.type == UserFolder.CPUS)) children.add(c);
		}
		return children;
	}

	/** Adds a folder of the type ("Beans"/"Cpus") with a free name (FolderN) into the parent folder (null: top level). */
	@Override
	public void addFolderAction(String type, String parentName) {
		UserFolder folder;
		synchronized (this) {
			int i = 1;
			while (getFolder("Folder" + i) != null) i++; //$NON-NLS-1$
			folder = new UserFolder(this, "Folder" + i, type, getFolder(parentName == null ? "" : parentName) != null ? parentName : null); //$NON-NLS-1$ //$NON-NLS-2$
			folders.add(folder);
		}
		modelChanged();
		fireProjectEvent(EVENT_OBJECT_ADDED, folder, null, false);
	}

	/** Removes the folder; its components and sub-folders move to its parent. */
	public void removeFolder(UserFolder folder) {
		synchronized (this) {
			if (!folders.remove(folder)) return;
			moveFolderContents(folder.name, folder.folder);
		}
		modelChanged();
		fireProjectEvent(EVENT_OBJECT_DELETED, folder, null, false);
	}

	/** Renames the folder unless the name is taken; its components and sub-folders follow. */
	@Override
	public void renameFolder(UserFolder folder, String newName) {
		synchronized (this) {
			if (newName == null || newName.isEmpty() || getFolder(newName) != null) return;
			moveFolderContents(folder.name, newName);
			folder.name = newName;
		}
		modelChanged();
	}

	/** Puts the components and sub-folders of folder from into folder to (null: top level). */
	private void moveFolderContents(String from, String to) {
		for (Comp c : comps) {
			if (from.equals(c.folder)) c.folder = to;
		}
		for (UserFolder f : folders) {
			if (from.equals(f.folder)) f.folder = to;
		}
	}

	/** Brings the views up to date with the model (fires a tree update). */
	public void synchronizePEProject(IProgressMonitor monitor) {
		fireProjectEvent(EVENT_TREE_UPDATE, null, null, false);
	}

	// ---- static code ----

	/** Writes Static_Code/<component>.h (prototypes of the generated methods and events) for each enabled bean, deletes headers of components that are gone, refreshes the folder. */
	@Override
	public void synchronizeStaticCode() {
		IProject project = getEclipseProject();
		if (project == null || frozen || !project.isAccessible()) return;
		generating = true;
		try {
			IFolder folder = project.getFolder(STATIC_CODE_FOLDER);
			if (!folder.exists()) folder.create(true, true, null);
			Set<String> written = new HashSet<>();
			for (Bean b : getBeansCopy()) {
				if (!b.isComponentEnabled() || b.isUnsupported()) continue;
				IFile header = folder.getFile(b.getName() + ".h"); //$NON-NLS-1$
				written.add(header.getName());
				byte[] content = getStaticHeader(b).getBytes(StandardCharsets.UTF_8);
				if (!header.exists()) {
					header.create(new ByteArrayInputStream(content), true, null);
				} else if (b.getGenCodeMode() == GenCodeMode.gcmALWAYS
						|| (b.getGenCodeMode() == GenCodeMode.gcmSMART && !Arrays.equals(content, read(header)))) {
					header.setContents(new ByteArrayInputStream(content), true, true, null);
				}
			}
			for (IResource r : folder.members()) {
				if (r instanceof IFile && r.getName().endsWith(".h") && !written.contains(r.getName()) //$NON-NLS-1$
						&& new String(read((IFile) r), StandardCharsets.UTF_8).startsWith(STATIC_CODE_MARK)) r.delete(true, null);
			}
			folder.refreshLocal(IResource.DEPTH_ONE, null);
		} catch (CoreException | IOException e) {
			log("Cannot synchronize the static code of " + name, e); //$NON-NLS-1$
		} finally {
			generating = false;
		}
	}

	private static byte[] read(IFile f) throws CoreException, IOException {
		try (InputStream in = f.getContents(true)) {
			return in.readAllBytes();
		}
	}

	/** The static header of a bean: C prototypes of its generated methods and events. */
	public static String getStaticHeader(Bean bean) {
		String guard = bean.getName().toUpperCase() + "_H_"; //$NON-NLS-1$
		StringBuilder sb = new StringBuilder(STATIC_CODE_MARK).append(bean.getName()).append(" (").append(bean.getType()) //$NON-NLS-1$
				.append("), written by the component stand-in. */\n#ifndef ").append(guard).append("\n#define ").append(guard) //$NON-NLS-1$ //$NON-NLS-2$
				.append("\n\n#include <stdint.h>\n#include <stdbool.h>\n\n/* Methods */\n"); //$NON-NLS-1$
		for (InspItem item : bean.getMethods().getChildrenFlat(null, false)) {
			if (item instanceof MethodItem && ((MethodItem) item).getGenerating() && item.getStatus() == 0) sb.append(((MethodItem) item).getANSICMethodSignature()).append(";\n"); //$NON-NLS-1$
		}
		sb.append("\n/* Events (the application implements them) */\n"); //$NON-NLS-1$
		for (InspItem item : bean.getEvents().getChildrenFlat(null, false)) {
			if (item instanceof EventItem && ((EventItem) item).getGenerating() && item.getStatus() == 0) sb.append(((EventItem) item).getANSICEventSignature()).append(";\n"); //$NON-NLS-1$
		}
		return sb.append("\n#endif /* ").append(guard).append(" */\n").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// ---- changes, transactions, events ----

	/** A change of the model: marks it dirty and fires a tree update (once at the end of a transaction). */
	void modelChanged() {
		synchronized (this) {
			if (quiet > 0) return;
			dirty = true;
			modCount++;
		}
		fireProjectEvent(EVENT_TREE_UPDATE, null, null, false);
	}

	/** Before a change of one item: outside a transaction, a load and a restore, it opens an undo step of its own. */
	void itemChanging(String label) {
		synchronized (this) {
			if (quiet > 0 || transactionDepth > 0) return;
		}
		doPEoperation(label);
	}

	/** Starts a group of changes (one undo step, one update at the end). */
	public void transactionBegin(String label) {
		boolean first;
		synchronized (this) {
			first = transactionDepth++ == 0;
		}
		if (first) doPEoperation(label);
	}

	public void transactionCompleted() {
		boolean fire;
		synchronized (this) {
			if (transactionDepth == 0) return;
			fire = --transactionDepth == 0 && pendingUpdate;
			if (fire) pendingUpdate = false;
		}
		if (fire) fireProjectEvent(EVENT_TREE_UPDATE, null, null, false);
	}

	public synchronized boolean isInTransaction() {
		return transactionDepth > 0;
	}

	/** Waits (at most timeout ms) until the project is neither loading nor in a transaction. */
	public void waitForUpdated(boolean unused, long timeout) {
		long end = System.currentTimeMillis() + timeout;
		while ((loading || isInTransaction()) && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	@Override
	public void addListener(IPEProjectEventsListener listener) {
		if (!listeners.contains(listener)) listeners.add(listener);
	}

	@Override
	public void removeListener(IPEProjectEventsListener listener) {
		listeners.remove(listener);
	}

	/** Dispatches the event (EVENT_* ids; a = the added/deleted object, or Boolean success for EVENT_CHECKED) to the listeners. Tree updates wait for the end of a transaction. */
	public void fireProjectEvent(int id, Object a, Object b, boolean sync) {
		if (id == EVENT_TREE_UPDATE || id == EVENT_CHANGED) {
			synchronized (this) {
				if (transactionDepth > 0) {
					pendingUpdate = true;
					return;
				}
			}
		}
		int kind = a instanceof UserFolder ? OBJECT_FOLDER : OBJECT_COMPONENT;
		String objectName = a instanceof IComponent ? ((IComponent) a).getName() : null;
		for (IPEProjectEventsListener l : listeners) {
			IPESynchronousListener s = l instanceof IPESynchronousListener ? (IPESynchronousListener) l : null;
			try {
				switch (id) {
				case EVENT_CHANGED: l.projectChanged(this); break;
				case EVENT_TREE_UPDATE:
					l.projectChanged(this);
					if (s != null) s.projectIdleUpdated(this);
					break;
				case EVENT_OBJECT_ADDED:
					if (s != null) s.projectObjectAddInProgress(this, a, b);
					l.projectObjectAdded(this, kind, objectName);
					break;
				case EVENT_OBJECT_DELETED: l.projectObjectDeleted(this, kind, objectName); break;
				case EVENT_BEFORE_SAVE: if (s != null) s.projectBeforeSave(this); break;
				case EVENT_SAVED: l.projectSaved(this); break;
				case EVENT_RELOADED: l.projectReloaded(this); break;
				case EVENT_CLOSING: l.projectClosing(this); break;
				case EVENT_LOADED:
					if (l instanceof PEProjectSynchronousEventsAdapter) ((PEProjectSynchronousEventsAdapter) l).projectPartiallyLoaded(this);
					if (s != null) s.projectIdleUpdated(this);
					break;
				case EVENT_ACTIVATED: l.projectActivated(this); break;
				case EVENT_CHECKED: l.projectCheckCompleted(this, Boolean.TRUE.equals(a)); break;
				default: break;
				}
			} catch (RuntimeException e) {
				log("Project listener failed", e); //$NON-NLS-1$
			}
		}
	}

	// ---- undo ----

	/** Starts an undoable change labelled label: undo brings back the project as it is now. Skipped without a running workbench. */
	@Override
	public void doPEoperation(String label) {
		if (!PlatformUI.isWorkbenchRunning()) return;
		PEOperation operation;
		synchronized (this) {
			if (lastOperation != null && lastOperation.after == null) {
				if (lastOperation.openedAt == modCount) return; // nothing changed since the last one opened: it covers this change
				lastOperation.after = snapshot();
			}
			operation = lastOperation = new PEOperation(label, snapshot(), modCount);
		}
		PlatformUI.getWorkbench().getOperationSupport().getOperationHistory().add(operation);
	}

	@Override
	public void doPEoperation(String label, Bean bean) {
		doPEoperation(label);
	}

	private Element snapshot() {
		return ProjectFile.write(this).detachRootElement();
	}

	private void restore(Element state) {
		try {
			loadDocument(new Document((Element) state.clone()));
		} catch (IOException e) {
			log("Cannot restore the project state", e); //$NON-NLS-1$
			return;
		}
		dirty = true;
		fireProjectEvent(EVENT_TREE_UPDATE, null, null, false);
	}

	private void disposeHistory() {
		synchronized (this) {
			lastOperation = null;
		}
		if (PlatformUI.isWorkbenchRunning()) PlatformUI.getWorkbench().getOperationSupport().getOperationHistory().dispose(undoContext, true, true, false);
	}

	/** The project states before and after a change; undo/redo load them. */
	private final class PEOperation extends AbstractOperation {
		final Element before;
		final int openedAt;
		Element after;

		PEOperation(String label, Element before, int openedAt) {
			super(label);
			this.before = before;
			this.openedAt = openedAt;
			addContext(undoContext);
		}

		@Override
		public IStatus execute(IProgressMonitor monitor, IAdaptable info) throws ExecutionException {
			return Status.OK_STATUS;
		}

		@Override
		public boolean canUndo() {
			return isProjectReady();
		}

		@Override
		public boolean canRedo() {
			return isProjectReady() && after != null;
		}

		@Override
		public IStatus undo(IProgressMonitor monitor, IAdaptable info) {
			synchronized (ProjectPE.this) {
				if (after == null) after = snapshot();
			}
			restore(before);
			return Status.OK_STATUS;
		}

		@Override
		public IStatus redo(IProgressMonitor monitor, IAdaptable info) {
			restore(after);
			return Status.OK_STATUS;
		}
	}

	static void log(String message, Throwable e) {
		if (Platform.isRunning()) {
			Platform.getLog(ProjectPE.class).error(message, e);
		} else {
			System.err.println(message);
			if (e != null) e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return name;
	}
}
