package com.ibm.team.filesystem.reviews.common.internal;

import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.List;

/**
 * Represents a cluster of issues for one versionable
 */
public interface VersionableIssueGroup extends Helper, IVersionableIssueGroup {

	/**
	 * Returns the value of the '<em><b>Versionable</b></em>' reference.
	 */
	@Override
	IVersionableHandle getVersionable();

	/**
	 * Sets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup#getVersionable <em>Versionable</em>}' reference.
	 */
	void setVersionable(IVersionableHandle value);

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup#getVersionable <em>Versionable</em>}' reference.
	 */
	void unsetVersionable();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup#getVersionable <em>Versionable</em>}' reference is set.
	 */
	boolean isSetVersionable();

	/**
	 * Returns the value of the '<em><b>Issues</b></em>' reference list.
	 */
	@Override
	List getIssues();

	/**
	 * Unsets the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup#getIssues <em>Issues</em>}' reference list.
	 */
	void unsetIssues();

	/**
	 * Returns whether the value of the '{@link com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup#getIssues <em>Issues</em>}' reference list is set.
	 */
	boolean isSetIssues();
}
