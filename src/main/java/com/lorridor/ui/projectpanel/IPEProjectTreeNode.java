package com.lorridor.ui.projectpanel;

import com.lorridor.core.PEinterface.IPEProject;

import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

/**
 * A folder node of the project tree, made by an {@link IPEProjectTreeNodeContributor}.
 */
public interface IPEProjectTreeNode extends IAdaptable {

	/**
	 * @return the children, or null when none were set
	 */
	Object[] getChildren();

	void setChildren(Object[] children);

	/**
	 * @return true when children were set
	 */
	boolean hasChildren(Object element);

	/**
	 * @return true when the object is one of the children
	 */
	boolean hasChild(Object child);

	Object getParent(Object element);

	/**
	 * @return the contributor that made the node and updates its children, or null
	 */
	IPEProjectTreeNodeContributor getProvider();

	/**
	 * @return false when the node is hidden from the tree
	 */
	boolean isVisible();

	boolean expandNodeByDefault();

	/**
	 * @return the node id, e.g. "com.lorridor.project.tree.Cpus"
	 */
	String getId();

	IPEProject getProject();

	/**
	 * @return the position among the project's folders
	 */
	int getOrderIndex();

	/**
	 * @param context "variables" (script variables) and "component" of the node, when it adapts to
	 *        a component
	 * @return text dropped by dragging the node, or null
	 */
	Object getDragDropData(Map<String, Object> context);

	Image getImage();

	String getLabel();

	String getToolTipText();

	/**
	 * @return true when the node can be enabled or disabled
	 */
	boolean isEnableSupport();

	boolean isEnabled();
}
