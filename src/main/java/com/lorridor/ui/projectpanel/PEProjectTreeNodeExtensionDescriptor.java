package com.lorridor.ui.projectpanel;

import com.lorridor.utils.Nullable;

import java.util.Arrays;
import java.util.List;

/**
 * One tree-node contributor registered through the extension point, with the project modes it
 * serves.
 */
public class PEProjectTreeNodeExtensionDescriptor {

	final IPEProjectTreeNodeContributor contributor;

	/** Project-mode identifiers; null serves every mode */
	@Nullable
	private final List<String> projectModes;

	/**
	 * @param projectModes comma-separated project-mode identifiers (e.g. "PE,DeviceInitialization");
	 *        null or empty serves every mode
	 */
	PEProjectTreeNodeExtensionDescriptor(IPEProjectTreeNodeContributor contributor, @Nullable String projectModes) {
		this.contributor = contributor;
		this.projectModes = (projectModes == null || projectModes.trim().isEmpty()) ? null
				: Arrays.asList(projectModes.trim().split("\\s*,\\s*")); //$NON-NLS-1$
	}

	public boolean isProjectModeSupported(String projectMode) {
		return projectModes == null || projectModes.contains(projectMode);
	}
}
