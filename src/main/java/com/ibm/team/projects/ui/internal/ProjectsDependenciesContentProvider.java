package com.ibm.team.projects.ui.internal;

import com.ibm.xtools.projects.ExternalProjectsPlugin;
import com.ibm.xtools.projects.IExternalProjectData;

import java.util.Collection;
import java.util.Collections;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Content provider for a dependencies viewer model consisting of a collection of projects
 * 
 */
public class ProjectsDependenciesContentProvider implements ITreeContentProvider {

	private boolean reverseDependencies = false;
	/**
	 * Replaced on every getElements call. hasChildren and getChildren search only this collection,
	 * so children are always drawn from the top-level input.
	 */
	private Collection<IExternalProjectData> projects = Collections.emptySet();
	private static final Object[] EMPTY = new Object[0];
	
	/**
	 * Creates a content provider.
	 * @param reverseDependencies - whether children are dependants, not dependencies
	 */
	public ProjectsDependenciesContentProvider(boolean reverseDependencies) {
		this.reverseDependencies = reverseDependencies;
	}
	
	/**
	 * Creates a content provider with dependency children as children
	 * viewer input is a collection of {@link IExternalProjectData} to show as top-level items
	 */
	public ProjectsDependenciesContentProvider() {
		this(false);
	}
	
	public void setReverseDependencies(boolean value) {
		this.reverseDependencies = value;
	}
	
	private static boolean dependsOn(IExternalProjectData dependant, IExternalProjectData dependency) {
		// Matches by name: true when the dependant's resolved dependencies contain a key equal to
		// the dependency's name.
		return ExternalProjectsPlugin.getProjectsRegistry().resolveDependencies(dependant, false).containsKey(dependency.getName());
	}

	private Predicate<IExternalProjectData> isChildOf(IExternalProjectData element) {
		// Normally children are what the element depends on. In reverse mode they are the projects
		// that depend on the element.
		return !reverseDependencies? p -> dependsOn(element, p) : p -> dependsOn(p, element);
	}
	@Override
	public Object[] getElements(Object inputElement) {
		projects = (Collection<IExternalProjectData>) inputElement;
		// A null input shows no top-level items.
		return projects == null? EMPTY : projects.toArray();
	}


	@Override
	public boolean hasChildren(Object element) {
		return projects.stream().anyMatch(isChildOf((IExternalProjectData) element));
	}

	@Override
	public Object getParent(Object element) {
		// No parent is tracked, because one project can appear under several parents.
		return null;
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		return projects.stream().filter(isChildOf((IExternalProjectData) parentElement)).toArray();
	}

}
