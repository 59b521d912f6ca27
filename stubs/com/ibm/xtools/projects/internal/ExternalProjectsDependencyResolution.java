// Stand-in for the external-projects plug-in com.ibm.xtools.projects (no registry serves it).
package com.ibm.xtools.projects.internal;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

import com.ibm.xtools.projects.ExternalProjectsPlugin;
import com.ibm.xtools.projects.IExternalProjectData;
import com.ibm.xtools.projects.IExternalProjectsRegistry;

/**
 * Works out which external projects an import needs: the projects asked for and, through the
 * registry of the chosen provider, the projects they depend on, and on. A dependency that one
 * project stands for is taken; one that no project stands for is a warning; one that several
 * stand for (and none of them is taken already) is an ambiguity, left for the user to settle.
 */
public class ExternalProjectsDependencyResolution {

	private final Set<IExternalProjectData> resolved = new LinkedHashSet<IExternalProjectData>();
	private final Map<String, Set<IExternalProjectData>> ambiguities = new HashMap<String, Set<IExternalProjectData>>();
	private IStatus status;

	/**
	 * Resolves the dependencies of the projects, forgetting an earlier resolution.
	 * @return OK, or a MultiStatus with a child for each problem
	 */
	public IStatus resolve(Collection<IExternalProjectData> projects) {
		resolved.clear();
		ambiguities.clear();
		MultiStatus problems = new MultiStatus(ExternalProjectsPlugin.ID, 0, "Resolving the dependencies of external projects", null); //$NON-NLS-1$
		IExternalProjectsRegistry registry = ExternalProjectsPlugin.getProjectsRegistry();

		resolved.addAll(projects);
		Deque<IExternalProjectData> pending = new ArrayDeque<IExternalProjectData>(projects);
		Set<IExternalProjectData> visited = new HashSet<IExternalProjectData>();
		Map<String, Set<IExternalProjectData>> open = new HashMap<String, Set<IExternalProjectData>>();
		while (!pending.isEmpty()) {
			IExternalProjectData project = pending.pop();
			if (!visited.add(project)) {
				continue;
			}
			Map<String, Set<IExternalProjectData>> dependencies = registry.resolveDependencies(project, false);
			for (Map.Entry<String, Set<IExternalProjectData>> dependency : dependencies.entrySet()) {
				String name = dependency.getKey();
				Set<IExternalProjectData> candidates = dependency.getValue();
				if (candidates.isEmpty()) {
					if (!isResolvedByName(name)) {
						problems.add(new Status(IStatus.WARNING, ExternalProjectsPlugin.ID,
								"Project " + project.getName() + " depends on " + name + ", which is not found")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				} else if (candidates.size() == 1) {
					IExternalProjectData only = candidates.iterator().next();
					if (resolved.add(only)) {
						pending.push(only);
					}
				} else {
					Set<IExternalProjectData> known = open.get(name);
					if (known == null) {
						known = new LinkedHashSet<IExternalProjectData>();
						open.put(name, known);
					}
					known.addAll(candidates);
				}
			}
		}
		for (Map.Entry<String, Set<IExternalProjectData>> entry : open.entrySet()) {
			if (Collections.disjoint(entry.getValue(), resolved)) {
				ambiguities.put(entry.getKey(), Collections.unmodifiableSet(entry.getValue()));
			}
		}
		status = problems.getChildren().length == 0 ? Status.OK_STATUS : problems;
		return status;
	}

	private boolean isResolvedByName(String name) {
		for (IExternalProjectData project : resolved) {
			if (name.equals(project.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The status of the last resolution, or null before any.
	 */
	public IStatus getStatus() {
		return status;
	}

	/**
	 * The projects asked for and the dependencies that one project stands for.
	 */
	public Set<IExternalProjectData> getResolved() {
		return Collections.unmodifiableSet(resolved);
	}

	/**
	 * For each dependency name that several projects stand for, those projects.
	 */
	public Map<String, Set<IExternalProjectData>> getAmbiguities() {
		return Collections.unmodifiableMap(ambiguities);
	}

	public boolean isAmbiguous() {
		return !ambiguities.isEmpty();
	}

	/**
	 * True when the resolution has an error, or (unless forced) a warning.
	 */
	public boolean hasProblems(boolean force) {
		if (status == null || status.isOK()) {
			return false;
		}
		return status.matches(IStatus.ERROR) || (!force && status.matches(IStatus.WARNING));
	}
}
