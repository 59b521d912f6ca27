/*
 * Settings an account control reads: candidate identities, the one to preselect, a provider, and
 * whether only one account is allowed.
 */
package com.ibm.team.collaboration.ui.preference;

import com.ibm.team.collaboration.core.provider.ICollaborationProvider;
import com.ibm.team.collaboration.core.session.CollaborationUser;

import java.util.Collection;

public abstract class CollaborationAccountControlConfiguration{

    public abstract boolean enforceSingletonAccount();

    /**
     * Must not be empty, because the account control starts from its first element.
     */
    public abstract Collection<CollaborationUser> getIdentities();

    public abstract CollaborationUser getIdentity();

    public abstract ICollaborationProvider getProvider();
}
