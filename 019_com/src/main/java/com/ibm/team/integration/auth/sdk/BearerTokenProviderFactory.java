package com.ibm.team.integration.auth.sdk;

import com.ibm.team.integration.auth.sdk.internal.BearerTokenProvider;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;

/**
 * Builds bearer token providers and checks outbound responses for bearer error challenges.
 */
public class BearerTokenProviderFactory {

    protected final ServletContext servletContext;
    
    public BearerTokenProviderFactory(ServletContext servletContext) {
        this.servletContext = servletContext;
    }
	
    protected static final MessageBundle _messages = Messages.bundle;
    
    /**
     * Creates a {@link BearerTokenProvider}, for a outbound call with the given principal.
     * 
     * @param jsaPrincipal Principal of user being impersonated.
     * @return Instance of {@link IBearerTokenProvider}.
     * @throws AuthenticatorException Thrown if the given IJsaPrincipal was constructed for a setup user.  Those principals are not allowed to
     * 			make outbound calls.
     */
    public IBearerTokenProvider createBearerTokenProvider(final IJsaPrincipal jsaPrincipal) throws AuthenticatorException {
    	// A setup principal is refused. A null principal throws a NullPointerException instead of
    	// using the thread's context.
    	if (jsaPrincipal.isSetupUser()) {
    		IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
    		String devMessage = String.format("A setup user is attempting to make an outbound call");
    		throw new AuthenticatorException(msg, "setup_user_cannot_create_outbound_http_client", 500, devMessage); //$NON-NLS-1$
    	}
        return new BearerTokenProvider(servletContext, jsaPrincipal, null);
    }   
    
    /**
     * Creates a {@link IBearerTokenProvider} for an outbound call on behalf of the calling thread's context.
     * 
     * @return Instance of {@link IBearerTokenProvider}.
     */
    public IBearerTokenProvider createBearerTokenProvider() throws AuthenticatorException {
        // With no principal and no user id, the provider works from the calling thread's context.
        return new BearerTokenProvider(servletContext, null, null);
    }   
    
    /**
     * Creates a {@link IBearerTokenProvider}, for a outbound call, impersonating the given userId.
     * 
     * @param userId Userid of user being impersonated. 
     * @return Instance of {@link IBearerTokenProvider}.
     */
    public IBearerTokenProvider createBearerTokenProvider(final String userId) throws AuthenticatorException {
        // With the principal null and the user id set, the provider impersonates that user.
        return new BearerTokenProvider(servletContext, null, userId);
    }   
    
    /**
     * Verifies whether the given response is a bearer error response.  If the status is 401, 403, 500, 502, 503 or 504 and a
     * WWW-Authenticate header carries a bearer realm, a BearerException is thrown (a 401 is reported as 500).  Otherwise
     * this function returns safely.
     * 
     * @param response A {@link HttpResponse} to test
     * @throws BearerException 
     */
    public static void verifyBearerResponse(HttpResponse response) throws BearerException {
    	int status = response.getStatusLine().getStatusCode();
    	// Only 401, 403, 500, 502, 503 and 504 are inspected. Any other status returns at once
    	// without reading headers.
    	switch(status) {
    		// After 401 is rewritten to 500, control falls through on purpose, so the thrown
    		// exception carries 500.
    		case HttpServletResponse.SC_UNAUTHORIZED://401 is translated to a 500.
    			status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
    		case HttpServletResponse.SC_FORBIDDEN:
    		case HttpServletResponse.SC_INTERNAL_SERVER_ERROR:
    		case HttpServletResponse.SC_BAD_GATEWAY:
    		case HttpServletResponse.SC_SERVICE_UNAVAILABLE:
    		case HttpServletResponse.SC_GATEWAY_TIMEOUT:
    			// intentional fallout
    			break;
			default:
				return;
    	}
    	// Go through all associated Authenticate headers:
    	for (final Header authenticateHeader : response.getHeaders("WWW-Authenticate")) { //$NON-NLS-1$
    		boolean isBearerRealm = false;
    		String errorCode=null;
    		String errorDescription=null;
     		HeaderElement[] headerElements = authenticateHeader.getElements();
     		for (final HeaderElement headerElement : headerElements) {
     			// HttpClient parses the scheme and first parameter into one element, so its name
     			// is "Bearer realm". Lowercasing with a fixed English locale and trimming lets any
     			// casing match.
     			final String name = headerElement.getName().toLowerCase(Locale.ENGLISH).trim();
     			final String value = headerElement.getValue();
     			if ("bearer realm".equals(name)) { //$NON-NLS-1$
     				isBearerRealm = true;
     			}
     			else if ("error".equals(name)) { //$NON-NLS-1$
     				errorCode = value;
     			}
     			else if ("error_description".equals(name)) { //$NON-NLS-1$
     				errorDescription = value;
     			}
     		}
     		// A bearer challenge with no error or description still throws, with both values null.
     		if (isBearerRealm) {
     			throw new BearerException(status, errorCode, errorDescription);
     		}
     	}
    }
}
