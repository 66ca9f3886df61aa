package com.lorridor.ui.dialogs;

import com.lorridor.utils.Nullable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Finds a parent shell for dialogs.
 */
public class ShellProvider {

	private ShellProvider() {
	}

	/**
	 * Returns the active shell of the display, else the shell of the active workbench window.
	 * 
	 * @return a shell, or null when there is none
	 */
	@Nullable
	public static Shell getAnyShellParent(final Display display) {
		Shell shell = display.getActiveShell();
		if (shell == null && PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				shell = window.getShell();
			}
		}
		return shell;
	}
}
