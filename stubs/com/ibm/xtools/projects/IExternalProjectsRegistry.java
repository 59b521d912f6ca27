// Stand-in for the external-projects plug-in com.ibm.xtools.projects (no registry serves it).
package com.ibm.xtools.projects;

import java.nio.file.Path;
import java.util.Map;
import java.util.Set;

/**
 * The external projects of the provider chosen in the preferences.
 */
public interface IExternalProjectsRegistry {

	/** True when a provider is chosen. */
	boolean hasExternalProjects();

	/** See {@link IExternalProjectsProvider#getProjects(boolean)}. */
	IExternalProjectData[] getProjects(boolean all);

	/** The project in that folder, or null. */
	IExternalProjectData getProject(Path path);

	/** See {@link IExternalProjectsProvider#resolveDependencies(IExternalProjectData, boolean)}. */
	Map<String, Set<IExternalProjectData>> resolveDependencies(IExternalProjectData project, boolean intermidiate);
}
