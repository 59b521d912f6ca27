package com.ibm.team.workitem.common.model;

import java.net.URL;

/**
 * A type of approval descriptor (approval, review, verification).
 */
public interface IApprovalType {

	/**
	 * @return the identifier of the type, as stored in approval descriptors
	 */
	String getIdentifier();

	/**
	 * @return the name of the type as shown to users
	 */
	String getDisplayName();

	/**
	 * @return the URL of the type's icon, or null when there is none
	 */
	URL getIconURL();
}
