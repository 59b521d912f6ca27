package com.ibm.team.workitem.common.internal.model;

import java.net.URL;

import com.ibm.team.workitem.common.model.IApprovalState;

/**
 * A state of approvals, known by its identifier.
 */
public class ApprovalState extends ApprovalElement implements IApprovalState {

	/**
	 * @param identifier the identifier of the state, as stored in approvals
	 * @param displayName the name of the state as shown to users
	 * @param iconURL the URL of the state's icon, or null
	 */
	public ApprovalState(String identifier, String displayName, URL iconURL) {
		super(identifier, displayName, iconURL);
	}
}
