/*
 * Enables a chat action on the selected contributors only when the parent's checks pass and every
 * selected user currently has an active presence; the other methods supply its texts, help context
 * id and job name.
 */
package com.ibm.team.collaboration.internal.ui.action;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.service.DefaultCollaborationService;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;

public final class ChatContributorsActionDelegate extends AbstractContactActionDelegate {
	
	public ChatContributorsActionDelegate() {
		super(1);
	}
	
	@Override
	protected boolean canEnable() {
		DefaultCollaborationService service;
		
		// Example: with three users selected and one of them inactive, the loop returns false at
		// that user; an empty user collection passes the loop and returns true.
		if (!super.canEnable()) return false;
		service = DefaultCollaborationService.getInstance();
		for (CollaborationUser user : fUsers) {
			if (!service.getPresenceStatus(user).isActive()) return false;
		}
		return true;
	}

	@Override
	protected String getActionDescription() {
		return CollaborationMessages.ChatContributorAction_0;
	}

	@Override
	protected String getActionLabel() {
		return CollaborationMessages.ChatContributorAction_1;
	}

	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.collaboration.ui.chat_contributors"; //$NON-NLS-1$
	}

	@Override
	protected String getJobName() {
		return CollaborationMessages.ChatContributorAction_2;
	}
}
