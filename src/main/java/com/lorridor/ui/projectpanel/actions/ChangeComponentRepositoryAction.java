package com.lorridor.ui.projectpanel.actions;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.PEApi;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.core.repositories.IComponentReference;
import com.lorridor.core.repositories.IComponentRepositoryCenter;
import com.lorridor.core.ui.dialogs.SelectComponentDialog;
import com.lorridor.ui.dialogs.ShellProvider;
import com.lorridor.ui.projectpanel.Messages;
import com.lorridor.utils.text.UtilsText;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class represent action for changing of component repository of component
 * via popup menu
 * 
 */
public class ChangeComponentRepositoryAction implements IObjectActionDelegate {

	/**
	 * Bean which repository should by switched
	 */
	Bean beanToSwitch = null;
	/**
	 * Target workbench part
	 */
	private IWorkbenchPart targetPart;

	public void run(IAction action) {
		// reference to PE component repository center
		IComponentRepositoryCenter repositoryCenter = PEApi
				.getPEApplicationNonNull().getComponentRepositoryCenter();
		if (beanToSwitch == null) {
			return;
		}
		// the bean the dialog is shown for: the job changes this one, even
		// if the selection changes before it runs
		final Bean beanToChange = beanToSwitch;
		// acquire actual project
		IPEProject pePrj = beanToSwitch.getProject();
		if (pePrj == null) {
			// A bean without a project is flagged when assertions are on. With assertions off, the
			// action just returns.
			assert false;
			return;
		}
		// if project is loading or is closing, do not try to change component repository
		if (pePrj.isProjectLoading() || pePrj.isProjectClosing()) {
			MessageDialog
					.openInformation(
							targetPart.getSite().getShell(),
							Messages.ProjectCommandsHandler_Information,
							Messages.ChangeComponentRepositoryAction_NotPossibleDuringProjectCloseLoad);
			return;
		}
		// acquire name of bean witch is being switch
		String beanToSwitchName = beanToSwitch.getName();
		assert beanToSwitchName != null;
		// component which repository bean which should be switched is bind
		IComponentReference compToSwitchRef = beanToSwitch
				.getComponentReference();
		// search for components with same name as repository to switch, which
		// are offer by repositories
		Collection<IComponentReference> compRefs = repositoryCenter
				.findComponentReferences(
						"", //$NON-NLS-1$
						null, compToSwitchRef.getName(),
						null,
						beanToSwitch instanceof CPU ? 1 : 2);
		// if components are found, the check if thy have different component
		// repository than component to be switch repository and then reorder
		// found components - of other repositories move to end and add
		// component witch repository will be replaced
		if (!compRefs.isEmpty()) {
			// create filtered list
			Collection<IComponentReference> compRefsFiltered = new ArrayList<IComponentReference>();
			// go through all references of found components and eliminate
			// component to be switched
			for (IComponentReference compRef : compRefs) {
				// References from the bean's current repository are dropped here, including the
				// bean's own reference. That reference is added back first below, so the dialog
				// preselects it. The found collection is cleared and refilled in place, so it must
				// be modifiable.
				if (!compRef.getRepository().equals(
						compToSwitchRef.getRepository())) {
					// add different than active
					compRefsFiltered.add(compRef);
				}
			}
			// clear source
			compRefs.clear();
			// add component to be switched in order to be selected as default
			// in dialog
			compRefs.add(compToSwitchRef);
			// add remained components
			compRefs.addAll(compRefsFiltered);
		}
		// if there is no other component with same name - inform the user
		if (compRefs.size() <= 1) {
			// Shown when no other repository offers the component: the list then holds at most
			// the current reference.
			MessageDialog.openInformation(
					targetPart.getSite().getShell(),
					Messages.ChangeComponentRepositoryAction_ChangeComponentRepository,
					MessageFormat
							.format(Messages.ChangeComponentRepositoryAction_NoOtherComponentVersion,
									compToSwitchRef.getName()));
		} else {
			// non empty list of found components is be offered - create info
			// label
			String compToSwitchUIName = compToSwitchRef
					.getRepositoryAndNameTextUI(true);
			// get shell parent
			Shell shellParent = ShellProvider.getAnyShellParent(Display
					.getDefault());
			String message = UtilsText
					.safeString(MessageFormat
							.format(Messages.ChangeComponentRepositoryAction_SelectDifferentCompRepository,
									new Object[] { beanToSwitchName,
											compToSwitchUIName }));
			// acquire actual CPU, if any
			CPU projectCpu = pePrj.getActiveCpu();
			IComponentReference projectCpuRef = projectCpu != null ? projectCpu
					.getComponentReference() : null;
			// construct dialog
			final SelectComponentDialog dlg = new SelectComponentDialog(
					shellParent, message, compRefs, null, compToSwitchRef, projectCpuRef);

			dlg.setDialogLabel(UtilsText
					.safeString(Messages.ChangeComponentRepositoryAction_ChangeComponentRepository));
			// show it in UI thread
			Display.getDefault().syncExec(new Runnable() {

				public void run() {
					dlg.open();
				}
			});
			// acquire reference of component which repository should be changed
			IComponentReference selectedCompRef;
			// syncExec returns only after the dialog has closed on the UI thread, so the choice
			// read here is final. Null means no component was chosen, and nothing is scheduled.
			if ((selectedCompRef = dlg.getSelectedComponent()) != null) {
				// if component is found, build job that change component
				// repository itself
				Job job = new Job(
						MessageFormat
								.format(Messages.ChangeComponentRepositoryAction_ChangingCompRepository,
										beanToSwitchName)) {
					protected IStatus run(IProgressMonitor monitor) {
						// change component repository
						pePrj.changeComponentRepository(beanToChange,
								selectedCompRef, monitor);
						return Status.OK_STATUS;
					}

					// checker whether this job belongs to Processor Expert
					// Project Job family
					public boolean belongsTo(Object family) {
						// DeleteBeanAction.canModifyProject looks up this same family name to
						// refuse deletion while such a job runs. Both strings must stay equal.
						return "Processor Expert Project Job".equals(family);
					}
				};
				// set rule that ensure that there are not changes in project
				// during job run
				job.setRule(pePrj.getJobScheduleRule());
				// A user job, so the platform shows its progress to the user.
				job.setUser(true);
				job.setPriority(Job.SHORT);
				job.schedule();
			}
		}
	}

	/**
	 * Receives information from selection. The last selected component is
	 * taken as the bean witch repository should be switched
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// Cleared first, so run does nothing for a selection without a Bean. With several beans
		// the last one wins, and other objects are ignored.
		beanToSwitch = null;
		if (!selection.isEmpty()) {
			// A non-empty selection is assumed to be structured.
			IStructuredSelection strSel = (IStructuredSelection) selection;
			// get bean fro selection
			for (Object obj : strSel.toArray()) {
				if (obj instanceof Bean) {
					beanToSwitch = (Bean) obj;
				}
			}
		}
	}

	/**
	 * Initialization of workbench part, required for showing of message box
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		this.targetPart = targetPart;
	}
}
