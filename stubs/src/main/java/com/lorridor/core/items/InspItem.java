/* Stand-in for the Processor Expert core (not the real engine): one item (method, event, group...) of a component's item list. */
package com.lorridor.core.items;

import com.lorridor.core.Comp;
import com.lorridor.core.InspList;
import com.lorridor.core.PEinterface.IPEProject;

public class InspItem {
	protected final InspList list;
	protected final String name;
	protected final String hint;
	protected String text = ""; //$NON-NLS-1$
	/** The group the item sits in, null at the top level of its list. */
	public GroupItem group;
	/** Repository flags: hidden = not shown, required = always generated (read-only), level 3 = expert only. */
	public boolean visible = true, required;
	public int viewLevel;
	/** 1 = error (e.g. the item is not in the component's repository definition), 0 = fine. */
	public int status;

	public InspItem(InspList list, String name, String hint) {
		this.list = list;
		this.name = name;
		this.hint = hint;
	}

	public boolean isVisible() {
		return visible;
	}

	public int getUI_ViewLevel() {
		return viewLevel;
	}

	public boolean isItemEnabled() {
		Comp owner = getCompOwner();
		return owner == null || owner.isComponentEnabled();
	}

	public boolean isReadOnly() {
		IPEProject project = getProject();
		return required || (project != null && project.isCodeGenerationFrozen());
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public InspList getList() {
		return list;
	}

	public IPEProject getProject() {
		Comp owner = getCompOwner();
		return owner == null ? null : owner.getProject();
	}

	public String getItemName() {
		return name;
	}

	public String getItemHint() {
		String h = hintText();
		return status == 1 ? h + "\nError: not defined by the component's repository" : h; //$NON-NLS-1$
	}

	protected String hintText() {
		return hint;
	}

	public Comp getCompOwner() {
		return list == null ? null : list.getOwner();
	}

	public int getStatus() {
		return status;
	}

	/** The C name of the item: {@code <component>_<item>}. */
	protected String fullName() {
		Comp owner = getCompOwner();
		return owner == null ? name : owner.getName() + "_" + name; //$NON-NLS-1$
	}

	@Override
	public String toString() {
		return name;
	}
}
