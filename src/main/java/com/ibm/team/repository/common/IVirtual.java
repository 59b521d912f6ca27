package com.ibm.team.repository.common;

/**
 * A virtual item: one that a service makes rather than stores, found at a location.
 */
public interface IVirtual {

	IVirtualType getVirtualType();

	String getLocation();

	String getEtag();

	/**
	 * @return this virtual as (or the object for it of) the given class, or <code>null</code>
	 */
	Object getAdapter(Class adapter);
}
