package com.ibm.team.repository.jndi;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;

/**
 * A JNDI Service used to create JNDI lookup contexts using the
 * JNDI Implementation selected by this bundle.
 * 
 */
public interface IJNDIService {
    /**
     * Contexts come from the JNDI implementation this bundle selected when it started.
     */
    public Context getInitialContext() throws NamingException;
    public DirContext getInitialDirContext() throws NamingException;
    public DirContext getLDAPDirContext(String url, String principal,
            String credentials) throws NamingException;
}
