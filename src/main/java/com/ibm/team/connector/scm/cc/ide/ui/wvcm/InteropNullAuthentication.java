/*
 * Authentication that supplies an empty login name and an empty password, used by the ClearCase
 * provider callback.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wvcm;

import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;

import javax.wvcm.ProviderFactory;

public class InteropNullAuthentication implements ProviderFactory.Callback.Authentication
{
    public InteropNullAuthentication()
    {
    }

    public String loginName()
    {
        return InteropConstants.EMPTY_STRING;
    }

    /** 
     * @return The password of this IProviderFactory.Callback.Authentication
     */
    public String password()
    {
        return InteropConstants.EMPTY_STRING;
    }
}
