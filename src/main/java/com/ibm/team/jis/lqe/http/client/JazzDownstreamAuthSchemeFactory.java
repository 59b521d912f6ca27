/*
 * Factory for a no-op auth scheme: newInstance ignores its params and returns a new scheme that
 * adds only the name "downstreamauth" to AbstractAuthScheme.
 */
package com.ibm.team.jis.lqe.http.client;

import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthSchemeFactory;
import org.apache.http.params.HttpParams;

/*
 * An AuthSchemeFactory that creates "no-op" JazzDownstreamAuthSchemes to intercept
 * downstreamauth WWW-Authenticate challenges.
 */
public class JazzDownstreamAuthSchemeFactory
	implements AuthSchemeFactory
{

    public AuthScheme newInstance( HttpParams params )
    	{ return new JazzDownstreamAuthScheme(); }
	
	/**
	 * A non-static inner class, so each scheme holds a reference to its factory.
	 */
	class JazzDownstreamAuthScheme extends AbstractAuthScheme
	{

		@Override
        public String getSchemeName()
			{ return "downstreamauth"; }
		
	}
}
