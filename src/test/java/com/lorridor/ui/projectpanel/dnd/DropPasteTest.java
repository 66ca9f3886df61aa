/*
 * Drives real drop handling and clipboard copy and paste on a loaded project, then checks
 * component order, user folders and the generating flag of the Read method. drop() sets the shared
 * local selection, builds a DropTargetEvent through reflection and calls handleDrop inside the
 * base class's run helper. Each test starts from a freshly loaded MODE1 project. Each clipboard
 * test opens its own Clipboard on the shell's display and disposes it.
 */
package com.lorridor.ui.projectpanel.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.ISources;
import org.junit.Before;
import org.junit.Test;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.ProjectPE;
import com.lorridor.core.items.MethodItem;
import com.lorridor.ui.projectpanel.ComponentDropAdapterAssistant;
import com.lorridor.ui.projectpanel.CopyPasteUtils;
import com.lorridor.ui.projectpanel.UiBaseTest;
import com.lorridor.ui.projectpanel.handlers.CopyComponentHandler;

/** Drops on the tree, as the navigator hands them to handleDrop; copy and paste through the clipboard, copy through its handler. */
public class DropPasteTest extends UiBaseTest {
	/**
	 * Reloaded before every test, so moves and copies made by one test never reach another.
	 */
	private ProjectPE project;

	@Before
	public void project() throws IOException {
		project = load(MODE1);
	}

	/** Drags the components from the tree and drops them on the target with the operation (DND.DROP_MOVE/COPY); waits for the drop job. */
	private static void drop(Object target, int operation, Object... dragged) throws Exception {
		// handleDrop takes the dragged objects from this shared selection, not from the event.
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(dragged));
		// the event's only constructor takes SWT's package-private DNDEvent
		java.lang.reflect.Constructor<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent").getDeclaredConstructor();
		dndEvent.setAccessible(true);
		// A DNDEvent is an Event, so the widget can be set on it before DropTargetEvent copies its
		// fields.
		Event e = (Event) dndEvent.newInstance();
		e.widget = shell;
		DropTargetEvent event = (DropTargetEvent) DropTargetEvent.class.getConstructors()[0].newInstance(e);
		// Marks the drop as coming from the tree's local selection, which is the path the
		// assistant takes for a drag inside the navigator.
		event.currentDataType = LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];
		event.detail = operation;
		// The assertion runs inside the runnable, so a status other than OK fails the test.
		run(() -> assertSame(Status.OK_STATUS, new ComponentDropAdapterAssistant().handleDrop(null, event, target)), null);
	}

	private static List<String> names(ProjectPE p) {
		List<String> names = new ArrayList<>();
		// Names in project order, which lets a test check where a reordering drop placed a
		// component.
		for (Comp c : p.getComponents()) names.add(c.getName());
		return names;
	}

	private static boolean generating(Comp bean, String method) {
		// Casts to Bean and MethodItem, so it only works for a bean that has a method with that
		// name.
		return ((MethodItem) item(((Bean) bean).getMethods(), method)).getGenerating();
	}

	@Test
	public void dropMovesIntoAUserFolder() throws Exception {
		drop(project.getFolder("Board"), DND.DROP_MOVE, comp(project, "Term"), comp(project, "Lost"));
		assertEquals("Board", comp(project, "Term").getUserFolderName());
		assertEquals("Board", comp(project, "Lost").getUserFolderName());
		// Still 10 components: a move changes the folder but adds nothing.
		assertEquals(10, project.getComponents().size()); // moved, not copied
	}

	@Test
	public void dropOnAComponentReordersIntoItsFolder() throws Exception {
		// Spare starts after Led, so the drop moves it up. It lands just before its target and
		// takes the target's folder, Leds.
		drop(comp(project, "Led"), DND.DROP_MOVE, comp(project, "Spare")); // up: before the target
		assertEquals("[Cpu, Cpu2, OS, Tick, Spare, Led, Term, Lost, Bad, Debug]", names(project).toString());
		assertEquals("Leds", comp(project, "Spare").getUserFolderName());
		// Led starts before Bad, so the drop moves it down, just after Bad. It takes Bad's folder,
		// which is none, so its folder becomes null.
		drop(comp(project, "Bad"), DND.DROP_MOVE, comp(project, "Led")); // down: after the target
		assertEquals("[Cpu, Cpu2, OS, Tick, Spare, Term, Lost, Bad, Led, Debug]", names(project).toString());
		assertNull(comp(project, "Led").getUserFolderName());
	}

	@Test
	public void copyDropAndDropIntoAnotherProjectAddCopiesWithTheSettings() throws Exception {
		// A copy drop adds Led1, since Led is already taken, and raises the count from 10 to 11.
		// The copy keeps the source's settings, so Read is not generated.
		drop(project.getFolder("Board"), DND.DROP_COPY, comp(project, "Led"));
		assertEquals(11, project.getComponents().size());
		assertFalse(generating(comp(project, "Led1"), "Read"));
		ProjectPE other = load(MODE1);
		// A move onto another project still copies. In other, Led and Led1 are inserted just
		// before Term, the target, and Led1 is named so because other already has its own Led.
		drop(comp(other, "Term"), DND.DROP_MOVE, comp(project, "Led")); // copied, placed before the target
		assertEquals("[Cpu, Cpu2, OS, Tick, Led, Led1, Term, Lost, Spare, Bad, Debug]", names(other).toString());
		assertFalse(generating(comp(other, "Led1"), "Read"));
		assertEquals(11, project.getComponents().size()); // the source keeps its component
	}

	@Test
	public void copyHandlerThenPasteAddCopiesIntoTheSelectedFolderWithTheirSettings() throws Exception {
		// The project is the default variable and the current selection holds Led and Cpu, in the
		// same shape the workbench passes to a handler.
		EvaluationContext context = new EvaluationContext(null, project); // the handler's event, as the workbench fills it
		context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(new Object[] {comp(project, "Led"), comp(project, "Cpu")}));
		new CopyComponentHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, context));
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		// The text flavor holds the tooltips in selection order, separated by one blank line.
		assertEquals(comp(project, "Led").getTooltip() + "\n\n" + comp(project, "Cpu").getTooltip(), clipboard.getContents(TextTransfer.getInstance()));
		clipboard.dispose();
		run(() -> assertTrue(CopyPasteUtils.pasteFromClipboard(project, new StructuredSelection(project.getFolder("Board")))), null);
		List<Comp> components = project.getComponents();
		assertEquals(12, components.size());
		// Pasted components go to the end of the list, taking indexes 10 and 11 out of 12.
		Comp led = components.get(10), cpu = components.get(11);
		assertEquals("Board", led.getUserFolderName());
		assertFalse(generating(led, "Read"));
		assertTrue(cpu instanceof CPU);
		assertNull(cpu.getUserFolderName()); // a CPU does not go into a folder of components
	}

	@Test
	public void pasteWithOnlyTextOnTheClipboardIsRefused() {
		Clipboard clipboard = new Clipboard(shell.getDisplay());
		// The clipboard holds only text and no component data.
		clipboard.setContents(new Object[] {"Led"}, new Transfer[] {TextTransfer.getInstance()});
		clipboard.dispose();
		assertFalse(CopyPasteUtils.pasteFromClipboard(project, StructuredSelection.EMPTY));
	}
}
