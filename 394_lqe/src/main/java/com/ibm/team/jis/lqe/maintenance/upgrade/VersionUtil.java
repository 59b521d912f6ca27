package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.jis.lqe.config.IVersion;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utilities for determining if an upgrade is required
 *
 */
public final class VersionUtil {

    private static final String RELEASE_PN = "release"; //$NON-NLS-1$
    private static final String MILESTONE_PN = "milestone"; //$NON-NLS-1$
    private static final String BUILD_PN = "buildid"; //$NON-NLS-1$

    private static final Log logger = LogFactory.getLog(VersionUtil.class.getName());

    /**
     * Determines if an upgrade is required to one or more handlers
     * 
     * @param currentVersion
     *            the version obtained from the data provider
     * @return true if one or more upgrade handlers are required
     */
    public static boolean requiresUpgrade(IVersion currentVersion) {
        if (currentVersion == null) {
            throw new IllegalArgumentException("currentVersion can not be null"); //$NON-NLS-1$
        }
        // An empty handler list means the given version needs no upgrade.
        return UpgradeHandlerFactory.createHandlers(currentVersion).size() > 0;
    }

    /**
     * Reads the version information from the properties file bundles with the application
     * 
     * @return an IVersion object containing the version of the currently executing application
     */
    public static IVersion getVersionFromFile() {
        // The file is looked up on the classpath of the loader that loaded this class, not from
        // the file system.
        InputStream is = VersionUtil.class.getClassLoader().getResourceAsStream("META-INF/lqe.version"); //$NON-NLS-1$
        if (is == null) {
            throw new IllegalStateException(
                    "Version information could not be determined. Please check the lqe.version file is installed."); //$NON-NLS-1$
        }

        Properties p = new Properties();
        try {
            p.load(is);
        } catch (IOException e) {
            logger.warn("An exception occurred while attempting to read the lqe version file", //$NON-NLS-1$
                    e);
            throw new IllegalStateException(
                    "Version information could not be determined. Please ensure the lqe.version file is valid."); //$NON-NLS-1$
        } finally {
            // The stream is closed whether or not loading succeeds. A failure to close is ignored
            // so that it cannot replace the load result or its exception.
            try {
                is.close();
            } catch (IOException e) {
            }
        }

        // A file with no release or milestone key is rejected before an AppVersion is built.
        if (!p.containsKey(RELEASE_PN) || !p.containsKey(MILESTONE_PN) || !p.containsKey(RELEASE_PN)) {
            throw new IllegalStateException("Version information could not be determined. Please ensure the lqe.version file is valid."); //$NON-NLS-1$
        }

        return new AppVersion(p.getProperty(RELEASE_PN), p.getProperty(MILESTONE_PN), p.getProperty(BUILD_PN));
    }

    /**
     * 
     * @param version
     *            the version to covert into a string
     * @return the formatted version string
     */
    public static String toDisplayString(IVersion version) {
        if (version == null) {
            throw new IllegalArgumentException("currentVersion can not be null"); //$NON-NLS-1$
        }
        StringBuffer sb = new StringBuffer(version.getRelease());
        String m = version.getMilestone();
        // A final release, which has an empty milestone, shows only the release. With a milestone,
        // "6.0.2" and "RC1" give "6.0.2.RC1".
        if (!m.isEmpty()) {
            sb.append("."); //$NON-NLS-1$
            sb.append(m);
        }
        return sb.toString();
    }
}
