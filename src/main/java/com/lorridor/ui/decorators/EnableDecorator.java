/*
 * Adds overlay icons and a suffix to project tree labels, depending on the kind of element being
 * drawn. decorate branches on the element's type. Components and configurations get an enabled or
 * disabled badge in the bottom-left corner, error badges go in the top-left corner, and a
 * component's code-generation mode picks a top-right badge. Folder-like elements take their error
 * badge from their children, and isErrorInUserFolder recurses through nested user folders. The
 * image descriptors are loaded once in the constructor and reused by every decorate call, and the
 * static decorator field points at the instance from construction until dispose.
 */
package com.lorridor.ui.decorators;

import com.lorridor.core.Bean;
import com.lorridor.core.Configuration;
import com.lorridor.core.HWitems.InterruptItem;
import com.lorridor.core.IComponent;
import com.lorridor.core.SharedPEImages;
import com.lorridor.core.UserFolder;
import com.lorridor.core.items.EventItem;
import com.lorridor.core.items.EventName;
import com.lorridor.core.items.MethodItem;
import com.lorridor.ui.projectpanel.IPEProjectTreeNode;
import com.lorridor.utils.NonNull;

import java.util.Collection;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;

/**
 * As a lightweight decorator, the viewer calls decorate with each element and an IDecoration, and
 * the overlays added there are drawn over the label's existing icon.
 */
public class EnableDecorator implements ILightweightLabelDecorator  {

  private ImageDescriptor disabledDescriptor;
  private ImageDescriptor enabledDescriptor;
  private ImageDescriptor enabledDescriptorRO;
  private ImageDescriptor errorDescriptor;
  private ImageDescriptor freezeDescriptor;
  private ImageDescriptor smartWriteDescriptor;
  
  /**
   * Holds the most recently constructed instance, and dispose sets it back to null.
   */
  public static EnableDecorator decorator = null;
	@NonNull
	public static final String ID = "com.lorridor.ui.decorators.EnableDecorator"; //$NON-NLS-1$

	/**
	 * Resolves every overlay image up front, so decorate only chooses among cached descriptors.
	 */
	public EnableDecorator() {
		decorator = this;
		this.disabledDescriptor = SharedPEImages.getPEImageDescriptor("decorators/disabled.gif"); //$NON-NLS-1$
		this.enabledDescriptor = SharedPEImages.getPEImageDescriptor("decorators/enabled.gif"); //$NON-NLS-1$
		this.enabledDescriptorRO = SharedPEImages.getPEImageDescriptor("decorators/enabled_ro.gif"); //$NON-NLS-1$
		this.errorDescriptor = SharedPEImages.getPEImageDescriptor("decorators/error.gif"); //$NON-NLS-1$
		this.freezeDescriptor = SharedPEImages.getPEImageDescriptor("decorators/gen_freeze.gif"); //$NON-NLS-1$
		this.smartWriteDescriptor = SharedPEImages.getPEImageDescriptor("decorators/gen_smart.gif"); //$NON-NLS-1$
	}
	
	/**
	 * Each branch adds overlays in fixed quadrants, and passing null for a quadrant leaves that
	 * corner empty. Elements matching none of the types below get no decoration. Only the first
	 * matching instanceof branch runs, so an element of several of these types gets the treatment
	 * of the earliest one.
	 */
	public void decorate(Object element, IDecoration decoration) {
		
		ImageDescriptor overlayDescriptor = null;
		ImageDescriptor aDescriptor = null;
		if (element instanceof Bean) {
			Bean b = (Bean)element;
			
			// enable/disable icon
		    if (!b.isComponentEnabled())
		        overlayDescriptor = disabledDescriptor;
		    else
		        overlayDescriptor = enabledDescriptor;
			decoration.addOverlay(overlayDescriptor, IDecoration.BOTTOM_LEFT);

		    // ^ error
			if (b.hasError(true) && b.isComponentEnabled())
				overlayDescriptor = errorDescriptor;
		    else
		        overlayDescriptor = null;
			// A disabled component never shows the error badge, even when hasError reports an
			// error.
			decoration.addOverlay(overlayDescriptor, IDecoration.TOP_LEFT);
			
			// template
			if (b.getTemplate() != null && !"".equals(b.getTemplate()) ) //$NON-NLS-1$
				decoration.addSuffix("["+b.getTemplate()+"]"); //$NON-NLS-1$ //$NON-NLS-2$

			// write/freeze icons
			switch (b.getGenCodeMode()) {
			// Smart-write and don't-write modes each get a top-right badge, and any other mode
			// leaves that corner untouched.
			case gcmSMART:
				decoration.addOverlay(smartWriteDescriptor, IDecoration.TOP_RIGHT);
				break;
				
			case gcmDONT_WRITE:
				decoration.addOverlay(freezeDescriptor, IDecoration.TOP_RIGHT);
				break;
			default:
				break;
			}
		}
		else if (element instanceof UserFolder) {
			UserFolder folder = (UserFolder)element;
			
			// The folder's badge reflects its contents, not the folder itself, through the
			// recursive scan in isErrorInUserFolder.
			if (isErrorInUserFolder(folder)) {
				decoration.addOverlay(errorDescriptor, IDecoration.TOP_LEFT);
			}
			else
				decoration.addOverlay(null, IDecoration.TOP_LEFT);
		}
		else if (element instanceof Configuration) {
			// Configurations only get the enabled/disabled badge, with no error or generation-mode
			// overlay.
			Configuration c = (Configuration)element;
			
		    if (!c.isComponentEnabled())
		        overlayDescriptor = disabledDescriptor;
		    else
		        overlayDescriptor = enabledDescriptor;
			decoration.addOverlay(overlayDescriptor, IDecoration.BOTTOM_LEFT);
		}
        else if (element instanceof MethodItem) {
	        // enable/disable icon
            MethodItem m = (MethodItem) element;
            // An index of 1 selects the disabled badge. Otherwise a read-only item gets the
            // read-only variant of the enabled badge.
            if (m.getIndex() == 1)
                overlayDescriptor = disabledDescriptor;
            else
                overlayDescriptor = m.isReadOnly() ? enabledDescriptorRO : enabledDescriptor;
    	    decoration.addOverlay(overlayDescriptor, IDecoration.BOTTOM_LEFT);

    	    // ^ item in error
    	    if (m.getStatus() == 1 && m.isItemEnabled())
    	        aDescriptor = errorDescriptor;
    	    else
    	        aDescriptor = null;
    		// The error badge needs both a status of 1 and an enabled item, the same pairing used
    		// for Beans above.
    		decoration.addOverlay(aDescriptor, IDecoration.TOP_LEFT);
        }
        else if (element instanceof EventItem) {
	        // enable/disable icon
            EventItem e = (EventItem) element;
            // Same badge rules as for MethodItem.
            if (e.getIndex() == 1)
                overlayDescriptor = disabledDescriptor;
            else
                overlayDescriptor = e.isReadOnly() ? enabledDescriptorRO : enabledDescriptor;
    	    decoration.addOverlay(overlayDescriptor, IDecoration.BOTTOM_LEFT);

    	    // ^ item in error
    	    if (e.getStatus() == 1 && e.isItemEnabled())
    	        aDescriptor = errorDescriptor;
    	    else
    	        aDescriptor = null;
    		decoration.addOverlay(aDescriptor, IDecoration.TOP_LEFT);
        }
        else if (element instanceof EventName) {
            // enable/disable icon
            EventName evntName = (EventName) element;
            InterruptItem interruptItem = evntName.getInterruptLinkItem();
            // An event name counts as enabled only when it is linked to an interrupt item and its
            // text is non-empty. A null link or blank text gives the disabled badge.
            if(interruptItem != null && !"".equals(evntName.getText())){ //$NON-NLS-1$
                overlayDescriptor = enabledDescriptor;
            } else {
                overlayDescriptor = disabledDescriptor;
            }
            
            decoration.addOverlay(overlayDescriptor, IDecoration.BOTTOM_LEFT);
        }
		else if (element instanceof IPEProjectTreeNode) {
			// Indicate problems error if at least one child is in error.
			IPEProjectTreeNode folder = (IPEProjectTreeNode)element;
			// Only direct children that are enabled Beans with errors count here. Nested folders
			// and other child types are not inspected, unlike in isErrorInUserFolder. A null child
			// array leaves the top-left corner untouched.
			Object[] children = folder.getChildren();
			
			if (children != null) {
				boolean error = false;
				for (Object obj : children) {
					if (obj instanceof Bean) {
						Bean b = (Bean)obj;
						if (b.isComponentEnabled() && (b.hasError(true))) {
							error = true;
							// One erroneous child is enough to set the badge, so the scan stops.
							break;
						}
					}
				}
			
				if (error) {
					decoration.addOverlay(errorDescriptor, IDecoration.TOP_LEFT);
				}
				else
					decoration.addOverlay(null, IDecoration.TOP_LEFT);
			}
			
			// Validate if support enable/disable property
			if(folder.isEnableSupport()){
                // if is enabled
			    if(folder.isEnabled()){
	                decoration.addOverlay(enabledDescriptor, IDecoration.BOTTOM_LEFT);
			    }
                // if is disabled
			    else {
			        decoration.addOverlay(disabledDescriptor, IDecoration.BOTTOM_LEFT);
			    }
			}
		}
	}

	/**
	 * Find if an error exists in user folder
	 * @param folder user folder
	 * @return true if an error exists in user folder
	 */
	private boolean isErrorInUserFolder(UserFolder folder) {
		// Children are walked depth-first. The first enabled Bean with an error, or a nested
		// folder that reports one, stops the scan with true.
		Collection<IComponent> cc = folder.getChildren();
		boolean error = false;
		
		if (cc != null) {
			for (Object o : cc) {
				// If supported display in operating system folder, then
				// just skip this component.
				if (o instanceof Bean) {
					Bean b = (Bean)o;
					String displayInOperatingSystemFolder = b.getOptionsEntryString("DisplayInOperatingSystemFolder"); //$NON-NLS-1$
					// equalsIgnoreCase returns false for a null option value, so a bean without
					// the option is checked normally. A value of "yes" in any case, or a disabled
					// bean, is skipped.
					if ("yes".equalsIgnoreCase(displayInOperatingSystemFolder) || //$NON-NLS-1$
					    !b.isComponentEnabled())
						continue; // skip
					
					// Only if component is enabled we display errors from for a specific component.
					if (b.hasError(true)) {
						error = true;
						break;
					}
				}
				else if (o instanceof UserFolder) {
					UserFolder fld = (UserFolder)o;
					// Recursing into nested user folders means an error several levels down marks
					// every ancestor folder.
					if (isErrorInUserFolder(fld)) {
						error = true;
						break;
					}
				}
			}
		}
		// A null or empty child collection yields false.
		return error;
	}

	/**
	 * Listeners are not stored, so this class never fires label change events to the viewer.
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	public void dispose() {
	    decorator = null;
	}

	/**
	 * Returning false tells the viewer that no property change requires the element to be
	 * decorated again.
	 */
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {
	}
	
}
