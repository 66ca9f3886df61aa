package com.lorridor.ui.projectpanel;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;

import com.lorridor.core.ProjectManager;
import com.lorridor.core.ProjectPE;

/**
 * Started with the workbench: when the IDE runs with -Dlorridor.ideTests=&lt;file&gt; (tests/ide/run-tests.sh), runs the
 * in-IDE tests on a thread of their own, writes "OK ..." or "FAILED ..." and the failures to the file, then closes
 * the workbench.
 */
public class IdeTestRunner implements IStartup {
	@Override
	public void earlyStartup() {
		String file = System.getProperty("lorridor.ideTests");
		if (file != null) new Thread(() -> run(Paths.get(file)), "ide-tests").start();
	}

	private static void run(Path file) {
		StringBuilder out = new StringBuilder();
		try {
			JUnitCore junit = new JUnitCore();
			junit.addListener(new RunListener() {
				@Override
				public void testStarted(Description d) {
					System.out.println("ide-tests: " + d.getMethodName());
				}

				@Override
				public void testFailure(Failure f) {
					System.out.println("ide-tests: FAILED " + f.getTrace());
				}
			});
			Result r = junit.run(ViewIdeTest.class, CommandsIdeTest.class);
			out.append(r.wasSuccessful() && r.getRunCount() > 0 ? "OK" : "FAILED").append(" tests=").append(r.getRunCount())
					.append(" failures=").append(r.getFailureCount()).append(" time=").append(r.getRunTime()).append(" ms\n");
			for (Failure f : r.getFailures()) out.append(f.getTestHeader()).append(": ").append(f.getTrace()).append('\n');
		} catch (Throwable e) {
			out.append("FAILED the runner: ").append(e).append('\n');
		}
		try {
			Path tmp = Paths.get(file + ".tmp");
			Files.writeString(tmp, out);
			Files.move(tmp, file, StandardCopyOption.ATOMIC_MOVE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the projects the tests changed are saved, so closing asks nothing; their saved events settle first
		for (ProjectPE p : ProjectManager.getDefault().getProjectList().getProjects()) {
			if (p.isDirty()) p.save(null);
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// close now
		}
		System.out.println("ide-tests: closing the workbench at " + java.time.LocalTime.now());
		Display.getDefault().asyncExec(() -> PlatformUI.getWorkbench().close());
	}
}
