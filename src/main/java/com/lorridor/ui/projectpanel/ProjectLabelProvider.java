/*
 * Supplies the text, image, tooltip and foreground colour for project panel elements, choosing
 * each by the element's type. It also batches label-change events so listeners are told of them in
 * a UI job. Each new instance replaces the static provider, through which fireMyChangeLabelEvent
 * reaches the latest instance. fireLabelEvent queues events, and a scheduled job drains the queue,
 * updates the enable decorator when any event covers all elements, and forwards every event to
 * listeners.
 */
package com.lorridor.ui.projectpanel;

import com.lorridor.core.Bean;
import com.lorridor.core.Comp;
import com.lorridor.core.HWitems.InterruptItem;
import com.lorridor.core.SharedPEImages;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.EventName;
import com.lorridor.core.items.GroupItem;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.ui.decorators.EnableDecorator;
import com.lorridor.ui.progress.UIJobHelper;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;
import com.lorridor.utils.text.UtilsText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.IDescriptionProvider;

/**
 * Provides labels for Project Panel elements
 */
public class ProjectLabelProvider extends ColumnLabelProvider implements IDescriptionProvider {
  /**
   * The most recently created instance of this ProjectLabelProvider.
   * 
   */
  public static ProjectLabelProvider provider = null;

  public ProjectLabelProvider() {
    super();
    // Every construction, including the one made inside each tooltip support, replaces the
    // instance that the static events go to.
    ProjectLabelProvider.provider = this;
  }

  @Override
  public Image getImage(final Object element) {
    if (element instanceof IPEProjectTreeNode) {
      return ((IPEProjectTreeNode) element).getImage();
    }
    if (element instanceof GroupItem) {
      return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
    }

    // Every other element, components included, takes its image from
    // SharedPEImages.getToolTipImage.
    return SharedPEImages.getToolTipImage(element);
  }

  @Override
  @Nullable
  public String getText(@NonNull final Object element) {
    if (element instanceof IPEProjectTreeNode) {
      return ((IPEProjectTreeNode) element).getLabel();
    }

    if (element instanceof Comp) {
      final Comp comp = (Comp) element;
      return comp.getLabel();
    }

    if (element instanceof InspItem) {
      // Subtypes are tested before falling back to the item name. A method with a user name shows
      // that name, and an event shows its full name only while generating and when that name is
      // non-empty.
      if (element instanceof MethodItem) {
        final MethodItem mthd = (MethodItem) element;
        if (mthd.getUserMethodName() != null) {
          return mthd.getUserMethodName();
        }
      } else if (element instanceof EventItem) {
        final EventItem event = (EventItem) element;
        if (event.getGenerating() && !"".equals(event.getFullEventName())) {
          return event.getFullEventName();
        }
      } else if (element instanceof EventName) {
        final EventName eventNameItem = (EventName) element;
        final InterruptItem interruptItem = eventNameItem.getInterruptLinkItem();
        final String eventNameSelectedValue = eventNameItem.getAutoSelectedValue();
        if ((interruptItem != null) && !UtilsText.isEmpty(eventNameSelectedValue)) {
          // With a linked interrupt and a selected value, value V, item name N and interrupt text
          // T give "V:N of T". Without the value the result is "N of T", and without the interrupt
          // it is just N.
          return eventNameSelectedValue + ":" + eventNameItem.getItemName() + " of " + interruptItem.getText();
        }
        return (eventNameItem.getItemName() + ((interruptItem != null) ? (" of " + interruptItem.getText()) : ""));
      }

      return ((InspItem) element).getItemName();
    }
    if (element instanceof IResource) {
      return ((IResource) element).getName();
    }

    if (element instanceof StringElement) {
      final StringElement se = (StringElement) element;
      return se.getLabel();
    }

    if (element instanceof String) {
      return element.toString();
    }

    // Any other type shows its toString after the unknown-object message prefix.
    return Messages.ProjectLabelProvider_UnknownObject + element.toString();
  }

  /**
   * Method used in support of tooltip text for Project Explorer
   * Add new entries for element types when enhancing Project Explorer
   * 
   * @param element object to return tooltip for
   * @return string to be used as tooltip text
   */
  @Nullable
  public String getToolTipText(@NonNull final Object element) {

    // Bean is tested first, so an element that is both a bean and an inspector item gets the bean
    // tooltip.
    if (element instanceof Bean)   // Method and event bean in Project Explorer
    {
      final Bean bean = (Bean) element;
      return bean.getTooltip();
    }

    if (element instanceof InspItem)   // Properties and methods in Project Explorer
    {
      return ((InspItem) element).getItemHint();   // shows item hint
    }

    if (element instanceof IPEProjectTreeNode) {
      return ((IPEProjectTreeNode) element).getToolTipText();
    }

    if (element instanceof StringElement) {
      final StringElement se = (StringElement) element;
      return se.getTooltip();
    }

    // A null result makes the tooltip support show no tooltip.
    return null;
  }

  @Override
  public void addListener(final ILabelProviderListener listener) {
    super.addListener(listener);
  }

  @Override
  public void dispose() {
    // nothing
  }

  public boolean isLabelProperty(final Object element, final String property) {
    // Every property change is reported as affecting the label.
    return true;
  }

  @Override
  public void removeListener(final ILabelProviderListener listener) {
    super.removeListener(listener);
  }

  @Override
  public void update(final ViewerCell cell) {
    // nothing
  }

  @Override
  @Nullable
  public Color getBackground(final Object element) {
    return null;
  }

  /**
   * Returns dark grey for disabled components, and for methods and events that are neither
   * generating nor writable. Other items are grey when not enabled, and null keeps the viewer's
   * default colour. Because Display.getCurrent is used, this must run on the UI thread.
   */
  @Override
  @Nullable
  public Color getForeground(final Object element) {

    if (element instanceof Comp) {
      final Comp comp = (Comp) element;
      if (comp.isComponentEnabled()) {
        return null;
      }
      return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);

    } else if (element instanceof MethodItem) {
      final MethodItem methodItem = (MethodItem) element;
      if (!methodItem.getGenerating() && methodItem.isReadOnly()) {
        return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
      }

    } else if (element instanceof EventItem) {
      final EventItem eventItem = (EventItem) element;
      if (!eventItem.getGenerating() && eventItem.isReadOnly()) {
        return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
      }

    } else if (element instanceof InspItem) {
      // Reached only by elements that are neither methods nor events, so those two are never
      // greyed by isItemEnabled.
      final InspItem item = (InspItem) element;
      if (!item.isItemEnabled()) {
        return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
      }
    }

    return null;
  }

  /**
   * Creates a new label changed event with a specified label list.
   * Used to mark changes in decorator fields.
   * 
   * @param resourcesToBeUpdated list of affected components or null (null means all components were changed)
   */
  public static void fireMyChangeLabelEvent(@Nullable final List<?> resourcesToBeUpdated) {
    // Does nothing until both a provider and the enable decorator exist. The decorator is the
    // event source, and a null list produces an event with no elements, meaning every label
    // changed.
    if ((ProjectLabelProvider.provider != null) && (EnableDecorator.decorator != null)) {
      if (resourcesToBeUpdated == null) {
        ProjectLabelProvider.provider.fireLabelEvent(new LabelProviderChangedEvent(EnableDecorator.decorator));
      } else {
        ProjectLabelProvider.provider.fireLabelEvent(new LabelProviderChangedEvent(EnableDecorator.decorator, resourcesToBeUpdated.toArray()));
      }
    }
  }

  /**
   * Holds events waiting for the UI job. It is guarded by its own lock, which fireLabelEvent and
   * the job both hold while touching it.
   */
  protected final List<LabelProviderChangedEvent> labelEventQueue = Collections.synchronizedList(new ArrayList<LabelProviderChangedEvent>());

  @NonNull
  protected WeakReference<Job> refreshUIJob = new WeakReference<Job>(null);

  @SuppressWarnings("restriction")
  public void fireLabelEvent(final LabelProviderChangedEvent event) {
    synchronized (labelEventQueue) {
      labelEventQueue.add(event);
      final Job prevJob = refreshUIJob.get();
      // A new job is scheduled unless events were already queued and the previous job is still
      // waiting to run, since that job drains the whole queue. A running or finished job gets a
      // successor, which may find the queue already empty.
      if (labelEventQueue.size() > 1) {
        if ((prevJob != null) && (prevJob.getState() == Job.WAITING)) {
          return;   // already scheduled, the waiting job processes the queue
        }
      }

      final Runnable runnable = new Runnable() {

        public void run() {

          LabelProviderChangedEvent copyEvents[] = null;
          synchronized (labelEventQueue) {
            // Copying and clearing under the lock, then working outside it, lets events queued
            // meanwhile go to the next job without blocking on listeners.
            copyEvents = labelEventQueue.toArray(new LabelProviderChangedEvent[0]);
            labelEventQueue.clear();
          }
          if ((copyEvents == null) || copyEvents.length == 0) {
            return;
          }

          for (final LabelProviderChangedEvent eventLoop : copyEvents) {
            // An event with no elements covers everything, so the decorator manager is updated
            // once for the enable decorator however many such events came.
            if (eventLoop.getElements() == null) {
              PlatformUI.getWorkbench().getDecoratorManager().update(EnableDecorator.ID);
              break;
            }
          }

          for (final LabelProviderChangedEvent eventLoop : copyEvents) {
            // Events are forwarded in the order they were queued.
            fireLabelProviderChanged(eventLoop);   // just forward to listeners
          }
        }

      };
      refreshUIJob = new WeakReference<Job>(UIJobHelper.runUIJobSystem(runnable));
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.ui.navigator.IDescriptionProvider#getDescription(java.lang.Object)
   */
  public String getDescription(final Object anElement) {
    // The description is the same as the label text.
    return getText(anElement);
  }
}
