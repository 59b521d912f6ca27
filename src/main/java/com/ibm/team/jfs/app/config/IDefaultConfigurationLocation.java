package com.ibm.team.jfs.app.config;

import java.net.URL;

/**
 * Gives where the application's configuration properties file is kept when no other place is
 * configured.
 */
public interface IDefaultConfigurationLocation {

	/**
	 * @return the location of the configuration properties file
	 */
	public URL getLocation();
}
