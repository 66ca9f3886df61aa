/*
 * Drives the delete and rename delegates through the real dialogs they open. UiBaseTest.run
 * answers each dialog from a timer on the display thread and waits for any jobs the action
 * schedules. Each test starts from MODE1 plus an empty Beans folder named Empty. Deleting a folder
 * that has content asks a three-way question whose answer decides whether its components and
 * sub-folders go too. The rename helper types refused names, checks the error text and the OK
 * button, and then enters the accepted name.
 */
package com.lorridor.ui.projectpanel;

import static org.junit.Assert.assertArrayEquals;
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
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.Before;
import org.junit.Test;

import com.lorridor.core.Comp;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.UserFolder;
import com.lorridor.ui.projectpanel.actions.DeleteBeanAction;
import com.lorridor.ui.projectpanel.actions.RenameBeanAction;
import com.lorridor.ui.projectpanel.menus.folders.DeleteFolderActionDelegate;
import com.lorridor.ui.projectpanel.menus.folders.RenameFolderActionDelegate;

/** Deleting components, renaming a component, and deleting and renaming user folders, through the dialogs they open. */
public class DialogActionsTest extends UiBaseTest {
	/**
	 * YES and OK share index 0, so which name applies depends only on the dialog being answered.
	 */
	private static final int YES = 0, NO = 1, CANCEL = 2, OK = 0, CONFIRM_CANCEL = 1; // button indexes of the question / confirmation
	/**
	 * A plain action; these tests never read its state.
	 */
	private final IAction action = new Action("") {
	};
	private ProjectPE project;

	@Before
	public void project() throws IOException {
		// An empty Beans folder is inserted before the closing tag, giving a folder with nothing
		// in it for the confirmation-only delete.
		project = load(MODE1.replace("</project>", "<folder name='Empty' type='Beans'/></project>"));
	}

	/**
	 * Each call gives a new delegate the test shell through part() and the named folder as its
	 * selection, then answers the dialog it opens.
	 */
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
		// getComponents gives ten items for MODE1, as the NO case shows, so removing Led leaves
		// nine.
		assertEquals(9, project.getComponents().size());
	}

	@Test
	public void deleteFolderKeepingComponentsOrCancel() throws InterruptedException {
		// CANCEL leaves the model untouched, so the same folder can be deleted again in the next
		// step.
		deleteFolder("Board", CANCEL);
		assertNotNull(project.getFolder("Board"));
		deleteFolder("Board", NO); // only the selected folder goes: its sub-folder moves out with its components
		assertNull(project.getFolder("Board"));
		// Leds survives with no parent folder, and Led stays in Leds.
		assertNull(project.getFolder("Leds").getUserFolderName());
		assertEquals("Leds", comp(project, "Led").getUserFolderName());
		assertEquals(10, project.getComponents().size());
	}

	@Test
	public void deleteEmptyFolderAfterConfirmation() throws InterruptedException {
		// An empty folder gets a plain confirmation instead of the three-way question, so index 0
		// here means OK.
		deleteFolder("Empty", OK);
		assertNull(project.getFolder("Empty"));
		assertNotNull(project.getFolder("Board"));
	}

	@Test
	public void deleteComponentAfterConfirmationUnlessRefused() throws InterruptedException {
		Comp led = comp(project, "Led");
		DeleteBeanAction delete = new DeleteBeanAction();
		delete.setActivePart(action, part());
		delete.selectionChanged(action, new StructuredSelection(led));
		// CONFIRM_CANCEL refuses the delete.
		run(() -> delete.run(action), dialog -> press(dialog, CONFIRM_CANCEL));
		led.transactionBegin(""); // being modified by a background task: the error only
		run(() -> delete.run(action), dialog -> press(dialog, OK));
		led.transactionCompleted();
		// Led is still the same object, so neither the refused confirmation nor the attempt during
		// the transaction removed it.
		assertSame(led, comp(project, "Led"));
		// With the transaction over, the same delegate and selection now get the confirmation, and
		// OK deletes Led.
		run(() -> delete.run(action), dialog -> press(dialog, OK));
		assertNull(comp(project, "Led"));
	}

	/** Runs the rename on the selected element: each refused name (followed by its message) leaves OK disabled, then the name is entered. */
	private void rename(IObjectActionDelegate rename, Object selected, String name, String... refusedWithMessage) throws InterruptedException {
		rename.setActivePart(action, part());
		rename.selectionChanged(action, new StructuredSelection(selected));
		run(() -> rename.run(action), dialog -> {
			// The name field is the first Text that is not read-only; the message is read from the
			// first other Text, found once text is set, since the lambda compares against it.
			Text text = find(dialog, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) == 0), error = find(dialog, Text.class, t -> t != text);
			// refusedWithMessage holds pairs, a name followed by its expected message, so it must
			// have an even length.
			for (int i = 0; i < refusedWithMessage.length; i += 2) {
				text.setText(refusedWithMessage[i]);
				// setText fires the dialog's modify handling at once, so the message can be read
				// right after.
				assertEquals(refusedWithMessage[i + 1], error.getText());
				assertFalse(button(dialog, IDialogConstants.OK_ID).isEnabled());
			}
			text.setText(name);
			press(dialog, IDialogConstants.OK_ID);
		});
	}

	@Test
	public void renameRefusesEmptyAndNonIdentifierNamesAndKeepsTheActiveCpu() throws InterruptedException, IOException {
		Comp led = comp(project, "Led");
		// Refused are the empty name and 2Led, which starts with a digit.
		rename(new RenameBeanAction(), led, "Lamp", "", "Name cannot be empty!", "2Led", "Name must be an identifier");
		assertSame(led, comp(project, "Lamp"));
		// a mode 2 tree shows the active CPU only: the renamed active one stays
		ProjectPE mode2 = load("<project mode='2' activeCpu='Two'><cpu name='One' type='CoreA100'/><cpu name='Two' type='CoreB200'/></project>");
		rename(new RenameBeanAction(), comp(mode2, "Two"), "Dos");
		DefaultPEProjectTreeNodeProvider provider = new DefaultPEProjectTreeNodeProvider();
		IPEProjectTreeNode cpus = provider.getProjectFolders(null, mode2).iterator().next();
		// updateNode refills the CPU folder from the project, so its children show the renamed
		// CPU.
		provider.updateNode(cpus);
		assertArrayEquals(new Object[] {comp(mode2, "Dos")}, cpus.getChildren());
	}

	@Test
	public void renameFolderRefusesEmptyNonIdentifierAndExistingNames() throws InterruptedException {
		UserFolder leds = project.getFolder("Leds");
		// Refused are the empty name, Led-1 with its hyphen, and Board, the name of an existing
		// folder; the expected texts come from the plug-in's Messages class.
		rename(new RenameFolderActionDelegate(), leds, "Lamps", "", Messages.RenameFolderActionDelegate_ErrorEmptyName,
				"Led-1", Messages.RenameFolderActionDelegate_ErrorNotIdentifier, "Board", Messages.RenameFolderActionDelegate_ErrorAlreadyExists);
		// The folder object is kept and is now found under its new name.
		assertSame(leds, project.getFolder("Lamps"));
	}
}
