/*
 * Stand-in for the Processor Expert core (not the real engine): reads and writes the project file.
 *
 * A project file (.pe or .ipe) is plain XML that can be written by hand:
 *
 * <project mode="1" frozen="false" activeCpu="Cpu">
 *   <cpu name="Cpu" type="CoreA100" repository="builtin:Base"/>
 *   <component name="Led" type="Pin" repository="builtin:Base" folder="Outputs">
 *     <method name="Read" generate="false"/>
 *   </component>
 *   <component name="OS" type="Sched">
 *     <option name="DisplayInOperatingSystemFolder" value="yes"/>
 *   </component>
 *   <component name="Tick" type="Ticker" enabled="false" genCode="smart" template="Periodic">
 *     <event name="OnTick" generate="true"/>
 *     <variable name="PEx_ComponentMethodFirstParam" value="DeviceData"/>
 *   </component>
 *   <configuration name="Debug"/>
 *   <folder name="Outputs" type="Beans"/>
 *   <folder name="Blinkers" type="Beans" parent="Outputs"/>
 * </project>
 *
 * - project: mode 1 = full project (Configurations, Operating System, CPUs, Components folders),
 *   2 = device initialization (CPUs only; default 2 for a file named DeviceInitialization.*, else 1);
 *   frozen = code generation frozen (default false); activeCpu = name of the active CPU (default the first).
 * - cpu / component / configuration, in project order: name (unique), type (repository component name),
 *   repository (URL, e.g. builtin:Base; omitted = any repository offering the type), enabled (default true),
 *   folder (user folder name), template (default none), genCode = always (default) | smart | dont_write.
 *   Children: option and variable (name, value: options such as OperatingSystemId override the
 *   definition's defaults; variables are script variables), method and event (name, generate: default
 *   true; all methods/events of the definition exist, one the definition lacks is an error),
 *   interrupt (name = vector, routine = service routine name) for peripheral-init components.
 * - folder: name (unique), type Beans (components) or Cpus, parent (enclosing folder, omitted = top level).
 * The same component element (with root PEObject) carries a component's settings on the clipboard.
 */
package com.lorridor.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

import com.lorridor.core.HWitems.InterruptItem;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.EventName;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepository;
import com.lorridor.core.repositories.IComponentRepositoryCenter;

final class ProjectFile {
	static final String ROOT = "project", CPU = "cpu", COMPONENT = "component", CONFIGURATION = "configuration", FOLDER = "folder"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	private ProjectFile() {
	}

	/** Child elements with the tag (all with null). */
	@SuppressWarnings("unchecked")
	static List<Element> children(Element parent, String tag) {
		return new ArrayList<>(tag == null ? parent.getChildren() : parent.getChildren(tag));
	}

	/** Reads the document into the project's mode, flags, component and folder lists. */
	static void read(ProjectPE project, Document document, List<Comp> comps, List<UserFolder> folders) throws IOException {
		Element root = document.getRootElement();
		if (!ROOT.equals(root.getName())) throw new IOException("Not a project file: root element is <" + root.getName() + ">, expected <project>"); //$NON-NLS-1$ //$NON-NLS-2$
		String name = project.getProjectFile() == null ? "" : project.getProjectFile().getName(); //$NON-NLS-1$
		String mode = root.getAttributeValue("mode", name.startsWith("DeviceInitialization.") ? "2" : "1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		if (!"1".equals(mode) && !"2".equals(mode)) throw new IOException("Unknown project mode " + mode); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project.mode = Integer.parseInt(mode);
		project.frozen = "true".equals(root.getAttributeValue("frozen")); //$NON-NLS-1$ //$NON-NLS-2$
		project.activeCpuName = root.getAttributeValue("activeCpu"); //$NON-NLS-1$
		for (Element e : children(root, null)) {
			String elementName = e.getAttributeValue("name"); //$NON-NLS-1$
			if (FOLDER.equals(e.getName())) {
				if (elementName == null) throw new IOException("A folder without a name"); //$NON-NLS-1$
				if (project.findFolder(folders, elementName) != null) continue;
				UserFolder folder = project.getFolder(elementName); // reuse the object of the old model
				String type = UserFolder.CPUS.equals(e.getAttributeValue("type")) ? UserFolder.CPUS : UserFolder.BEANS; //$NON-NLS-1$
				if (folder == null || folder.type != type) folder = new UserFolder(project, elementName, type, null);
				folder.folder = e.getAttributeValue("parent"); //$NON-NLS-1$
				folders.add(folder);
			} else if (CPU.equals(e.getName()) || COMPONENT.equals(e.getName()) || CONFIGURATION.equals(e.getName())) {
				if (elementName == null) throw new IOException("A <" + e.getName() + "> without a name"); //$NON-NLS-1$ //$NON-NLS-2$
				String type = e.getAttributeValue("type"); //$NON-NLS-1$
				if (type == null && !CONFIGURATION.equals(e.getName())) throw new IOException("Component " + elementName + " has no type"); //$NON-NLS-1$ //$NON-NLS-2$
				String url = e.getAttributeValue("repository", ""); //$NON-NLS-1$ //$NON-NLS-2$
				Comp comp = project.reusable(e.getName(), elementName, type, url);
				if (comp == null || comps.contains(comp)) comp = newComponent(project, e.getName(), elementName, type, url);
				else comp.reference = lookup(e.getName(), type, url);
				comp.folder = e.getAttributeValue("folder"); //$NON-NLS-1$
				applySettings(comp, e);
				comps.add(comp);
			}
		}
	}

	/** A new component of the kind (cpu, component, configuration), bound to the repository's definition if it is there. */
	static Comp newComponent(ProjectPE project, String kind, String name, String type, String url) {
		if (CONFIGURATION.equals(kind)) return new Configuration(project, name);
		IComponentReference ref = lookup(kind, type, url);
		return CPU.equals(kind) ? new CPU(project, name, type, ref, url) : new Bean(project, name, type, ref, url);
	}

	/** The definition of the type in the repository of the URL (any repository if empty), null if not found. */
	private static IComponentReference lookup(String kind, String type, String url) {
		if (CONFIGURATION.equals(kind)) return null;
		boolean cpu = CPU.equals(kind);
		IComponentRepositoryCenter center = PEApi.getPEApplicationNonNull().getComponentRepositoryCenter();
		if (url.isEmpty()) {
			IComponentReference ref = center.findAnyComponentRef(url, type, ""); //$NON-NLS-1$
			return ref != null && ref.isProcessor() == cpu ? ref : null;
		}
		IComponentRepository repository = center.findRepositoryByUrl(url);
		if (repository == null) return null;
		return cpu ? repository.getProcessorComponentByName(type) : repository.getNonProcessorComponentByName(type);
	}

	static String kindOf(Comp comp) {
		return comp instanceof Configuration ? CONFIGURATION : comp instanceof CPU ? CPU : COMPONENT;
	}

	/** The settings of a component element (all but name, type, repository and folder). */
	static void applySettings(Comp comp, Element e) {
		comp.enabled = !"false".equals(e.getAttributeValue("enabled")); //$NON-NLS-1$ //$NON-NLS-2$
		comp.template = e.getAttributeValue("template", ""); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			comp.genCodeMode = GenCodeMode.valueOf("gcm" + e.getAttributeValue("genCode", "always").toUpperCase()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (IllegalArgumentException ex) {
			comp.genCodeMode = GenCodeMode.gcmALWAYS;
		}
		readMap(e, "option", comp.options); //$NON-NLS-1$
		readMap(e, "variable", comp.variables); //$NON-NLS-1$
		if (comp instanceof Bean) ((Bean) comp).buildItems(e);
	}

	private static void readMap(Element e, String tag, Map<String, String> map) {
		map.clear();
		for (Element o : children(e, tag)) {
			if (o.getAttributeValue("name") != null) map.put(o.getAttributeValue("name"), o.getAttributeValue("value", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
	}

	static Document write(ProjectPE project) {
		Element root = new Element(ROOT);
		root.setAttribute("mode", String.valueOf(project.mode)); //$NON-NLS-1$
		if (project.frozen) root.setAttribute("frozen", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		if (project.activeCpuName != null) root.setAttribute("activeCpu", project.activeCpuName); //$NON-NLS-1$
		for (Comp comp : project.getComponents()) {
			Element e = new Element(kindOf(comp));
			writeComponent(comp, e);
			root.addContent(e);
		}
		for (UserFolder folder : project.getAllFolders()) {
			Element e = new Element(FOLDER).setAttribute("name", folder.name).setAttribute("type", folder.type); //$NON-NLS-1$ //$NON-NLS-2$
			if (folder.folder != null) e.setAttribute("parent", folder.folder); //$NON-NLS-1$
			root.addContent(e);
		}
		return new Document(root);
	}

	static void writeComponent(Comp comp, Element e) {
		e.setAttribute("name", comp.name); //$NON-NLS-1$
		if (!(comp instanceof Configuration)) e.setAttribute("type", comp.type); //$NON-NLS-1$
		if (!comp.repositoryUrl.isEmpty()) e.setAttribute("repository", comp.repositoryUrl); //$NON-NLS-1$
		if (!comp.enabled) e.setAttribute("enabled", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		if (comp.folder != null) e.setAttribute("folder", comp.folder); //$NON-NLS-1$
		if (!comp.template.isEmpty()) e.setAttribute("template", comp.template); //$NON-NLS-1$
		if (comp.genCodeMode != GenCodeMode.gcmALWAYS) e.setAttribute("genCode", comp.genCodeMode.name().substring(3).toLowerCase()); //$NON-NLS-1$
		writeMap(e, "option", comp.options); //$NON-NLS-1$
		writeMap(e, "variable", comp.variables); //$NON-NLS-1$
		if (!(comp instanceof Bean)) return;
		Bean bean = (Bean) comp;
		for (InspItem item : bean.getMethods().items) {
			if (item instanceof MethodItem) e.addContent(new Element("method").setAttribute("name", item.getItemName()).setAttribute("generate", String.valueOf(((MethodItem) item).getGenerating()))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		for (InspItem item : bean.getEvents().items) {
			if (item instanceof EventItem) e.addContent(new Element("event").setAttribute("name", item.getItemName()).setAttribute("generate", String.valueOf(((EventItem) item).getGenerating()))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		for (InspItem item : bean.getProperties().items) {
			InterruptItem interrupt = ((EventName) item).getInterruptLinkItem();
			e.addContent(new Element("interrupt").setAttribute("name", interrupt.getText()).setAttribute("routine", item.getText())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private static void writeMap(Element e, String tag, Map<String, String> map) {
		for (Map.Entry<String, String> entry : map.entrySet()) {
			e.addContent(new Element(tag).setAttribute("name", entry.getKey()).setAttribute("value", entry.getValue())); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
