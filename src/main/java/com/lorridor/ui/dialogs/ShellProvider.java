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
	 * Returns the active shell of the display, else the shell of the active workbench window, else
	 * any visible shell of the display. Callable from any thread.
	 * 
	 * @return a shell, or null when the display has none
	 */
	@Nullable
	public static Shell getAnyShellParent(final Display display) {
		if (display.getThread() != Thread.currentThread()) {
			final Shell[] result = new Shell[1];
			display.syncExec(new Runnable() {
				public void run() {
					result[0] = getAnyShellParent(display);
				}
			});
			return result[0];
		}
		Shell shell = display.getActiveShell();
		if (shell == null && PlatformUI.isWorkbenchRunning()) {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			if (window != null) {
				shell = window.getShell();
			}
		}
		if (shell == null) {
			for (Shell s : display.getShells()) {
				if (!s.isDisposed() && s.isVisible()) {
					return s;
				}
			}
		}
		return shell;
	}
}
