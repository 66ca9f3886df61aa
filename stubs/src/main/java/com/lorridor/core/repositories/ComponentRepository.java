/* Stand-in for the Processor Expert core (not the real engine): a component repository held in one XML file. */
package com.lorridor.core.repositories;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class ComponentRepository implements IComponentRepository {
	private final String url;
	private final File file; // null: bundled, read-only
	private final Document document;
	private final List<ComponentReference> components = new ArrayList<>();

	/** Reads {@code <repository name=".."><component ../>*</repository>}; closes the stream. */
	public ComponentRepository(String url, InputStream in, File file) throws IOException {
		this.url = url;
		this.file = file;
		try (InputStream is = in) {
			document = new SAXBuilder().build(is);
		} catch (JDOMException e) {
			throw new IOException(url + ": " + e.getMessage(), e); //$NON-NLS-1$
		}
		for (Object o : document.getRootElement().getChildren("component")) { //$NON-NLS-1$
			components.add(new ComponentReference(this, (Element) o));
		}
	}

	public String getURL() {
		return url;
	}

	public String getName() {
		return document.getRootElement().getAttributeValue("name", url); //$NON-NLS-1$
	}

	public boolean isWritable() {
		return file != null;
	}

	public synchronized List<IComponentReference> getComponents() {
		return new ArrayList<>(components);
	}

	private synchronized ComponentReference find(String name, Boolean processor) {
		for (ComponentReference ref : components) {
			if (ref.getName().equals(name) && (processor == null || processor == ref.isProcessor())) {
				return ref;
			}
		}
		return null;
	}

	public IComponentReference getNonProcessorComponentByName(String name) {
		return find(name, Boolean.FALSE);
	}

	public IComponentReference getProcessorComponentByName(String name) {
		return find(name, Boolean.TRUE);
	}

	/** Adds the definition or replaces the one of the same name, then writes the repository file. */
	public synchronized void writeComponent(Element definition) throws IOException {
		if (file == null) {
			throw new IOException("Repository " + getName() + " is read-only"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		Element copy = (Element) definition.clone();
		Element root = document.getRootElement();
		ComponentReference ref = find(copy.getAttributeValue("name"), null); //$NON-NLS-1$
		if (ref != null) {
			root.setContent(root.indexOf(ref.definition), copy);
			ref.definition = copy;
		} else {
			root.addContent(copy);
			components.add(new ComponentReference(this, copy));
		}
		file.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(file)) {
			new XMLOutputter(Format.getPrettyFormat()).output(document, os);
		}
	}

	@Override
	public String toString() {
		return getName();
	}
}
