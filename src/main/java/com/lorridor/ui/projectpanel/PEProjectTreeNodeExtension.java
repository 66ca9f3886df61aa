package com.lorridor.ui.projectpanel;

import com.lorridor.utils.NonNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * Reads the project tree-node contributors from the extension point
 * {@value #EXTENSION_POINT_ID}: elements "contributor" with attributes "class" (an
 * {@link IPEProjectTreeNodeContributor}) and "projectModes" (comma-separated project-mode
 * identifiers).
 */
public class PEProjectTreeNodeExtension {

	@NonNull
	public static final String EXTENSION_POINT_ID = ProjectPanelActivator.PLUGIN_ID + ".projectTreeNodeContributors"; //$NON-NLS-1$

	private PEProjectTreeNodeExtension() {
	}

	/**
	 * @return a descriptor with a new contributor instance for each contribution; empty when no
	 *         extension registry runs
	 */
	@NonNull
	public static PEProjectTreeNodeExtensionDescriptor[] getNodesContributors() {
		List<PEProjectTreeNodeExtensionDescriptor> result = new ArrayList<PEProjectTreeNodeExtensionDescriptor>();
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		if (registry != null) {
			for (IConfigurationElement element : registry.getConfigurationElementsFor(EXTENSION_POINT_ID)) {
				if (!"contributor".equals(element.getName())) { //$NON-NLS-1$
					continue;
				}
				try {
					Object contributor = element.createExecutableExtension("class"); //$NON-NLS-1$
					if (contributor instanceof IPEProjectTreeNodeContributor) {
						result.add(new PEProjectTreeNodeExtensionDescriptor((IPEProjectTreeNodeContributor) contributor,
								element.getAttribute("projectModes"))); //$NON-NLS-1$
					}
				} catch (CoreException e) {
					ProjectPanelActivator.logAppend(IStatus.ERROR, e.getMessage());
				}
			}
		}
		return result.toArray(new PEProjectTreeNodeExtensionDescriptor[result.size()]);
	}
}
