/*
 * Collects optional settings for a JSA helper through chained setters, then passes them all to the
 * JsaHelper constructor in build(). Each setter stores one value and returns this same builder, so
 * calls can come in any order before build(). Values never set keep their defaults: null for the
 * exception handler and sign-out action, a redirecting sign-in action, and an eight-hour session.
 */
package com.ibm.team.integration.auth.sdk;

import com.ibm.team.integration.auth.sdk.internal.JsaHelper;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;
import com.ibm.team.integration.serviceability.common.logging.ILog;
import com.ibm.team.integration.serviceability.common.logging.Log;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class JsaHelperBuilder {
    private static final MessageBundle _messages = Messages.bundle;
    private static final ILog _logger = Log.getLogger(JsaHelperBuilder.class);
    private IAuthenticatorExceptionHandler authenticatorExceptionHandler = null;
    private ISignoutAction signoutAction = null;
    private ISigninAction signinAction = null;
    /**
     * Default session length in seconds: 8 * 60 * 60 = 28800, which is eight hours.
     */
    private long sessionLength = 8 * 60 * 60;
    
    private final ServletContext sc;
    
	public JsaHelperBuilder(ServletContext _sc) {
		sc = _sc;
		
		// Default sign-in action: redirect the user-agent with a 303
		this.signinAction = new ISigninAction() {
			@Override
			public void signInSuccessful(HttpServletRequest request,
					HttpServletResponse response, String redirectLocation) {
                _logger.debug(new StringBuilder("Redirecting user-agent to ").append(redirectLocation).toString(), new Object[]{}); //$NON-NLS-1$
                response.setStatus(303);
                response.setHeader("Location", redirectLocation); //$NON-NLS-1$
                // Flushing commits the 303 status and Location header to the client; an
                // IOException is logged as fatal and not rethrown, so the caller sees no error.
                try {
					response.flushBuffer();
				} catch (final IOException e) {
					final IMessage msg = _messages.message("SSOSDK.ContainerError");  //$NON-NLS-1$
	                _logger.fatal(msg, e);
				}
			}
		};
	}

	
	
	public JsaHelperBuilder setAuthenticatorExceptionHandler(IAuthenticatorExceptionHandler _authenticatorExceptionHandler) {
		this.authenticatorExceptionHandler = _authenticatorExceptionHandler;
		return this;
	}
	
	public JsaHelperBuilder setSignoutAction(ISignoutAction _signoutAction) {
		this.signoutAction = _signoutAction;
		return this;
	}
	/**
	 * 
	 * @param _sessionLength how long the session lasts (in seconds)
	 * @return this
	 */
	public JsaHelperBuilder setSessionLength(long _sessionLength) {
		this.sessionLength = _sessionLength;
		return this;
	}
	public JsaHelperBuilder setSigninAction(ISigninAction _signinAction) {
		this.signinAction = _signinAction;
		return this;
	}
	
	
	
	/**
	 * Each call builds a new helper from the current field values, so later setter calls affect
	 * only helpers built afterwards.
	 */
	public IJsaHelper build() throws AuthenticatorException {
		return new JsaHelper(sc, authenticatorExceptionHandler, signoutAction, signinAction, sessionLength);
	}
}
