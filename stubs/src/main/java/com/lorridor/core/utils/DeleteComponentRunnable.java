/* Stand-in for the Processor Expert core (not the real engine): removes components from their projects as one undoable step per project. */
package com.lorridor.core.utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lorridor.core.Bean;
import com.lorridor.core.ProjectPE;

public class DeleteComponentRunnable implements Runnable {
	private final Bean[] beans;

	public DeleteComponentRunnable(Bean[] beans) {
		this.beans = beans;
	}

	@Override
	public void run() {
		Map<ProjectPE, List<Bean>> byProject = new LinkedHashMap<>();
		for (Bean b : beans) {
			if (b.getProject() instanceof ProjectPE) byProject.computeIfAbsent((ProjectPE) b.getProject(), p -> new ArrayList<>()).add(b);
		}
		for (Map.Entry<ProjectPE, List<Bean>> e : byProject.entrySet()) {
			List<Bean> list = e.getValue();
			e.getKey().doPEoperation(list.size() == 1 ? "Delete " + list.get(0).getName() : "Delete " + list.size() + " components"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			e.getKey().removeComponents(list);
		}
	}
}
