// Stand-in for the external-projects plug-in com.ibm.xtools.projects (no registry serves it).
package com.ibm.xtools.projects;

import java.nio.file.Path;

import org.eclipse.core.resources.IProjectDescription;

/**
 * A project that lies outside the workspace and can be imported into it.
 */
public interface IExternalProjectData {

	/** The project's name. */
	String getName();

	/** The real path of the project's folder. */
	Path getPath();

	/** The project's description (its .project file). */
	IProjectDescription getDescription();

	/** The names of the projects this one refers to. */
	String[] getDependencies();
}
