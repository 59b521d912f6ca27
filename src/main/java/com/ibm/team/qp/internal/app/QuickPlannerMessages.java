package com.ibm.team.qp.internal.app;

import com.ibm.team.qp.app.ApplicationMessages;

/**
 * A resource handler for JS localized message loading.  This app allows other
 * clients of the framework (e.g. other Jazz applications) to contribute
 * JS localized messages.
 */
public class QuickPlannerMessages extends ApplicationMessages {
	@Override
	protected String getAppId() {
		// A constant, so it is already valid when the superclass field initializer calls this.
		return QuickPlannerApp.ID;
	}
}
