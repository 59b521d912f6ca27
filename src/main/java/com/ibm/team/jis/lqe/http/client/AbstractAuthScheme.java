/*
 * Base AuthScheme whose methods do nothing: authenticate yields no header, parameter and realm
 * lookups return null, the scheme never reports itself complete or connection-based, and a
 * challenge is only logged at debug level. Subclasses supply just the scheme name.
 */
package com.ibm.team.jis.lqe.http.client;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthenticationException;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;

/**
 * Implements a no-op AuthScheme.
 *
 */
public abstract class AbstractAuthScheme
    implements AuthScheme
{
    /**
     * Named after the runtime subclass, so debug output shows which scheme received the challenge.
     */
    private final Log    logger       = LogFactory.getLog( this.getClass() );

    public Header authenticate(Credentials credentials, HttpRequest request)
        throws AuthenticationException
    {
        return null;
    }

    public String getParameter(String name)
    {
        return null;
    }

    public String getRealm()
    {
        return null;
    }

    @Override
    public abstract String getSchemeName();

    public boolean isComplete()
    {
        // Returning false unconditionally means this scheme never signals that its exchange has
        // finished.
        return false;
    }

    public boolean isConnectionBased()
    {
        return false;
    }

    public void processChallenge(Header header)
        throws MalformedChallengeException
    {
        if (logger.isDebugEnabled())
            logger.debug("NO-OP: Authentication challenge {" + header.getName() + ": " + header.getValue() + "}");
    }
    
}
