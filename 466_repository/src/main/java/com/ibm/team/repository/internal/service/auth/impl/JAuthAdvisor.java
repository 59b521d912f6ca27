package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.auth.JAuthUtil;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.internal.service.auth.IAuthConfigurationProperties;
import com.ibm.team.repository.internal.service.auth.nls.Messages;
import com.ibm.team.repository.service.auth.IAuthAdvisor;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.service.internal.auth.TeamServletUtil;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Detect whether this is a JAuth authorization request and if so, forward it to
 * our JAuth handler.
 * 
 * @see JAuthUtil
 * @see TeamServletUtil
 * @see IAuthAdvisor
 */
public class JAuthAdvisor extends AuthBase implements IAuthAdvisor
{

    // Constants -----------------------------------
    private static final Log _logger = LogFactory.getLog(JAuthAdvisor.class);

    // Constructors---------------------------------
    public JAuthAdvisor()
    {
        super();
    }

    // Public Methods-------------------------------

    /**
     * Check the authorization header to see what kind of request this is.
     */
    public IAuthHandler getAuthHandler(HttpServletRequest request) throws TeamServiceRegistryException
    {
        
        if(request == null) throw new IllegalArgumentException("request must not be null");  //$NON-NLS-1$

        // When delegated authentication is on, JAuth is never chosen, whatever the headers say.
        if (TeamServletUtil.useDelegatedAuthentication())
        {
            return null;
        }

        // The configuration switch is checked before the header, so with JAuth disabled every
        // request gets null.
        if(!jauthAllowed())
        {
            return null;
        }
        
        // Returns a handler only for a JAuth authorization header; null means this advisor does
        // not handle the request.
        if (JAuthUtil.isJAuthAuthorization(getAuthHeaders(request)))
        {
            return getHandler();
        }

        return null;
    }

    // Private Methods ------------------------------

    private IAuthHandler getHandler() throws TeamServiceRegistryException
    {
        // the JAuth handler is looked up by its interface name
        final IJAuthHandler handler = (IJAuthHandler) getService(IJAuthHandler.class.getName());
        // A missing handler is raised as a registry error rather than returned as null, so a JAuth
        // request is not quietly left unhandled.
        if (handler == null)
        {
            final String msg = String.format(Messages.getClientString("JAuthAdvisor.0")); //$NON-NLS-1$
            throw new TeamServiceRegistryException(msg);
        }

        return handler;
    }

    private IAuthConfigurationProperties getConfigService()
    {
        IAuthConfigurationProperties service = getService(IAuthConfigurationProperties.class);
        return service;
    }
    
    private boolean jauthAllowed()
    {
        IAuthConfigurationProperties service = getConfigService();
        return service.getAllowJAuthAuthorization();
    }


    @Override
    protected Log getLogger()
    {
        return _logger;
    }
}
