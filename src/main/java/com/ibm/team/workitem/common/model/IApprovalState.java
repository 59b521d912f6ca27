package com.ibm.team.workitem.common.model;

import java.net.URL;

/**
 * A state that an approval (and the cumulative state of an approval descriptor) can be in.
 */
public interface IApprovalState {

	/**
	 * @return the identifier of the state, as stored in approvals
	 */
	String getIdentifier();

	/**
	 * @return the name of the state as shown to users
	 */
	String getDisplayName();

	/**
	 * @return the URL of the state's icon, or null when there is none
	 */
	URL getIconURL();
}
