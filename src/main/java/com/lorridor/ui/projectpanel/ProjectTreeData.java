/*
 * Models one node of the project tree. It wraps a data object (a Bean, an InspItem or a String)
 * with its file, project, parent and contributing provider, and derives the node's label and image
 * from the data's runtime type. Children are held through weak references, optionally pinned by a
 * strong array, so getChildren, hasChildren, hasChild and toString see only children that are
 * still reachable. Callers may attach attributes, an order index, an id, a tooltip and a
 * double-click handler, and getAdapter exposes the project, its IProject and that handler to
 * adapter-based callers.
 */
package com.lorridor.ui.projectpanel;

import com.lorridor.core.Bean;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.SharedPEImages;
import com.lorridor.core.items.InspItem;
import com.lorridor.utils.Nullable;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * 
 * Project tree base data model
 * 
 */
public class ProjectTreeData implements IAdaptable, IPEProjectTreeNode {
	private IFile container;
	private IPEProject project;
	protected Object data;
	private IPEProjectTreeNode parent;
	/**
	 * Stays null until setChildren receives an array; getChildren then returns null, which
	 * hasChildren and hasChild read as no children.
	 */
	private ArrayList<Reference<Object>> childrenRef;
	/** Holds strong references to the children; it is not null only when weak references are not used */
	private Object[] childrenStrongRef = null;
	private int orderIndex = -1;
	private HashMap<String, Object> attributes = new HashMap<String, Object>();
	private IPEProjectTreeNodeContributor provider; 
	private String id;
	/**
	 * Only setChildren reads this, so toggling it affects the next setChildren call and not the
	 * children already stored.
	 */
	private boolean useWeakReferences = true;
	@Nullable
	private IDoubleClickHandler dblCLickHandler;
	@Nullable
	String tooltip;

	public ProjectTreeData(IPEProjectTreeNodeContributor provider,IFile aFile,IPEProject project,Object data, IPEProjectTreeNode parent) {
		super();
		this.container = aFile;
		this.provider = provider;
		this.project = project;
		this.data = data;
		this.parent = parent;
	}
	
	public IFile getFile() {
		return container;
	}

	public IPEProject getProject() {
		return project;
	}

	/**
	 * For a Bean named PE1 whose header name is BitIO the label is PE1:BitIO; any data type not
	 * matched below gets the fixed fallback text.
	 */
	public String getLabel() {
		if (data instanceof Bean) {
			Bean bean = (Bean) data;
			return bean.getName()+":"+bean.header.name;
		}
		
		if (data instanceof InspItem) {
			InspItem item = (InspItem) data;
			return item.getItemName();
		}
		
		if (data instanceof String) {
			return (String) data;
		}
		
		return "Unknown object";
	}
	
	
	/**
	 * Set the custom tool tip text
	 * 
	 * @param toolTipText
	 */
	public void setTooltipText(@Nullable String toolTipText) {
		this.tooltip = toolTipText;
	}
	
	/**
	 * Gets the tool tip text used for this element.
	 * 
	 * @return the tool tip text
	 */
	public String getToolTipText() {
		return tooltip;
	}
	
	public Object getData() { 
		return data;
	}
	
	public IPEProjectTreeNode getParent() {
		return parent;
	}

	public Image getImage() {
		if (data instanceof Bean) {
			Bean bean = (Bean) data;
			return SharedPEImages.getBeanImage(bean.getComponentReference());
		}
		
		if (data instanceof String) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
		}
		
		return null;
	}

	public Object[] getChildren() {
		if (childrenRef == null) {
			return null;
		}
		// Children cleared by the garbage collector are skipped, so the result can be shorter than
		// the array last passed to setChildren, or even empty.
		ArrayList<Object> tmpArray = new ArrayList<Object>(this.childrenRef.size());
		for (Reference<Object> r : this.childrenRef) {
			Object o = r.get();
			if (o != null) {
				tmpArray.add(o);
			}
		}
		return tmpArray.toArray();
	}

	/**
	 * @param children - the children of this node; null removes all children.
	 * 
	 */
	public void setChildren(Object[] children) {
		if (children != null) {
			// Every child is wrapped in a WeakReference either way; in strong mode, keeping the
			// array here holds the referents alive so those references are never cleared.
			this.childrenStrongRef = useWeakReferences ? null : children;
			ArrayList<Reference<Object>> tempRefArray = new ArrayList<Reference<Object>>(children.length);			
			for (Object o : children) {
				tempRefArray.add(new WeakReference<Object>(o));
			}
			childrenRef = tempRefArray;
		} else {
			childrenRef = null;
			childrenStrongRef = null;
		}
	}

	public Object getAttribute(String key) {
		return attributes.get(key);
	}
	
	public void setAttribute(String key, Object value) {
		attributes.put(key, value);
	}
	
	public Object[] getChildren(Object parentElement) {
		return getChildren();
	}

	public Object getParent(Object element) {
		return parent;
	}

	/**
	 * True whenever children were set, even to an empty array or when every weakly held child has
	 * since been collected.
	 */
	public boolean hasChildren(Object element) {
		if (getChildren() != null) {
			return true;
		}
		return false;
	}

	public Object[] getElements(Object inputElement) {
		return null;
	}

	@SuppressWarnings("unchecked")
	public Object getAdapter(Class adapter) {
		if (adapter == IPEProject.class) {
			return project;
		}
		
		// Answered with null on purpose, so this method yields no resource even though the node
		// carries an IFile.
		if ((adapter == IResource.class)) {
			return null;
		}
		
		if (adapter == IProject.class) {
			if (project == null) {
				return null;
			}
			// The IProject is reached through the PE project's file; a node without a PE project
			// adapts to null.
			return project.getProjectFile().getProject();
		}
		
		// DoubleClickAction falls back to asking the node itself for this adapter; a null handler
		// sends it to the default element handling.
		if (adapter == IDoubleClickHandler.class) {
			return this.dblCLickHandler;
		}
		
		return null;
	}

	public void setOrderIndex(int orderIndex) {
		this.orderIndex = orderIndex;
	}

	public int getOrderIndex() {
		return orderIndex;
	}

	public IPEProjectTreeNodeContributor getProvider() {
		return provider;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Object getDragDropData(Map<String, Object> context) {
		return null;
	}

	public boolean isEnableSupport() {
		return false;
	}

	public boolean isEnabled() {
		return false;
	}
	
	public boolean isVisible() {
		return true;
	}

	/**
	 * Membership is tested with equals against the currently reachable children only.
	 */
	public boolean hasChild(Object child) {
		Object [] objects = getChildren();
		if (objects == null) {
			return false;
		}
		return Arrays.asList(objects).contains(child);
	}

	public boolean expandNodeByDefault() {
		return true;
	}
	
	@Override
	public String toString() {
		// The children part comes from getChildren, so collected children are absent and a node
		// whose children were never set shows null.
		return "ProjectTreeData [data=" + data + ", children=" + Arrays.toString(getChildren()) + ", id=" + id + "]";
	}

	/**
	 * @return - true, if child nodes are stored as weak references. By default, all child nodes are weak references
	 */
	public boolean isUseWeakReferences() {
		return useWeakReferences;
	}

	/**
	 * Set flag, if child nodes are stored as weak or strong references
	 * @param useWeakReferences
	 */
	public void setUseWeakReferences(boolean useWeakReferences) {
		this.useWeakReferences = useWeakReferences;
	}

	public void setDoubleClickHandler(@Nullable IDoubleClickHandler handler) {
		this.dblCLickHandler = handler;
	}
}
