/*
 * Supplies the default configuration for a project item handle, declaring no checked exceptions.
 */
package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.service.vvc.model.IConfiguration;

public interface IDefaultConfigurationProvider {

    IConfiguration getDefaultConfiguration(IItemHandle projectId);
    
}
