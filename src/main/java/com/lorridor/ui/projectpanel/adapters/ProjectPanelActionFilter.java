/*
 * Answers action-filter tests about one project tree folder. FOLDER_ID matches the folder's id,
 * FOLDER_ENABLED and FOLDER_ENABLE_SUPPORT compare the strings "true" or "false" against the
 * folder's flags, and any other attribute name fails.
 */
package com.lorridor.ui.projectpanel.adapters;

import com.lorridor.ui.projectpanel.IPEProjectTreeNode;
import com.lorridor.utils.NonNull;

import org.eclipse.ui.IActionFilter;

public class ProjectPanelActionFilter implements IActionFilter {

	@NonNull private static final String BOOL_FALSE = "false";
	@NonNull private static final String BOOL_TRUE = "true";
	
	@NonNull private static final String ATTRIBUTE_ID = "FOLDER_ID";
	
	@NonNull private static final Object ATTRIBUTE_ENABLED = "FOLDER_ENABLED";
	
	@NonNull private static final Object ATTRIBUTE_ENABLE_SUPPORT = "FOLDER_ENABLE_SUPPORT";
	
	private IPEProjectTreeNode folder;
	
	public ProjectPanelActionFilter(IPEProjectTreeNode folder) {
		this.folder = folder;
	}
	
	public boolean testAttribute(Object target, String name, String value) {
		if(ATTRIBUTE_ID.equals(name))
		{
			// A null expected value never matches, even when the folder id is null.
			if(value == null)
				return false;
			else
				return value.equals(folder.getId());
		}
		else if(ATTRIBUTE_ENABLED.equals(name)){
			// The match is exact, so for example "TRUE" does not match an enabled folder.
			final String	val = folder.isEnabled()?BOOL_TRUE:BOOL_FALSE;
			return val.equals(value);
		}else if(ATTRIBUTE_ENABLE_SUPPORT.equals(name)){
			final String	val = folder.isEnableSupport()?BOOL_TRUE:BOOL_FALSE;
			return val.equals(value);
		}else{
			return false;
		}
	}

}
