/*
 * Declares get, set, unset and isSet methods for a ResultDTO configuration and a boolean
 * time-tracking flag, which DtosPackage numbers as features 0 and 1.
 */
package com.ibm.team.qp.web.dtos;

import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;

public interface ProjectConfigurationDto {

    ResultDTO getConfiguration();

    void setConfiguration(ResultDTO configuration);

    void unsetConfiguration();

    boolean isSetConfiguration();

    boolean isSynchronizeTimeTracking();

    void setSynchronizeTimeTracking(boolean synchronizeTimeTracking);

    void unsetSynchronizeTimeTracking();

    boolean isSetSynchronizeTimeTracking();
}
