/*
 * Callback that receives the element double-clicked in the project tree.
 */
package com.lorridor.ui.projectpanel;

public interface IDoubleClickHandler {
	public void doubleClick(Object element);
}
