package com.lorridor.ui.projectpanel.handlers;

import com.lorridor.ui.projectpanel.CopyPasteUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler for "Copy" command (copy selected Components to Clipboard).
 */
public class CopyComponentHandler extends AbstractHandler {

	public CopyComponentHandler() {
		
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// Only components of a structured selection are copied; anything else leaves the
		// clipboard untouched.
		if (selection instanceof IStructuredSelection) {
			CopyPasteUtils.copyToClipboard((IStructuredSelection) selection);
		}
		return null;
	}

}
