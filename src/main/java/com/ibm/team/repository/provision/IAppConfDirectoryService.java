package com.ibm.team.repository.provision;

import java.net.URL;

/**
 * Gives the bundles the application's configuration directory (its context configuration URL).
 */
public interface IAppConfDirectoryService {

	/**
	 * @return the URL of the application's configuration directory
	 */
	URL getConfDirectory();
}
