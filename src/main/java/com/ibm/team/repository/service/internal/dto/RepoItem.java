package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

/**
 * The part that the DTOs of repository items share: the item id and state id, as strings.
 */
public interface RepoItem extends Helper {

    String getItemId();

    void setItemId(String value);

    String getStateId();

    void setStateId(String value);

}
