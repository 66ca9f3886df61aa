/*
 * Checks that components keep their kind after a round trip through the component transfer's own
 * conversions, and which tree drops the drop assistant accepts. transfer() writes an array to
 * native data and reads it back, as the clipboard and drag and drop would. validate() first puts
 * the dragged objects into the shared local selection and then asks validateDrop, so each call
 * replaces the previous drag. Status.OK_STATUS means the drop is accepted and null means it is
 * refused.
 */
package com.lorridor.ui.projectpanel.dnd;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;
import org.junit.Test;

import com.lorridor.core.Bean;
import com.lorridor.core.CPU;
import com.lorridor.core.Comp;
import com.lorridor.core.Configuration;
import com.lorridor.core.ProjectPE;
import com.lorridor.ui.projectpanel.ComponentDropAdapterAssistant;
import com.lorridor.ui.projectpanel.ProjectBaseTest;

/** Components on the clipboard, and which drops the tree accepts. */
public class CopyDropTest extends ProjectBaseTest {
	private final ComponentDropAdapterAssistant drop = new ComponentDropAdapterAssistant();
	/**
	 * The local selection's data type: passing it tells the assistant that the drop comes from the
	 * tree's own selection and not from the clipboard format.
	 */
	private final TransferData local = LocalSelectionTransfer.getTransfer().getSupportedTypes()[0];

	/** Through the transfer's own conversions, as the clipboard and drag and drop use them. */
	private static Comp[] transfer(Comp... components) {
		TransferData data = ComponentTransfer.getInstance().getSupportedTypes()[0];
		// javaToNative fills the same TransferData that nativeToJava then reads, so the result
		// shows exactly what a paste would rebuild.
		ComponentTransfer.getInstance().javaToNative(components, data);
		return (Comp[]) ComponentTransfer.getInstance().nativeToJava(data);
	}

	@Test
	public void transferKeepsTheKindAndLeavesOutUnknownTypes() throws IOException {
		ProjectPE project = load(MODE1);
		// Results come back in input order, one per component, with null in the slot of a type the
		// transfer cannot rebuild.
		Comp[] pasted = transfer(comp(project, "Bad"), comp(project, "Debug"), comp(project, "Term"));
		assertTrue(pasted[0] instanceof Configuration);
		assertTrue(pasted[1] instanceof Bean && !(pasted[1] instanceof CPU));
		assertNull(pasted[2]); // the unknown type
	}

	private Object validate(Object target, Object... dragged) {
		// LocalSelectionTransfer holds one shared selection, which validateDrop reads instead of
		// any value from the drop event.
		LocalSelectionTransfer.getTransfer().setSelection(new StructuredSelection(dragged));
		return drop.validateDrop(target, DND.DROP_MOVE, local);
	}

	@Test
	public void treeDropRules() throws IOException {
		// Both projects load from the same text, so the two projects have components with equal
		// names that still belong to different projects.
		ProjectPE project = load(MODE1), other = load(MODE1);
		Object led = comp(project, "Led"), board = project.getFolder("Board"), cpu = comp(project, "Cpu");
		assertSame(Status.OK_STATUS, validate(board, led)); // move into a user folder
		assertSame(Status.OK_STATUS, validate(comp(project, "Term"), led)); // reorder
		assertNull(validate(board, cpu)); // a CPU into a user folder
		assertNull(validate(cpu, led)); // a component onto a CPU
		assertNull(validate(board, led, comp(other, "Term"))); // components of two projects
		assertNull(validate(board, led, comp(project, "Debug"))); // not only components
	}

	@Test
	public void dropsIntoFrozenProjectRefusedOtherSourcesAccepted() throws IOException {
		// The frozen flag is added by editing the project text, so this relies on MODE1 containing
		// exactly mode='1'. Otherwise replace changes nothing and the project is not frozen.
		ProjectPE frozen = load(MODE1.replace("mode='1'", "mode='1' frozen='true'"));
		assertNull(validate(frozen.getFolder("Board"), comp(frozen, "Led")));
		ProjectPE project = load(MODE1);
		// A copy drop in the component transfer's format, such as one from another view, passes
		// validation without any local selection being involved.
		assertSame(Status.OK_STATUS, drop.validateDrop(project.getFolder("Board"), DND.DROP_COPY, ComponentTransfer.getInstance().getSupportedTypes()[0]));
	}
}
