/*
 * Configures a mail action on contributors with its own texts and help context id, and reports no
 * collaboration providers for any set of users.
 */
package com.ibm.team.collaboration.internal.ui.action;

import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;

public final class MailContributorsActionDelegate extends AbstractContactActionDelegate {

	@Override
	protected String getActionDescription() {
		return CollaborationMessages.MailContributorAction_0;
	}

	@Override
	protected String getActionLabel() {
		return CollaborationMessages.MailContributorAction_1;
	}

	@Override
	protected Collection<ICollaborationProvider> getAvailableProviders(Collection<CollaborationUser> users) {
		// Rejects a null collection but otherwise answers with an empty, immutable set, whatever
		// users are passed.
		Assert.isNotNull(users);
		return Collections.emptySet();
	}

	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.collaboration.ui.mail_contributors"; //$NON-NLS-1$
	}

	@Override
	protected String getJobName() {
		return CollaborationMessages.MailContributorAction_2;
	}
}
