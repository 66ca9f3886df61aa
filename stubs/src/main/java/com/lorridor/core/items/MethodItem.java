/* Stand-in for the Processor Expert core (not the real engine): a method of a component, generated or not. */
package com.lorridor.core.items;

import java.util.List;

import com.lorridor.core.InspList;

public class MethodItem extends BoolItem {
	private final String returns;
	private final List<String> parameters; // "type name"

	public MethodItem(InspList list, String name, String hint, String returns, List<String> parameters) {
		super(list, name, hint);
		this.returns = returns;
		this.parameters = parameters;
	}

	public String getANSICMethodSignature() {
		return returns + " " + getFullMethodName() + "(" + (parameters.isEmpty() ? "void" : String.join(", ", parameters)) + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	@Override
	protected String hintText() {
		return getANSICMethodSignature() + (hint == null ? "" : "\n" + hint); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public List<?> getParameterList() {
		return parameters;
	}

	public String getFullMethodName() {
		return fullName();
	}

	public String getUserMethodName() {
		return name;
	}
}
