package com.ibm.team.integration.lqe.lib.usergroup;

/**
 * A user read from LDAP.
 */
public interface ILDAPUser extends IUser {

    /**
     * @return the distinguished name of the LDAP user
     */
    public String getDN();

    /**
     * @return the id of the LDAP connection the user was read through
     */
    public String getConnectionId();
}
