/* Stand-in for the Processor Expert core (not the real engine): an event of a component; its handler is generated or not. */
package com.lorridor.core.items;

import java.util.List;

import com.lorridor.core.InspList;

public class EventItem extends BoolItem {
	private final String returns;
	private final List<String> parameters;

	public EventItem(InspList list, String name, String hint, String returns, List<String> parameters) {
		super(list, name, hint);
		this.returns = returns;
		this.parameters = parameters;
	}

	public String getANSICEventSignature() {
		return returns + " " + getFullEventName() + "(" + (parameters.isEmpty() ? "void" : String.join(", ", parameters)) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Override
	protected String hintText() {
		return getANSICEventSignature() + (hint == null ? "" : "\n" + hint); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public String getFullEventName() {
		return fullName();
	}
}
