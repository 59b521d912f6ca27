/*
 * Connects the provisioning service to a configured update site, applies every offered feature not
 * yet installed, records each applied batch under a timestamp, and can replace a file-based site's
 * contents from an uploaded zip. The history map is loaded from a bundle data file in the
 * constructor and rewritten in full after each update. connect, disconnect, update and
 * uploadUpdateZip first call the permission service's admin audit and turn a denial into
 * ProvisionException. update and uploadUpdateZip are synchronized on the instance, so they never
 * overlap. Once past its admin check, update connects itself and disconnects in a finally block;
 * other callers of connect must call disconnect themselves.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.core.utils.IOPipe;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.common.util.MessageBundle;
import com.ibm.team.repository.provision.IProvisionService;
import com.ibm.team.repository.provision.ProvisionException;
import com.ibm.team.repository.provision.model.Feature;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.annotation.AccessPolicy;
import com.ibm.team.repository.service.annotation.ConfigProperty;
import com.ibm.team.repository.service.annotation.Service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * {@link ILiveUpdateService}
 */
@Service(
		configProperties={
			@ConfigProperty(
					name="updateSite",
					type="STRING",
					description="%LiveUpdateService.configurationProperty.updateSite.description",
					displayableName="%LiveUpdateService.configurationProperty.updateSite.displayableName"
			),
			@ConfigProperty(
					name="username",
					type="STRING",
					accessPolicy=AccessPolicy.RESTRICTED,
					description="%LiveUpdateService.configurationProperty.username.description",
					displayableName="%LiveUpdateService.configurationProperty.username.displayableName"
			),
			@ConfigProperty(
					name="password",
					type="STRING",
					accessPolicy=AccessPolicy.SENSITIVE,
					description="%LiveUpdateService.configurationProperty.password.description",
					displayableName="%LiveUpdateService.configurationProperty.password.displayableName"
			)
		},
		requiredServices={IPermissionService.class}
)
public class LiveUpdateService extends AbstractService implements ILiveUpdateService {

	// Keys into this class's message bundle, used for exception and log messages.
	private static final String NLS_errorDuringUpdate =                "LiveUpdateService.errorDuringUpdate";
	private static final String NLS_failedWriteUpdateSerFile =         "LiveUpdateService.failedWriteUpdateSerFile";
	private static final String NLS_cannotUploadNonFileBasedUpdateSite="LiveUpdateService.cannotUploadNonFileBasedUpdateSite";
	private static final String NLS_cannotCreateDir =                  "LiveUpdateService.cannotCreateDir";
	private static final String NLS_updateSiteNotConfigured =          "LiveUpdateService.updateSiteNotConfigured";

	// map of timestamp to list of newly installed features
	private Map<String,List<Feature>> installedUpdates = new TreeMap<String,List<Feature>>();

	// static fields
	
	private static final JazzLog log = JazzLog.getLog(LiveUpdateService.class);
	// Resolved relative to this class and used for the text of thrown exceptions.
	private static final MessageBundle msgs = MessageBundle.findBundle(LiveUpdateService.class);

	// Restores the update history written by update(); any failure, such as a missing class or a
	// corrupt file, is logged as a warning and the empty TreeMap stays in place.
	public LiveUpdateService() {
		try {
			File f = getContext().getDataFile("updatedFeatures.ser");
			if (f.exists()) {
				FileInputStream fis = new FileInputStream(f);
				try {
					ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f));
					try {
						@SuppressWarnings("unchecked")
						Map<String,List<Feature>> l = (Map<String, List<Feature>>)ois.readObject();
						installedUpdates = l;
					} finally {
						ois.close();
					}
				}  finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			log.warn(e);
		}
	}

	@Override
	public boolean isFileBasedUpdateSite() {
		String p = getUpdateSitePath();
		// File-based means the configured URL starts with "file:", e.g. "file:/opt/site/"; an
		// unset site counts as not file-based.
		if (p!=null && p.startsWith("file:")) {
			return true;
		}
		return false;
	}

	@Override
	public void connect() throws ProvisionException {	
		// The admin audit runs even when the connection already exists.
		assertJazzAdmins("Connect to update site.");
		// Skips reconnecting when the provisioning service is already connected to an equal URI.
		if (isConnected()) {
			return;
		}
		// Throws ProvisionException if no site is configured.
		String p = checkAndGetUpdateSite();
		String user = getStringConfigProperty("username");
		String pw = getStringConfigProperty("password");
		// Username and password come from the service's config properties.
		getProvisionService().connect(p, user, pw);
	}

	@Override
	public Feature[] getFeatures() throws ProvisionException {
		// No admin check here; callers connect first.
		return getProvisionService().getAvailableFeatureList();
	}

	@Override
	public void disconnect() throws ProvisionException {
		assertJazzAdmins("Disconnect update site.");
		getProvisionService().disconnect();
	}

	@Override
	public void assertCanUpdate(String featureId) throws ProvisionException {
		StringWriter sw = new StringWriter();
		// canUpdateFeature writes its reasons into the writer, and that text becomes the exception
		// message.
		if (!getProvisionService().canUpdateFeature(featureId, sw)) {
			throw new ProvisionException(sw.toString());
		}
	}

	@Override
	public synchronized IStatus update() throws ProvisionException {
		assertJazzAdmins("Perform update.");
		IProvisionService ps = getProvisionService();
		try {
			// connect to updatesite
			connect();
			
			// assert that updatable
			ArrayList<Feature> l = new ArrayList<Feature>();
			// All candidates are checked before any is installed, so one blocked feature aborts
			// the update with nothing changed.
			for (Feature f : ps.getAvailableFeatureList()) {
				if (!ps.isFeatureInstalled(f.getId(), f.getVersion())) {
					assertCanUpdate(f.getId());
					l.add(f);
				}
			}
			// update feature
			StringWriter sw = new StringWriter();
			for (Feature f : l) {
				// Features are installed in the order listed; the output written to sw is not used
				// afterwards.
				ps.updateFeature(f.getId(), f.getVersion(), sw);
			}
			// remember what we have updated
			String date = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").format(new Date());
			installedUpdates.put(date, l);
			// The whole map is serialized, overwriting the previous file.
			try {
				File f = getContext().getDataFile("updatedFeatures.ser");
				FileOutputStream fos = new FileOutputStream(f);
				try {
					ObjectOutputStream oos = new ObjectOutputStream(fos);
					try {
						oos.writeObject(installedUpdates);
					} finally {
						oos.close();
					}
				} finally {
					fos.close();
				}
			} catch (IOException e) {
				// A write failure becomes an ERROR status below, even though the features are
				// installed and the in-memory map already holds the entry.
				throw new ProvisionException(msgs.getString(NLS_failedWriteUpdateSerFile), e);
			}
			return Status.OK_STATUS;
		} catch (ProvisionException e) {
			log.debugMsg(NLS_errorDuringUpdate, e);
			return new Status(IStatus.ERROR, Activator.getBundleSymbolicName(), e.getMessage(), e);
		} finally {
			disconnectQuietly();
		}
	}

	@Override
	public Map<String,List<Feature>> getInstalledUpdates() {
		// Returns the field itself, the same map that update() adds to.
		return installedUpdates;
	}

	@Override
	public synchronized void uploadUpdateZip(File zipFile) throws IOException {
		// ProvisionException and URISyntaxException are rethrown wrapped in IOException so callers
		// handle one exception type.
		try {
			// assert Jazz Admin
			assertJazzAdmins("Upload update zip.");
	
			// this will find the configured update site or fail
			String site = checkAndGetUpdateSite();
	
			// Only a file: site has a local directory to unpack into.
			if (!isFileBasedUpdateSite()) {
				throw new IOException(msgs.getString(NLS_cannotUploadNonFileBasedUpdateSite, site));
			}
	
			// unzip zipFile to update site (file:/)
			ZipFile zip = new ZipFile(zipFile);
			// The configured site URI is turned into the local directory that is replaced.
			File siteFile = new File(new URI(site));

			// back up update site
			File tempDir = getContext().getDataFile(new Date().toString()+"_temp");
			mkdirs(tempDir);
			// The backup is copied before the site is cleaned so a failed extraction can be rolled
			// back.
			FileUtils.copyDirectory(siteFile, tempDir);
			// delete update site
			if (siteFile.isDirectory()) {
				FileUtils.cleanDirectory(siteFile);
			}
			// Set only after every entry is extracted; the finally block uses it to decide whether
			// to restore.
			boolean unzipped = false;
			try {
				for (Enumeration<?> e = zip.entries(); e.hasMoreElements(); ) {
					ZipEntry ze = (ZipEntry) e.nextElement();
					if (ze.isDirectory()) {
						// resolveEntry rejects entries whose resolved path leaves the site
						// directory.
						mkdirs(resolveEntry(siteFile, ze.getName()));
					} else {
						File f = resolveEntry(siteFile, ze.getName());
						// Parents are created explicitly because a zip need not list directory
						// entries before their files.
						mkdirs(f.getParentFile());
						IOPipe.create(zip.getInputStream(ze), new FileOutputStream(f)).closeOut().run();
					}
				}
				unzipped = true;
			} finally {
				zip.close();
				// On failure the partially extracted site is cleaned and the backup copied back.
				if (!unzipped) {
					// recover site
					if (siteFile.isDirectory()) {
						FileUtils.cleanDirectory(siteFile);
					}
					FileUtils.copyDirectory(tempDir, siteFile);
				}
				// delete temp dir
				FileUtils.cleanDirectory(tempDir);
				// The temp dir is emptied first since File.delete only removes empty directories;
				// a leftover is only logged.
				if (!tempDir.delete()) {
					log.debugMsg("Could not delete temp dir {0}", tempDir.getAbsolutePath());
				}
			}
		} catch (ProvisionException e) {
			throw new IOException(e);
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
	}
	

	// helper methods
	
	private void disconnectQuietly() {
		// Disconnect errors are logged at debug so they do not replace the result of the operation
		// being cleaned up.
		try {
			disconnect();
		} catch (ProvisionException e) {
			log.debug(e);
		}
	}
	private File resolveEntry(File dir, String entryName) throws IOException {
		// Canonical paths resolve "..", so an entry "../x" lands beside the site and fails the
		// check; appending the separator stops base "/site" from accepting "/site2/a".
		File base = dir.getCanonicalFile();
		File f = new File(dir, entryName).getCanonicalFile();
		if (!f.equals(base) && !f.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Zip entry is outside of the update site: " + entryName);
		}
		return f;
	}
	private void mkdirs(File f) throws IOException {
		// an already existing directory is fine
		if (!f.mkdirs() && !f.isDirectory()) {
			throw new IOException(msgs.getString(NLS_cannotCreateDir,f.getCanonicalPath()));
		}
	}
	private boolean isConnected() {
		// Connected means the provisioning service's current URL equals the configured site as
		// URIs; a null on either side or an unparsable URI counts as not connected.
		String c = getProvisionService().getConnectionURL();
		if (c==null) {
			return false;
		}
		String p = getUpdateSitePath();
		if (p==null) {
			return false;
		}
		try {
			return (new URI(c)).equals(new URI(p));
		} catch (URISyntaxException e) {
			return false;
		}
	}

	private String checkAndGetUpdateSite() throws ProvisionException {
		String p = getUpdateSitePath();
		if (p==null) {
			// The message names the ILiveUpdateService interface.
			throw new ProvisionException(msgs.getString(NLS_updateSiteNotConfigured, ILiveUpdateService.class.getName()));
		}
		return p;
	}

	private String getUpdateSitePath() {
		// Null or empty yields null; a trailing slash is appended, so "file:/opt/site" becomes
		// "file:/opt/site/".
		String path = getStringConfigProperty("updatesite");
		if (path==null || path.isEmpty()) {
			return null;
		}
		if (!path.endsWith("/")) path += "/";
		return path;
	}

	private void assertJazzAdmins(String auditMessage, Object...args) throws ProvisionException {
		try {
			((IPermissionService)getService(IPermissionService.class)).auditJazzAdmins(getClass().getSimpleName(), auditMessage, args);
		} catch (PermissionDeniedException e) {
			throw new ProvisionException(e.getMessage(), e);
		}
	}
	
	private IProvisionService getProvisionService() {
		return Activator.getProvisionService();
	}
	private BundleContext getContext() {
		return Activator.getBundleContext();
	}
}
