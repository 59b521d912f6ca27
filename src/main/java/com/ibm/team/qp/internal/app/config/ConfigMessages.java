/*
 * Provides the config app's messages; it reuses the providers registered under "qp" and keys them
 * to the config app id.
 */
package com.ibm.team.qp.internal.app.config;

import com.ibm.team.qp.app.ApplicationMessages;
import com.ibm.team.qp.app.IMessagesProvider;

import java.util.List;

public class ConfigMessages extends ApplicationMessages {

	@Override
	protected String getAppId() {
		return ConfigApp.ID;
	}

	@Override
	protected List<IMessagesProvider> getMessagesProviders() {
		return getMessagesProviders("qp"); //$NON-NLS-1$
	}
}
