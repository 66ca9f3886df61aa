package com.lorridor.ui.projectpanel;

import java.util.Collection;

import org.eclipse.core.resources.IFile;

/**
 * Contributes the folder nodes of the project tree; registered through the extension point
 * {@link PEProjectTreeNodeExtension#EXTENSION_POINT_ID}.
 */
public interface IPEProjectTreeNodeContributor {

	/**
	 * @param projectFile the project file, or null for folders below a component
	 * @param parentNode the project (IPEProject) or the component whose folders are asked for
	 * @return the folder nodes, or null
	 */
	Collection<IPEProjectTreeNode> getProjectFolders(IFile projectFile, Object parentNode);

	/**
	 * Sets the current children of a node made by this contributor.
	 */
	void updateNode(IPEProjectTreeNode treeNode);
}
