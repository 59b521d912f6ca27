package com.ibm.team.scm.common;

import com.ibm.team.repository.common.UUID;

/**
 * One detail of a change to a versionable that a patch brings: a content, property or move
 * change, which may be marked as resolved.
 */
public interface IChangeDetail {

	UUID getId();

	/**
	 * @return the kind of the detail
	 */
	int kind();

	int getFlags();

	/**
	 * @return whether the detail was marked as resolved
	 */
	boolean isResolved();
}
