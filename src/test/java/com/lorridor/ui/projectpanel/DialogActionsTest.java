package com.lorridor.ui.projectpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.IOException;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Test;

import com.lorridor.core.Comp;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.projectpanel.actions.RenameBeanAction;
import com.lorridor.ui.projectpanel.menus.folders.DeleteFolderActionDelegate;

/** Job 10 (rename a component) and job 14 (delete user folders) through the dialogs they open. */
public class DialogActionsTest extends UiBaseTest {
	private static final int YES = 0, NO = 1, CANCEL = 2, OK = 0; // button indexes of the question / confirmation
	private final IAction action = new Action("") {
	};
	private ProjectPE project;

	@Before
	public void project() throws IOException {
		project = load(MODE1.replace("</project>", "<folder name='Empty' type='Beans'/></project>"));
	}

	private void deleteFolder(String name, int answer) throws InterruptedException {
		DeleteFolderActionDelegate delete = new DeleteFolderActionDelegate();
		delete.setActivePart(action, part());
		delete.selectionChanged(action, new StructuredSelection(project.getFolder(name)));
		run(() -> delete.run(action), dialog -> press(dialog, answer));
	}

	@Test
	public void deleteFolderWithItsComponents() throws InterruptedException {
		deleteFolder("Board", YES);
		assertNull(project.getFolder("Board"));
		assertNull(project.getFolder("Leds")); // the sub-folder too
		assertNull(comp(project, "Led"));
		assertEquals(9, project.getComponents().size());
	}

	@Test
	public void deleteFolderKeepingComponentsOrCancel() throws InterruptedException {
		deleteFolder("Board", CANCEL);
		assertNotNull(project.getFolder("Board"));
		deleteFolder("Board", NO); // only the selected folder goes: its sub-folder moves out with its components
		assertNull(project.getFolder("Board"));
		assertNull(project.getFolder("Leds").getUserFolderName());
		assertEquals("Leds", comp(project, "Led").getUserFolderName());
		assertEquals(10, project.getComponents().size());
	}

	@Test
	public void deleteEmptyFolderAfterConfirmation() throws InterruptedException {
		deleteFolder("Empty", OK);
		assertNull(project.getFolder("Empty"));
		assertNotNull(project.getFolder("Board"));
	}

	@Test
	public void renameRefusesEmptyAndNonIdentifierNames() throws InterruptedException {
		Comp led = comp(project, "Led");
		RenameBeanAction rename = new RenameBeanAction();
		rename.setActivePart(action, part());
		rename.selectionChanged(action, new StructuredSelection(led));
		run(() -> rename.run(action), dialog -> {
			Text name = find(dialog, Text.class, text -> (text.getStyle() & SWT.READ_ONLY) == 0);
			for (String refused : new String[] {"", "2Led", "Led-1"}) {
				name.setText(refused);
				assertFalse(refused, button(dialog, IDialogConstants.OK_ID).isEnabled());
			}
			name.setText("Lamp");
			press(dialog, IDialogConstants.OK_ID);
		});
		assertSame(led, comp(project, "Lamp"));
	}
}
