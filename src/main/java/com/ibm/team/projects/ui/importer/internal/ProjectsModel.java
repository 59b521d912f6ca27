package com.ibm.team.projects.ui.importer.internal;

import com.ibm.xtools.projects.IExternalProjectData;
import com.ibm.xtools.projects.internal.ExternalProjectsDependencyResolution;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;

/**
 * A mutable update model of the resolution with solution of ambiguities
 *
 */
public class ProjectsModel {
	
	private final ExternalProjectsDependencyResolution resolution;
	/**
	 * Keyed by ambiguous name, so a name holds at most one chosen project and a later choice
	 * replaces an earlier one.
	 */
	private final Map<String, IExternalProjectData> ambiguitySolutions = new HashMap<>();
	private final ListenerList<Listener> listeners = new ListenerList<>();
	
	/**
	 * Creates a model
	 * @param resolution a base resolution 
	 */
	public ProjectsModel(ExternalProjectsDependencyResolution resolution) {
		this.resolution = resolution;
	}

	public ProjectsModel() {
		this(new ExternalProjectsDependencyResolution());
	}
	
	/**
	 * Sets the resolution model to contain a new set of project to import
	 * @param projects
	 * @return status
	 */
	public IStatus setProjects(Collection<IExternalProjectData> projects) {
		// Resolve first, then drop the old choices, then notify, so listeners see the new
		// resolution with no stale choices.
		IStatus status = resolution.resolve(projects);
		ambiguitySolutions.clear();
		listeners.forEach(l->l.dependencySolutionUpdated(resolution));
		return status;
	}
	
	/**
	 * Resolves an ambiguity in projects to import.
	 * This method notifies listeners if any.
	 * @param ambiguousName
	 * @param resolution - <code>null</code> removes the resolution
	 */
	public void resolveAmbiguity(String ambiguousName, IExternalProjectData resolution) {
		// A null resolution removes the choice. Listeners are notified even when the map did not
		// change.
		if (resolution != null) {
			ambiguitySolutions.put(ambiguousName, resolution);
		} else {
			ambiguitySolutions.remove(ambiguousName);
		}
		listeners.forEach(l->l.ambiguitySolutionUpdated(resolution));
	}
	
	/**
	 * Gets base resolution
	 * @return resolution
	 */
	public ExternalProjectsDependencyResolution getResolution() {
		return resolution;
	}
	
	/**
	 * Test if all ambiguities are resolved.
	 * @return <code>true</code> if ambiguities are resolved
	 */
	public boolean isAmbiguitiesResolved() {
		// Only counts are compared. For example, 2 ambiguities and 2 stored choices give true.
		// With no ambiguities and no choices, the result is also true.
		if (ambiguitySolutions.size() == resolution.getAmbiguities().size()) {
			return true;
		}
		return false;
	}

	/**
	 * Gets the set of resolved projects to import
	 * @return set of resolved projects to import
	 */
	public Set<IExternalProjectData> getResult() {
		// A new set, so callers can change it without touching the resolution's set. A chosen
		// project that is already resolved appears once.
		Set<IExternalProjectData> result = new HashSet<>(resolution.getResolved());
		result.addAll(ambiguitySolutions.values());
		return result;
	}

	/**
	 * Adds a listener
	 * @param listener
	 */
	public void addListener(Listener listener) {
		listeners.add(listener);
	}


	/**
	 * Removes a listener
	 * @param listener
	 */
	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}


	/**
	 * A listener for model changes 
	 *
	 */
	public interface Listener {
		
		/**
		 * Resolution solution updated
		 * @param update - new resolution
		 */
		void dependencySolutionUpdated(ExternalProjectsDependencyResolution update);
		
		/**
		 * Ambiguity solution updated
		 * @param project - new project to resolve ambiguity, {@code null} for no project
		 */
		void ambiguitySolutionUpdated(IExternalProjectData project);
	}
}
