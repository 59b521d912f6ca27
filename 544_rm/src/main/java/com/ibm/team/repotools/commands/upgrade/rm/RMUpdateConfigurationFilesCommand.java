/*
 * Carries configuration from an old installation of an application server and its JTS into a new
 * one. execute runs validation of homes, fronting.properties, friends configuration files and
 * tomcat homes, then a JTS version check, and only then merges. For 3.0.1+ upgrades it merges
 * fronting.properties and copies the application friends file as is; for older upgrades it also
 * merges teamserver.properties and rewrites both friends files with new OAuth domain URIs.
 * Validation stores oldJTSURL, rrcFrontsideURL and often newJTSURL in instance fields that the
 * merge steps read, so validation must run before any merge method. Most rewrites first copy the
 * target to a backup whose name carries System.currentTimeMillis().
 */
package com.ibm.team.repotools.commands.upgrade.rm;

import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.upgrade.AbstractUpdateConfigurationFilesCommand;
import com.ibm.team.repotools.commands.upgrade.rm.nls.Messages;
import com.ibm.team.repotools.commands.upgrade.util.VersionChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Copies the old JTS server files to new JTS Home/Server directory can update tomcat files
 * 
 */
@SuppressWarnings("nls")
public class RMUpdateConfigurationFilesCommand extends
		AbstractUpdateConfigurationFilesCommand {
	
	protected static final String OLD_JTS_CONTEXT_ROOT = "oldJTSContextRoot";
	protected static final String NEW_JTS_CONTEXT_ROOT = "newJTSContextRoot";

	private static final String FRONTING_PROPERTIES = "fronting.properties"; //$NON-NLS-1$
	
	private static final String SERVER_BASE_URL = "com.ibm.rdm.fronting.server.serverBaseUrl"; //$NON-NLS-1$

	public static final String RRC_FRONTSIDE_URL = "com.ibm.rdm.fronting.server.RDMFrontsideURL"; //$NON-NLS-1$
	
	/**
	 * Keys whose old values mergeFrontingProperty never copies; mergeFrontingProperties instead
	 * rewrites their leading server URL to the frontside URL, even when the old file also defines
	 * them.
	 */
	private static final List<String> propertiesNotToMerge = new ArrayList<String>(3);
	
	/**
	 * Keys mergeFrontingProperty ignores entirely, so the new file keeps whatever value it already
	 * has for them.
	 */
	private static final List<String> propertiesToSkip = new ArrayList<String>(3);

	/**
	 * Known fronting keys mapped to their 2.0 default values. A key present here counts as known,
	 * and an old value equal to its default is not carried over, so the new file keeps its own
	 * value.
	 */
	private static final Map<String, String> frontingPropertiesDefaultsIn20 = new HashMap<String, String>();

	private static final String JTS_URL_PARAMETER = "jtsURL"; //$NON-NLS-1$

	/**
	 * Server base URL read from the old fronting.properties by validateOldRRCProperties; both
	 * friends validations compare OAuth domain URIs and the root services location against it, so
	 * it must be set before they run.
	 */
	private String oldJTSURL;
	
	/**
	 * JTS URL written into the new files. Validation sets it from the jtsURL parameter or from the
	 * new JTS teamserver.properties; if still null, mergeFrontingProperty derives it from the old
	 * server base URL and stores it here for the later steps.
	 */
	private String newJTSURL = null;

	/**
	 * RDMFrontsideURL from the old fronting.properties, stored by validateOldRRCProperties; it
	 * becomes the second OAuth domain URI of each registered JTS friend.
	 */
	private String rrcFrontsideURL;

	private String getJTSURLParameter() {
        String jtsURLParameterValue = getParameter(JTS_URL_PARAMETER);
        
        if (jtsURLParameterValue != null && jtsURLParameterValue.trim().equals("<none>")) //$NON-NLS-1$
            return null;
        
        return jtsURLParameterValue;
    }
    
	/**
	 * Returns the <code>oldJTSContextRoot</code> parameter value.
	 * 
	 * @return the old JTS context root
	 */
	protected String getOldJTSContextRoot() {
		String oldJTSContextRoot = getParameter(OLD_JTS_CONTEXT_ROOT);
		if (oldJTSContextRoot != null
				&& oldJTSContextRoot.trim().equals("<none>")) //$NON-NLS-1$
			return null;
		return oldJTSContextRoot;
	}

	/**
	 * Returns the <code>newJTSContextRoot</code> parameter value.
	 * 
	 * @return the new JTS context root
	 */
	protected String getNewJTSContextRoot() {
		String newJTSContextRoot = getParameter(NEW_JTS_CONTEXT_ROOT);
		if (newJTSContextRoot != null
				&& newJTSContextRoot.trim().equals("<none>")) //$NON-NLS-1$
			return null;
		return newJTSContextRoot;
	}

	@Deprecated
	private String getOldJTSTeamServerPropertiesPathDeprecated() {
		// Returns null when the old JTS context root is unset; otherwise the teamserver.properties
		// path under the old JTS home and old context root, which
		// validateOldJTSTeamServerProperties checks.
		String oldJTSContextRoot = getOldJTSContextRoot();
		if (oldJTSContextRoot == null)
			return null;
		String oldJTSHome = getOldJTSHome();
		return getFilePath(oldJTSHome, oldJTSContextRoot, "teamserver.properties"); //$NON-NLS-1$
	}

    /**
     * Both application friends paths come from the inherited old/new application properties
     * helpers, the same ones that locate fronting.properties.
     */
    private String getOldApplicationFriendsConfigFilePath() {
            return getOldApplicationPropertiesPath("friendsconfig.rdf"); //$NON-NLS-1$
    }

    private String getNewApplicationFriendsConfigFilePath() {
            return getNewApplicationPropertiesPath("friendsconfig.rdf"); //$NON-NLS-1$
    }

    /**
     * Null when the old JTS context root is unset; read by validateJTSFriendsConfigurationFile and
     * fixAndCopyJTSFriendsConfigurationFile.
     */
    private String getOldJTSFriendsConfigFilePath() {
		String oldJTSContextRoot = getOldJTSContextRoot();
		if (oldJTSContextRoot == null)
			return null;
		String oldJTSHome = getOldJTSHome();
        return getFilePath(oldJTSHome, oldJTSContextRoot, "friendsconfig.rdf"); //$NON-NLS-1$
    }
    
    private String getNewJTSFriendsConfigFilePath() {
            return getJTSFriendsConfigFilePath("friendsconfig.rdf"); //$NON-NLS-1$
    }

    /**
     * Builds a backup name beside the new JTS friends file; at millisecond 12345 it is
     * "friendsconfig-12345backup.rdf", so two runs in the same millisecond would pick the same
     * name.
     */
    private String getBackupJTSFriendsConfigFilePath() {
        StringBuffer backupFriendsConfig = new StringBuffer(100);
        backupFriendsConfig.append("friendsconfig-"); //$NON-NLS-1$
        backupFriendsConfig.append(System.currentTimeMillis());
        backupFriendsConfig.append("backup.rdf"); //$NON-NLS-1$

        return getJTSFriendsConfigFilePath(backupFriendsConfig.toString());
    }

    /**
     * Null when the new JTS context root is unset. In a distributed install the JTS file is
     * located under the new application home rather than the new JTS home.
     */
    private String getJTSFriendsConfigFilePath(String friendsFileName) {
		String newJTSContextRoot = getNewJTSContextRoot();
		if (newJTSContextRoot == null)
			return null;
		String newJTSHome = getNewJTSHome();
		if (isDistributedInstall())
			return getJTSFileFromApplicationHome(getNewApplicationHome(), newJTSContextRoot,
                    friendsFileName);
		return getFilePath(newJTSHome, newJTSContextRoot, friendsFileName);
	}

	/**
	 * Both fronting.properties paths use the inherited application properties helpers; validation
	 * reads the old one and merging rewrites the new one.
	 */
	protected String getOldRRCFrontingPropertiesPath() {
		return getOldApplicationPropertiesPath(FRONTING_PROPERTIES);
	}
	
	protected String getNewRRCFrontingPropertiesPath() {
	    return getNewApplicationPropertiesPath(FRONTING_PROPERTIES);
	}
	
	/**
	 * Executes the update of the JTS server directory.
	 */
	@Override
	protected int execute() throws Exception {
		// Steps run in a fixed order and each failure returns 1 before any file is written. The
		// first validation also reads the old fronting.properties and fills oldJTSURL and
		// rrcFrontsideURL, which the friends validation below depends on.
		boolean isValid = validateJTSAndApplicationConfigurationFiles();
		if (!isValid) {
			return 1;
		}
		
		isValid = validateFriendsConfigurationFiles();
		if (!isValid) {
		    return 1;
		}
		
		isValid = validateTomcatConfigurationFiles();
		if (!isValid) {
			return 1;
		}
		
		// Only distributed installs create JTS migration files, and this happens before the
		// version check, so a version mismatch can still leave these files behind.
		if (isDistributedInstall()) {
		    boolean jtsFilesCreated = createJTSMigrationFiles();
		    if (!jtsFilesCreated) {
		        return 1;
		    }
		}
		
		boolean jtsVersionCompatible = isValidJTSVersion();
		if (!jtsVersionCompatible) {
			return 1;
		}
		
		int rc = 0;
		logEmptyInfoLine();
		
		// In the 3.0.1+ branch the friends file is copied even when the fronting merge failed; rc
		// ends at 0 only when both succeed, and either failure logs the general merge error.
		if (is301PlusUpgrade()) {
		    // for 3.0.1+ upgrades merge the RRC configuration files and copy the friends configuration file
		    boolean mergeSuccessful = mergeRRCConfigurationFiles();
	        if (mergeSuccessful)
	            rc = 0;
	        else
	            rc = 1;
	        
	        boolean copyFriendsSuccessful = copyFriendsConfigurationFile();
	        if (copyFriendsSuccessful && mergeSuccessful)
	            rc = 0;
            else
                rc = 1;
	        if (rc != 0) {
	            logErrorMergingConfigurationFiles();
	            return rc;
	        }
		} else {
    		// Merges fronting.properties first, which may set newJTSURL, and then
    		// teamserver.properties, which writes that URL; the friends rewrite below also needs
    		// it, so this order must hold.
    		rc = mergeApplicationAndJTSConfigurationFiles();
    		if (rc != 0) {
    			logErrorMergingConfigurationFiles();
    			return rc;
    		}
    		
    		logEmptyInfoLine();
    		
    		// A friends failure returns without logErrorMergingConfigurationFiles, unlike the
    		// other merge failures.
    		rc = mergeFriendsConfigurationFiles();
    		if (rc != 0) {
    		    return rc;
    		}
		}
		
		// Tomcat files are merged last, only after every properties and friends step succeeded.
		rc = mergeTomcatConfigurationFiles();
		if (rc != 0) {
			logErrorMergingConfigurationFiles();
			return rc;
		}
		
		logMergedSuccessfully();
		
		return rc;
	}

    @Override
	protected boolean validateHomeDirectories() {
		// Adds the JTS home checks on top of the inherited application home checks; they run only
		// if those pass.
		boolean isValid = super.validateHomeDirectories();
		if (!isValid)
			return false;		
		
		isValid = validateJTSHomeDirectories();
		return isValid;
	}
	

	protected boolean validateJTSHomeDirectories() {
		// When neither JTS home parameter is given there is nothing JTS-specific to check and
		// validation passes.
		String oldJTSHome = getOldJTSHomeParameterValue();
        String newJTSHome = getNewJTSHomeParameter();
        if (oldJTSHome == null && newJTSHome == null)
            return true;
        boolean isValid = validateOldJTSHome();
        if (!isValid)
            return false;
        isValid = validateNewJTSHome();
        if (!isValid)
            return false;

        // Fails when the old and new application home paths give equal File objects; the error
        // message names the old and new JTS home parameter keys.
        File oldJTSHomeFile = new File(getOldApplicationHome());
        File newJTSHomeFile = new File(getNewApplicationHome());
        if (oldJTSHomeFile.equals(newJTSHomeFile)) {
            String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.InvalidJTSHomeDirs"); //$NON-NLS-1$
            String message = NLS.bind(pattern, Parameter.OLD_JTS_HOME.getKey(),
                    new Object[] { Parameter.NEW_JTS_HOME.getKey() });
            logError(message);
            return false;
        }

        return true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.commands.upgrade.AbstractUpdateConfigurationFilesCommand#validateJTSAndApplicationConfigurationFiles()
	 */
	@Override
	protected boolean validateJTSAndApplicationConfigurationFiles() {
		// Beyond the inherited checks this decides newJTSURL. For 3.0.1+ upgrades nothing more is
		// needed, since teamserver.properties and the JTS friends file are not touched.
		boolean isValid = super.validateJTSAndApplicationConfigurationFiles();
		if (!isValid)
			return false;
		
		if (is301PlusUpgrade())
		    return true;
	
        // A distributed install cannot infer the JTS URL, so the jtsURL parameter is mandatory and
        // becomes newJTSURL.
        if (isDistributedInstall()) {
            isValid = validateJTSURLParameterValue(true);
            if (!isValid)
                return false;
            newJTSURL = getJTSURLParameter();
            return true;
        }
        
        // When JTS files are merged and the new JTS home is the application home, newJTSURL stays
        // null here and is later derived from the old server base URL during the fronting merge.
        if (shouldMergeJTSConfigurationFiles()) {
		    String newJTSHome = getNewJTSHome();
		    String newApplicationHome = getNewApplicationHome();
		    // The string check is a shortcut; the File comparison also catches paths that differ
		    // only in form, for example "/opt/x/" and "/opt/x", since java.io.File drops the
		    // trailing separator.
		    if (newJTSHome.equals(newApplicationHome))
		    	return true;
			File jtsHomeDir = new File(newJTSHome);
			File applicationHomeDir = new File(newApplicationHome);
			if (jtsHomeDir.equals(applicationHomeDir))
				return true;
	        // A separate JTS home means the URL cannot be derived from the application's own
	        // settings, so jtsURL is required, with a message specific to this case.
	        isValid = validateJTSURLParameterValue(false);
	        if (!isValid)
	        	return false;
	        newJTSURL = getJTSURLParameter();
	        return true;
		}
		
		if (!shouldMergeJTSConfigurationFiles()) {
	        // Without merging, the new JTS already has its public URL, so newJTSURL is taken from
	        // its webapp.url property; a missing property leaves it null.
	        String newJTSTspPath = getNewJTSTeamServerProperties();
	        Properties jtsTSP = readPropertiesFile(newJTSTspPath);
	        String publicURL = jtsTSP.getProperty("com.ibm.team.repository.server.webapp.url"); //$NON-NLS-1$
	        newJTSURL = publicURL;
		}
		return isValid;
	}

    /**
     * The flag only chooses which "must be specified" message is logged; the empty-value check is
     * the same in both cases.
     */
    private boolean validateJTSURLParameterValue(boolean isDistributed) {
        String jtsURLParameterValue = getJTSURLParameter();
		if (jtsURLParameterValue == null) {
			String pattern = null;
			if (isDistributed)
			    pattern = Messages.getString("RMUpdateConfigurationFilesCommand.JTSURLMustBeSpecified"); //$NON-NLS-1$
			else
			    pattern = Messages.getString("RMUpdateConfigurationFilesCommand.JTSURLMustBeSpecifiedWhenJTSDirMounted"); //$NON-NLS-1$
	        String message = NLS.bind(pattern, JTS_URL_PARAMETER, new Object[0]);
	        logError(message);
	        return false;
		}
        if (jtsURLParameterValue.trim().length() == 0) {
            String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.JTSURLMustNotBeEmpty"); //$NON-NLS-1$
            String message = NLS.bind(pattern, JTS_URL_PARAMETER, new Object[0]);
            logError(message);
            return false;
        }
        return true;
    }
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.commands.upgrade.AbstractUpdateConfigurationFilesCommand#validateJTSConfigurationFiles()
	 */
	@Override
	protected boolean validateJTSConfigurationFiles() {
		// Old file first, so a missing old file is reported before anything about the new one.
		boolean isValid = validateOldJTSTeamServerProperties();
		if (!isValid)
			return false;
		
		isValid = validateNewJTSTeamServerProperties();
		return isValid;
	}
	
	protected boolean validateOldJTSTeamServerProperties() {
		String oldJTSTeamServerPropertiesPath = getOldJTSTeamServerPropertiesPathDeprecated();
		// The old path must name an existing regular file; a directory of that name fails.
		File oldJTSTSP = new File(oldJTSTeamServerPropertiesPath);
		if (!oldJTSTSP.isFile()) {
			logOldJTSTeamServerPropertiesDoesNotExist(oldJTSTeamServerPropertiesPath);
			return false;
		}
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.commands.upgrade.AbstractUpdateConfigurationFilesCommand#validateApplicationConfigurationFiles()
	 */
	@Override
	protected boolean validateApplicationConfigurationFiles() {
		// Application validation here means only the fronting.properties checks, old then new.
		boolean isValid = validateRRCProperties();
		return isValid;
	}
	
	/**
	 * Log a message indicating that the JTS configuration files are not being merged with the old JTS and the application JTS configuration settings
	 * 
	 * @param newJTSTspPath The new JTS teamserver.properties file path
	 */
    @Override
	protected void logNotMergingJTSConfigurationFiles(String newJTSTspPath) {
        // The message names the webapp.url property together with the new JTS
        // teamserver.properties path and the new JTS friends file path.
        String newFriendConfigurationFileLocation = getNewJTSFriendsConfigFilePath();
        String pattern = Messages
                .getString("RMUPdateConfigurationFilesCommand.NotMergingJTSConfigurationFiles"); //$NON-NLS-1$
        String message = NLS.bind(pattern, "com.ibm.team.repository.server.webapp.url", //$NON-NLS-1$
                new Object[] { newJTSTspPath, newFriendConfigurationFileLocation });
        logInfo(message);
    }


	
	protected boolean validateRRCProperties() {
		logValidatingRRCConfigurationFiles();
		
		// The old file is checked first because that check also stores oldJTSURL and
		// rrcFrontsideURL; the new file only has to exist.
		boolean isPropertiesValid = validateOldRRCProperties();
		if (!isPropertiesValid) {
			return false;
		}

		isPropertiesValid = validateNewRRCProperties();
		
		return isPropertiesValid;
	}

    private void logValidatingRRCConfigurationFiles() {
        String message = Messages
                .getString("RMUpdateConfigurationFilesCommand.ValidatingRRCConfigurationFiles"); //$NON-NLS-1$
        logInfo(message);
    }

    /**
     * Validate the old RRC properties
     * 
     * @return true if the old RRC properties can be merged with the properties from the application server
     */
	protected boolean validateOldRRCProperties() {
		// Besides existence, the old file must contain non-blank values for the server base URL
		// and the frontside URL.
		String frontingPropertiesPath = getOldRRCFrontingPropertiesPath();
		boolean isValid = validateRRCProperties(frontingPropertiesPath);
		if (!isValid)
			return isValid;
		Properties properties = readPropertiesFile(frontingPropertiesPath);
		String jtsURL = properties.getProperty(SERVER_BASE_URL);
        // A blank check uses trim, but the stored field keeps the raw value, spaces included.
        if (jtsURL == null || jtsURL.trim().length() == 0) {
            logJTSURLMustBePresentInFrontingPropertiesFile(frontingPropertiesPath);
            return false;
        }
        // Stored before the frontside URL is checked, so it is set even when validation then fails
        // on the second property.
        oldJTSURL = jtsURL;
        String frontingURL = properties.getProperty(RRC_FRONTSIDE_URL);
        if (frontingURL == null || frontingURL.trim().length() == 0) {
            logFrontsideURLMustBePresentInFrontingPropertiesFile(frontingPropertiesPath);
            return false;
        }
        rrcFrontsideURL = frontingURL;
		return true;
	}
	
    /**
     * Validates the RRC properties
     * 
     * @param frontingPropertiesPath The fronting.properties path
     * @return <code>true</code> if the properties file can be merged with the application server's properties file
     */
	protected boolean validateRRCProperties(String frontingPropertiesPath) {
		// Uses exists(), so a directory with the fronting.properties name passes this check.
		File frontingPropertiesFile = new File(frontingPropertiesPath);
		if (!frontingPropertiesFile.exists()) {
			logFrontingPropertiesDoesNotExist(frontingPropertiesPath);
			return false;
		}
		return true;
	}

	private void logFrontingPropertiesDoesNotExist(String fileName) {
		String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.FrontingPropertiesDoesNotExist"); //$NON-NLS-1$
		String message = NLS.bind(pattern, fileName, new Object[0]);
		logError(message);
	}

    private void logJTSURLMustBePresentInFrontingPropertiesFile(String fileName) {
        String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.JTSURLMustBePresentInFrontingPropertiesFile"); //$NON-NLS-1$
        String message = NLS.bind(pattern, SERVER_BASE_URL, new Object[] {fileName});
        logError(message);
    }

    private void logFrontsideURLMustBePresentInFrontingPropertiesFile(String fileName) {
        String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.FrontsideURLMustBePresentInFrontingPropertiesFile"); //$NON-NLS-1$
        String message = NLS.bind(pattern, RRC_FRONTSIDE_URL, new Object[] {fileName});
        logError(message);
    }

    private void logFrontsideURLMalformed(String url, Exception e) {
        String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.FrontsideURLMalformed"); //$NON-NLS-1$
        String message = NLS.bind(pattern, RRC_FRONTSIDE_URL, new Object[] {url});
        logError(message, e);
    }

	/**
	 * Validates the new RRC properties
	 * 
	 * @return <code>true</code> if the properties file can be merged with the application server's properties file
	 */
	protected boolean validateNewRRCProperties() {
        String frontingPropertiesPath = getNewRRCFrontingPropertiesPath();
		return validateRRCProperties(frontingPropertiesPath);
	}

	/**
	 * The application friends file is checked first; it needs oldJTSURL from the properties
	 * validation.
	 */
	private boolean validateFriendsConfigurationFiles() {
		logValidatingRRCFriendsConfigurationFiles();
		
		boolean isValid = validateRRCFriendsConfigurationFile();
		if (!isValid) {
			return false;
		}
		
		// For 3.0.1+ upgrades the JTS friends file is not rewritten, so only the application file
		// is checked.
		if (!is301PlusUpgrade())
		    isValid = validateJTSFriendsConfigurationFile();
		
		return isValid;
	}

    private void logValidatingRRCFriendsConfigurationFiles() {
        String message = Messages
                .getString("RMUpdateConfigurationFilesCommand.ValidatingFriendsConfigurationFiles"); //$NON-NLS-1$
        logInfo(message);
    }

    /**
     * Validates the RRC friends config file.
     * <p>
     * We should find exactly one friend entry, which is not a registered application, with one OAuth
     * domain URI which matches the JTS URL and the JTS root services location
     * </p>
     * 
     * @return <code>true</code> if the friends config file can be merged with the application server's properties file
     */
    private boolean validateRRCFriendsConfigurationFile() {
		// A missing or unreadable file has already been logged by createFriendsConfig, so null
		// just fails.
		String oldRRCFriendsConfigFilePath = getOldApplicationFriendsConfigFilePath();
		FriendsConfig friendsConfig = createFriendsConfig(oldRRCFriendsConfigFilePath);
		if (friendsConfig == null) {
			return false;
		}
		
		List<IFriend> friends = friendsConfig.getFriends();
		// Zero friends fails here as well as two or more.
		if (friends.size() != 1) {
			String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.MustHaveOneFriendEntry"); //$NON-NLS-1$
			String message = NLS.bind(pattern, oldRRCFriendsConfigFilePath, new Object[0]);
			logError(message);
			return false;
		}
		
		IFriend friend = friends.get(0);
		// The single entry must be a plain friend, not a registered (internal) application.
		if (friend.isInternal()) {
			String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.MustNotBeRegisteredApplication"); //$NON-NLS-1$
			String message = NLS.bind(pattern, oldRRCFriendsConfigFilePath, new Object[0]);
			logError(message);
			return false;
		}
		
		List<String> domainURIs = friend.getOauthDomainURIs();
		if (domainURIs.size() != 1) {
			String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.OneAuthDomainError"); //$NON-NLS-1$
			String message = NLS.bind(pattern, oldRRCFriendsConfigFilePath, new Object[0]);
			logError(message);
			return false;
		}
		
		String domainURI = domainURIs.get(0);
		if (!oldJTSURL.equalsIgnoreCase(domainURI)) {
			String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.JTSURLMustMatch"); //$NON-NLS-1$
			String message = NLS.bind(pattern, oldJTSURL, new Object[] { domainURI });
			logError(message);
			return false;
		}

		URI uri = friend.getRootServicesLocation();
		StringBuffer buffer = new StringBuffer(oldJTSURL);
		buffer.append('/');
		buffer.append("rootservices"); //$NON-NLS-1$
		if (!uri.toString().equals(buffer.toString())) {
			String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.RootServicesLocationError"); //$NON-NLS-1$
			String message = NLS.bind(pattern, uri.toString(), new Object[] { buffer.toString() });
			logError(message);
			return false;
		}
		return true;
	}
	/**
	 * Validates the JTS friends config file
	 * <p>
	 * We should find at least one friend entry and exactly one registered application,
	 * which has two OAuth domain URIs, each matching either the JTS URL or the RRC frontside URL.
	 * </p>
	 * @return <code>true</code> if the friends config file can be merged with the application server's properties file
	 */
	private boolean validateJTSFriendsConfigurationFile() {
		// Plain (non-internal) friends are not examined at all; only registered applications are
		// checked and counted.
		String oldJTSFriendsConfigFilePath = getOldJTSFriendsConfigFilePath();
		FriendsConfig friendsConfig = createFriendsConfig(oldJTSFriendsConfigFilePath);
		if (friendsConfig == null) {
			return false;
		}
		List<IFriend> friends = friendsConfig.getFriends();
		if (friends.size() == 0) {
			String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.AtleastOneFriendEntry"); //$NON-NLS-1$
			String message = NLS.bind(pattern, oldJTSFriendsConfigFilePath, new Object[0]);
			logError(message);
			return false;
		}
		
		// Counted across the whole list, but a bad domain URI on any registered application
		// returns at once, before the count is checked.
		int numberOfRegistedApps = 0;
		for(IFriend friend : friends) {
			if (friend.isInternal()) {
				numberOfRegistedApps ++;
				List<String> domainURIs = friend.getOauthDomainURIs();
				// Each registered application must have exactly two domain URIs, each equal
				// ignoring case to oldJTSURL or rrcFrontsideURL; two copies of oldJTSURL also
				// pass.
				if (domainURIs.size() != 2) {
					logInvalidNumberOfDomainURIError(oldJTSFriendsConfigFilePath);
					return false;
				}

				String domainURI1 = domainURIs.get(0);
				if (!domainURI1.equalsIgnoreCase(oldJTSURL) && !domainURI1.equalsIgnoreCase(rrcFrontsideURL)) {
					logInvalidDomainURIError(domainURI1, oldJTSURL, rrcFrontsideURL);
					return false;
				}
				String domainURI2 = domainURIs.get(1);
				if (!domainURI2.equalsIgnoreCase(oldJTSURL) && !domainURI2.equalsIgnoreCase(rrcFrontsideURL)) {
					logInvalidDomainURIError(domainURI2, oldJTSURL, rrcFrontsideURL);
					return false;
				}
			}
		}
		
		// Zero registered applications fails here, as do two or more that each have valid URIs;
		// the count is included in the message.
		if (numberOfRegistedApps != 1) {
			String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.OneRegisteredAppError"); //$NON-NLS-1$
			String message = NLS.bind(pattern, oldJTSFriendsConfigFilePath, new Object[] { numberOfRegistedApps});
			logError(message);
			return false;
		}
		
		return true;
	}

    private void logInvalidNumberOfDomainURIError(String friendsConfigurationPath) {
        String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.TwoAuthDomainError"); //$NON-NLS-1$
        String message = NLS.bind(pattern, friendsConfigurationPath, new Object[0]);
        logError(message);
    }
	
	private void logInvalidDomainURIError(String oAuthDomainURI, String jtsURL, String rrcFrontsideURLString) {
		String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.AuthDomainError"); //$NON-NLS-1$
		String message = NLS.bind(pattern, oAuthDomainURI, new Object[] { jtsURL, rrcFrontsideURLString});
		logError(message);
	}

	/**
	 * Returns null both for a missing file and for an IOException while parsing, after logging
	 * either; callers treat null as failure.
	 */
	private FriendsConfig createFriendsConfig(String filePath) {
		FileInputStream inputStream = null;
		try {
			File file = new File(filePath);
			if (!file.exists()) {
				logFriendsConfigurationFileDoesNotExist(filePath);
				return null;
			}
			// The stream is opened only after the existence check, so on the missing-file path
			// closeInputStream receives null.
			inputStream = new FileInputStream(file);
			FriendsConfig friendsConfig = FriendsConfig.getFriendsConfig(inputStream);
			return friendsConfig;
		} catch (IOException e) {
			logErrorProcessingFriendsConfigurationFile(filePath, e);
			return null;
		} finally {
			closeInputStream(inputStream, filePath);
		}
	}
	
	private void logFriendsConfigurationFileDoesNotExist(String friendsConfigLocation) {
		String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.FriendsConfigurationFileDoesNotExist"); //$NON-NLS-1$
		String message = NLS.bind(pattern, friendsConfigLocation, new Object[0]);
		logError(message);
	}

	private void logErrorProcessingFriendsConfigurationFile(String friendsConfigLocation, Throwable throwable) {
		String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.ErrorProcessingFriendsConfigurationFile"); //$NON-NLS-1$
		String message = NLS.bind(pattern, friendsConfigLocation, new Object[0]);
		logError(message, throwable);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.commands.upgrade.AbstractUpdateConfigurationFilesCommand#validateJTSTomcatConfigurationFiles()
	 */
	@Override
	protected boolean validateJTSTomcatConfigurationFiles() {
		// Old tomcat home first; the new one is checked only if the old one is valid.
		boolean isValid = validateOldJTSTomcatHome();
		if (!isValid)
			return false;

		isValid = validateNewJTSTomcatHome();
		return isValid;
	}

	private boolean validateOldJTSTomcatHome() {
		String oldTomcatHome = getOldJTSTomcatHome();
		// The old tomcat home must be known, absolute and an existing directory; each failure logs
		// its own message.
		if (oldTomcatHome == null) {
	 		logTomcatRootNotSpecifiedOrCantBeCalculated();
            return false;
		}
        File file = new File(oldTomcatHome);
        if (!file.isAbsolute()) {
            logOldTomcatRootMustBeAbsolute(oldTomcatHome);
            return false;
        }
        if (!file.isDirectory()){
            logOldTomcatRootIsNotADirectory(oldTomcatHome);
            return false;
        }
		return true;
	}

	/**
	 * Used for upgrades older than 3.0.1. Fronting files are merged first so newJTSURL is settled
	 * before teamserver.properties is written.
	 */
	protected int mergeApplicationAndJTSConfigurationFiles() {
		boolean mergeSuccessful = mergeRRCConfigurationFiles();
		if (!mergeSuccessful)
			return 1;
		
		if (shouldMergeJTSConfigurationFiles()) {
			// The backup is taken before the merge so the merge comment can name it; a failed
			// backup stops the JTS merge.
			String backupJTSPropertiesFileName = backupNewJTSTeamServerProperties();
			if (backupJTSPropertiesFileName == null)
				return 1;
			mergeSuccessful = mergeJTSTeamServerPropertiesFile(backupJTSPropertiesFileName);
			if (!mergeSuccessful)
				return 1;
		}		
		return 0;
	}

	/**
	 * Backs up the new fronting.properties, merges old values into it, then copies log4j
	 * properties from the old to the new application home; any step failing returns false.
	 */
	private boolean mergeRRCConfigurationFiles() {
		String backupFrontingPropertiesFileName = backupNewFrontingProperties();
		if (backupFrontingPropertiesFileName == null)
			return false;
		boolean mergeSuccessful = mergeFrontingProperties(backupFrontingPropertiesFileName);
		if (!mergeSuccessful)
			return false;
		int rc = copyLog4jProperties(getOldApplicationHome(), getNewApplicationHome(), getApplicationContextRoot());
		if (rc != 0)
			return false;
		return mergeSuccessful;
	}
	
	/**
	 * Copies the new fronting.properties under the new application home and context root to a
	 * timestamped backup beside it and returns that path, or null if the copy fails.
	 */
	private String backupNewFrontingProperties() {
		String newJazzHome = getNewApplicationHome();
		String newContextRoot = getApplicationContextRoot();
		String newFrontingPropertiesFileName = getFilePath(newJazzHome, newContextRoot, FRONTING_PROPERTIES);
		String backupFrontingPropertiesFileName = constructBackupFrontingPropertiesFilePath(newJazzHome, newContextRoot);
		logBeginBackupOfFrontingProperties(newFrontingPropertiesFileName, backupFrontingPropertiesFileName);
		boolean success = copyFile(newFrontingPropertiesFileName, backupFrontingPropertiesFileName);
		if (success) {
			logBackupCreatedSuccessfully(backupFrontingPropertiesFileName);
			return backupFrontingPropertiesFileName;
		}
		return null;
	}

	private void logBeginBackupOfFrontingProperties(
			String frontingPropertiesFileName,
			String backupFrontingPropertiesFileName) {
		String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.BackingUpFrontingProperties"); //$NON-NLS-1$
		String message = NLS.bind(pattern, frontingPropertiesFileName, new Object[] {backupFrontingPropertiesFileName});
		logInfo(message);
	}

    /**
     * At millisecond 12345 the name is "fronting-12345backup.properties", placed in the same home
     * and context root as the original.
     */
    private String constructBackupFrontingPropertiesFilePath(String jazzHome, String contextRoot) {
        StringBuffer backupTSPFileName = new StringBuffer(100);
        backupTSPFileName.append("fronting"); //$NON-NLS-1$
        backupTSPFileName.append("-");
        backupTSPFileName.append(System.currentTimeMillis());
        backupTSPFileName.append("backup.properties"); //$NON-NLS-1$

        return getFilePath(jazzHome, contextRoot, backupTSPFileName.toString());
    }
	
	/**
	 * Copies old values into the new fronting.properties through mergeFrontingProperty, then
	 * rewrites the leading server URL of keys the old file lacks; the file is saved only if
	 * something changed, with a comment naming the backup.
	 */
	protected boolean mergeFrontingProperties(String backupFrontingPropertiesFileName) {
		String oldFrontingPropertiesFileName = getOldRRCFrontingPropertiesPath();
		String newFrontingPropertiesFileName = getNewRRCFrontingPropertiesPath();
		logMergingFrontingPropertiesFile(oldFrontingPropertiesFileName, newFrontingPropertiesFileName);
		Properties oldFrontingProperties = readPropertiesFile(oldFrontingPropertiesFileName);
		Properties newFrontingProperties = readPropertiesFile(newFrontingPropertiesFileName);
		boolean changed = false;
		// Iterates the old keys while mergeFrontingProperty may add to or replace values in the
		// new Properties, which is a separate object.
		Set<Object> keys = oldFrontingProperties.keySet();
		for(Object object : keys) {
			String key = (String) object;
			String value = oldFrontingProperties.getProperty(key);
			boolean updated = mergeFrontingProperty(newFrontingProperties, key, value);
			changed |= updated;
		}
        // The frontside URL is taken from the new file after merging, so it is normally the old
        // value copied over; a value java.net.URL rejects fails the merge before anything is
        // saved.
        String frontsideURLValue = (String) newFrontingProperties.get(RRC_FRONTSIDE_URL);
		
		try {
            new URL(frontsideURLValue);
        } catch (MalformedURLException e) {
            logFrontsideURLMalformed(frontsideURLValue, e);
            return false;
        }
		
		//Now for all keys in the new fronting properties which are not in the old fronting properties
		// (or are not to be merged) replace the leading server URL with the frontside URL
		Set<Object> newKeys = newFrontingProperties.keySet();
		for(Object object : newKeys) {
			String key = (String) object;
			// Keys defined only in the new file, or excluded from merging, keep their paths but
			// get the frontside URL as their leading part.
			if (!oldFrontingProperties.containsKey(key) || propertiesNotToMerge.contains(key)) {
				boolean updated = replaceFrontsideUrlIn30FrontingProperties(newFrontingProperties, key, frontsideURLValue);
				changed |= updated;
			}
		}
		
		// When nothing changed the file is left untouched and still counts as success.
		if (!changed) {
			logNoFrontingPropertiesUpdatesRequired(newFrontingPropertiesFileName);
			return true;
		}

        String comment = constructConfigurationFileUpdateComment(backupFrontingPropertiesFileName);
		// The merged Properties are written back over the new fronting.properties; success is
		// logged only when the save worked.
		boolean saveSuccessful = storePropertiesFile(newFrontingProperties, newFrontingPropertiesFileName, comment);
		
		if (saveSuccessful) {
			logEndUpdatingFrontingProperties(newFrontingPropertiesFileName);
		}
		
		return saveSuccessful;
	}

	private void logMergingFrontingPropertiesFile(
			String oldFrontingPropertiesFileName,
			String newFrontingPropertiesFileName) {
		String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.UpdatingFrontingPropertiesFile"); //$NON-NLS-1$
		String message = NLS.bind(pattern, newFrontingPropertiesFileName, new Object[] {oldFrontingPropertiesFileName});
		logInfo(message);
	}

	private void logNoFrontingPropertiesUpdatesRequired(
			String newTSPFileName) {
		String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.FrontingPropertiesIsCurrent"); //$NON-NLS-1$
		String message = NLS.bind(pattern, newTSPFileName, new Object[0]);
		logExtraInfo(message);
		logEmptyLine();
	}

	private void logEndUpdatingFrontingProperties(String updatedFrontingFileName) {
		String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.UpdatedFrontingProperties"); //$NON-NLS-1$
		String message = NLS.bind(pattern, updatedFrontingFileName, new Object[0]);
		logExtraInfo(message);
		logEmptyLine();
	}

	private boolean mergeFrontingProperty(
			Properties newFrontingProperties, 
			String key,
			String valueIn20) {
		// Blank old values are ignored, so an empty old setting never clears a value in the new
		// file.
		if (valueIn20 == null || valueIn20.trim().length() == 0) {
			return false;
		}
		
		if (propertiesNotToMerge.contains(key)) {
			return false;
		}
		
		if (propertiesToSkip.contains(key)) {
			return false;
		}
		
		// For the server base URL the old value itself is never copied: newJTSURL is used if
		// known, otherwise a URL derived from the old value; if derivation yields null the key is
		// left alone.
		if (isJTSURLProperty(key)) {
			if (newJTSURL != null)
				valueIn20 = newJTSURL;
			else {
				String newURLValue = constructJTSURLFromValue(valueIn20);
				if (newURLValue == null)
					return false;
				valueIn20 = newURLValue;
				// Caching the derived URL makes later keys, teamserver.properties and the friends
				// files use the same value.
				this.newJTSURL = newURLValue;
			}
		}

		// Keys missing from the new file are added with the old value and count as a change.
		String valueIn30 = newFrontingProperties.getProperty(key);
		if (valueIn30 == null) {
			addNewPropertyToFrontingProperties(newFrontingProperties, key,
					valueIn20);
			return true;
		}
		
		// Unknown keys (not in the 2.0 defaults map) always take the old value when it differs.
		boolean isKnownKey = isKnownRRCProperty(key);
		if (!isKnownKey) {
			return replacePropertyInFrontingProperties(newFrontingProperties, key,
					valueIn30, valueIn20);
		}
				
		// A known key whose old value equals its 2.0 default keeps the new file's value; for
		// example, if a key's default is "true" and the old file says "true", the new value
		// stands, while "false" would replace it.
		boolean isDefaultValueSetIn20 = isDefaultValueSetIn20FrontingProperties(key, valueIn20);
		if (isDefaultValueSetIn20) {
			return false;
		}
		
		boolean valueUpdated = replacePropertyInFrontingProperties(newFrontingProperties, key, valueIn30, valueIn20);
		return valueUpdated;
	}

	/**
	 * This method replaces the server and port in the frontside url for all properties in 3.0 fronting.properties
	 * @param newFrontingProperties
	 * @param key
	 * @param frontsideUrl value of fronting property com.ibm.rdm.fronting.server.RDMFrontsideURL
	 * @return true if value was replaced
	 */
	private boolean replaceFrontsideUrlIn30FrontingProperties(
			Properties newFrontingProperties, 
			String key,
			String frontsideUrl)
	{
		// Keys without a value are left alone and return false.
		String currentValue = newFrontingProperties.getProperty(key);
		if (currentValue!=null)
		{
			String newValue = currentValue.replaceAll("^(http|https)(://[^:\\s]+:[^/]*/\\w+)", frontsideUrl);
			return replacePropertyInFrontingProperties(newFrontingProperties, key, currentValue, newValue);
		}
		
		return false;
	}
	/**
	 * Only the server base URL key counts as the JTS URL property.
	 */
	private boolean isJTSURLProperty(String key) {
		return key.equals(SERVER_BASE_URL);
	}

    private boolean isDefaultValueSetIn20FrontingProperties(String key,
            String valueIn20) {
        return isDefaultValueSetInFrontingProperties(frontingPropertiesDefaultsIn20, key, valueIn20);
    }
     
    /**
     * Returns true only when the key has a default and the value equals it exactly; value is never
     * null here because blank values were filtered earlier.
     */
    private boolean isDefaultValueSetInFrontingProperties(Map<String, String> defaultValues, String key, String value) {
        boolean isPresent = defaultValues.containsKey(key);
        if (isPresent) {
            String defaultValue = defaultValues.get(key);
            return value.equals(defaultValue);
        }
        return false;
    }

	/**
	 * Logs the addition and puts the value into the Properties without further checks.
	 */
	private void addNewPropertyToFrontingProperties(
			Properties frontingProperties, String key,
			String value) {
		logAddingNewProperty(key);
		frontingProperties.put(key, value);
	}

	private boolean isKnownRRCProperty(String key) {
		return frontingPropertiesDefaultsIn20.containsKey(key);
	}

	private boolean replacePropertyInFrontingProperties(
			Properties newFrontingProperties, String key, String currentValue,
			String newValue) {
		// Equal values are not logged and do not count as a change, which lets callers skip saving
		// an unchanged file.
		if (currentValue.equals(newValue)) {
			return false;
		}
		logReplacingPropertyValue(key, currentValue, newValue);
		newFrontingProperties.put(key, newValue);
		return true;
	}
	
	/**
	 * Used only for 3.0.1+ upgrades: the old application friends file is copied byte for byte to
	 * the new location, with no backup and no URL rewrite.
	 */
	private boolean copyFriendsConfigurationFile() {
	    String oldFriendsConfigurationFilePath = getOldApplicationFriendsConfigFilePath();
	    String newFriendsConfigFilePath = getNewApplicationFriendsConfigFilePath();
        logCopyingFriendsConfigPropertiesFile(oldFriendsConfigurationFilePath);
        boolean success = copyFile(oldFriendsConfigurationFilePath, newFriendsConfigFilePath);
        if (success) {
            logEndCopyingFriendsConfigPropertiesFile(newFriendsConfigFilePath);
            return true;
        }
        return false;
    }
    
    private void logCopyingFriendsConfigPropertiesFile(String path) {
        String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.CopyingFriendsConfigPropertiesFile"); //$NON-NLS-1$
        String message = NLS.bind(pattern, path, new Object[0]);
        logInfo(message);
    }
    
    private void logEndCopyingFriendsConfigPropertiesFile(String targetFile) {
        String pattern = Messages.getString("RMUpdateConfigurationFilesCommand.EndCopyingFriendsConfigPropertiesFile"); //$NON-NLS-1$
        String message = NLS.bind(pattern, targetFile, new Object[0]);
        logExtraInfo(message);
        logEmptyLine();
    }
    
    /**
     * Application friends file first, then the JTS one; the first failure returns 1 and leaves the
     * second file as it was.
     */
    private int mergeFriendsConfigurationFiles() {
        boolean copiedSuccessfully = fixAndCopyRRCFriendsConfigurationFile();
        if (!copiedSuccessfully) {
            return 1;
        }
        
        copiedSuccessfully = fixAndCopyJTSFriendsConfigurationFile();
        if (!copiedSuccessfully) {
            return 1;
        }
        
        return 0;
    }
    
    
    private boolean fixAndCopyRRCFriendsConfigurationFile() {
        // The existing new friends file is backed up before being overwritten; a failed backup
        // stops before anything is written.
        String backupFriendsConfigurationFilePath = backupFriendsConfigurationFile();
        if (backupFriendsConfigurationFilePath == null)
            return false;
        
        String newFriendsConfigFilePath = getNewApplicationFriendsConfigFilePath();
        logUpdatingFriendsConfigurationFile(newFriendsConfigFilePath);
        
        String oldRRCFriendsConfigurationFilePath = getOldApplicationFriendsConfigFilePath();
        // The result is used without a null check, relying on validateRRCFriendsConfigurationFile
        // having parsed the same file and confirmed exactly one friend.
        FriendsConfig friendsConfig = createFriendsConfig(oldRRCFriendsConfigurationFilePath);
        List<IFriend> friends = friendsConfig.getFriends();
        IFriend friend = friends.get(0);
        
        // The rebuilt friend keeps its id, title, consumer key, secret and flags, but gets
        // newJTSURL as its only domain URI and newJTSURL plus "/rootservices" as its root services
        // location.
        List<String> newOAuthDomainURIs = new ArrayList<String>(1);
        newOAuthDomainURIs.add(newJTSURL);
        
        StringBuffer buffer = new StringBuffer(newJTSURL);
        buffer.append('/');
        buffer.append("rootservices"); //$NON-NLS-1$
        IFriend newFriend = null;
        try {
            URI uri = new URI(buffer.toString());
            newFriend = IFriendFactory.INSTANCE.createFriend(friend.getId(), friend.getTitle(), newOAuthDomainURIs, uri, 
                    friend.getOauthConsumerKey(), friend.getOauthConsumerSecret(), friend.isInternal(), friend.isTrustedConsumer());
        } catch (URISyntaxException e) {
            String message = Messages.getString("RMUpdateConfigurationFilesCommand.ErrorOccurredUpdatingRootServicesLocation");
            logError(message, e);
            return false;
        }
        
        // The old entry is removed before the rebuilt one is added, so the written document keeps
        // exactly one friend.
        friendsConfig.removeFriend(friend);
        
        friendsConfig.addNewFriend(newFriend);
        // The output stream truncates the new application friends file, so the document is always
        // written in full.
        File file = new File(newFriendsConfigFilePath);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            friendsConfig.emitPrivateDocument(fileOutputStream);
        } catch (IOException e) {
            String message = Messages.getString("RMUpdateConfigurationFilesCommand.ErrorOccurredUpdatingFriendsConfigurationFile");
            logError(message, e);
            return false;
        } finally {
            closeOutputStream(fileOutputStream, newFriendsConfigFilePath);
        }
        return true;
    }
    
    private void logUpdatingFriendsConfigurationFile(String friendsConfigurationFilePath) {
        String pattern = Messages
                .getString("RMUPdateConfigurationFilesCommand.UpdatingFriendsConfigurationFile"); //$NON-NLS-1$
        String message = NLS.bind(pattern, friendsConfigurationFilePath, new Object[0]);
        logInfo(message);
    }
    
    /**
     * Reads the old JTS friends file and, for each registered application, replaces its domain
     * URIs with newJTSURL followed by rrcFrontsideURL; plain friends keep theirs.
     */
    private boolean fixAndCopyJTSFriendsConfigurationFile() {
        String oldJTSFriendsConfigurationFilePath = getOldJTSFriendsConfigFilePath();
        FriendsConfig friendsConfig = createFriendsConfig(oldJTSFriendsConfigurationFilePath);
        List<IFriend> friends = friendsConfig.getFriends();
        for(IFriend friend : friends) {
            if (friend.isInternal()) {
                friend.getOauthDomainURIs().clear();
                friend.getOauthDomainURIs().add(newJTSURL);
                friend.getOauthDomainURIs().add(rrcFrontsideURL);
            }
        }
        String newFriendsConfigFilePath = getNewJTSFriendsConfigFilePath();
        logUpdatingFriendsConfigurationFile(newFriendsConfigFilePath);
        File file = new File(newFriendsConfigFilePath);
        FileOutputStream fileOutputStream = null;
        try {
            // createNewFile returns false when the target already exists, and only then is the
            // existing file backed up; a failed backup returns false before writing.
            if (!file.createNewFile()) {
                // backup existing friendsconfig
                String newFriendsConfigFileBackupPath = getBackupJTSFriendsConfigFilePath();
                if (backupFriendsConfigurationFile(newFriendsConfigFilePath, newFriendsConfigFileBackupPath) == null)
                    return false;
            }
            fileOutputStream = new FileOutputStream(file);
            friendsConfig.emitPrivateDocument(fileOutputStream);
        } catch (IOException e) {
            // IOExceptions here, from creating the file or emitting the document, return false
            // without logging.
            return false;
        } finally {
            closeOutputStream(fileOutputStream, newFriendsConfigFilePath);
        }
        return true;
    }

    /* (non-Javadoc)
	 * @see com.ibm.team.repotools.commands.upgrade.AbstractUpdateConfigurationFilesCommand#mergeTomcatConfigurationFiles()
	 */
	@Override
	protected int mergeTomcatConfigurationFiles() {
		// When tomcat files are not to be updated this succeeds without touching anything.
		if (!shouldUpdateTomcatFiles()) {
	        return 0;
		}
		
		String oldApplicationTomcatHome = getOldApplicationTomcatHome();
        String oldJTSTomcatHome = getOldJTSTomcatHome();
		String newJTSTomcatHome = getNewJTSTomcatHome();
		String newApplicationTomcatHome = getNewApplicationTomcatHome();
        String sourceJTSContextRoot = getOldJTSContextRoot();
		
		// Without a JTS merge only the application's tomcat users and server.xml are merged.
		if (!shouldMergeJTSConfigurationFiles()) {
		    int rc = mergeTomcatUsersAndServerXML(oldApplicationTomcatHome, newApplicationTomcatHome);
            return rc;
		}
		
		// In a distributed install the application tomcat is merged, then web.xml files are
		// updated from the old JTS tomcat with an empty list of target context roots.
		if (isDistributedInstall()) {
		    int rc = mergeTomcatUsersAndServerXML(oldApplicationTomcatHome, newApplicationTomcatHome);
		    if (rc != 0)
		        return rc;
		    List<String> targetContextRoots = new ArrayList<String>(1);
		    boolean isValid = updateWebXMLFiles(oldJTSTomcatHome, newJTSTomcatHome, sourceJTSContextRoot, targetContextRoots);
	        if (!isValid)
	            return 1;
	        return 0;
		}
		
		// When the new JTS and application share one tomcat home, merging once from the old JTS
		// tomcat covers both; otherwise the application and JTS tomcat homes are merged
		// separately, application first.
		boolean sameJTSAndApplicationTomcatHome = isSameNewApplicationAndJTSTomcatHome();
		
		if (sameJTSAndApplicationTomcatHome) {
		    int rc = mergeTomcatUsersAndServerXML(oldJTSTomcatHome, newJTSTomcatHome);
            if (rc != 0)
		        return rc;
		} else {
		    int rc = mergeTomcatUsersAndServerXML(oldApplicationTomcatHome, newApplicationTomcatHome);
	        if (rc != 0)
	            return rc;

	        rc = mergeTomcatUsersAndServerXML(oldJTSTomcatHome, newJTSTomcatHome);
	        if (rc != 0)
	            return rc;
		}
		
		// The web.xml update here targets the new JTS context root, unlike the distributed case.
		List<String> targetContextRoots = new ArrayList<String>(1);
		targetContextRoots.add(getNewJTSContextRoot());
		boolean isValid = updateWebXMLFiles(oldJTSTomcatHome, newJTSTomcatHome, sourceJTSContextRoot, targetContextRoots);
        if (!isValid)
            return 1;

        return 0;
	}

	@Override
	protected List<String> getContextRootsToUpdate() {
		return super.getContextRootsToUpdate();
	}
	
	/**
	 * Copies old teamserver.properties values into the new file, forces the webapp URL to
	 * newJTSURL, and saves only if something changed; database properties are then written
	 * separately after the save.
	 */
	protected boolean mergeJTSTeamServerPropertiesFile(String backupJTSPropertiesFile) {
		String oldTeamServerPropertiesFileName = getOldJTSTeamServerPropertiesPath();
		String newTeamServerPropertiesFileName = getNewJTSTeamServerProperties();
		logMergingPropertiesFile(oldTeamServerPropertiesFileName, newTeamServerPropertiesFileName);
		Properties oldTSP = readPropertiesFile(oldTeamServerPropertiesFileName);
		Properties newTSP = readPropertiesFile(newTeamServerPropertiesFileName);
		boolean changed = false;
		Set<Object> keys = oldTSP.keySet();
		for(Object object : keys) {
			String key = (String) object;
			String value = oldTSP.getProperty(key);
			boolean updated = mergeJTSProperty(newTSP, key, value);
			changed |= updated;
		}
		// A present webapp URL is replaced with newJTSURL only when different; a missing one is
		// added, which always counts as a change.
		String valueIn30 = newTSP.getProperty("com.ibm.team.repository.server.webapp.url"); //$NON-NLS-1$
		if (valueIn30 != null) {
			boolean updated = replacePropertyInTSP(newTSP, "com.ibm.team.repository.server.webapp.url", //$NON-NLS-1$
					valueIn30, newJTSURL);
			changed |= updated;
		} else {
			addNewPropertyToTSP(newTSP, "com.ibm.team.repository.server.webapp.url", newJTSURL); //$NON-NLS-1$
			changed = true;
		}
		
		// For 3.0 upgrades an index root other than "indices" from getNewIndexRoot is stored and
		// counts as a change.
		if (is30Upgrade()) {	
			String newIndexRoot = getNewIndexRoot(oldTSP, true);
			if (!"indices".equals(newIndexRoot)) { //$NON-NLS-1$
				newTSP.put("com.ibm.team.jfs.index.root.directory", newIndexRoot); //$NON-NLS-1$
				changed = true;
			}
		}
		
		boolean propertiesRemoved = removeDatawarehouse301DefaultProperties(newTSP);
		changed |= propertiesRemoved;
		
		// Returning here also skips the database property handling below, so collected database
		// properties are only written when another change forces a save.
		if (!changed) {
			logNoUpdatesRequired(newTeamServerPropertiesFileName);
			return true;
		}
		
		// Database properties collected by mergeJTSProperty are removed from the Properties before
		// storing, and addDatabaseAndCommentPropertiesToJTS adds them to the saved file
		// afterwards.
		Set<String> dbProperties = databasePropertiesToCopyToJTS.keySet();
		if (dbProperties.size() > 0) {
			for(String dbProperty : dbProperties) {
				removePropertyFromTSP(newTSP, dbProperty);
			}
		}
		
        String comment = constructConfigurationFileUpdateComment(backupJTSPropertiesFile);
		boolean saveSuccessful = storePropertiesFile(newTSP, newTeamServerPropertiesFileName, comment);
		
		// Runs even when the save failed; the merge succeeds only if both the save and this
		// addition succeed.
		boolean databasePropertiesAddedSuccessfully = addDatabaseAndCommentPropertiesToJTS(newTeamServerPropertiesFileName);
		
		if (saveSuccessful && databasePropertiesAddedSuccessfully)
			return true;
		else
			return false;
		
	}

	protected boolean mergeJTSProperty(
			Properties newTSP, 
			String key,
			String valueIn20) {
		// Blank old values are ignored, as in the fronting merge.
		if (valueIn20 == null || valueIn20.trim().length() == 0) {
			return false;
		}

		// For 3.0 upgrades the old full-text index location and the Lucene or Jena directory
		// properties are dropped, so the new file keeps its own.
		if (key.equals("com.ibm.team.fulltext.indexLocation") && is30Upgrade()) { //$NON-NLS-1$
			return false;
		}
		
		if (isLuceneOrJenaDirProperty(key) && is30Upgrade())
			return false;
		
	    // Friends configuration properties are never carried over.
	    if (isFriendsConfigProperty(key))
	        return false;
		
		// Database properties are recorded for the separate addition step but still fall through
		// to the normal merge below.
		if (isDatabaseProperty(key))
	    	storeDatabasePropertiesToCopyToJTS(key, valueIn20);
	    	
		// Same rules as mergeFrontingProperty: absent keys are added, unknown keys take the old
		// value, and known keys keep the new value when the old one equals its 2.0 default.
		String valueIn30 = newTSP.getProperty(key);
		if (valueIn30 == null) {
			addNewPropertyToTSP(newTSP, key, valueIn20);
			return true;
		}
		
		boolean isKnownKey = isKnown20Key(key);
		if (!isKnownKey) {
			return replacePropertyInTSP(newTSP, key, valueIn30,
					valueIn20);
		}
				
		boolean isDefaultValueSetIn20 = isDefaultValueSetIn20TSP(key, valueIn20);
		if (isDefaultValueSetIn20) {
			return false;
		}
		
		boolean valueUpdated = replacePropertyInTSP(newTSP, key, valueIn30, valueIn20);
		return valueUpdated;
	}

	protected VersionChecker.VersionWrapper getNewApplicationVersion() {
        // Reads the version from build/built-on.txt under the new application home and context
        // root; any exception is logged and an approximate current version is returned, but an
        // empty file yields null.
        String newApplicationConfDirPath = new StringBuilder(String.valueOf(getNewApplicationHome())).append('/')
                .append(getApplicationContextRoot()).toString();
        try {
        	File builtOnTXTFile = getBuiltOnTXT(newApplicationConfDirPath);
            return getVersionFromBuiltOnTXT(builtOnTXTFile);
        } catch(Exception e) {
            logError(e.getMessage(), e);
            return getApproximateCurrentVersion();
        }
    }

    protected VersionChecker.VersionWrapper getPreviousVersion() throws UnknownVersionException {
        // An explicit old version parameter takes priority over the old installation's
        // built-on.txt.
        VersionChecker.VersionWrapper previousVersion = getOldApplicationVersionFromParameter();
        if (previousVersion != null) {
            return previousVersion;
        }
		try {
            String oldApplicationConfDirPath = new StringBuilder(String.valueOf(getOldApplicationHome())).append('/')
                    .append(getApplicationContextRoot()).toString();
            File builtOnTXTFile = getBuiltOnTXT(oldApplicationConfDirPath);
            previousVersion = getVersionFromBuiltOnTXT(builtOnTXTFile);
            if (previousVersion != null)
            	return previousVersion;
        } catch (Exception e) {
        	logError(e.getMessage(), e);
        }

        // Reached when the file is missing, unreadable or empty, so the caller always gets a
        // version or this exception.
        throw new UnknownVersionException(Messages.getString("RMUpdateConfigurationFilesCommand.RMVersionCouldNotBeDetermined")); //$NON-NLS-1$
    }

    private VersionChecker.VersionWrapper getVersionFromBuiltOnTXT(File builtOnTXTFile) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new FileReader(builtOnTXTFile));
        try {
            String line = bufferedReader.readLine();
            if (line != null) {
                // Only the first line is used, and the text before the first "(" becomes the
                // version: "1.2 (x)" gives "1.2 ", trailing space kept; a line without "(" is used
                // whole.
                return new VersionChecker.VersionWrapper(line.split("\\(")[0]); //$NON-NLS-1$
            }
            return null;
        } finally {
            bufferedReader.close();
        }
    }

    /**
     * Appends "/build/built-on.txt" to the directory path and throws FileNotFoundException, with a
     * localized message, when the file is missing or not readable.
     */
    private File getBuiltOnTXT(String applicationConfDirPath) throws FileNotFoundException {
        String fileLocationPath = applicationConfDirPath;
        fileLocationPath += "/"; //$NON-NLS-1$
        fileLocationPath += "build/built-on.txt"; //$NON-NLS-1$
        String builtOnFilePath = fileLocationPath.toString();
        File builtOnFile = new File(builtOnFilePath);
        if (builtOnFile.exists() && builtOnFile.canRead()) {
        	return builtOnFile;
        } else {
            throw new FileNotFoundException(NLS.bind(Messages.getString("RMUpdateConfigurationFilesCommand.CouldNotFindFile"), fileLocationPath, new Object[0])); //$NON-NLS-1$
        }
    }

	@Override
	protected boolean validatePreviousVersion() {
		// The previous version is validated by checking the old application version.
		return validateOldApplicationVersion();
	}
}
