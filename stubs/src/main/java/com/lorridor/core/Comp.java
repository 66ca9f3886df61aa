/* Stand-in for the Processor Expert core (not the real engine): a component of a project (CPU, bean or configuration). */
package com.lorridor.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.jdom.Element;

import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.PEinterface.IPEProjectObject;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepository;

public class Comp implements IComponent, IPEProjectObject {
	private static final AtomicInteger ids = new AtomicInteger();
	private final int id = ids.incrementAndGet();
	private final Map<String, Object> data = new ConcurrentHashMap<>();
	/** Null for a component that is in no project (e.g. read from the clipboard). */
	ProjectPE project;
	String name;
	final String type;
	/** URL of the repository the component comes from ("" if none). */
	String repositoryUrl;
	/** The repository definition, null when the repository or the type cannot be found. */
	IComponentReference reference;
	boolean enabled = true;
	String folder;
	String template = ""; //$NON-NLS-1$
	GenCodeMode genCodeMode = GenCodeMode.gcmALWAYS;
	final Map<String, String> options = new LinkedHashMap<>();
	final Map<String, String> variables = new LinkedHashMap<>();

	Comp(ProjectPE project, String name, String type, IComponentReference reference, String repositoryUrl) {
		this.project = project;
		this.name = name;
		this.type = type;
		this.reference = reference;
		this.repositoryUrl = reference != null ? reference.getRepository().getURL() : repositoryUrl == null ? "" : repositoryUrl; //$NON-NLS-1$
	}

	@Override
	public String getName() {
		return name;
	}

	/** The component's own option, else the default option of its repository definition, else null. */
	@Override
	public String getOptionsEntryString(String key) {
		String value = options.get(key);
		return value != null ? value : definitionValue("option", key); //$NON-NLS-1$
	}

	/** The component's own script variable, else the one of its repository definition, else null. */
	@Override
	public String getScriptVariable(String variable) {
		String value = variables.get(variable);
		return value != null ? value : definitionValue("variable", variable); //$NON-NLS-1$
	}

	private String definitionValue(String tag, String key) {
		Element definition = getDefinition();
		if (definition != null) {
			for (Element e : ProjectFile.children(definition, tag)) {
				if (key.equals(e.getAttributeValue("name"))) return e.getAttributeValue("value"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return null;
	}

	Element getDefinition() {
		return reference == null ? null : reference.getDefinition();
	}

	@Override
	public IPEProject getProject() {
		return project;
	}

	public String getType() {
		return type;
	}

	public String getTypeForUI() {
		return reference != null ? reference.getRepositoryAndNameTextUI(false) : type;
	}

	public String getLabel() {
		return name + ":" + type; //$NON-NLS-1$
	}

	/** Name and type, description, folder, state and errors, one per line. */
	public String getTooltip() {
		StringBuilder sb = new StringBuilder(name).append(": ").append(getTypeForUI()); //$NON-NLS-1$
		Element definition = getDefinition();
		String description = definition == null ? null : definition.getChildTextTrim("description"); //$NON-NLS-1$
		if (description != null && !description.isEmpty()) sb.append('\n').append(description);
		if (folder != null) sb.append("\nFolder: ").append(folder); //$NON-NLS-1$
		if (!enabled) sb.append("\nDisabled"); //$NON-NLS-1$
		for (String error : getErrors()) sb.append("\nError: ").append(error); //$NON-NLS-1$
		return sb.toString();
	}

	/** What is wrong with the component's settings (empty if nothing). */
	public List<String> getErrors() {
		if (project == null) return Collections.emptyList();
		List<String> errors = new ArrayList<>();
		for (Comp other : project.getComponents()) {
			if (other != this && other.name.equals(name)) {
				errors.add("The name " + name + " is used by another component"); //$NON-NLS-1$ //$NON-NLS-2$
				break;
			}
		}
		return errors;
	}

	public Object getData(String key) {
		return data.get(key);
	}

	public void setData(String key, Object value) {
		if (value == null) data.remove(key);
		else data.put(key, value);
	}

	public boolean isComponentEnabled() {
		return enabled;
	}

	public boolean isInFolder() {
		return folder != null;
	}

	public String getUserFolderName() {
		return folder;
	}

	public void setUserFolderName(String folderName) {
		if (Objects.equals(folder, folderName)) return;
		folder = folderName;
		changed();
	}

	public int getIDInt() {
		return id;
	}

	public IComponentRepository getComponentRepository() {
		return reference != null ? reference.getRepository()
				: PEApi.getPEApplicationNonNull().getComponentRepositoryCenter().findRepositoryByUrl(repositoryUrl);
	}

	/** The repository reference; for a component whose repository or type is missing, a reference that names them (no definition). */
	public IComponentReference getComponentReference() {
		return reference != null ? reference : new MissingReference(repositoryUrl, type, this instanceof CPU);
	}

	/** Writes the component's settings into the element (the project file's component format). */
	public void saveState(Element state) {
		ProjectFile.writeComponent(this, state);
	}

	public void saveState(Element state, int mode, long id) {
		saveState(state);
	}

	public void transactionBegin(String label) {
		if (project != null) project.transactionBegin(label);
	}

	public void transactionCompleted() {
		if (project != null) project.transactionCompleted();
	}

	/** Tells the project that the component is about to change by itself: outside a transaction, the change is an undo step of its own. */
	public void changing(String label) {
		if (project != null) project.itemChanging(label);
	}

	/** Tells the project that the component has changed (marks it dirty, fires the change). */
	public void changed() {
		if (project != null) project.modelChanged();
	}

	@Override
	public String toString() {
		return getLabel();
	}

	/** Reference to a type of a repository that is not there. */
	private static final class MissingReference implements IComponentReference {
		private final String url, typeName;
		private final boolean processor;

		MissingReference(String url, String typeName, boolean processor) {
			this.url = url;
			this.typeName = typeName;
			this.processor = processor;
		}

		public IComponentRepository getRepository() {
			return new IComponentRepository() {
				public String getURL() { return url; }
				public String getName() { return url.isEmpty() ? "(no repository)" : url; } //$NON-NLS-1$
				public boolean isWritable() { return false; }
				public List<IComponentReference> getComponents() { return new ArrayList<>(); }
				public IComponentReference getNonProcessorComponentByName(String n) { return null; }
				public IComponentReference getProcessorComponentByName(String n) { return null; }
				public void writeComponent(Element definition) throws java.io.IOException {
					throw new java.io.IOException("Repository " + url + " not found"); //$NON-NLS-1$ //$NON-NLS-2$
				}
				@Override public boolean equals(Object o) { return o instanceof IComponentRepository && url.equals(((IComponentRepository) o).getURL()); }
				@Override public int hashCode() { return url.hashCode(); }
			};
		}

		public String getName() { return typeName; }
		public String getRepositoryAndNameTextUI(boolean repositoryFirst) {
			return repositoryFirst ? url + ": " + typeName + " (missing)" : typeName + " (missing: " + url + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		public boolean isProcessor() { return processor; }
		public Element getDefinition() { return null; }
		@Override public boolean equals(Object o) {
			return o instanceof MissingReference && url.equals(((MissingReference) o).url) && typeName.equals(((MissingReference) o).typeName);
		}
		@Override public int hashCode() { return Objects.hash(url, typeName); }
	}
}
