/*
 * Installs features into the OSGi framework. A feature is found on an update site, those of its
 * plug-ins that the framework lacks are installed as bundles from the site, and the bundles are
 * resolved through the package admin service and then started. Profile files drive installs from
 * each file's own site, while connect, installFeature, updateFeature and removeFeature work on one
 * connected site. Installed features are kept in a map by id with one version each; the map is
 * rewritten to the bundle's data area after each change and read back on construction.
 * installProfiles and the feature operations are synchronized on the service, and every message
 * goes to the log, an optional writer and an install log file.
 */
package com.ibm.team.repository.provision.internal;

import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.provision.ProvisionException;
import com.ibm.team.repository.provision.model.Descriptor;
import com.ibm.team.repository.provision.model.Feature;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.Constants;
import org.osgi.framework.FrameworkEvent;
import org.osgi.framework.FrameworkListener;
import org.osgi.framework.Version;
import org.osgi.service.packageadmin.PackageAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * The provisioning service: installs the features that profiles name from their update sites into
 * the framework, records them in the bundle's data area, and starts, updates and removes them.
 */
public class ProvisionService implements IProvisionService {

	/** The framework property in which the bridge launcher gives the context path (without "/"). */
	static final String FP_CONTEXT_PATH = "jazz.contextPath"; //$NON-NLS-1$
	/** The system property with the context path where no bridge runs (the repository tools). */
	static final String SP_CONTEXT_PATH = "com.ibm.team.repository.provision.context.path"; //$NON-NLS-1$
	/** The system property with the folder that holds a folder for each application context. */
	static final String SP_JAZZ_HOME = "JAZZ_HOME"; //$NON-NLS-1$
	/** The folder of the profiles within an application's configuration folder. */
	static final String PROFILES_DIR = "provision_profiles"; //$NON-NLS-1$

	/**
	 * In a profile folder, only files ending in this suffix are read as profiles.
	 */
	private static final String PROFILE_SUFFIX = ".ini"; //$NON-NLS-1$
	/**
	 * The keys a profile is read with; url and featureid are required, while version, username and
	 * password are optional and are passed on as they are, or as null when absent.
	 */
	private static final String PROFILE_URL = "url"; //$NON-NLS-1$
	private static final String PROFILE_FEATURE_ID = "featureid"; //$NON-NLS-1$
	private static final String PROFILE_VERSION = "version"; //$NON-NLS-1$
	private static final String PROFILE_USERNAME = "username"; //$NON-NLS-1$
	private static final String PROFILE_PASSWORD = "password"; //$NON-NLS-1$

	/**
	 * Both files are kept in the bundle's data area: the serialized list of installed features,
	 * and the text log that every log call appends to.
	 */
	private static final String INSTALLED_FEATURES_FILE = "installed-features.ser"; //$NON-NLS-1$
	private static final String INSTALL_LOG_FILE = "install.log"; //$NON-NLS-1$
	/**
	 * How long refreshPackages waits for the framework's PACKAGES_REFRESHED event before it logs
	 * and goes on.
	 */
	private static final long REFRESH_TIMEOUT_SECONDS = 60;

	private static final Log logger = LogFactory.getLog(ProvisionService.class);

	private final BundleContext context;
	/**
	 * Tracks the package admin service; while it is absent, resolve and refreshPackages do
	 * nothing.
	 */
	private final ServiceTracker packageAdminTracker;
	/**
	 * Installed features by id, in insertion order, with one version per id; the service's lock
	 * guards it, and saveInstalledFeatures mirrors it to INSTALLED_FEATURES_FILE.
	 */
	private final Map<String, Feature> installedFeatures = new LinkedHashMap<String, Feature>();
	/**
	 * Takes precedence over the framework and system properties in getContextName; volatile
	 * because it is set and read without the lock.
	 */
	private volatile String contextPath;
	/**
	 * The connected update site; null until connect and after disconnect.
	 */
	private UpdateSite site;

	public ProvisionService(BundleContext context) {
		this.context = context;
		this.packageAdminTracker = new ServiceTracker(context, PackageAdmin.class.getName(), null);
		// The tracker must be open before getService returns anything; dispose closes it again.
		this.packageAdminTracker.open();
		// Without a record the map starts empty; a record that cannot be read is logged, not
		// thrown.
		loadInstalledFeatures();
	}

	/**
	 * Ends the service's use of the framework.
	 */
	void dispose() {
		// Once the tracker is closed, resolve and refreshPackages find no service and do nothing.
		packageAdminTracker.close();
	}

	//--------------------------------------------------------------------------------
	// Context
	//--------------------------------------------------------------------------------

	@Override
	public void setContextPath(String contextPath) {
		this.contextPath = contextPath;
	}

	@Override
	public String getContextConfigurationUrl() {
		// Example: context path "/jazz" and JAZZ_HOME "/opt/home" give "file:/opt/home/jazz/"; the
		// trailing separator is added where toURI leaves it off, as it does for a folder that does
		// not exist yet.
		String name = getContextName();
		File jazzHome = getJazzHome();
		if (name == null || jazzHome == null) {
			return null;
		}
		try {
			String url = new File(jazzHome, name).toURI().toURL().toExternalForm();
			return url.endsWith("/") ? url : url + '/'; //$NON-NLS-1$
		} catch (MalformedURLException e) {
			logger.error("Invalid configuration folder for context " + name, e); //$NON-NLS-1$
			return null;
		}
	}

	private String getContextName() {
		String path = contextPath;
		// The first non-null source wins: the path given to setContextPath, then the framework
		// property, then the system property. One leading "/" is dropped, so "/jazz" and "jazz"
		// both give "jazz".
		if (path == null) {
			path = context.getProperty(FP_CONTEXT_PATH);
		}
		if (path == null) {
			path = System.getProperty(SP_CONTEXT_PATH);
		}
		if (path != null && path.startsWith("/")) { //$NON-NLS-1$
			path = path.substring(1);
		}
		return path;
	}

	private File getJazzHome() {
		String home = System.getProperty(SP_JAZZ_HOME);
		if (home == null) {
			return null;
		}
		// Backslashes become slashes so that a Windows path still works; a value that contains
		// "://" is read as a URI, which File accepts only with the file scheme, and otherwise the
		// error is logged and null returned.
		home = home.replace('\\', '/');
		if (home.indexOf("://") != -1) { //$NON-NLS-1$
			try {
				return new File(URI.create(home));
			} catch (IllegalArgumentException e) {
				logger.error("JAZZ_HOME set to invalid value: " + home, e); //$NON-NLS-1$
				return null;
			}
		}
		return new File(home);
	}

	//--------------------------------------------------------------------------------
	// Profiles
	//--------------------------------------------------------------------------------

	@Override
	public boolean installFromContextConfigurationUrl() {
		// Null when the context name or JAZZ_HOME is missing; otherwise the folder URL is used as
		// a file: profile path, so the profiles in that folder, or in its provision_profiles
		// subfolder, are installed.
		String url = getContextConfigurationUrl();
		if (url == null) {
			log(null, "The context configuration URL is not known (context " + getContextName() + ", JAZZ_HOME " + System.getProperty(SP_JAZZ_HOME) + "): nothing to provision"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
		return installFromProfile(url);
	}

	@Override
	public boolean installFromProfile(String profilePath) {
		Install install = installProfiles(profilePath);
		// Bundles start only after every profile is installed and resolved; the result is false if
		// a profile failed or a bundle would not start, but the other bundles are still started.
		List<String> failures = startBundles(install.bundles, null);
		return install.successful && failures.isEmpty();
	}

	@Override
	public InstallResult installFromProfileNoWait(String profilePath) {
		// Returns right after the install and resolve; the bundles start only when the caller runs
		// the action, which runs outside the service's lock.
		return installProfiles(profilePath);
	}

	/**
	 * An install whose bundles are started by its wait-for-start action.
	 */
	private class Install implements InstallResult {
		/**
		 * successful is false if the path gave no profiles or any profile failed; bundles holds
		 * the bundles of the profiles that succeeded, with a bundle listed again when two features
		 * share it.
		 */
		final boolean successful;
		final List<Bundle> bundles;

		Install(boolean successful, List<Bundle> bundles) {
			this.successful = successful;
			this.bundles = bundles;
		}

		@Override
		public boolean isSuccessful() {
			return successful;
		}

		@Override
		public Runnable getWaitForStartAction() {
			// Null with no bundles, as when no profile was found or every profile failed.
			if (bundles.isEmpty()) {
				return null;
			}
			return new Runnable() {
				@Override
				public void run() {
					startBundles(bundles, null);
				}
			};
		}
	}

	/**
	 * Synchronized, so installs from profiles and from a connected site do not interleave their
	 * changes to installedFeatures. A failing profile is logged and skipped so that the rest still
	 * install; a path that yields no profiles gives an unsuccessful result with no bundles.
	 */
	private synchronized Install installProfiles(String profilePath) {
		List<Bundle> bundles = new ArrayList<Bundle>();
		List<File> profiles;
		try {
			profiles = findProfiles(profilePath);
		} catch (ProvisionException e) {
			log(null, e.getMessage());
			return new Install(false, bundles);
		}
		boolean successful = true;
		for (File profile : profiles) {
			log(null, "Provisioning from profile " + profile.getAbsolutePath()); //$NON-NLS-1$
			try {
				Properties p = readProfile(profile);
				String featureId = p.getProperty(PROFILE_FEATURE_ID);
				String url = p.getProperty(PROFILE_URL);
				// The message names url whenever url is missing, even if featureid is missing too.
				if (featureId == null || url == null) {
					throw new ProvisionException("The profile " + profile + " names no " + (url == null ? PROFILE_URL : PROFILE_FEATURE_ID)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Each profile gets its own UpdateSite, and the connected site is left untouched;
				// the site URL and feature id are trimmed, but the credentials and version are
				// not.
				UpdateSite profileSite = new UpdateSite(resolveSiteUrl(profile, url.trim()), p.getProperty(PROFILE_USERNAME), p.getProperty(PROFILE_PASSWORD));
				Feature feature = findFeature(profileSite, featureId.trim(), p.getProperty(PROFILE_VERSION));
				bundles.addAll(install(profileSite, feature, null));
			} catch (ProvisionException e) {
				successful = false;
				log(null, e);
			}
		}
		// All bundles are resolved in one call after the loop, so bundles of different profiles
		// can meet each other's imports.
		resolve(bundles);
		return new Install(successful, bundles);
	}

	/**
	 * @return the profile that the path names, or the profiles of the folder it names (or of that
	 *         folder's provision_profiles folder), by name
	 */
	private List<File> findProfiles(String profilePath) throws ProvisionException {
		if (profilePath == null) {
			throw new ProvisionException("No profile given"); //$NON-NLS-1$
		}
		File file;
		// Before a file: URL is parsed, backslashes become slashes and spaces become %20, so
		// "file:/opt/a b/p.ini" names /opt/a b/p.ini; any other "://" scheme is refused, and
		// anything else is a plain path.
		if (profilePath.startsWith("file:")) { //$NON-NLS-1$
			try {
				file = new File(new URI(profilePath.replace('\\', '/').replace(" ", "%20"))); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (URISyntaxException e) {
				throw new ProvisionException("Invalid profile URL " + profilePath, e); //$NON-NLS-1$
			} catch (IllegalArgumentException e) {
				throw new ProvisionException("Invalid profile URL " + profilePath, e); //$NON-NLS-1$
			}
		} else if (profilePath.indexOf("://") != -1) { //$NON-NLS-1$
			throw new ProvisionException("Profiles are read from files only: " + profilePath); //$NON-NLS-1$
		} else {
			file = new File(profilePath);
		}
		// A file is the only profile, whatever its suffix; in a folder, *.ini files are looked for
		// first, and the provision_profiles subfolder is searched only when there are none.
		if (file.isFile()) {
			return Arrays.asList(file);
		}
		if (!file.isDirectory()) {
			throw new ProvisionException("No profile found at " + file.getAbsolutePath()); //$NON-NLS-1$
		}
		List<File> profiles = listProfiles(file);
		if (profiles.isEmpty()) {
			File profilesDir = new File(file, PROFILES_DIR);
			if (profilesDir.isDirectory()) {
				profiles = listProfiles(profilesDir);
			}
		}
		if (profiles.isEmpty()) {
			throw new ProvisionException("No profile (*" + PROFILE_SUFFIX + ") found in " + file.getAbsolutePath()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return profiles;
	}

	private List<File> listProfiles(File dir) {
		File[] files = dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				// The isFile check skips a folder whose name ends in the suffix.
				return name.endsWith(PROFILE_SUFFIX) && new File(d, name).isFile();
			}
		});
		// listFiles gives null on an I/O error, which is taken as no profiles.
		if (files == null) {
			return new ArrayList<File>();
		}
		// Sorted by path, so profiles install in name order, such as 01-base.ini before
		// 02-app.ini.
		Arrays.sort(files);
		return new ArrayList<File>(Arrays.asList(files));
	}

	private Properties readProfile(File profile) throws ProvisionException {
		Properties p = new Properties();
		try {
			InputStream in = new FileInputStream(profile);
			try {
				p.load(in);
			} finally {
				// Closed in finally so that a failed load does not leave the file open; a failure
				// to open or to load becomes a ProvisionException.
				in.close();
			}
		} catch (IOException e) {
			throw new ProvisionException("Could not read the profile " + profile, e); //$NON-NLS-1$
		}
		return p;
	}

	/**
	 * A site URL with no scheme (or a drive letter) is a path, relative to the profile's folder
	 * where it is not absolute.
	 */
	private String resolveSiteUrl(File profile, String url) throws ProvisionException {
		String slashed = url.replace('\\', '/');
		int colon = slashed.indexOf(':');
		int slash = slashed.indexOf('/');
		boolean hasScheme = colon > 1 && (slash == -1 || colon < slash);
		if (hasScheme) {
			return slashed;
		}
		File dir = new File(url);
		if (!dir.isAbsolute()) {
			// A relative path is resolved against the folder that holds the profile: "site" beside
			// /p/a.ini becomes file:/p/site.
			dir = new File(profile.getAbsoluteFile().getParentFile(), url);
		}
		try {
			return dir.toURI().toURL().toExternalForm();
		} catch (MalformedURLException e) {
			throw new ProvisionException("Invalid update site " + url + " in " + profile, e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	//--------------------------------------------------------------------------------
	// Update site connection
	//--------------------------------------------------------------------------------

	@Override
	public synchronized void connect(String url, String userid, String password) throws ProvisionException {
		// The new site replaces any connected one; if the UpdateSite constructor throws, the
		// previous connection stays.
		UpdateSite connected = new UpdateSite(url, userid, password);
		site = connected;
		log(null, "Connected to update site " + connected.getUrl()); //$NON-NLS-1$
	}

	@Override
	public synchronized String getConnectionURL() {
		return site == null ? null : site.getUrl();
	}

	@Override
	public synchronized void disconnect() {
		site = null;
	}

	@Override
	public synchronized void connectAndInstall(String url, String userid, String password, String featureId, Writer out) throws ProvisionException {
		// The site stays connected afterwards, and a null version leaves the choice of version to
		// the update site.
		connect(url, userid, password);
		Feature feature = findFeature(site, featureId, null);
		List<Bundle> bundles = install(site, feature, out);
		resolve(bundles);
		// The start failures are thrown only after every bundle has been tried, with one line for
		// each bundle that failed.
		throwIfFailed(startBundles(bundles, out));
	}

	private UpdateSite requireSite() throws ProvisionException {
		// Every site-based operation except connect and connectAndInstall checks through here, so
		// it fails with a ProvisionException while nothing is connected.
		if (site == null) {
			throw new ProvisionException("Not connected to an update site"); //$NON-NLS-1$
		}
		return site;
	}

	/**
	 * version may be null, and the message then names only the id; otherwise it names id_version.
	 */
	private Feature findFeature(UpdateSite updateSite, String featureId, String version) throws ProvisionException {
		Feature feature = updateSite.findFeature(featureId, version);
		if (feature == null) {
			throw new ProvisionException("The update site " + updateSite.getUrl() + " has no feature " + featureId + (version == null ? "" : "_" + version)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		return feature;
	}

	//--------------------------------------------------------------------------------
	// Features
	//--------------------------------------------------------------------------------

	@Override
	public synchronized Feature[] getAvailableFeatureList() throws ProvisionException {
		return requireSite().getFeatures();
	}

	@Override
	public synchronized Feature[] getInstalledFeatureList() {
		Collection<Feature> features = installedFeatures.values();
		return features.toArray(new Feature[features.size()]);
	}

	@Override
	public synchronized Feature getInstalledFeature(String featureId) {
		return installedFeatures.get(featureId);
	}

	@Override
	public synchronized boolean isFeatureInstalled(String featureId, String version) {
		Feature feature = installedFeatures.get(featureId);
		// The version must match as an exact string, so "1.0" does not match an installed "1.0.0".
		return feature != null && feature.getVersion().equals(version);
	}

	@Override
	public synchronized Descriptor[] getInstalledPluginList(String featureId, String version) throws ProvisionException {
		return requireInstalled(featureId, version).getPlugins();
	}

	@Override
	public synchronized Descriptor[] getAvailablePluginList(String featureId, String version) throws ProvisionException {
		return findFeature(requireSite(), featureId, version).getPlugins();
	}

	@Override
	public synchronized void installFeature(String featureId, String version, Writer out, boolean start, boolean refresh) throws ProvisionException {
		Feature feature = findFeature(requireSite(), featureId, version);
		// requireSite has just checked site, so it is not null here.
		List<Bundle> bundles = install(site, feature, out);
		// Without refresh the bundles are left unresolved, and the framework resolves them when
		// they are started.
		if (refresh) {
			resolve(bundles);
		}
		if (start) {
			throwIfFailed(startBundles(bundles, out));
		}
	}

	@Override
	public synchronized void startFeature(String featureId, String version) throws ProvisionException {
		Feature feature = requireInstalled(featureId, version);
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (Descriptor plugin : feature.getPlugins()) {
			Bundle bundle = findBundle(plugin);
			// Every plug-in's bundle must be present; one missing bundle fails the call before any
			// bundle starts.
			if (bundle == null) {
				throw new ProvisionException("The bundle " + plugin + " of feature " + feature + " is not installed"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			bundles.add(bundle);
		}
		resolve(bundles);
		throwIfFailed(startBundles(bundles, null));
	}

	@Override
	public synchronized void removeFeature(String featureId, String version, Writer out, boolean refresh) throws ProvisionException {
		Feature feature = requireInstalled(featureId, version);
		List<Bundle> removed = uninstall(feature, out);
		// Packages are refreshed only when a bundle was actually uninstalled; the feature is
		// forgotten even when all of its bundles are kept for other features.
		if (refresh && !removed.isEmpty()) {
			refreshPackages(removed);
		}
	}

	@Override
	public synchronized boolean canUpdateFeature(String featureId, Writer out) throws ProvisionException {
		UpdateSite updateSite = requireSite();
		Feature available = updateSite.findFeature(featureId, null);
		if (available == null) {
			write(out, "The update site " + updateSite.getUrl() + " has no feature " + featureId); //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		Feature installed = installedFeatures.get(featureId);
		// An update is allowed only when compareVersions ranks the site's version above the
		// installed one, or when nothing is installed under the id.
		if (installed != null && UpdateSite.compareVersions(available.getVersion(), installed.getVersion()) <= 0) {
			write(out, "The feature " + installed + " is installed and the update site holds no newer version (" + available.getVersion() + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return false;
		}
		return true;
	}

	@Override
	public synchronized void updateFeature(String featureId, String version, Writer out) throws ProvisionException {
		Feature feature = findFeature(requireSite(), featureId, version);
		// install itself handles a different installed version: it uninstalls the old feature's
		// unshared bundles and refreshes their packages before it installs the new ones.
		List<Bundle> bundles = install(site, feature, out);
		resolve(bundles);
		throwIfFailed(startBundles(bundles, out));
	}

	private Feature requireInstalled(String featureId, String version) throws ProvisionException {
		Feature feature = installedFeatures.get(featureId);
		// Both the id and the exact version string must match the record.
		if (feature == null || !feature.getVersion().equals(version)) {
			throw new ProvisionException("The feature " + featureId + '_' + version + " is not installed"); //$NON-NLS-1$
		}
		return feature;
	}

	//--------------------------------------------------------------------------------
	// Bundles
	//--------------------------------------------------------------------------------

	/**
	 * Installs the feature's bundles that the framework does not hold yet, replacing another
	 * installed version of the feature, and records the feature.
	 * 
	 * @return the feature's bundles
	 */
	private List<Bundle> install(UpdateSite updateSite, Feature feature, Writer out) throws ProvisionException {
		// Example: with f 1.0 recorded and f 2.0 requested, the 1.0 bundles that no other feature
		// holds are uninstalled and their packages refreshed first; if 1.0 is requested again,
		// nothing is removed.
		Feature previous = installedFeatures.get(feature.getId());
		if (previous != null && !previous.getVersion().equals(feature.getVersion())) {
			log(out, "Replacing feature " + previous + " with " + feature); //$NON-NLS-1$ //$NON-NLS-2$
			List<Bundle> removed = uninstall(previous, out);
			if (!removed.isEmpty()) {
				refreshPackages(removed);
			}
		}
		List<Bundle> bundles = new ArrayList<Bundle>();
		for (Descriptor plugin : feature.getPlugins()) {
			// A plug-in already in the framework, with the same symbolic name and version, is
			// reused, so a plug-in that features share is installed once.
			Bundle bundle = findBundle(plugin);
			if (bundle == null) {
				String location = updateSite.getPluginLocation(plugin);
				try {
					bundle = context.installBundle(location);
					log(out, "Installed bundle " + plugin + " from " + location); //$NON-NLS-1$ //$NON-NLS-2$
				} catch (BundleException e) {
					// A failed bundle install stops the feature partway: the bundles installed
					// before it stay, and the feature is not recorded.
					throw new ProvisionException("Could not install the bundle " + plugin + " of feature " + feature + " from " + location, e); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			bundles.add(bundle);
		}
		// The feature is recorded only after all its bundles are in, and the whole record file is
		// rewritten.
		installedFeatures.put(feature.getId(), feature);
		saveInstalledFeatures();
		log(out, "Installed feature " + feature); //$NON-NLS-1$
		return bundles;
	}

	/**
	 * Uninstalls the feature's bundles that no other installed feature holds, and forgets the
	 * feature.
	 * 
	 * @return the bundles uninstalled
	 */
	private List<Bundle> uninstall(Feature feature, Writer out) throws ProvisionException {
		List<Bundle> removed = new ArrayList<Bundle>();
		for (Descriptor plugin : feature.getPlugins()) {
			// Checked against the other recorded features by id and version, so a plug-in that
			// another feature shares is kept.
			if (isHeldByOtherFeature(feature, plugin)) {
				continue;
			}
			Bundle bundle = findBundle(plugin);
			// A bundle that is already gone from the framework is skipped.
			if (bundle == null) {
				continue;
			}
			try {
				bundle.uninstall();
				removed.add(bundle);
				log(out, "Uninstalled bundle " + plugin); //$NON-NLS-1$
			} catch (BundleException e) {
				throw new ProvisionException("Could not uninstall the bundle " + plugin + " of feature " + feature, e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		// Reached only if every uninstall succeeded; if one throws, the feature stays recorded.
		installedFeatures.remove(feature.getId());
		saveInstalledFeatures();
		log(out, "Removed feature " + feature); //$NON-NLS-1$
		return removed;
	}

	private boolean isHeldByOtherFeature(Feature feature, Descriptor plugin) {
		for (Feature other : installedFeatures.values()) {
			if (other.getId().equals(feature.getId())) {
				continue;
			}
			for (Descriptor d : other.getPlugins()) {
				if (d.getId().equals(plugin.getId()) && d.getVersion().equals(plugin.getVersion())) {
					return true;
				}
			}
		}
		return false;
	}

	private Bundle findBundle(Descriptor plugin) {
		for (Bundle bundle : context.getBundles()) {
			// Matches on symbolic name and version; the first match among the framework's bundles
			// wins.
			if (plugin.getId().equals(bundle.getSymbolicName()) && sameVersion(plugin.getVersion(), bundle.getVersion())) {
				return bundle;
			}
		}
		return null;
	}

	private boolean sameVersion(String version, Version bundleVersion) {
		try {
			// Versions compare as OSGi versions, so "1.0" equals 1.0.0; a string that does not
			// parse falls back to comparing the text exactly.
			return Version.parseVersion(version).equals(bundleVersion);
		} catch (IllegalArgumentException e) {
			return version.equals(bundleVersion.toString());
		}
	}

	/**
	 * Starts the bundles that are not fragments and not active yet.
	 * 
	 * @return a message for each bundle that could not be started
	 */
	private List<String> startBundles(List<Bundle> bundles, Writer out) {
		List<String> failures = new ArrayList<String>();
		for (Bundle bundle : bundles) {
			// Uninstalled, active and fragment bundles are skipped; a fragment cannot be started
			// and attaches to its host instead.
			if (bundle.getState() == Bundle.UNINSTALLED || bundle.getState() == Bundle.ACTIVE || isFragment(bundle)) {
				continue;
			}
			try {
				bundle.start();
				log(out, "Started bundle " + bundle.getSymbolicName() + '_' + bundle.getVersion()); //$NON-NLS-1$
			} catch (BundleException e) {
				String message = "Could not start the bundle " + bundle.getSymbolicName() + '_' + bundle.getVersion() + ": " + e.getMessage(); //$NON-NLS-1$ //$NON-NLS-2$
				failures.add(message);
				log(out, e, message);
			}
		}
		return failures;
	}

	private void throwIfFailed(List<String> failures) throws ProvisionException {
		if (!failures.isEmpty()) {
			StringBuilder b = new StringBuilder();
			for (String failure : failures) {
				// Joins the messages with newlines, so two failures give "Could not start the
				// bundle a_1.0.0: ..." and a second such line below it.
				if (b.length() > 0) {
					b.append('\n');
				}
				b.append(failure);
			}
			throw new ProvisionException(b.toString());
		}
	}

	private static boolean isFragment(Bundle bundle) {
		// A bundle whose manifest has a Fragment-Host header is a fragment.
		return bundle.getHeaders().get(Constants.FRAGMENT_HOST) != null;
	}

	private void resolve(List<Bundle> bundles) {
		PackageAdmin packageAdmin = (PackageAdmin) packageAdminTracker.getService();
		// Does nothing when the package admin service is absent or the list is empty.
		if (packageAdmin != null && !bundles.isEmpty()) {
			packageAdmin.resolveBundles(bundles.toArray(new Bundle[bundles.size()]));
		}
	}

	/**
	 * Refreshes the packages of the uninstalled bundles, and waits for the framework to finish.
	 */
	private void refreshPackages(List<Bundle> bundles) {
		PackageAdmin packageAdmin = (PackageAdmin) packageAdminTracker.getService();
		if (packageAdmin == null) {
			return;
		}
		// The listener is added before the refresh is requested, because refreshPackages runs
		// asynchronously and its event could otherwise arrive first and be missed.
		final CountDownLatch refreshed = new CountDownLatch(1);
		FrameworkListener listener = new FrameworkListener() {
			@Override
			public void frameworkEvent(FrameworkEvent event) {
				if (event.getType() == FrameworkEvent.PACKAGES_REFRESHED) {
					refreshed.countDown();
				}
			}
		};
		context.addFrameworkListener(listener);
		try {
			packageAdmin.refreshPackages(bundles.toArray(new Bundle[bundles.size()]));
			// A timeout is only logged, and the caller goes on as if the refresh had finished.
			if (!refreshed.await(REFRESH_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				log(null, "The framework did not finish refreshing packages within " + REFRESH_TIMEOUT_SECONDS + " seconds"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller, and finally removes the listener on
			// every path.
			Thread.currentThread().interrupt();
		} finally {
			context.removeFrameworkListener(listener);
		}
	}

	//--------------------------------------------------------------------------------
	// Records and log
	//--------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	private void loadInstalledFeatures() {
		File file = context.getDataFile(INSTALLED_FEATURES_FILE);
		if (file == null || !file.isFile()) {
			return;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				// The record is one serialized list; entries are put by id, so a later entry with
				// the same id wins.
				for (Feature feature : (List<Feature>) in.readObject()) {
					installedFeatures.put(feature.getId(), feature);
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			logger.error("Could not read the installed features from " + file, e); //$NON-NLS-1$
		}
	}

	/**
	 * Rewrites the whole record from the map; a null data file, as the framework gives without
	 * file system support, skips the recording.
	 */
	private void saveInstalledFeatures() throws ProvisionException {
		File file = context.getDataFile(INSTALLED_FEATURES_FILE);
		if (file == null) {
			return;
		}
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			try {
				out.writeObject(new ArrayList<Feature>(installedFeatures.values()));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new ProvisionException("Could not record the installed features in " + file, e); //$NON-NLS-1$
		}
	}

	@Override
	public String getInstallLog() {
		File file = context.getDataFile(INSTALL_LOG_FILE);
		// Null until the first message has been appended.
		return file != null && file.isFile() ? file.getAbsolutePath() : null;
	}

	private void write(Writer out, String message) {
		if (out != null) {
			try {
				// An IOException from the writer is only logged at debug level, so it does not
				// fail a provisioning step.
				out.write(message);
				out.write('\n');
			} catch (IOException e) {
				logger.debug(e);
			}
		}
	}

	/**
	 * Each message goes to the commons log, the optional writer and the install log file.
	 */
	private void log(Writer out, String message) {
		logger.info(message);
		write(out, message);
		appendToInstallLog(message, null);
	}

	private void log(Writer out, Throwable e) {
		log(out, e, e.getMessage());
	}

	private void log(Writer out, Throwable e, String message) {
		logger.error(message, e);
		write(out, message);
		appendToInstallLog(message, e);
	}

	/**
	 * Synchronized so that lines from callers outside the lock, such as a wait-for-start action,
	 * do not interleave; the file is opened for appending and closed for each message.
	 */
	private synchronized void appendToInstallLog(String message, Throwable e) {
		File file = context.getDataFile(INSTALL_LOG_FILE);
		if (file == null) {
			return;
		}
		try {
			PrintWriter w = new PrintWriter(new FileWriter(file, true));
			try {
				// Each line starts with a timestamp to the millisecond, followed by the message;
				// the stack trace of a throwable follows the line.
				w.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS").format(new Date()) + ' ' + message); //$NON-NLS-1$
				if (e != null) {
					e.printStackTrace(w);
				}
			} finally {
				w.close();
			}
		} catch (IOException ioe) {
			logger.debug(ioe);
		}
	}
}
