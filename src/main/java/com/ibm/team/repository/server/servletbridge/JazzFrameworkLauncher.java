/*
 * Extends the Equinox servlet bridge launcher so that, before the superclass deploys, the OSGi
 * work area under the servlet temp directory is emptied when it is stale. Stale means the
 * jazz.clean property is set, the built-on.txt marker is missing or differs from the WAR's copy,
 * or the patch zips differ from patch.properties. It also adds the context path and the active
 * patch directory to the framework properties.
 */
package com.ibm.team.repository.server.servletbridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.equinox.servletbridge.FrameworkLauncher;

public class JazzFrameworkLauncher extends FrameworkLauncher
{
	private static final String SP_patchDir = "com.ibm.team.osgi.patch.directory"; //$NON-NLS-1$
	private static final String SP_jazzHome = "JAZZ_HOME"; //$NON-NLS-1$
	private static final String SP_jazzClean = "jazz.clean"; //$NON-NLS-1$

	private static final String OFP_contextPathPropertyForWebApps = "jazz.contextPath"; //$NON-NLS-1$
	private static final String OFP_activePatchDir = "jazz.activePatchDir"; //$NON-NLS-1$
	
	

	Logger logger = Logger.getLogger("JazzFrameworkLauncher"); //$NON-NLS-1$
	
	private static final String DIR_patch = "patch"; //$NON-NLS-1$
	private static final String FILE_patch_properties = "patch.properties"; //$NON-NLS-1$

	/**
	 * Accepts only regular files whose name ends in .zip; these are the patch archives compared
	 * against patch.properties.
	 */
	private final static FileFilter zipfilter = new FileFilter() {
		@Override
		public boolean accept(File file) {
			if (file.isFile() && file.getName().endsWith(".zip")) { //$NON-NLS-1$
				return true;
			}
			return false;
		}
	};

	/**
	 * The clean runs before super.deploy() so the superclass starts from the emptied work area.
	 */
	public synchronized void deploy() {
		File servletTemp = getServletTempDir();
		File versionFile = new File(servletTemp, "built-on.txt"); //$NON-NLS-1$
		File eclipseDir = new File(servletTemp, "eclipse"); //$NON-NLS-1$
		String contextPath = this.context.getContextPath().substring(1);
		boolean deleteTmpDir = false;
		boolean forceClean = isForceClean(contextPath);
		
		if (!versionFile.exists() || forceClean ) {
			deleteTmpDir = true;
			
		} else {
			try {
				// Only the first line of each built-on.txt is compared; a FileNotFoundException
				// while opening the temp copy leaves deleteTmpDir false.
				String tempDirVersion = readVersion(new FileInputStream(versionFile));
				InputStream in = this.context.getResourceAsStream("/WEB-INF/built-on.txt"); //$NON-NLS-1$
				if (in == null) {
					logger.info("Could not find /WEB-INF/built-on.txt in the WAR.  An attempt will be made to delete the workarea files"); //$NON-NLS-1$
					deleteTmpDir = true;
				} else {
					String warVersion = readVersion(in);
					if (!warVersion.equals(tempDirVersion)) {
						logger.info("A version mismatch has been found between WAR and its work area files. Work Area Version = [" + tempDirVersion + "] WAR Version = [" + warVersion + "]. An attempt will be made to delete the workarea files"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						deleteTmpDir = true;
					}
				}
			} catch (FileNotFoundException e) {

			}
		}
		if (deleteTmpDir) {
			if (eclipseDir.exists()) {
				logger.info("Attempting to delete [" + eclipseDir.getPath() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				long startTime = System.currentTimeMillis();
				// Keeps the eclipse directory itself and counts entries that could not be removed;
				// a failure is only logged and deployment still continues.
				int notDeleted = deleteChildren(eclipseDir);
				if (notDeleted > 0) {
					logger.info("Failed to fully delete OSGi temporary workarea.  " + notDeleted + " files could not be deleted from the [" + eclipseDir.getPath() + "] directory.  Try shutting down your entire application server, manually deleting this directory, and restarting."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} else {
					logger.info("Finished deleting directory in " + (System.currentTimeMillis() - startTime) + "ms"); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			// Rewriting the marker from the WAR lets the next start find matching versions and
			// skip the clean unless something else changed.
			versionFile.delete();
			copyResource("/WEB-INF/built-on.txt", versionFile); //$NON-NLS-1$
		}

		super.deploy();
	}

	/**
	 * Returns the first line decoded as UTF-8, or null when the stream is empty or reading fails;
	 * the stream is closed in every case.
	 */
	private String readVersion(InputStream is) {
		String version = null;
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(is, "UTF-8")); //$NON-NLS-1$
			version = r.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return version;
	}

	/**
	 * The patch directory under the servlet temp directory is added as an absolute path whether or
	 * not it exists yet.
	 */
	protected Map buildInitialPropertyMap() {
		Map m = super.buildInitialPropertyMap();
		String contextPath = this.context.getContextPath().substring(1);
		m.put(OFP_contextPathPropertyForWebApps, contextPath);

		File activePatchDir = new File(getServletTempDir(), DIR_patch);
		m.put(OFP_activePatchDir, activePatchDir.getAbsolutePath());

		return m;
	}

	private File getServletTempDir() {
		return (File) this.context.getAttribute("javax.servlet.context.tempdir"); //$NON-NLS-1$
	}

	/**
	 * A patch directory without patch.properties means a new patch and forces a clean. With
	 * neither present, nothing has changed. Otherwise the zip list is compared with the recorded
	 * patches; if no patch directory is found, an empty array is passed. An IOException prints its
	 * stack trace and returns false.
	 */
	private boolean isForceClean(String contextPath) {
		boolean forceClean = Boolean.getBoolean(SP_jazzClean);
		if (forceClean) {
			return true;
		}
		
		File patchDir = getPatchDir(contextPath);
		File ppf = new File(getAppConfigDir(contextPath), FILE_patch_properties);
		
		if (patchDir == null && !ppf.exists()) {
			return false;
		}
		try {
			if (!ppf.exists()) {
				logger.info("New patch detected.  Application will be provisioned."); //$NON-NLS-1$
				return true;
			}

			PatchProperties pp = new PatchProperties(ppf);
			if (pp.isSameActivePatches(patchDir == null ? new File[] {} : patchDir.listFiles(zipfilter))) {
				return false;
			}
			logger.info("New patch configuration detected.  Application will be provisioned."); //$NON-NLS-1$
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;

	}

	/**
	 * The first candidate that exists wins, and empty property values are skipped. For example,
	 * with context jazz and JAZZ_HOME /srv/conf, /srv/conf/jazz/patch is tried before the global
	 * property and /srv/patch.
	 */
	private File getPatchDir(String contextPath) {
		File jazzHome = getJazzHome();
		File appConfigDir = getAppConfigDir(contextPath);
		String p;
		File patchDir;

		// -Dcom.ibm.team.osgi.patch.directory.app-context=<dir>
		p = System.getProperty(SP_patchDir + '.' + contextPath, ""); //$NON-NLS-1$
		if (!p.isEmpty()) {
			patchDir = new File(p);
			if (patchDir.exists()) {
				return patchDir;
			}
		}

		// <JAZZ_HOME>/<app-context>/patch
		if (appConfigDir != null) {
			patchDir = new File(appConfigDir, DIR_patch);
			if (patchDir.exists()) {
				return patchDir;
			}
		}

		// -Dcom.ibm.team.osgi.patch.directory=<dir>
		p = System.getProperty(SP_patchDir, ""); //$NON-NLS-1$
		if (!p.isEmpty()) {
			patchDir = new File(p);
			if (patchDir.exists()) {
				return patchDir;
			}
		}

		// <JAZZ_HOME>/../patch
		if (jazzHome != null) {
			patchDir = new File(jazzHome.getParentFile(), DIR_patch);
			if (patchDir.exists()) {
				return patchDir;
			}
		}

		return null;
	}

	/**
	 * Backslashes become slashes first so Windows paths and file URIs parse. A value containing
	 * :// is read as a URI; one File cannot accept is logged and gives null.
	 */
	private File getJazzHome() {
		String s = System.getProperty(SP_jazzHome);
		if (s == null) {
			return null;
		}
		s = s.replace('\\', '/');
		if (s.indexOf("://") != -1) { //$NON-NLS-1$
			try {
				return new File(URI.create(s));
			} catch (Exception e) {
				logger.info("JAZZ_HOME set to invalid value: " + s + ", " + e.getLocalizedMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				return null;
			}
		}
		return new File(s);
	}

	private File getAppConfigDir(String contextPath) {
		File jazzHome = getJazzHome();
		if ((jazzHome != null) && (contextPath != null)) {
			return new File(jazzHome, contextPath);
		}
		return null;
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty directory. Each entry
	 * that still cannot be deleted is logged and counted.
	 */
	private int delete(File f) {
		int c = 0;
		if (f.isDirectory()) {
			for (File f2 : f.listFiles()) {
				c += delete(f2);
			}
		}
		boolean b = f.delete();

		if (!b) {
			logger.info("Could not delete file [" + f.getAbsolutePath() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
			++c;
		}
		return c;
	}

	/**
	 * Empties f but keeps f itself, summing the failure counts of its entries.
	 */
	private int deleteChildren(File f) {
		int c = 0;
		for (File f2 : f.listFiles()) {
			c += delete(f2);
		}
		return c;
	}

}
