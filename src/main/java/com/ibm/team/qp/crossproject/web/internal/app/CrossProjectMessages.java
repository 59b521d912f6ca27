/*
 * Supplies the message bundles for the cross-project app, adding the qp providers to the inherited
 * ones.
 */
package com.ibm.team.qp.crossproject.web.internal.app;

import com.ibm.team.qp.app.ApplicationMessages;
import com.ibm.team.qp.app.IMessagesProvider;

import java.util.ArrayList;
import java.util.List;

public class CrossProjectMessages extends ApplicationMessages {

	@Override
	protected String getAppId() {
		return CrossProjectApp.ID;
	}
	
	@Override
	protected List<IMessagesProvider> getMessagesProviders() {
		// The inherited list is copied before being extended, so the base class's list itself is
		// not modified.
		List<IMessagesProvider> messagesProviders = new ArrayList<IMessagesProvider>(super.getMessagesProviders());
		messagesProviders.addAll(getMessagesProviders("qp")); //$NON-NLS-1$
		return messagesProviders;
	}
	
}
