package com.ibm.team.vvc.server.common.services.jfs;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;

/**
 * Allows access to JFS friends resources.
 * <p>
 * A friends resource can be fetched from one JFS instance, and reveals what external friends it knows about.
 */
public interface JfsFriendsService extends UsesRequestContext {

    /**
     * Accesses the resource that contains the JFS friends.
     * 
     * @return the friends resource
     * @throws ServerRuntimeException
     */
    JfsFriendResource getFriendsResource() throws ServerRuntimeException;
}
