/* Stand-in for the Processor Expert core (not the real engine): skeleton. */
package com.lorridor.core;

import java.util.ArrayList;
import java.util.Collection;

public class ProjectList {
	public Collection<ProjectPE> getProjects() { return new ArrayList<>(); }
}
