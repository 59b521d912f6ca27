package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

/**
 * The LDAP queries computed for a user registry: find users by user id, by name, by any name, and
 * find the groups of a user.
 */
public interface LDAPPropertyValuesDTO extends Helper {

    String getFindUsersByUserIdQuery();

    void setFindUsersByUserIdQuery(String value);

    void unsetFindUsersByUserIdQuery();

    boolean isSetFindUsersByUserIdQuery();

    String getFindUsersByNameQuery();

    void setFindUsersByNameQuery(String value);

    void unsetFindUsersByNameQuery();

    boolean isSetFindUsersByNameQuery();

    String getFindUsersByAnyNameQuery();

    void setFindUsersByAnyNameQuery(String value);

    void unsetFindUsersByAnyNameQuery();

    boolean isSetFindUsersByAnyNameQuery();

    String getFindGroupsForUserQuery();

    void setFindGroupsForUserQuery(String value);

    void unsetFindGroupsForUserQuery();

    boolean isSetFindGroupsForUserQuery();

}
