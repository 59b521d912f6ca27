package com.ibm.team.integration.lqe.lib.usergroup;

/**
 * A user group whose members are read from an LDAP group.
 */
public interface ILDAPUserGroup extends IUserGroup {

    /**
     * @return the distinguished name of the LDAP group
     */
    public String getDN();

    /**
     * @return the id of the LDAP connection the group is read through
     */
    public String getConnectionId();
}
