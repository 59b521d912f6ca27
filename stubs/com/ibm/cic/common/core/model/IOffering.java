// Stand-in for the installer host program's agent API com.ibm.cic (no registry serves it).
package com.ibm.cic.common.core.model;

import org.osgi.framework.Version;

import com.ibm.cic.common.core.utils.LinkedProperties;

/**
 * A product that the agent installs, updates or removes.
 */
public interface IOffering {

	IIdentity getIdentity();

	String getName();

	Version getVersion();

	IInformation getInformation();

	/**
	 * The offering's property of that key, or null.
	 */
	String getProperty(String key);

	/**
	 * All the offering's properties, in the order the offering gives them.
	 */
	LinkedProperties getProperties();
}
