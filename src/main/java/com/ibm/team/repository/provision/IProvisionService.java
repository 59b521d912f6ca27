package com.ibm.team.repository.provision;

import com.ibm.team.repository.provision.model.Descriptor;
import com.ibm.team.repository.provision.model.Feature;

import java.io.Writer;

/**
 * Installs the application's features into the OSGi framework from update sites.
 * <p>
 * A profile is a properties file (<code>*.ini</code>) that names an update site (<code>url</code>,
 * absolute or relative to the profile's folder) and the feature to install from it
 * (<code>featureid</code>, optionally <code>version</code>, <code>username</code> and
 * <code>password</code>). A profile path names one such file or a folder of them, as a file path or
 * a <code>file:</code> URL.
 * </p>
 * <p>
 * An update site holds <code>site.xml</code>, which lists its features, the features' archives or
 * folders with their <code>feature.xml</code>, and the plug-ins under
 * <code>plugins/&lt;id&gt;_&lt;version&gt;.jar</code>.
 * </p>
 */
public interface IProvisionService {

	/**
	 * The outcome of an install that did not start the bundles it installed.
	 */
	public interface InstallResult {

		/**
		 * @return <code>true</code> if every profile was installed
		 */
		boolean isSuccessful();

		/**
		 * @return an action that starts the bundles the install brought in and returns once they
		 *         have started, or <code>null</code> when nothing was installed
		 */
		Runnable getWaitForStartAction();
	}

	/**
	 * @return the URL (ending in a separator) of the application's configuration folder,
	 *         <code>&lt;JAZZ_HOME&gt;/&lt;context&gt;/</code>, or <code>null</code> while the
	 *         context or JAZZ_HOME is not known
	 */
	String getContextConfigurationUrl();

	/**
	 * Sets the application's context path (as a request gives it, such as <code>/jazz</code>).
	 */
	void setContextPath(String contextPath);

	/**
	 * Installs and starts the features of the profiles under the context configuration URL.
	 * 
	 * @return <code>true</code> if every profile was installed and started
	 */
	boolean installFromContextConfigurationUrl();

	/**
	 * Installs and starts the features of the profiles at the path.
	 * 
	 * @return <code>true</code> if every profile was installed and started
	 */
	boolean installFromProfile(String profilePath);

	/**
	 * Installs the features of the profiles at the path without starting them.
	 */
	InstallResult installFromProfileNoWait(String profilePath);

	/**
	 * @return the path of the install log file, or <code>null</code> if nothing was logged yet
	 */
	String getInstallLog();

	/**
	 * Connects to an update site and reads its features.
	 */
	void connect(String url, String userid, String password) throws ProvisionException;

	/**
	 * @return the URL of the update site connected to, or <code>null</code>
	 */
	String getConnectionURL();

	void disconnect() throws ProvisionException;

	/**
	 * Connects to the update site, installs and starts the newest version of the feature that it
	 * holds, and disconnects.
	 */
	void connectAndInstall(String url, String userid, String password, String featureId, Writer out) throws ProvisionException;

	/**
	 * @return the features of the connected update site
	 */
	Feature[] getAvailableFeatureList() throws ProvisionException;

	Feature[] getInstalledFeatureList() throws ProvisionException;

	/**
	 * @return the installed feature with the id, or <code>null</code>
	 */
	Feature getInstalledFeature(String featureId);

	boolean isFeatureInstalled(String featureId, String version);

	Descriptor[] getInstalledPluginList(String featureId, String version) throws ProvisionException;

	Descriptor[] getAvailablePluginList(String featureId, String version) throws ProvisionException;

	/**
	 * Installs a feature of the connected update site.
	 * 
	 * @param out
	 *            receives a line for each step
	 * @param start
	 *            whether to start the feature's bundles
	 * @param refresh
	 *            whether to resolve the bundles (refreshing the packages of those replaced)
	 */
	void installFeature(String featureId, String version, Writer out, boolean start, boolean refresh) throws ProvisionException;

	void startFeature(String featureId, String version) throws ProvisionException;

	/**
	 * Uninstalls the bundles of an installed feature that no other installed feature holds.
	 * 
	 * @param refresh
	 *            whether to refresh the framework's packages afterwards
	 */
	void removeFeature(String featureId, String version, Writer out, boolean refresh) throws ProvisionException;

	/**
	 * @param out
	 *            receives the reason when the feature cannot be updated
	 * @return <code>true</code> if the connected update site holds a newer version of the feature
	 *         than the one installed (or the feature is not installed)
	 */
	boolean canUpdateFeature(String featureId, Writer out) throws ProvisionException;

	/**
	 * Replaces the installed version of the feature with the given version from the connected
	 * update site, and starts it.
	 */
	void updateFeature(String featureId, String version, Writer out) throws ProvisionException;
}
