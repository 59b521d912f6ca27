package com.ibm.team.integration.lqe.lib.usergroup;

/**
 * The kinds of user-group resources. The constant's name is what a resource's JSON holds under "type".
 */
public enum IResourceType {
    LOCAL_GROUP, LDAP_GROUP, LOCAL_USER, LDAP_USER, JTS_USER, LDAP_CONNECTION
}
