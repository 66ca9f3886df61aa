package com.lorridor.ui.projectpanel.actions;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.ui.projectpanel.Messages;
import com.lorridor.ui.projectpanel.ProjectLabelProvider;

import java.util.Arrays;
import java.util.Vector;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

/**
 * This class represents action for enabling or disabling of component
 * 
 */
public class EnableComponentActionDelegate implements IObjectActionDelegate {

	// no component is selected
	private static final int COMPS_NO_COMPONENT = -1;
	// state of all components is undefined
	private static final int COMPS_MIXED_STATE = 0;
	// all components are enabled
	private static final int COMPS_ALL_ENABLED = 1;
	// all bean are disabled
	private static final int COMPS_ALL_DISABLED = 2;
	// beans, which state will be change
	private Bean[] selectionArray;

	/**
	 * Check stats of selected components
	 * 
	 * @return one of the COMPS_* states of the selected components
	 */
	private int checkSelectedComponents() {
		// Folds the beans into one state. For example, enabled then enabled gives
		// COMPS_ALL_ENABLED, and enabled then disabled gives COMPS_MIXED_STATE, which no later
		// bean changes. An empty array returns COMPS_NO_COMPONENT.
		int result = COMPS_NO_COMPONENT;
		if (selectionArray == null) {
			return result;
		}
		for (Bean bean : selectionArray) {
			if (result == COMPS_NO_COMPONENT) {
				result = bean.isComponentEnabled() ? COMPS_ALL_ENABLED
						: COMPS_ALL_DISABLED;
			} else {
				if (bean.isComponentEnabled()) {
					result = result == COMPS_ALL_ENABLED ? COMPS_ALL_ENABLED
							: COMPS_MIXED_STATE;
				} else {
					result = result == COMPS_ALL_DISABLED ? COMPS_ALL_DISABLED
							: COMPS_MIXED_STATE;
				}
			}
		}
		return result;
	}

	@Override
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
		// do nothing here		
	}

	@Override
	public void run(IAction action) {
		if (selectionArray == null) {
			return;
		}
		if (selectionArray.length > 0) {
			IPEProject project = selectionArray[0].getProject();
			if (project != null) {
				// Called once, with the first bean, before any bean changes. The first bean's
				// project stands for the whole selection.
				project.doPEoperation(Messages.EnableComponentActionDelegate_UndoEnableComponents, selectionArray[0]);
			}
		}
		for (Bean bean : selectionArray) {
			// Every bean takes the action's checked state, so a mixed selection ends up uniform.
			bean.setComponentEnabled(action.isChecked());
		}
		// update labels
		ProjectLabelProvider.fireMyChangeLabelEvent(Arrays.asList(selectionArray));
	}

	/**
	 * Control if all selected components are enabled
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection strSel = (IStructuredSelection) selection;
			Vector<Bean> beans = new Vector<Bean>();
			// convert objects from selection to components
			for (Object obj : strSel.toArray()) {
				// Every selected object must be a Bean, because the cast admits nothing else.
				beans.add((Bean) obj);
			}
			// construct array o selected components
			selectionArray = beans.toArray(new Bean[0]);
			// check, what states have components
			switch (checkSelectedComponents()) {
			case COMPS_NO_COMPONENT:
			case COMPS_ALL_DISABLED:
				action.setChecked(false);
				break;
			// A mixed selection is shown as checked, the same as an all-enabled one.
			case COMPS_MIXED_STATE:
			case COMPS_ALL_ENABLED:
				action.setChecked(true);
				break;
			default:
				action.setChecked(false);
			}
			
			int cpusnr = 0;
			boolean cpuEnabled = false;
			for(Bean bean:selectionArray) {
				//count number of CPU component
				if (bean instanceof CPU) {
					cpusnr++;
					cpuEnabled = cpuEnabled || bean.isComponentEnabled();
				}
				//check if project is not frozen for code generation
				IPEProject project = bean.getProject();
				if (project!=null && project.isCodeGenerationFrozen()) {
					// Any bean in a frozen project, or any unsupported, child or not-ready bean,
					// disables the action for the whole selection. The CPU rules below are then
					// skipped.
					action.setEnabled(false);
					return;
				}
				//check if bean support transaction of enable/disable
				if (bean.isUnsupported() || 
						bean.getParentBean() != null	||
						!bean.isReadyToEdit()) {
					action.setEnabled(false);
					return;
				}
			}
			// A selection with two or more CPUs is never enabled.
			action.setEnabled(cpusnr < 2);
			// a checked selection containing a CPU cannot be toggled
			if (cpusnr > 0 && action.isChecked()) {
				// Checked covers the mixed state as well. So any selection with a CPU and at least
				// one enabled bean is blocked.
				action.setEnabled(false);
			}
		} else {
			// A non-structured selection clears the beans but leaves the action's checked and
			// enabled state unchanged.
			selectionArray = null;
		}
	}
}
