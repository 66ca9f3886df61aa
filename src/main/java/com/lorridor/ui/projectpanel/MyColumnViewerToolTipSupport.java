/*
 * Decides, for a mouse event over a column viewer, whether a tooltip is shown, and fills it with
 * the text and image that its own ProjectLabelProvider gives for the element under the pointer.
 * Only project tree nodes, components and inspector items get a tooltip, and only when their
 * tooltip text is not null.
 */
package com.lorridor.ui.projectpanel;

import com.lorridor.core.Comp;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.swt.ISWTFactory;
import com.lorridor.utils.runtime.Rap;

import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;

class MyColumnViewerToolTipSupport implements ISWTFactory.ITooltipAdvisor {
  private ProjectLabelProvider labelTooltipProvider;
  private ColumnViewer myviewer;



  /**
   * Constructor.
   * 
   * @param viewer the {@link ColumnViewer} that uses this class.
   */
  protected MyColumnViewerToolTipSupport(final ColumnViewer viewer) {
    this.myviewer = viewer;
    this.labelTooltipProvider = new ProjectLabelProvider();
  }



  public boolean shouldShowTooltip(final ColumnViewerToolTipSupport columnViewerSupport, final Event event) {
    final Point point = new Point(event.x, event.y);
    // No cell under the pointer, such as empty space below the last row, means no tooltip.
    final ViewerCell cell = myviewer.getCell(point);
    if (cell == null)
      return false;
    // The control's own tooltip text is cleared on every event that hits a cell, even when no
    // tooltip follows.
    myviewer.getControl().setToolTipText("");
    if (cell != null) {
      final Object element = cell.getElement();
      if ((element instanceof IPEProjectTreeNode) || (element instanceof Comp) || (element instanceof InspItem)) {
        final String text = labelTooltipProvider.getToolTipText(element);
        final Image image = labelTooltipProvider.getImage(element);
        if (!Rap.isActive()) {
          /*
           * setText and setImage are not available in RAP, so they are called by reflection here.
           */
          try {
            // Both methods are looked up by name on the runtime class. Any failure is printed,
            // trips the assertion only when assertions are enabled, and the method carries on.
            columnViewerSupport.getClass().getMethod("setText", new Class[] {String.class}).invoke(columnViewerSupport, text);
            columnViewerSupport.getClass().getMethod("setImage", new Class[] {Image.class}).invoke(columnViewerSupport, image);
          } catch (final Exception e) {
            e.printStackTrace();
            assert false;
          }
        }
        // The image is set even when the text is null, but a null text still returns false.
        if (text != null)
          return true;
      }
    }
    return false;
  }
}
