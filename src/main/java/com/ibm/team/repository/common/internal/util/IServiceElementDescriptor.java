package com.ibm.team.repository.common.internal.util;

/**
 * A <code>&lt;service&gt;</code> element of a component: a service the component offers.
 */
public interface IServiceElementDescriptor {

	/**
	 * @return the name of the service's interface, by which it is called
	 */
	String getUriAttribute();

	String getNameAttribute();

	String getDescriptionAttribute();

	/**
	 * @return the kind of the service, or <code>null</code>
	 */
	String getKindAttribute();

	/**
	 * @return the version of the service, or <code>null</code>
	 */
	String getVersionAttribute();
}
