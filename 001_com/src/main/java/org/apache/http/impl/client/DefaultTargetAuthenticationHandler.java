/*
 * Declares a subclass of AbstractAuthenticationHandler in which no code yields a result: the
 * constructor and both public methods end by throwing java.lang.Error. Error is not a subclass of
 * Exception, so a caller's catch (Exception) block does not stop it. It unwinds the stack until
 * something catches Error or Throwable.
 */
package org.apache.http.impl.client;

import java.util.Map;

import org.apache.http.annotation.Immutable;

import unnamed.Header;
import unnamed.HttpContext;
import unnamed.HttpResponse;

/**
 * The default {@link org.apache.http.client.AuthenticationHandler}
 * implementation for server authentication.
 * <p>
 * This class was built without its dependencies, so constructing it
 * and every method fail with an {@link Error}.
 */
@Immutable
public class DefaultTargetAuthenticationHandler extends
        AbstractAuthenticationHandler {

    /**
     * super() runs before the throw, so the AbstractAuthenticationHandler constructor's work still
     * happens if it returns normally. The Error then means no instance reaches the caller, and
     * since this is the only constructor, any subclass constructor that chains to it throws as
     * well.
     */
    public DefaultTargetAuthenticationHandler() {
        super();
        throw new Error("Unresolved compilation problems: \n\tThe import org.apache.http.Header cannot be resolved\n\tThe import org.apache.http.HttpResponse cannot be resolved\n\tThe import org.apache.http.HttpStatus cannot be resolved\n\tThe import org.apache.http.protocol cannot be resolved\n\tThe type DefaultTargetAuthenticationHandler must implement the inherited abstract method AuthenticationHandler.isAuthenticationRequested(HttpResponse, HttpContext)\n\tThe type DefaultTargetAuthenticationHandler must implement the inherited abstract method AuthenticationHandler.selectScheme(Map<String,Header>, HttpResponse, HttpContext)\n\tThe type DefaultTargetAuthenticationHandler must implement the inherited abstract method AuthenticationHandler.getChallenges(HttpResponse, HttpContext)\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpStatus cannot be resolved\n\tHeader cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tNo exception of type MalformedChallengeException can be thrown; an exception type must be a subclass of Throwable\n\tHeader cannot be resolved to a type\n");
    }

    /**
     * Every call throws the same kind of Error, so no boolean is ever returned. Whether response
     * and context are null or not makes no difference.
     */
    public boolean isAuthenticationRequested(
            final HttpResponse response, final HttpContext context) {
        throw new Error("Unresolved compilation problems: \n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tHttpStatus cannot be resolved\n");
    }

    /**
     * No map of challenges is built or returned. Whatever response and context are passed, the
     * call ends in an Error before any map exists.
     */
    public Map<String, Header> getChallenges(
            final HttpResponse response, final HttpContext context) {
        throw new Error("Unresolved compilation problems: \n\tHeader cannot be resolved to a type\n\tHttpResponse cannot be resolved to a type\n\tHttpContext cannot be resolved to a type\n\tNo exception of type MalformedChallengeException can be thrown; an exception type must be a subclass of Throwable\n\tHeader cannot be resolved to a type\n");
    }

}
