package com.ibm.team.repository.service.internal.userregistry.jetty;

import java.security.Principal;

/**
 * A dynamic proxy used to intercept calls to instances of org.eclipse.jetty.security.DefaultUserIdentity
 */
public interface JettyUserIdentityProxy
{

    /**
     * Hide org.eclipse.jetty.server.UserIdentity.Scope which might not be available to use directly as a parameter type.
     */
    public static interface JettyScopeProxy
    {
    }

    boolean isUserInRole(String roleName, JettyScopeProxy scope);

    Principal getUserPrincipal();
}
