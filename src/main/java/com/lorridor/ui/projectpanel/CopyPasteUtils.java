/*
 * Moves project components through the SWT clipboard: copyToClipboard stores the selected Comp
 * objects both as plain text built from their tooltips and as a component array through
 * ComponentTransfer, and pasteFromClipboard reads that array back and hands it to a background
 * job. The job waits for the target project and picks a destination user folder from the current
 * selection. Then, inside one project transaction, it creates a new configuration, CPU or bean for
 * each copied component and loads the copied state into it. The paste therefore completes after
 * pasteFromClipboard has returned, and it runs under the project's scheduling rule.
 */
package com.lorridor.ui.projectpanel;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.Configuration;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.UserFolder;
import com.lorridor.core.items.InspItem;
import com.lorridor.ui.projectpanel.dnd.ComponentTransfer;
import com.lorridor.utils.NonNull;
import com.lorridor.utils.os.OSDetect;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Utility class containing various methods to support Copy/Paste handlers
 *
 */
public class CopyPasteUtils {
	
	/** Job title used for PE component paste operation */
	@NonNull
	private static final String PASTE_COMPONENTS = "Paste components";

	public static void copyToClipboard(IStructuredSelection selection) {
		
		// A null selection is rejected. An empty one returns before any Clipboard is created, so
		// nothing needs disposing.
		if(selection==null) throw new IllegalArgumentException("Selection for clipboard cannot be null");
		
		if (selection.isEmpty()) return; // Nothing to copy

		// Create clipboard
		final Clipboard clipboard = new Clipboard(Display.getDefault());

		// Compose descriptions of copied bean components
		StringBuilder textData = new StringBuilder();
		ArrayList<Comp> componentsCollection = new ArrayList<Comp>();
		Iterator<?> it = selection.iterator();
		while (it.hasNext()) {
			Object obj = it.next();
			// Selected objects that are not Comp are skipped. If none are Comp, the clipboard
			// still receives empty text and an empty array.
			if (obj instanceof Comp) {
				
				Comp comp = (Comp)obj;
				// Collect component data to new list
				componentsCollection.add(comp);
			}
		}
		Comp[] components = componentsCollection.toArray(new Comp[0]);

		// Concatenate component tooltips to text data buffer
		for (Comp comp : components) {
			if (textData.length() > 0) {
				// Tooltips are separated by one blank line, with CRLF endings on Windows; two
				// components A and B give "A\r\n\r\nB" there and "A\n\nB" elsewhere.
				textData.append(OSDetect.isWindows() ? "\r\n\r\n" : "\n\n"); //$NON-NLS-1$
			}
			textData.append(comp.getTooltip());
		}

		// Copy data to clipboard
		TextTransfer textTransfer = TextTransfer.getInstance();
		// The transfers and data arrays are parallel: the text goes with TextTransfer and the
		// component array with ComponentTransfer.
		Transfer[] transfers = { textTransfer, ComponentTransfer.getInstance() };
		Object[] clipboardData = { textData.toString(), components };
		clipboard.setContents(clipboardData, transfers);
		clipboard.dispose();
	}

	public static boolean pasteFromClipboard(final IPEProject project, final ISelection selection) {
		
		// Create clipboard
		final Clipboard clipboard = new Clipboard(Display.getDefault());
		// Paste from the first supported transfer type
		for (TransferData transferData : clipboard.getAvailableTypes()) {
			
			if (ComponentTransfer.getInstance().isSupportedType(transferData)) {
			
				Object content = clipboard.getContents(ComponentTransfer.getInstance());
				// The clipboard is disposed as soon as the content is read, before the paste job
				// is scheduled.
				clipboard.dispose();
				if (content instanceof Comp[]) {
					pasteComponents((Comp[]) content, (ProjectPE)project, selection);
				}
				// True means a component flavor was on the clipboard, not that anything was
				// pasted; the paste itself runs later in the job.
				return true;
			}
		}
		clipboard.dispose();
		return false;
	}

	private static void pasteComponents(final Object[] components, final ProjectPE targetProject, final ISelection selection) {
		
		Job job = new Job(PASTE_COMPONENTS) {
			protected IStatus run(IProgressMonitor monitor) {
				
				// Each component gets two work units: one when it is created and one when its
				// state is restored. For example, 3 components make a task of 6 units.
				monitor.beginTask(PASTE_COMPONENTS, components.length*2);
								
				// Wait for project to be updated before pasting a component
				monitor.setTaskName("Waiting for the project to be ready");
				targetProject.waitForUpdated(false, 60000 );
				
				// Find the destination folder			
				String folderName = null;
				// The first selected element that resolves to a folder name ends the search. An
				// InspItem with no owner, or an adaptable object with no Comp adapter, is skipped;
				// a Comp without a user folder sets a null name and still stops the loop.
				if (selection != null && selection instanceof IStructuredSelection) {		
					IStructuredSelection strSel = (IStructuredSelection)selection;
					for(Object selectedObject : strSel.toArray())
					{
						if(selectedObject instanceof UserFolder )
						{
							UserFolder fld = (UserFolder)selectedObject;
							folderName = fld.getName();
							break;
						}
						else if( selectedObject instanceof Comp)
						{
							Comp comp = (Comp)selectedObject;
							folderName = comp.getUserFolderName();
							break;
						}
						else if( selectedObject instanceof InspItem)
						{
							InspItem insp = (InspItem)selectedObject;
							Comp comp = (Comp)insp.getCompOwner();
							if(comp!=null)
							{
								folderName = comp.getUserFolderName();
								break;
							}
						}
						else if(selectedObject instanceof IAdaptable)
						{
							IAdaptable adapt = (IAdaptable)selectedObject;
							Comp comp = (Comp)adapt.getAdapter(Comp.class);
							if(comp == null)
							{
								comp = (Comp)Platform.getAdapterManager().getAdapter(selectedObject, Comp.class);
							}
							if(comp!=null)
							{
								folderName = comp.getUserFolderName();
								break;
							}
						}
					}
				}
				UserFolder fld = null;
				if(folderName!=null)
				{
					// A name that the target project does not know leaves fld null, so no
					// component is moved into a folder.
					fld = targetProject.getFolder(folderName);
				}

				// The transaction is closed in the finally block, so components already added stay
				// in place after a cancel, an error status or an exception, and checkProject still
				// runs.
				targetProject.transactionBegin(PASTE_COMPONENTS);
				try {
					for (Object item : components) {
						// Cancellation is only checked between components.
						if (monitor.isCanceled()) return Status.CANCEL_STATUS;
						// Add component
						// Restore component data
						Comp sourceComponent = (Comp) item;
						if (item != null) {
							// Add a component from the repository (bean or cpu)
							monitor.setTaskName(MessageFormat.format("Adding {0}:{1}", sourceComponent.getName(), sourceComponent.getType()));
							Comp targetComponent = null;
							
							if (sourceComponent instanceof Configuration) {
								targetComponent = targetProject.addConfigurationAction();
							} else {
								// Prepare initialization string
								Attribute attributes[] = new Attribute[1];
								String execChgScript = "false";
								// Every CPU or bean is created with this single attribute;
								// configurations are created without attributes.
								Attribute attr = new Attribute("execInitChgScript", execChgScript);
								attributes[0] = attr;
	
								// Add as CPU or as bean
								if (sourceComponent instanceof CPU) {
									targetComponent = targetProject.addCpu(((Bean) sourceComponent).getComponentReference(), attributes);
								} else {
									targetComponent = targetProject.addBean(((Bean) sourceComponent).getComponentReference(), attributes);
								}
							}
							monitor.worked(1);
							
	
							// Fill new component with data from clipboard
							if (targetComponent == null) {
								// An error status skips the project event below, but the finally
								// block still completes the transaction.
								return new Status(IStatus.ERROR, ProjectPanelActivator.PLUGIN_ID,
										MessageFormat.format("Error creating component {0}.", sourceComponent.getType()));
							}
							
	
							// The copied state must be a JDOM Element stored on the source
							// component under the "clipboard" key. Without it, the new component
							// stays at its default content and gets only one of its two work
							// units.
							Element componentState = (Element) sourceComponent.getData("clipboard");
							if (componentState == null) {
								ProjectPanelActivator.logAppend(IStatus.ERROR, "No element state");
							} else {
								targetProject.setComponentContent(targetComponent, componentState);
								// Only Bean targets are filed into the chosen folder, and only
								// when the folder type matches their kind: "Cpus" for CPUs,
								// "Beans" for other beans.
								if( fld!= null && targetComponent instanceof Bean )
								{
									if((fld.getFolderType() == "Beans" )&& !(targetComponent instanceof CPU) || (fld.getFolderType() == "Cpus") && (targetComponent instanceof CPU)  )
										targetComponent.setUserFolderName(folderName);
								}
								monitor.worked(1);
							}
						}
					}
				} finally {
					targetProject.transactionCompleted();
					targetProject.checkProject();
				}
				
				targetProject.fireProjectEvent(10002, null, null, false);

				
				return Status.OK_STATUS;
			}
		};
		// Jobs sharing the project's rule cannot run at the same time as the paste. setUser(true)
		// shows its progress to the user, and schedule returns at once.
		job.setRule( targetProject.getJobScheduleRule() );
		job.setPriority(Job.SHORT);
		job.setUser(true);
		job.schedule();
	}

	public static Element saveComponent(Comp sourceComponent) {
		Element componentState = new Element("PEObject");
		sourceComponent.saveState(componentState);
		return componentState;
	}
}
