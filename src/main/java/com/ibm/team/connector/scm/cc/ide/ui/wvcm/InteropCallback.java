/*
 * Provider callback that hands out one fixed authentication and stops login retries.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

import javax.wvcm.ProviderFactory;

public class InteropCallback implements ProviderFactory.Callback
{
    // The authentication information for passing login name and password to
    // the authentication callback
    protected ProviderFactory.Callback.Authentication _auth;

    public InteropCallback(ProviderFactory.Callback.Authentication auth)
    {
        _auth = auth;
    }
        
    public ProviderFactory.Callback.Authentication getAuthentication
        (String realm, int retryCount)
    {
        // Only the first attempt (retryCount 0) gets credentials; any retry fails at once with a
        // login-failed error.
        if(retryCount > 0) 
        {
            throw new RuntimeException(Messages.InteropCallback_LOGIN_FAILED_EXCEPTION);
        }
        return _auth;
    }
}
