package com.ibm.team.jfs.app;

import java.io.File;

import org.apache.http.protocol.HttpContext;

/**
 * The context of an application of the framework that lasts as long as the application runs (not
 * a single request): its attributes, and the directories it was installed and configured in, as
 * the container found them when it started the application. A directory the container could not
 * determine is null.
 */
public interface IAppStaticContext extends HttpContext {

	/**
	 * @return the directory the framework is installed in, or null
	 */
	File getAppInstallDir();

	/**
	 * @return the configuration directory of the applications, or null
	 */
	File getAppConfigDir();

	/**
	 * @return the configuration directory of this application (its context), or null
	 */
	File getAppContextConfigDir();

	/**
	 * @return the data area of this application's context, or null
	 */
	File getAppDataDir();

	/**
	 * @return the data area of the bundle that runs the application, or null
	 */
	File getBundleDataDir();

	/**
	 * @return the directories to look for the application's configuration files in, the most
	 *         specific first: the application's own configuration directory, then the
	 *         applications' configuration directory; those that are not known are left out (an
	 *         empty array when none is)
	 */
	File[] getAppDirs();
}
