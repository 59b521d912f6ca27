// Stand-in for the external-projects plug-in com.ibm.xtools.projects (no registry serves it).
package com.ibm.xtools.projects;

import java.util.Map;
import java.util.Set;

/**
 * A source of external projects, such as a map file or a list of folders.
 */
public interface IExternalProjectsProvider {

	/**
	 * The projects the provider knows.
	 * @param all also the projects that are offered only as dependencies of certain others
	 */
	IExternalProjectData[] getProjects(boolean all);

	/**
	 * For each dependency name of the project, the projects that may stand for it (an empty set
	 * when none is known, more than one when it is ambiguous).
	 * @param intermidiate leave out the names that only conditional projects provide
	 */
	Map<String, Set<IExternalProjectData>> resolveDependencies(IExternalProjectData project, boolean intermidiate);

	/**
	 * Forgets what the provider read, so that it reads it again.
	 */
	void refresh();
}
