package com.ibm.team.scm.common;

/**
 * Where a patch comes from: a change set, or another kind of source.
 */
public interface IChangeSetSource {

	/**
	 * @return the id (as text) of the source
	 */
	String getSourceId();

	/**
	 * @return the kind of the source
	 */
	int getSourceType();

	/**
	 * @return the change set of the source, or null
	 */
	IChangeSetHandle getChangeSet();
}
