package com.ibm.team.collaboration.internal.ui.action;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.service.DefaultCollaborationService;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;

/**
 * An action for calling the contributors.
 */
public final class CallContributorsActionDelegate extends AbstractContactActionDelegate {

    /**
     * Constructs an instance.
     */
    public CallContributorsActionDelegate() {
        // Capability 2: the provider must support calls.
        super(2);
    }

    /*
     * @see com.ibm.team.collaboration.internal.ui.action.AbstractContactActionDelegate#canEnable()
     */
    protected boolean canEnable() {
        // The base check comes first, so an empty selection is rejected before any presence lookup
        // is made.
        boolean can = super.canEnable();
        if (!can) return false;
        DefaultCollaborationService service = DefaultCollaborationService.getInstance();
        for (CollaborationUser user : fUsers) {
            // This runs during selectionChanged without a progress monitor, and it stops at the
            // first inactive user.
            if (!service.getPresenceStatus(user).isActive()) {
                can = false;
                break;
            }
        }
        // Besides the provider check made by the base class, an account for a provider with
        // capability 2 is required.
        if (can) can = !getAvailableAccounts(service.getProviders(2)).isEmpty();
        return can;
    }

    /**
     * Returns the description associated with this action.
     * 
     * @return the string, never <code>null</code>.
     */
    protected String getActionDescription() {
        return CollaborationMessages.CallContributorAction_0;
    }

    /**
     * Returns the label associated with this action.
     * 
     * @return the string, never <code>null</code>.
     */
    protected String getActionLabel() {
        return CollaborationMessages.CallContributorAction_1;
    }

    /**
     * Returns help context associated with this action.
     * 
     * @return the ID, never <code>null</code>.
     */
    protected String getHelpContextId() {
        return "com.ibm.team.collaboration.ui.call_contributors"; //$NON-NLS-1$
    }
    /**
     * Returns the job name associated with this action.
     * 
     * @return the string, never <code>null</code>.
     */
    protected String getJobName() {
        return CollaborationMessages.CallContributorAction_2;
    }
}
