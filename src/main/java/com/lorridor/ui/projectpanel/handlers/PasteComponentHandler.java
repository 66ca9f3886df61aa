/*
 * Pastes clipboard content into the currently active project, passing the current selection along
 * as the paste context. When the paste reports failure, an error dialog is shown.
 */
package com.lorridor.ui.projectpanel.handlers;

import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.projectpanel.CopyPasteUtils;
import com.lorridor.ui.projectpanel.Messages;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for "Paste" command (paste Component/Node from Clipboard).
 */
public class PasteComponentHandler extends AbstractHandler {

	public PasteComponentHandler() {
		
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The paste targets the globally active project, not a project taken from the selection.
		// With no active project the command silently does nothing.
		ProjectPE project = ProjectManager.getDefault().getActiveProject();
		if (project != null) {
			// paste from clipboard
			ISelection selection = HandlerUtil.getCurrentSelection(event);
			if (!CopyPasteUtils.pasteFromClipboard(project, selection)) {
				Shell shell = HandlerUtil.getActiveShell(event);
				// Without an active shell the failure is dropped and no dialog appears.
				if (shell != null){
					MessageDialog.openError(shell, Messages.PasteComponentHandler_DialogErrorTitle,
							Messages.PasteComponentHandler_DialogErrorMessage);
				}
			}
		}
		return null;
	}

}
