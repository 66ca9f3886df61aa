package com.lorridor.ui.projectpanel;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Tests on a real display (needs DISPLAY, e.g. xvfb-run): a shell, the part a menu action gets, answering dialogs, waiting for jobs (abstract: holds no tests). */
public abstract class UiBaseTest extends ProjectBaseTest {
	protected static Shell shell;

	@BeforeClass
	public static void shell() {
		shell = new Shell(Display.getDefault());
	}

	@AfterClass
	public static void disposeShell() {
		if (shell != null) shell.dispose();
	}

	/** A workbench part whose site gives the test shell, as setActivePart receives it. */
	protected static IWorkbenchPart part() {
		return (IWorkbenchPart) proxy(IWorkbenchPart.class, "getSite", proxy(IWorkbenchPartSite.class, "getShell", shell));
	}

	private static Object proxy(Class<?> type, String method, Object result) {
		return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, args) -> m.getName().equals(method) ? result : null);
	}

	/**
	 * Runs the action on the display thread; the dialog it opens is handed to onDialog (null: it must open none), which
	 * answers it; then waits for the jobs the action scheduled, which must end OK.
	 */
	protected static void run(Runnable action, Consumer<Shell> onDialog) throws InterruptedException {
		Display display = shell.getDisplay();
		Object[] outcome = {null}; // Boolean.TRUE once onDialog ran, or what it threw
		boolean[] done = {false};
		if (onDialog != null) display.timerExec(20, new Runnable() {
			private int tries;

			@Override
			public void run() {
				if (done[0]) return;
				for (Shell dialog : display.getShells()) {
					if (dialog == shell || !dialog.isVisible()) continue;
					try {
						onDialog.accept(dialog);
						outcome[0] = Boolean.TRUE;
					} catch (RuntimeException | AssertionError e) {
						outcome[0] = e;
						dialog.close();
					}
					return;
				}
				if (tries++ < 250) display.timerExec(20, this);
			}
		});
		List<Job> jobs = new CopyOnWriteArrayList<>();
		IJobChangeListener listener = new JobChangeAdapter() {
			@Override
			public void scheduled(IJobChangeEvent event) {
				jobs.add(event.getJob());
			}
		};
		Job.getJobManager().addJobChangeListener(listener);
		try {
			action.run();
		} finally {
			done[0] = true;
			Job.getJobManager().removeJobChangeListener(listener);
		}
		if (outcome[0] instanceof AssertionError) throw (AssertionError) outcome[0];
		if (outcome[0] instanceof RuntimeException) throw (RuntimeException) outcome[0];
		assertTrue("dialog shown", onDialog == null || outcome[0] != null);
		for (Job job : jobs) {
			assertTrue(job.getName(), job.join(10000, null));
			assertTrue(job.getName() + ": " + job.getResult(), job.getResult().isOK());
		}
	}

	/** The first control of the type in the composite (depth first) that passes the test, else null. */
	protected static <T extends Control> T find(Composite parent, Class<T> type, Predicate<T> test) {
		for (Control control : parent.getChildren()) {
			if (type.isInstance(control) && test.test(type.cast(control))) return type.cast(control);
			T found = control instanceof Composite ? find((Composite) control, type, test) : null;
			if (found != null) return found;
		}
		return null;
	}

	/** The dialog button of the id (a MessageDialog's button index, IDialogConstants.OK_ID...). */
	protected static Button button(Shell dialog, int id) {
		return find(dialog, Button.class, b -> Integer.valueOf(id).equals(b.getData()));
	}

	/** Presses the dialog button of the id as a click does. */
	protected static void press(Shell dialog, int id) {
		button(dialog, id).notifyListeners(SWT.Selection, new Event());
	}
}
