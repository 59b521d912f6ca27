package com.ibm.team.repository.common;

/**
 * A simple auditable item.
 */
public interface ISimpleItem extends IAuditable, ISimpleItemHandle {
}
