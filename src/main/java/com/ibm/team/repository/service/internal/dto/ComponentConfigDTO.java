package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;
import java.util.List;

/**
 * A server component with the configuration of each of its services and extension services.
 */
public interface ComponentConfigDTO extends Helper {

    List getExtensionServices();

    List getServices();

    ComponentDTO getComponentInfo();

    void setComponentInfo(ComponentDTO value);
}
