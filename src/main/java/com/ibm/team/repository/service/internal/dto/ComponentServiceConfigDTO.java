package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

/**
 * A service of a component and its configuration.
 */
public interface ComponentServiceConfigDTO extends Helper {

    ServiceDTO getService();

    void setService(ServiceDTO value);

    ServiceConfigurationDTO getConfig();

    void setConfig(ServiceConfigurationDTO value);

}
