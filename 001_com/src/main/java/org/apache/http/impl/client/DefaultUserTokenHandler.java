/*
 * Declares a UserTokenHandler in which every member ends by throwing java.lang.Error, so no
 * instance can be built and getUserToken never returns a token. Because Error escapes catch
 * (Exception) handlers, callers see it propagate as an unchecked Throwable.
 */
package org.apache.http.impl.client;

import java.security.Principal;

import org.apache.http.annotation.Immutable;
import org.apache.http.auth.AuthState;
import org.apache.http.client.UserTokenHandler;

import unnamed.HttpContext;

/**
 * Default implementation of {@link UserTokenHandler}.
 * <p>
 * This class was built without its dependencies, so constructing it
 * and every method fail with an {@link Error}.
 */
@Immutable
public class DefaultUserTokenHandler implements UserTokenHandler {

    /**
     * This is the only constructor, so any subclass constructor chaining to it throws too.
     */
    public DefaultUserTokenHandler() {
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.protocol cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe type DefaultUserTokenHandler must implement the inherited abstract method UserTokenHandler.getUserToken(HttpContext)\n\tHttpContext cannot be resolved to a type\n\tExecutionContext cannot be resolved\n\tThe method isOpen() is undefined for the type ManagedClientConnection\n");
    }
    
    /**
     * Throws whatever the context is, null included, and does not call getAuthPrincipal.
     */
    public Object getUserToken(final HttpContext context) {
        throw new Error("Unresolved compilation problems: \n\tHttpContext cannot be resolved to a type\n\tExecutionContext cannot be resolved\n\tThe method isOpen() is undefined for the type ManagedClientConnection\n");
    }

    /**
     * Private and static, so only code in this class can call it. It throws for any authState,
     * null included, and never returns a Principal.
     */
    private static Principal getAuthPrincipal(final AuthState authState) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    
}
