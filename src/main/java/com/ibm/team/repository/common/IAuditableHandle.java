package com.ibm.team.repository.common;

/**
 * A handle to an auditable item: one whose earlier states are kept.
 */
public interface IAuditableHandle extends IManagedItemHandle {
}
