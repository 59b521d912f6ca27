package com.ibm.team.enterprise.common.common;

import com.ibm.team.repository.common.IAuditableHandle;

/**
 * Handle for {@link IEnterpriseConfiguration}.
 * 
 * @see IEnterpriseConfiguration
 */
public interface IEnterpriseConfigurationHandle extends IAuditableHandle {

}
