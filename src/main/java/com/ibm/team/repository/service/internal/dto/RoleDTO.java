package com.ibm.team.repository.service.internal.dto;

/**
 * A repository role: its item id and name.
 */
public interface RoleDTO {

    String getItemId();

    void setItemId(String value);

    String getName();

    void setName(String value);

}
