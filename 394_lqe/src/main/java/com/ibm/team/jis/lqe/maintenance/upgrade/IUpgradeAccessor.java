/*
 * Gives upgrade handlers what they need from the running application: stored database
 * configurations looked up by name, the data version, the configuration, the HTTP context factory
 * and the application directory.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.jis.lqe.config.IVersion;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;

import java.io.File;

import org.apache.commons.configuration.Configuration;

public interface IUpgradeAccessor {

	public ILQEDatabaseConfiguration findConfig(final String filename);
	
	public IVersion getDataVersion();
	
	public Configuration getConfiguration();
	
	public IHttpContextFactory getHttpContextFactory();
	
	public File getAppDirectory();
}
