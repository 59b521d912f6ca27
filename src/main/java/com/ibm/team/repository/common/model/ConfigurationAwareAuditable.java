package com.ibm.team.repository.common.model;

import com.ibm.team.repository.common.IConfigurationAwareItem;

/**
 * An auditable item whose states belong to configurations.
 */
public interface ConfigurationAwareAuditable extends Auditable, ConfigurationAwareAuditableHandle, IConfigurationAwareItem {
}
