/*
 * Answers IActionFilter requests for project tree folder nodes with a new ProjectPanelActionFilter
 * wrapping that node, which menu contributions then test.
 */
package com.lorridor.ui.projectpanel.adapters;

import com.lorridor.ui.projectpanel.IPEProjectTreeNode;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IActionFilter;

/**
 * Adapts project tree folders to the action filter that menu contributions test.
 */
public class ProjectPanelAdapterFactory implements IAdapterFactory {

	@Override
	public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
		if (adapterType == IActionFilter.class && adaptableObject instanceof IPEProjectTreeNode) {
			return adapterType.cast(new ProjectPanelActionFilter((IPEProjectTreeNode) adaptableObject));
		}
		// Any other object or adapter type yields null, meaning this factory offers no adapter for
		// it.
		return null;
	}

	@Override
	public Class<?>[] getAdapterList() {
		return new Class<?>[] { IActionFilter.class };
	}
}
