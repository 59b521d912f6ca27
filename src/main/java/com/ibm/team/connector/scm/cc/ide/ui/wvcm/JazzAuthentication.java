package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

import javax.wvcm.ProviderFactory;

/**
 * 
 * Jazz authentication. Currently hard coded to use userid/password as ADMIN
 */
public class JazzAuthentication implements ProviderFactory.Callback.Authentication {

	private static final String m_userid = "ADMIN";   //$NON-NLS-1$
	private static final String m_password = "ADMIN"; //$NON-NLS-1$
	
    /**
     * Every instance returns the same fixed login name and password from the constants above.
     */
    @Override
    public String loginName() {
       return m_userid;
    }

    @Override
    public String password() {
        return m_password;
    }

}
