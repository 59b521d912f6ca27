package com.ibm.team.build.internal.common.model.dto;

/**
 * The answer to whether a build workspace has incoming changes.
 */
public interface IIncomingChangesResponse {

	/**
	 * Whether there are incoming changes.
	 */
	boolean changes();

	/**
	 * Whether a flow target in another repository was skipped.
	 */
	boolean remoteFlowTargetSkipped();
}
