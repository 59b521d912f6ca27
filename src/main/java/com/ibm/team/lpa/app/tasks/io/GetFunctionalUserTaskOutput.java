package com.ibm.team.lpa.app.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

public class GetFunctionalUserTaskOutput extends AbstractTaskIO {

	public GetFunctionalUserTaskOutput(IExecutionContext context) {
		super(context);
	}

	/**
	 * The keys become "com.ibm.team.lpa.app.tasks.io.GetFunctionalUserTaskOutput.USER_ID" and
	 * "…USER_URI", so renaming the class changes both.
	 */
	private static final String NS = GetFunctionalUserTaskOutput.class.getCanonicalName() + ".";

	/*=======================================================
	 * Attribute names
	 *=======================================================
	 */

	/**
	 * The functional user ID
	 */
	private static final String USER_ID = NS + "USER_ID";

	/**
	 * The functional user {@link URI}
	 */
	private static final String USER_URI = NS + "USER_URI";

	@Override
	public void clear() {
		// Removes both keys, so neither value is carried over after clear().
		removeAttribute(USER_ID);
		removeAttribute(USER_URI);
	}

	/**
	 * The functional user ID
	 * @return
	 */
	public String getUserId() {
		// The ID and URI are separate attributes. Setting one neither fills nor checks the other.
		return getStringAttribute(USER_ID);
	}

	/**
	 * The functional user {@link URI}
	 * @return
	 */
	public URI getUserUri() {
		return getUriAttribute(USER_URI);
	}

	/**
	 * The functional user ID
	 * @param userId
	 */
	public void setUserId(String userId) {
		setAttribute(USER_ID, userId);
	}

	/**
	 * The functional user {@link URI}
	 * @param userUri
	 */
	public void setUserUri(URI userUri) {
		setAttribute(USER_URI, userUri);
	}
}
