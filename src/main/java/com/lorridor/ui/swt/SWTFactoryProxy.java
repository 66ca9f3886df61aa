package com.lorridor.ui.swt;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.swt.widgets.Event;

/**
 * The SWT (IDE) implementation of {@link ISWTFactory}. Tooltips are plain text with an optional
 * image.
 */
public class SWTFactoryProxy implements ISWTFactory {

	public static final ISWTFactory INSTANCE = new SWTFactoryProxy();

	private SWTFactoryProxy() {
	}

	public ColumnViewerToolTipSupport getHtmlTooltipSupport(ColumnViewer viewer, int style, boolean manualActivation,
			final ITooltipAdvisor advisor) {
		return new ColumnViewerToolTipSupport(viewer, style, manualActivation) {
			@Override
			protected boolean shouldCreateToolTip(Event event) {
				// the advisor sets the text and the image of this tooltip
				return getToolTipArea(event) != null && advisor.shouldShowTooltip(this, event);
			}
		};
	}
}
