/*
 * Provides static entry points that authenticate or log out a servlet request with an
 * AuthStateInfo; only authenticate has a body, which writes one trace message and then returns
 * null. No state is kept between calls beyond the shared class logger.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.reporting.common.exceptions.JLipReistryException;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;

public class JlipAuthenticatorBySDK {    
    
    /**
     * Shared by every call; messages go out at trace level, so they appear only when trace logging
     * is enabled for this class.
     */
    private static Log logger = LogFactory.getLog(JlipAuthenticatorBySDK.class);
	
	/**
	 * Authentication through the SDK. It currently yields no principal.
	 * @param request
	 * @param response
	 * @return null
	 * @throws IOException 
	 * @throws ModelHandleException 
	 * @throws JLipReistryException 
	 * @throws URISyntaxException 
	 */
	public static IDelegatedAuthPrincipal authenticate(HttpServletRequest request,
			HttpServletResponse response,
			AuthStateInfo stateInfo) throws UnsupportedEncodingException, IOException, ModelHandleException, JLipReistryException, URISyntaxException {
		// The text comes from SGSMessages by key rather than a literal, and the NON-NLS marker
		// keeps the key string out of translation.
		logger.trace(SGSMessages.getString("JlipAuthenticator_startAuthentication")); //$NON-NLS-1$
        
        // The result is null whatever the request, response or stateInfo hold, because none of the
        // three arguments is read.
        return null;
	}
	
	private static IDelegatedAuthPrincipal unauthorized_byBasic_asNativeApp(HttpClient httpClient,
			HttpServletRequest request,
			HttpServletResponse response,
			AuthStateInfo stateInfo) throws IOException, ModelHandleException, JLipReistryException, URISyntaxException {
		    
            
        return null;
	}
    
    public static void logout(HttpServletRequest request,
			HttpServletResponse response, 
			AuthStateInfo stateInfo) throws UnsupportedEncodingException, IOException, ModelHandleException, JLipReistryException, URISyntaxException{
    }
}
