package com.lorridor.ui.swt;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Event;

/**
 * Creates widget helpers whose implementation differs between the IDE and RAP.
 */
public interface ISWTFactory {

	/**
	 * Decides for each hover event whether a tooltip is shown, and sets its text and image on the
	 * tooltip support.
	 */
	interface ITooltipAdvisor {
		boolean shouldShowTooltip(ColumnViewerToolTipSupport columnViewerSupport, Event event);
	}

	/**
	 * Installs tooltip support on the viewer that shows a tooltip whenever the advisor says so.
	 * 
	 * @param style a ToolTip style, e.g. ToolTip.NO_RECREATE
	 * @param manualActivation true when the tooltip is activated by the caller, not on hover
	 * @return the installed tooltip support
	 */
	ColumnViewerToolTipSupport getHtmlTooltipSupport(ColumnViewer viewer, int style, boolean manualActivation,
			ITooltipAdvisor advisor);
}
