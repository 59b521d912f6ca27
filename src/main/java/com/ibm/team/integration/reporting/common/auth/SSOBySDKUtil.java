/*
 * Holds static helpers that take either a discovery URL or a servlet request with its
 * AuthStateInfo, sharing one class logger. Neither helper reads its arguments or changes the
 * request, so the order of calls has no effect.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.reporting.common.exceptions.JLipReistryException;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SSOBySDKUtil {
    
    private static Log logger = LogFactory.getLog(SSOBySDKUtil.class);
    
    public static void setAuthEndpoints(String discoveryURL) throws IOException{
        
    }
    
    public static void updateDeauthenticateURIToRequest(HttpServletRequest request, AuthStateInfo stateInfo) throws JLipReistryException, IOException, URISyntaxException{
        
    }


}
