package com.ibm.team.jis.lqe.auth.inbound;

import java.io.IOException;
import java.security.Principal;

/**
 * Authentication in the LQE webui (inbound) is about proving the identity of the package of user information (a user
 * principal). The methods here should be implemented by the authentication provider to provide the requested info to
 * the rest of the webui.
 * 
 */
public interface IExtendedPrincipal extends Principal {

    /**
     * The roles reported here should be encoded as {@link java.net.URI URIs} which represent individual roles the user
     * has. There is no specific requirement as to how the URIs are constructed. Use an URI with a scheme that
     * identifies applicable roles if you are confused (e.g. "jtsRole://registeredUser").
     */
    String[] getRoles();

    /**
     * This UserUri should be some sort of unique identifier for the specific user.
     * 
     * @throws IOException
     */
    String getUserUri() throws IOException;

    /**
     * This is a user friendly user name that can be used to identify the user in the LQE webui where appropriate.
     */
    String getUserName() throws IOException;

    /**
     * The user mail is an arbitrary string, in practice an email address.
     */
    String getUserMail() throws IOException;

    /**
     * AdminFilter and AdminPostPutDeleteFilter check this; true admits admin-only requests once
     * the application is ready.
     */
    boolean isAdmin();
}
