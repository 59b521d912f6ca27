/*
 * Answers the "teamDiscussionEnabled" property with true when some stored account's provider id
 * matches a provider returned by getProviders(1024). Any other property yields false, and the
 * receiver, args and expected value are not read.
 */
package com.ibm.team.collaboration.process.internal.ui.action;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.account.CollaborationAccountInfo;
import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.service.ICollaborationService;

import java.util.Collection;

import org.eclipse.core.expressions.PropertyTester;

public final class JoinTeamDiscussionPropertyTester extends PropertyTester {
	
	public static final String PROPERTY_TEAM_DISCUSSION_ENABLED = "teamDiscussionEnabled"; //$NON-NLS-1$

	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (PROPERTY_TEAM_DISCUSSION_ENABLED.equals(property)) {
			// check if there is an account for one of the providers
			ICollaborationService service = CollaborationCore.getCollaborationService();
			Collection<CollaborationAccountInfo> accounts = service.getAccountManager().getAccounts();
			Collection<ICollaborationProvider> providers = service.getProviders(1024);
			for (ICollaborationProvider provider : providers) {
				String providerId = provider.getId();
				for (CollaborationAccountInfo account : accounts) {
					// Returns on the first match; with no providers or no accounts, execution
					// falls through to false.
					if (account.getProviderId().equals(providerId)) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
