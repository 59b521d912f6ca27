package com.ibm.team.repository.service.internal;

import com.ibm.team.jfs.app.config.IDefaultConfigurationLocation;

import java.net.URL;

/**
 * Locates the server's teamserver.properties file through the class loader of
 * this bundle.
 */
public class DefaultRepoConfigLocation implements IDefaultConfigurationLocation {

	public URL getLocation() {
		URL teamserverProperties = RepoServiceBundleActivator.class.getClassLoader().getResource("/teamserver.properties");
		return teamserverProperties;
	}

}
