package com.ibm.team.repository.service.internal.dto;

import java.util.List;

/**
 * The roles held by one contributor: the contributor's item id and name, and the item ids of the
 * roles.
 */
public interface RoleAssignmentDTO {

    String getContributorItemId();

    void setContributorItemId(String value);

    String getContributorName();

    void setContributorName(String value);

    List getRoleItemIds();

}
