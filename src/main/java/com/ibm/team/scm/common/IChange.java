package com.ibm.team.scm.common;

import java.util.List;

/**
 * A change to one versionable in a change set: its state before and after.
 */
public interface IChange {

	/**
	 * The kind of a change that changes nothing.
	 */
	int NONE = 0;

	/**
	 * The kind of a change that adds the versionable.
	 */
	int ADD = 1;

	/**
	 * @return the kind of the change, such as {@link #ADD}
	 */
	int kind();

	/**
	 * @return the versionable the change is to
	 */
	IVersionableHandle item();

	/**
	 * @return the state before the change, or null where the change adds the versionable
	 */
	IVersionableHandle beforeState();

	/**
	 * @return the state after the change, or null where the change deletes the versionable
	 */
	IVersionableHandle afterState();

	/**
	 * @return the other states the change was merged from
	 */
	List<IVersionableHandle> mergeStates();
}
