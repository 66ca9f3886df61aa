/* Stand-in for the Processor Expert core (not the real engine): a component with methods and events taken from its repository definition. */
package com.lorridor.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jdom.Element;

import com.lorridor.core.HWitems.InterruptItem;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.EventName;
import com.lorridor.core.items.GroupPred;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.core.items.ParentItem;
import com.lorridor.core.repositories.IComponentReference;

public class Bean extends Comp {
	public BeanHeader header;
	private final InspList methods = new InspList(this);
	private final InspList events = new InspList(this);
	private final InspList properties = new InspList(this);

	Bean(ProjectPE project, String name, String type, IComponentReference reference, String repositoryUrl) {
		super(project, name, type, reference, repositoryUrl);
		header = new BeanHeader(this);
	}

	/** The stand-in has no component inheritance: no parent, no inherited components. */
	public Bean getParentBean() {
		return null;
	}

	public ParentItem getParentItem() {
		return null;
	}

	public Collection<?> getInheritedBeansVisibility(boolean b1, boolean b2) {
		return Collections.emptyList();
	}

	public InspList getMethods() {
		return methods;
	}

	public InspList getEvents() {
		return events;
	}

	/** Interrupt service routine items (EventName) of a peripheral-initialization component. */
	public InspList getProperties() {
		return properties;
	}

	public void setComponentEnabled(boolean enable) {
		if (enabled == enable) return;
		enabled = enable;
		changed();
	}

	/** The repository or the component type cannot be found. */
	public boolean isUnsupported() {
		return reference == null;
	}

	public boolean isReadyToEdit() {
		return project == null || project.isProjectReady();
	}

	public boolean isTransactionMode() {
		return project != null && project.isInTransaction();
	}

	public void setName(String newName) {
		if (newName == null || newName.equals(name)) return;
		if (this instanceof CPU && project != null && name.equals(project.activeCpuName)) project.activeCpuName = newName; // the renamed CPU stays the active one
		name = newName;
		changed();
	}

	public boolean hasError(boolean deep) {
		return !getErrors().isEmpty();
	}

	@Override
	public List<String> getErrors() {
		List<String> errors = new ArrayList<>(super.getErrors());
		if (reference == null) errors.add("Component " + type + " not found in repository " + (repositoryUrl.isEmpty() ? "(none)" : repositoryUrl)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		for (InspList list : new InspList[] {methods, events}) {
			for (InspItem item : list.items) {
				if (item.getStatus() == 1) errors.add(item.getItemName() + " is not defined by the component's repository"); //$NON-NLS-1$
			}
		}
		return errors;
	}

	public String getTemplate() {
		return template;
	}

	public GenCodeMode getGenCodeMode() {
		return genCodeMode;
	}

	/** (Re)creates the items from the repository definition, then applies the generating flags and routines of the state (project file or copied settings); items of the state the definition lacks are kept as errors. */
	void buildItems(Element state) {
		methods.items.clear();
		events.items.clear();
		properties.items.clear();
		Element definition = getDefinition();
		if (definition != null) {
			for (Element e : ProjectFile.children(definition, null)) {
				if ("group".equals(e.getName())) { //$NON-NLS-1$
					GroupPred[] groups = new GroupPred[2];
					for (Element member : ProjectFile.children(e, null)) {
						InspItem item = addItem(member);
						if (item == null || item instanceof EventName) continue;
						int i = item instanceof MethodItem ? 0 : 1;
						if (groups[i] == null) {
							groups[i] = new GroupPred(item.getList(), e.getAttributeValue("name"), e.getAttributeValue("description")); //$NON-NLS-1$ //$NON-NLS-2$
							item.getList().items.add(item.getList().items.indexOf(item), groups[i]);
						}
						item.group = groups[i];
					}
				} else {
					addItem(e);
				}
			}
		}
		if (state != null) applyItemStates(state);
	}

	void applyItemStates(Element state) {
		for (Element e : ProjectFile.children(state, null)) {
			String itemName = e.getAttributeValue("name"); //$NON-NLS-1$
			if (itemName == null) continue;
			boolean generate = !"false".equals(e.getAttributeValue("generate")); //$NON-NLS-1$ //$NON-NLS-2$
			if ("method".equals(e.getName())) { //$NON-NLS-1$
				MethodItem m = (MethodItem) methods.find(itemName, MethodItem.class);
				if (m == null) m = (MethodItem) addItem(errorItem(e));
				m.setGenerating(generate || m.required);
			} else if ("event".equals(e.getName())) { //$NON-NLS-1$
				EventItem ev = (EventItem) events.find(itemName, EventItem.class);
				if (ev == null) ev = (EventItem) addItem(errorItem(e));
				ev.setGenerating(generate || ev.required);
			} else if ("interrupt".equals(e.getName())) { //$NON-NLS-1$
				for (InspItem item : properties.items) {
					if (itemName.equals(((EventName) item).getInterruptLinkItem().getText())) item.setText(e.getAttributeValue("routine", "")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
		}
	}

	private static Element errorItem(Element e) {
		Element copy = new Element(e.getName()).setAttribute("name", e.getAttributeValue("name")); //$NON-NLS-1$ //$NON-NLS-2$
		copy.setAttribute("status", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		return copy;
	}

	/** An item from a definition element: method, event or interrupt (attributes hidden, required, level). */
	private InspItem addItem(Element e) {
		String itemName = e.getAttributeValue("name"); //$NON-NLS-1$
		String description = e.getAttributeValue("description"); //$NON-NLS-1$
		List<String> params = new ArrayList<>();
		for (Element p : ProjectFile.children(e, "param")) params.add(p.getAttributeValue("type") + " " + p.getAttributeValue("name")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		String returns = e.getAttributeValue("returns", "void"); //$NON-NLS-1$ //$NON-NLS-2$
		InspItem item;
		switch (e.getName()) {
		case "method": //$NON-NLS-1$
			item = new MethodItem(methods, itemName, description, returns, params);
			break;
		case "event": //$NON-NLS-1$
			item = new EventItem(events, itemName, description, returns, params);
			break;
		case "interrupt": //$NON-NLS-1$
			item = new EventName(properties, "Interrupt", "Interrupt service routine of " + itemName, new InterruptItem(itemName), e.getAttributeValue("routine", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			break;
		default:
			return null;
		}
		item.visible = !"true".equals(e.getAttributeValue("hidden")); //$NON-NLS-1$ //$NON-NLS-2$
		item.required = "true".equals(e.getAttributeValue("required")); //$NON-NLS-1$ //$NON-NLS-2$
		item.viewLevel = "expert".equals(e.getAttributeValue("level")) ? 3 : 0; //$NON-NLS-1$ //$NON-NLS-2$
		item.status = "1".equals(e.getAttributeValue("status")) ? 1 : 0; //$NON-NLS-1$ //$NON-NLS-2$
		item.getList().items.add(item);
		return item;
	}
}
