package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

/**
 * An extension service of a component and its configuration.
 */
public interface ComponentExtensionServiceConfigDTO extends Helper {

    ExtensionServiceDTO getService();

    void setService(ExtensionServiceDTO value);

    ServiceConfigurationDTO getConfig();

    void setConfig(ServiceConfigurationDTO value);
}
