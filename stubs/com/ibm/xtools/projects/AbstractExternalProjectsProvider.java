// Stand-in for the external-projects plug-in com.ibm.xtools.projects (no registry serves it).
package com.ibm.xtools.projects;

import java.nio.file.Path;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;

/**
 * What providers share: the project data read from a .project file, and the listeners told when
 * the provider's projects change.
 */
public abstract class AbstractExternalProjectsProvider implements IExternalProjectsProvider {

	private final ListenerList<Runnable> listeners = new ListenerList<Runnable>();

	public void addChangeListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeChangeListener(Runnable listener) {
		listeners.remove(listener);
	}

	/**
	 * Tells the listeners that the provider's projects changed.
	 */
	protected void fireChanged() {
		for (Runnable listener : listeners) {
			listener.run();
		}
	}

	/**
	 * Reads the .project file in the folder.
	 */
	protected IProjectDescription loadProjectDescription(Path folder) throws CoreException {
		String file = folder.resolve(IProjectDescription.DESCRIPTION_FILE_NAME).toString();
		return ResourcesPlugin.getWorkspace().loadProjectDescription(new org.eclipse.core.runtime.Path(file));
	}

	/**
	 * A project in a folder, described by its .project file. Two are equal when they lie in the
	 * same folder.
	 */
	public static class ExternalProjectData implements IExternalProjectData {

		private final Path path;
		private final IProjectDescription description;

		public ExternalProjectData(Path path, IProjectDescription description) {
			this.path = path;
			this.description = description;
		}

		public String getName() {
			return description.getName();
		}

		public Path getPath() {
			return path;
		}

		public IProjectDescription getDescription() {
			return description;
		}

		public String[] getDependencies() {
			IProject[] referenced = description.getReferencedProjects();
			String[] names = new String[referenced.length];
			for (int i = 0; i < referenced.length; i++) {
				names[i] = referenced[i].getName();
			}
			return names;
		}

		@Override
		public boolean equals(Object other) {
			return other instanceof ExternalProjectData && path.equals(((ExternalProjectData) other).path);
		}

		@Override
		public int hashCode() {
			return path.hashCode();
		}

		@Override
		public String toString() {
			return getName() + " (" + path + ")"; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
