/*
 * Supplies the label, description, help context id and job name for a contact action, and
 * otherwise keeps the parent's behaviour, using the implicit no-argument constructor.
 */
package com.ibm.team.collaboration.internal.ui.action;

import com.ibm.team.collaboration.internal.ui.CollaborationMessages;

public class ContactContributorsActionDelegate extends AbstractContactActionDelegate {

	@Override
	protected String getActionDescription() {
		return CollaborationMessages.ContactContributorAction_0;
	}

	@Override
	protected String getActionLabel() {
		return CollaborationMessages.ContactContributorAction_1;
	}

	@Override
	protected String getHelpContextId() {
		return "com.ibm.team.collaboration.ui.contact_contributors";  //$NON-NLS-1$
	}

	@Override
	protected String getJobName() {
		return CollaborationMessages.ContactContributorAction_2;
	}
}
