/*
 * Supplies actions to a common navigator viewer. When the viewer sits in a workbench site, init
 * builds an open action bound to the viewer's selection, plus undo and redo handlers on the global
 * undo context. fillActionBars then registers the open action and points undo and redo at the undo
 * context of the selected component's project, so init must run first. Without a workbench site
 * all three fields stay null and nothing is registered.
 */
package com.lorridor.ui.projectpanel.actions;

import com.lorridor.core.Comp;
import com.lorridor.core.PEinterface.IPEProject;
import com.lorridor.utils.Nullable;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.navigator.CommonActionProvider;
import org.eclipse.ui.navigator.ICommonActionConstants;
import org.eclipse.ui.navigator.ICommonActionExtensionSite;
import org.eclipse.ui.navigator.ICommonViewerSite;
import org.eclipse.ui.navigator.ICommonViewerWorkbenchSite;
import org.eclipse.ui.operations.RedoActionHandler;
import org.eclipse.ui.operations.UndoActionHandler;

public class ProjectActionProvider extends CommonActionProvider {

	/**
	 * Null unless init ran with a workbench site; fillActionBars uses it as the sign that the
	 * handlers were built.
	 */
	private DoubleClickAction doubleClickAction;
	@Nullable private UndoActionHandler undoAction;
	@Nullable private RedoActionHandler redoAction;
	
	@Override
	public void init(ICommonActionExtensionSite site)
	{
		super.init(site);
		
		ICommonViewerSite	viewSite = site.getViewSite();
		if (viewSite instanceof ICommonViewerWorkbenchSite)
		{
			ICommonViewerWorkbenchSite wbSite = (ICommonViewerWorkbenchSite)viewSite;
			doubleClickAction = new DoubleClickAction(
					wbSite.getPage(),
					wbSite.getSelectionProvider());
			
			StructuredViewer	viewer = site.getStructuredViewer();
			// Registered as a selection listener so the action always sees the viewer's current
			// selection.
			viewer.addSelectionChangedListener(doubleClickAction);
			
			undoAction = new UndoActionHandler(wbSite.getSite(), IOperationHistory.GLOBAL_UNDO_CONTEXT);
			redoAction = new RedoActionHandler(wbSite.getSite(), IOperationHistory.GLOBAL_UNDO_CONTEXT);
		}
	}
	
	@Override
	public void fillContextMenu(IMenuManager menu) {
		super.fillContextMenu(menu);
	}
	
	@Override
	public void fillActionBars(IActionBars actionBars) {
		super.fillActionBars(actionBars);
		
		if( doubleClickAction != null )
		{
			actionBars.setGlobalActionHandler( ICommonActionConstants.OPEN, doubleClickAction);
			
			IStructuredSelection 	selection = (IStructuredSelection) getActionSite().getStructuredViewer().getSelection();
			IUndoContext	context = IOperationHistory.GLOBAL_UNDO_CONTEXT;
			// If several selected components have projects, the last one wins; with no such
			// component the global context stays in place.
			for(Object obj: selection.toArray())
				if( obj instanceof Comp )
				{
					final IPEProject projectPE = ((Comp)obj).getProject();
					if( projectPE != null )
						context = projectPE.getUndoContext();
				}
			// The fields are copied to locals so the null check and the later calls see the same
			// values.
			UndoActionHandler	undoActionTmp = undoAction;
			RedoActionHandler	redoActionTmp = redoAction;
			if( undoActionTmp != null && redoActionTmp != null )
			{
				undoActionTmp.setContext(context);
				redoActionTmp.setContext(context);
				
				actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoActionTmp);
				actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoActionTmp);
			}
		}
	}
	
	@Override
	public void updateActionBars() {
		super.updateActionBars();
	}
}
