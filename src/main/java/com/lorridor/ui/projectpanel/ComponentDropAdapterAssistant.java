/*
 * Accepts drops of components onto the project navigator. validateDrop is called while dragging:
 * it resolves the target's project and admits only Beans from one project that obey placement
 * rules. handleDrop repeats the project checks and passes the selection to dragDropComponents.
 * That method does the work in a background Job scheduled under the project's rule. Each component
 * is either moved within its own project, by changing its folder or order, or recreated in the
 * target project by adding a new component of the same kind and copying the saved content. A null
 * return from either entry point refuses the drop.
 */
package com.lorridor.ui.projectpanel;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.Configuration;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.UserFolder;
import com.lorridor.ui.projectpanel.dnd.ComponentTransfer;
import com.lorridor.utils.text.UtilsText;

import java.text.MessageFormat;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.ui.navigator.CommonDropAdapter;
import org.eclipse.ui.navigator.CommonDropAdapterAssistant;
import org.jdom.Element;

public class ComponentDropAdapterAssistant extends CommonDropAdapterAssistant {

  public ComponentDropAdapterAssistant() {
    super();
  }
  
  @Override
  public IStatus handleDrop(CommonDropAdapter dropAdapter,
      DropTargetEvent dropTargetEvent, Object target) {

    // Returning null refuses the drop. A target with no resolvable project, or whose project has
    // frozen generation, is refused before the transfer type is examined.
    IPEProject tgtProject = isValidTargetProject(target);
    if (tgtProject == null)
      return null;
    
    /**
     * If DND on targetProject with generation frozen forbid the drop. It will set
     * drop cursor to prohibited sign.
     */
    if (tgtProject.isCodeGenerationFrozen())
      return null;
    
    if (LocalSelectionTransfer.getTransfer().isSupportedType(dropTargetEvent.currentDataType)) {
      IStructuredSelection selection =(IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();
      Object[] objects = selection.toArray();
      // Copy is chosen when the DROP_COPY bit is set. Otherwise components in the same project are
      // moved.
      boolean copy = (dropTargetEvent.detail & DND.DROP_COPY) > 0;
      dragDropComponents(objects, target, (ProjectPE)tgtProject, copy);
    }
    else {
      return null;
    }
    // OK is returned once the job is scheduled. Failures inside the job are reported through the
    // job's own status.
    return Status.OK_STATUS;
  }
  
  /**
   * The parameters are final because the anonymous Job reads them later, when it runs. Each
   * element of components is cast to Comp without a check.
   */
  private void dragDropComponents(final Object[] components, final Object target, final ProjectPE targetProject, final boolean dropCopy) {
    Job job = new Job(Messages.ComponentDropAdapterAssistant_LabelDnDcomponents) {
      @Override
      @SuppressWarnings("synthetic-access")
      protected IStatus run(IProgressMonitor monitor) {
        monitor.beginTask(Messages.ComponentDropAdapterAssistant_LabelDnDcomponents, components.length);
        
        // doPEoperation receives the lowercased job label before any component is changed.
        targetProject.doPEoperation(UtilsText.format(Messages.ComponentDropAdapterAssistant_LabelDnDcomponents.toLowerCase()));
        
        for (Object o: components) {
          // Cancellation is checked before each component, so components already handled stay
          // changed.
          if (monitor.isCanceled())
            return Status.CANCEL_STATUS;
          
          Comp sourceComponent = (Comp) o;
          
          // A move happens only when the source already belongs to the target project and copy was
          // not requested. A drop from another project always creates copies.
          boolean onlyMoveInOneproject = sourceComponent.getProject() == targetProject && !dropCopy;
          if (onlyMoveInOneproject) {
            
            monitor.setTaskName(MessageFormat.format(Messages.ComponentDropAdapterAssistant_TaskMovingComponents, sourceComponent.getName(), sourceComponent.getTypeForUI()));

            // Dropping on a user folder assigns that folder, dropping on the tree root data clears
            // the folder, and dropping on a component reorders.
            if (target instanceof UserFolder) {
              UserFolder userFolder = (UserFolder) target;
              if (sourceComponent != target)
                sourceComponent.setUserFolderName(userFolder.getName());
            } else if (target instanceof ProjectTreeData) {
              sourceComponent.setUserFolderName(null);
            } else if (target instanceof Comp) {
              int srcIndex = targetProject.getIndexOfComponent(sourceComponent);
              int targetIndex = targetProject.getIndexOfComponent((Comp) target);
              // A source before the target moves to targetIndex+1, and otherwise to targetIndex.
              // For example, source 2 and target 5 give 6, while source 7 and target 5 give 5. The
              // moved component also takes the target's folder.
              if (srcIndex != targetIndex) {
                targetProject.changeComponentIndex(sourceComponent,
                    srcIndex < targetIndex ? targetIndex + 1 : targetIndex);
                sourceComponent.setUserFolderName(((Comp) target).getUserFolderName());
              }
            }
          } else {
            
            monitor.setTaskName(MessageFormat.format(Messages.ComponentDropAdapterAssistant_TaskAddingComponents, sourceComponent.getName(), sourceComponent.getType()));

            Object newComponent;
            // The new component follows the source's kind. A Configuration becomes a new
            // configuration, and a CPU or any other source becomes a bean built from its component
            // reference.
            if (sourceComponent instanceof Configuration)
              newComponent = targetProject.addConfigurationAction();
            else if (sourceComponent instanceof CPU) {
              newComponent = targetProject.addBeanAction(((CPU) sourceComponent).getComponentReference(), null);
            } else {
              newComponent = targetProject.addBeanAction(((Bean) sourceComponent).getComponentReference(), null);
            }

            // A failed creation ends the whole job with an error status. Components processed
            // earlier are kept, and the final project event is not fired.
            if (newComponent == null)
              return new Status(Status.ERROR, ProjectPanelActivator.PLUGIN_ID,
                      MessageFormat.format(Messages.ComponentDropAdapterAssistant_ErrorCreatingComponents, sourceComponent.getType()));

            // The source's state is saved to an XML element and applied to the new component, so
            // the copy carries the source's content.
            Element componentState = CopyPasteUtils.saveComponent(sourceComponent);
            targetProject.setComponentContent((Comp) newComponent, componentState);

            // Reordering happens only when the target is a component of exactly the same class as
            // the new one. Otherwise the new component stays where it was added.
            if ((target instanceof Comp) && target.getClass().equals(newComponent.getClass())) {
              int srcIndex = targetProject.getIndexOfComponent((Comp) newComponent);
              int targetIndex = targetProject.getIndexOfComponent((Comp) target);
              targetProject.changeComponentIndex((Comp) newComponent,
                  srcIndex < targetIndex ? targetIndex + 1 : targetIndex);
            }
          }
          monitor.worked(1);
        }
        
        // 10002: project tree update event
        targetProject.fireProjectEvent(10002, null, null, false);
        return Status.OK_STATUS;
      }
    };
    
    // The project's schedule rule keeps this job from running alongside other jobs holding a
    // conflicting rule. setUser marks the job as user-initiated.
    job.setRule(targetProject.getJobScheduleRule());
    job.setPriority(Job.SHORT);
    job.setUser(true);
    
    job.schedule();
  }
  
  
  @Override
  public IStatus validateDrop(Object target, int operation, TransferData transferType) {

    // TODO: work only for non empty selection!
    
    IPEProject peProject = isValidTargetProject(target);
    if (peProject == null)
      return null;
    
    if (peProject.isCodeGenerationFrozen())
      return null;
    
    /**
     * Check for validity when source of DND is from project tree only
     */
    if (LocalSelectionTransfer.getTransfer().isSupportedType(transferType)) {
        // A local drag is accepted only when every selected object is a Bean and all of them share
        // one project. An empty selection passes both tests.
        if (isAllSameInstance(LocalSelectionTransfer.getTransfer().getSelection(), Bean.class) && 
            testAllAreSameProject(LocalSelectionTransfer.getTransfer().getSelection())) {
            
            IStructuredSelection sel = (IStructuredSelection) LocalSelectionTransfer.getTransfer().getSelection();

            if (target instanceof UserFolder) {
                // A CPU cannot be dropped into a user folder.
                if (!sel.isEmpty() && sel.getFirstElement() instanceof CPU) {
                    // deny drag CPU
                    return null;
                }
            } else if (target instanceof Comp) {
                // On a component, the first selected element must have exactly the target's class,
                // and the target must not have a parent bean.
                if (!sel.isEmpty() && !target.getClass().equals(sel.getFirstElement().getClass())) {
                    // deny drag different components under another
                    return null;
                }
                if (target instanceof Bean) {
                    Bean bean = (Bean) target;
                    if (bean.getParentBean() != null) {
                        // deny drag under parented component
                        return null;
                    }
                }
            }

            // deny to drag parented components
            for (Iterator it = sel.iterator(); it.hasNext();) {
                Object o = it.next();
                if (o instanceof Bean) {
                    Bean comp = (Bean) o;
                    if (comp.getParentBean() != null) {
                        return null;
                    }
                }
            }

            return Status.OK_STATUS;
        }
    }
    /**
     * Did not provide additionnal check when source of DND is from other sources 
     */
    else if (ComponentTransfer.getInstance().isSupportedType(transferType)) {
      // Drags carrying ComponentTransfer data are accepted without the checks above.
      return Status.OK_STATUS;
    }
    
    // Other transfer types, and local selections that fail the Bean or project test, are refused.
    return null;
  }
  
  /**
   * Returns true when every element is a Comp and all share the same project instance, compared by
   * reference. An empty selection yields true.
   */
  private boolean testAllAreSameProject(ISelection selection) {
    IStructuredSelection strSel = (IStructuredSelection) selection;
    IPEProject prj = null;
    
    for (Object o : strSel.toArray()) {
      if (!(o instanceof Comp)) {
        return false;
      }
      if (prj != null && ((Comp) o).getProject() != prj)
        return false;
      prj = ((Comp) o).getProject();
    }
    return true;
  }
    
  /**
   * The project is resolved in order from a Comp's own project, then the platform adapter manager,
   * then the target's own getAdapter if it is IAdaptable. The result is null when none of these
   * yields a project.
   */
  private static IPEProject isValidTargetProject(Object target) {

    IPEProject tgtProject = null;
    if(target instanceof Comp) {
      tgtProject = ((Comp) target).getProject();
    } else {
      tgtProject = (IPEProject) Platform.getAdapterManager().getAdapter(target, IPEProject.class);
    }

    if (tgtProject == null && target instanceof IAdaptable)
      tgtProject = (IPEProject) ((IAdaptable) target).getAdapter(IPEProject.class);
    
    return tgtProject;
  }
  
  /**
   * Returns true for an empty selection. The selection is cast to IStructuredSelection before its
   * elements are tested.
   */
  private static boolean isAllSameInstance(ISelection selection, Class clazz) {
    IStructuredSelection strSel = (IStructuredSelection) selection;

    for (Object o: strSel.toArray()) {
      if (!clazz.isInstance(o))
        return false;
    }
    
    return true;
  }
}
