/* Stand-in for the Processor Expert core (not the real engine): the application object behind PEApi. */
package com.lorridor.core;

import com.lorridor.core.repositories.IComponentRepositoryCenter;

public interface PEApplication {
	IComponentRepositoryCenter getComponentRepositoryCenter();
}
