package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IConfigurationAwareItemHandle;

/**
 * A reference to an auditable item whose states belong to configurations.
 */
public interface ConfigurationAwareAuditableHandle extends AuditableHandle, IConfigurationAwareItemHandle {
}
