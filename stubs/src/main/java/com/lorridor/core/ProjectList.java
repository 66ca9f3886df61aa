/* Stand-in for the Processor Expert core (not the real engine): the list of open projects. */
package com.lorridor.core;

import java.util.ArrayList;
import java.util.Collection;

public class ProjectList {
	private final Collection<ProjectPE> projects;

	ProjectList(Collection<ProjectPE> projects) {
		this.projects = new ArrayList<>(projects);
	}

	public Collection<ProjectPE> getProjects() {
		return new ArrayList<>(projects);
	}
}
