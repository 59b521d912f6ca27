package com.ibm.team.repository.common;

/**
 * A handle to a simple item.
 */
public interface ISimpleItemHandle extends IAuditableHandle {
}
