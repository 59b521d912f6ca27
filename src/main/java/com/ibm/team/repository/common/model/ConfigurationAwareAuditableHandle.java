package com.ibm.team.repository.common.model;

/**
 * A reference to an auditable item whose states belong to configurations.
 */
public interface ConfigurationAwareAuditableHandle extends AuditableHandle {
}
