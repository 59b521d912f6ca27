package com.ibm.team.scm.common;

import java.util.Collection;
import java.util.Map;

import com.ibm.team.repository.common.UUID;

/**
 * The hierarchy of components and their subcomponents in a configuration, by component item id.
 */
public interface IComponentHierarchyResult {

	/**
	 * @return the children of each component that has any
	 */
	Map<UUID, Collection<IComponentHandle>> getParentToChildrenMap();

	/**
	 * @return the parents of each component that has any
	 */
	Map<UUID, Collection<IComponentHandle>> getChildToParentsMap();

	/**
	 * @return every component of the hierarchy
	 */
	Map<UUID, IComponentHandle> getFlattenedElementsMap();

	/**
	 * @return the nodes of the components that no other component holds
	 */
	Collection<IComponentHierarchyNode> getRoots();
}
