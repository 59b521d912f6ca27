package com.ibm.team.repository.common;

/**
 * The type of a kind of virtual item (one that a service makes rather than stores).
 */
public interface IVirtualType extends IType {

	IVirtual createVirtual();
}
