/*
 * Holds a contributor UUID together with a list of license assignment results. The list has a raw
 * element type and no setter.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;

import java.util.List;

public interface CreateContributorResultDTO extends Helper {

    UUID getContributorId();

    void setContributorId(UUID value);

    void unsetContributorId();

    boolean isSetContributorId();

    List getLicenseAssignmentResults();

    void unsetLicenseAssignmentResults();

    boolean isSetLicenseAssignmentResults();

}
