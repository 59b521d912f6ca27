package com.ibm.team.jis.lqe.jazz.delegatedauth;

import java.io.IOException;
import java.security.Principal;

/**
 * Interface describing the capabilities of the Delegated Authentication {@link Principal}.
 */
public interface IDelegatedAuthPrincipal extends Principal {

    /**
     * Returns the list of user roles for this user.
     *
     * @return String [] array of user role names. An empty array indicates that the user has no
     * roles at all.
     */
    String [] getRoles();


    /**
     * @return String user token
     */
    String getAccessToken();

    /**
     * @return String user token secret
     */
    String getTokenSecret();


    /**
     * @return String user Jazz repository URI
     * @throws IOException if problems occur accessing user data
     */
    String getUserUri() throws IOException;


    /**
     * @return String user name
     * @throws IOException if problems occur accessing user data
      */
    String getUserName() throws IOException;


    /**
     * @return String user email
     * @throws IOException if problems occur accessing user data
     */
    String getUserMail() throws IOException;

}
