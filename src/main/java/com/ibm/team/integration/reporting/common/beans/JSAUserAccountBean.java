/*
 * Adapts an authenticated principal into a user account bean. The constructor builds the account
 * URI from the configured root URL and the principal's user id, and records which of four fixed
 * Jazz roles the principal holds. The email is looked up from the principal on each call.
 */
package com.ibm.team.integration.reporting.common.beans;

import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.IJsaPrincipal;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class JSAUserAccountBean extends UserAccountBean {
    private static Logger logger = Logger.getLogger(JSAUserAccountBean.class.getName());  
    private static final long serialVersionUID = 7542118446898614460L;
    private final static String USERS_SEGMENT= "users/";
    private IJsaPrincipal principal = null;
    
    public JSAUserAccountBean(IJsaPrincipal principal) {
        // No separator is inserted before the segment, so a root R and user id u give exactly R +
        // "users/" + u.
        super(AppConfiguration.getInstance().getJTSRootURL()+USERS_SEGMENT+principal.getUserId(), principal.getName());
        this.principal = principal;
        if(this.principal != null) {
            List<String> userRoles = new ArrayList<String>();
            if(principal.isUserInRole("JazzAdmins") ) {
                userRoles.add("JazzAdmins");
            }
            if(principal.isUserInRole("JazzUsers") ) {
                userRoles.add("JazzUsers");
            }
            if(principal.isUserInRole("JazzProjectAdmins") ) {
                userRoles.add("JazzProjectAdmins");
            }
            if(principal.isUserInRole("JazzGuests") ) {
                userRoles.add("JazzGuests");
            }

            // Roles keep the checking order above, and a principal holding none of them still gets
            // an empty array.
            setUserRoles(userRoles.toArray(new String [userRoles.size()]));
        }
    }

    @Override
    public String getUserMbox() {
        // On an AuthenticatorException the error is logged and null is returned instead of an
        // address.
        try {
            return principal.getUserInfo().getEmail();
        } catch (AuthenticatorException e) {
            logger.error(e.toString());
        }
        return null;
    }
    
    public IJsaPrincipal getJsaPrincipal() {
        return principal;
    }
    
}
