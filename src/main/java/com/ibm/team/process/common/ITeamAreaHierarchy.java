package com.ibm.team.process.common;

import java.util.List;
import java.util.Set;

/**
 * The hierarchy of the team areas of a project area: root team areas, each on a development
 * line, and their children.
 */
public interface ITeamAreaHierarchy {

	/**
	 * @return the root team areas
	 */
	Set<ITeamAreaHandle> getRoots();

	/**
	 * @return the team area's parent, or null for a root
	 * @throws TeamAreaHierarchyException if the team area is not in this hierarchy
	 */
	ITeamAreaHandle getParent(ITeamAreaHandle teamArea) throws TeamAreaHierarchyException;

	/**
	 * @return the team area's children
	 * @throws TeamAreaHierarchyException if the team area is not in this hierarchy
	 */
	Set<ITeamAreaHandle> getChildren(ITeamAreaHandle teamArea) throws TeamAreaHierarchyException;

	/**
	 * @return the handles (ITeamAreaHandle) of all team areas in this hierarchy
	 */
	List getTeamAreas();

	/**
	 * @return the development line of the team area: that of its root
	 * @throws TeamAreaHierarchyException if the team area is not in this hierarchy
	 */
	IDevelopmentLineHandle getDevelopmentLine(ITeamAreaHandle teamArea) throws TeamAreaHierarchyException;

	/**
	 * @return the development line set on the team area itself, or null
	 */
	IDevelopmentLineHandle getRawDevelopmentLine(ITeamAreaHandle teamArea);

	void setDevelopmentLine(ITeamAreaHandle teamArea, IDevelopmentLineHandle developmentLine);

	/**
	 * Adds a team area as a root on a development line.
	 */
	void addRoot(ITeamAreaHandle teamArea, IDevelopmentLineHandle developmentLine);

	/**
	 * Adds a team area as a child of another.
	 */
	void addChild(ITeamAreaHandle parent, ITeamAreaHandle child);

	/**
	 * Moves a team area (with its children) under a new parent.
	 */
	void reparent(ITeamAreaHandle newParent, ITeamAreaHandle teamArea);

	/**
	 * Makes a team area (with its children) a root.
	 */
	void promoteToRoot(ITeamAreaHandle teamArea);

	/**
	 * Removes a team area from this hierarchy.
	 */
	void remove(ITeamAreaHandle teamArea);
}
