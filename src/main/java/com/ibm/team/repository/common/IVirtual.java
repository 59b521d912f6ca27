package com.ibm.team.repository.common;

/**
 * A virtual item: one that a service makes rather than stores, found at a location.
 */
public interface IVirtual {

	IVirtualType getVirtualType();

	String getLocation();

	String getEtag();
}
