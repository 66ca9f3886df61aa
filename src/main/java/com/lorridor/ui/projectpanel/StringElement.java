package com.lorridor.ui.projectpanel;

import com.lorridor.utils.Nullable;

/**
 * A plain text element of the project tree, e.g. the placeholder of a project that is not opened
 * yet. Its data is the object it stands for (the project file or the project).
 */
public class StringElement {

	private String label;
	@Nullable
	private String tooltip;
	@Nullable
	private Object data;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Nullable
	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(@Nullable String tooltip) {
		this.tooltip = tooltip;
	}

	@Nullable
	public Object getData() {
		return data;
	}

	public void setData(@Nullable Object data) {
		this.data = data;
	}
}
