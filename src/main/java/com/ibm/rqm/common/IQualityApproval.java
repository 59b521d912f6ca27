package com.ibm.rqm.common;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IComments;

/**
 * The approvals and comments kept for one artifact (a test plan, test case, ...) of a project
 * area. Its approval descriptors contain the approvals; the comments are the artifact's review
 * comments.
 */
public interface IQualityApproval extends IQualityApprovalHandle, IAuditable {

	/**
	 * @return the approvals of the artifact, with their descriptors
	 */
	public IApprovals getApprovals();

	/**
	 * @return the comments of the artifact's review
	 */
	public IComments getComments();

	/**
	 * @return the artifact that the approvals belong to
	 */
	public IItemHandle getArtifact();

	public void setArtifact(IItemHandle artifact);

	/**
	 * @return the project area of the artifact
	 */
	public IProjectAreaHandle getProjectArea();

	public void setProjectArea(IProjectAreaHandle projectArea);
}
