/*
 * Orders project panel elements. Nodes and components go by their own stored index, inspector
 * items go by their position in their list, and everything else goes through the inherited
 * comparison, which compares category first and then label. category maps an element to the
 * position in SORT_ORDER of the most specific listed type it is an instance of.
 */
package com.lorridor.ui.projectpanel;

import com.lorridor.core.Comp;
import com.lorridor.core.InspList;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.GroupItem;
import com.lorridor.core.items.InspItem;
import com.lorridor.core.items.MethodItem;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class PEViewerSorter extends ViewerSorter {

  @NonNull
  private static final Class<?>[] SORT_ORDER = new Class<?>[] {Comp.class, MethodItem.class, EventItem.class, GroupItem.class, InspItem.class, IPEProjectTreeNode.class};

  @Override
  public int category(final Object element) {
    return getClassIdx(getSubmostClass(element, PEViewerSorter.SORT_ORDER), PEViewerSorter.SORT_ORDER);
  }

  @Override
  public int compare(final Viewer viewer, final Object e1, final Object e2) {

    if ((e1 instanceof IPEProjectTreeNode) && (e2 instanceof IPEProjectTreeNode)) {
      final IPEProjectTreeNode td1 = (IPEProjectTreeNode) e1;
      final IPEProjectTreeNode td2 = (IPEProjectTreeNode) e2;
      // Natural order decides only when both nodes have index -1 and both are Comparable.
      // Otherwise the index difference decides, so two -1 nodes that are not Comparable compare as
      // 0.
      if ((td1.getOrderIndex() == -1) && (td2.getOrderIndex() == -1) && (td1 instanceof Comparable) && (td2 instanceof Comparable)) {
        return ((Comparable) td1).compareTo(td2);
      }
      return td1.getOrderIndex() - td2.getOrderIndex();
    }
    if ((e1 instanceof Comp) && (e2 instanceof Comp)) {
      final Comp c1 = (Comp) e1;
      final Comp c2 = (Comp) e2;
      final IPEProject prj = c1.getProject();
      if (prj != null) {
        // Both positions are taken from c1's project. A null project falls back to category and
        // label.
        return prj.getIndexOfComponent(c1) - prj.getIndexOfComponent(c2);
      }
      return super.compare(viewer, e1, e2);
    }
    if ((e1 instanceof InspItem) && (e2 instanceof InspItem)) {
      final InspItem i1 = (InspItem) e1;
      final InspItem i2 = (InspItem) e2;
      final InspList list1 = i1.getList();
      final InspList list2 = i2.getList();
      // Items from different lists, or with no list, fall back to category and label.
      if ((list1 != null) && (list2 == list1)) {
        final Collection<InspItem> childrenFlat = list1.getChildrenFlat(null, false);
        if (childrenFlat instanceof List) {
          @SuppressWarnings("unchecked")
          final List<InspItem> listFlat = (List) childrenFlat;
          // An item missing from the flat list gets index -1 and so sorts first. For example,
          // positions 3 and 7 give -4.
          return listFlat.indexOf(e1) - listFlat.indexOf(e2);
        }
        return super.compare(viewer, e1, e2);
      } else {
        return super.compare(viewer, e1, e2);
      }
    }
    return super.compare(viewer, e1, e2);
  }

  @Nullable
  private static Class<?> getSubmostClass(@Nullable Object object, @NonNull Class<?>[] classes) {
    final List<Class<?>> classesOfInstance = new ArrayList<>();
    // Scans SORT_ORDER and keeps the most derived matching type: a later match replaces the
    // current one only if it is a subtype of it.
    for (int i = 0; i < PEViewerSorter.SORT_ORDER.length; i++) {
      final Class<?> cls = PEViewerSorter.SORT_ORDER[i];
      if (cls.isInstance(object)) {
        classesOfInstance.add(cls);
      }
    }

    if (classesOfInstance.isEmpty()) {
      return null;
    }
    Class<?> subMost = classesOfInstance.get(0);
    for (int i = 1; i < classesOfInstance.size(); i++) {
      final Class<?> cls = classesOfInstance.get(i);
      if (subMost.isAssignableFrom(cls)) {
        subMost = cls;
      }
    }
    return subMost;
  }

  private static int getClassIdx(@Nullable Class<?> cls, @NonNull Class<?>[] classes) {
    for (int i = 0; i < classes.length; i++) {
      // A null class equals no entry, which gives -1.
      if (classes[i].equals(cls)) {
        return i;
      }
    }
    return -1;
  }

}
