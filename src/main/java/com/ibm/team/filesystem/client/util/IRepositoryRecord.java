package com.ibm.team.filesystem.client.util;

/**
 * One repository of a repository registry: its URL and what to log in to it with. Each value
 * the registry does not give is <code>null</code>.
 */
public interface IRepositoryRecord {

    /**
     * @return the URL of the repository
     */
    public String getUrl();

    /**
     * @return the user id to log in with, or the alias of the smart card certificate for a smart
     *         card record; <code>null</code> when not given
     */
    public String getUsername();

    /**
     * @return the password of the user id or of the certificate file; <code>null</code> when not
     *         given
     */
    public String getPassword();

    /**
     * @return the path of the certificate file to log in with; <code>null</code> when not given
     */
    public String getCertficiateLocation();

    /**
     * @return whether the login is made with a smart card
     */
    public boolean isSmartCard();
}
