/*
 * Reports a contributor update from an external user registry as three UUIDs: the contributor, its
 * old state and its new state. Any of them can be unset.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.UUID;

public interface ExternalUserRegistryUpdateResponseDTO {

    UUID getOldContributorState();

    void setOldContributorState(UUID value);

    void unsetOldContributorState();

    boolean isSetOldContributorState();

    UUID getNewContributorState();

    void setNewContributorState(UUID value);

    void unsetNewContributorState();

    boolean isSetNewContributorState();

    UUID getContributor();

    void setContributor(UUID value);

    void unsetContributor();

    boolean isSetContributor();

}
