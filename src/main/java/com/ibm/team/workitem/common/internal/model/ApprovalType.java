package com.ibm.team.workitem.common.internal.model;

import java.net.URL;

import com.ibm.team.workitem.common.model.IApprovalType;

/**
 * A type of approval descriptors, known by its identifier.
 */
public class ApprovalType extends ApprovalElement implements IApprovalType {

	/**
	 * @param identifier the identifier of the type, as stored in approval descriptors
	 * @param displayName the name of the type as shown to users
	 * @param iconURL the URL of the type's icon, or null
	 */
	public ApprovalType(String identifier, String displayName, URL iconURL) {
		super(identifier, displayName, iconURL);
	}
}
