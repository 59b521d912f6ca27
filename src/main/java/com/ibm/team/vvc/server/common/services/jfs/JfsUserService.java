package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.vvc.server.common.services.UsesRequestContext;

/**
 * Allows access to users as defined on the JFS server.
 * 
 */
public interface JfsUserService extends UsesRequestContext {

    /**
     * Fetches a representation of the current user.
     * 
     * @return current user
     */
    JfsUser getCurrentUser();

    /**
     * Fetches the user with the given ID rather than the current one.
     */
    JfsUser getUser(String userId);
}
