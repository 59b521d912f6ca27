package com.ibm.team.repository.service.internal.userregistry.jetty;

import java.util.concurrent.ConcurrentMap;

/**
 * A dynamic proxy to an instance of org.eclipse.jetty.security.HashLoginService located using
 * JNDI java:comp/env/UserRealm.
 */
public interface TeamRealmProxy
{

    void setConfig(String config);

    /**
     * The Jetty realm stores only a string that is a path to a local file containing a properties list
     * of users and their password and groups.
     * 
     * @see com.ibm.team.repository.service.internal.userregistry.jetty.JettyConfigHelper
     * 
     * @return the location of the user properties file.
     */
    String getConfig();

    /**
     * @return the users known to the realm, keyed by user id
     */
    ConcurrentMap<String, ?> getUsers();

    /**
     * An authentication function
     * 
     * @param userId
     * @param password
     * @return the authenticated user identity, or null if authentication failed
     */
    JettyUserIdentityProxy login(String userId, Object password);

}
