/*
 * Pairs a list of issues with the handle of one versionable.
 */
package com.ibm.team.filesystem.reviews.common;

import com.ibm.team.scm.common.IVersionableHandle;

import java.util.List;

public interface IVersionableIssueGroup {
	public List<IIssue> getIssues();
	public IVersionableHandle getVersionable();
}
