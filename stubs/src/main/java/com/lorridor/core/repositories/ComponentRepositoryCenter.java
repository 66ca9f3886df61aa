/* Stand-in for the Processor Expert core (not the real engine): the repositories the stand-in knows, bundled "Base" and on-disk "User". */
package com.lorridor.core.repositories;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

public class ComponentRepositoryCenter implements IComponentRepositoryCenter {
	/** System property naming the folder of the writable "User" repository. */
	public static final String USER_FOLDER_PROPERTY = "lorridor.repository.user"; //$NON-NLS-1$
	/** File of a repository folder. */
	public static final String REPOSITORY_FILE = "repository.xml"; //$NON-NLS-1$

	private final List<IComponentRepository> repositories = new ArrayList<>();

	public ComponentRepositoryCenter() {
		try {
			repositories.add(new ComponentRepository("builtin:Base", resource("Base.xml"), null)); //$NON-NLS-1$ //$NON-NLS-2$
			File file = new File(getUserFolder(), REPOSITORY_FILE);
			if (!file.isFile()) { // first use: seed the folder
				file.getParentFile().mkdirs();
				try (InputStream seed = resource("UserSeed.xml")) { //$NON-NLS-1$
					Files.copy(seed, file.toPath());
				}
			}
			repositories.add(new ComponentRepository(file.getParentFile().toURI().toString(), new FileInputStream(file), file));
		} catch (IOException e) {
			if (Platform.isRunning()) {
				Platform.getLog(ComponentRepositoryCenter.class).error("Component repository not loaded", e); //$NON-NLS-1$
			} else {
				e.printStackTrace();
			}
		}
	}

	private static InputStream resource(String name) throws IOException {
		InputStream in = ComponentRepositoryCenter.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("Missing bundled repository file " + name); //$NON-NLS-1$
		}
		return in;
	}

	/** The property's folder, else the bundle's state location under OSGi, else ~/.lorridor/repositories/User. */
	public static File getUserFolder() {
		String folder = System.getProperty(USER_FOLDER_PROPERTY);
		if (folder != null && !folder.isEmpty()) {
			return new File(folder);
		}
		Bundle bundle = FrameworkUtil.getBundle(ComponentRepositoryCenter.class);
		if (bundle != null && Platform.isRunning()) {
			return Platform.getStateLocation(bundle).append("repositories/User").toFile(); //$NON-NLS-1$
		}
		return new File(System.getProperty("user.home"), ".lorridor/repositories/User"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public List<IComponentRepository> getRepositories() {
		return new ArrayList<>(repositories);
	}

	/** References of all repositories with the given type name (any if empty) containing namePattern; kind 1 = CPUs, 2 = other, 0 = all. */
	public Collection<IComponentReference> findComponentReferences(String namePattern, Object o1, String typeName, Object o2, int kind) {
		Collection<IComponentReference> result = new ArrayList<>();
		for (IComponentRepository repository : repositories) {
			for (IComponentReference ref : repository.getComponents()) {
				if ((typeName == null || typeName.isEmpty() || typeName.equals(ref.getName()))
						&& (namePattern == null || ref.getName().toLowerCase().contains(namePattern.toLowerCase()))
						&& (kind == 0 || (kind == 1) == ref.isProcessor())) {
					result.add(ref);
				}
			}
		}
		return result;
	}

	public IComponentRepository findRepositoryByUrl(String url) {
		for (IComponentRepository repository : repositories) {
			if (repository.getURL().equals(url)) {
				return repository;
			}
		}
		return null;
	}

	public IComponentReference findAnyComponentRef(String preferredUrl, String typeName, String unused) {
		List<IComponentRepository> order = getRepositories();
		IComponentRepository preferred = findRepositoryByUrl(preferredUrl);
		if (preferred != null) {
			order.remove(preferred);
			order.add(0, preferred);
		}
		for (IComponentRepository repository : order) {
			for (IComponentReference ref : repository.getComponents()) {
				if (ref.getName().equals(typeName)) {
					return ref;
				}
			}
		}
		return null;
	}
}
