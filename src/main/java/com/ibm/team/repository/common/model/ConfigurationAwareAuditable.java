package com.ibm.team.repository.common.model;

/**
 * An auditable item whose states belong to configurations.
 */
public interface ConfigurationAwareAuditable extends Auditable, ConfigurationAwareAuditableHandle {
}
