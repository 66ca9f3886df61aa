/* Stand-in for the Processor Expert core (not the real engine): a CPU component. */
package com.lorridor.core;

import com.lorridor.core.repositories.IComponentReference;

public class CPU extends Bean {
	CPU(ProjectPE project, String name, String type, IComponentReference reference, String repositoryUrl) {
		super(project, name, type, reference, repositoryUrl);
	}
}
