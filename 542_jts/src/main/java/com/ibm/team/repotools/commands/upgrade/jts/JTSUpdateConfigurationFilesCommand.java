package com.ibm.team.repotools.commands.upgrade.jts;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.upgrade.AbstractUpdateConfigurationFilesCommand;
import com.ibm.team.repotools.commands.upgrade.jts.nls.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class JTSUpdateConfigurationFilesCommand extends AbstractUpdateConfigurationFilesCommand {

	/* Old JTS folder path constants */
	private static final String SCR_XML = "scr.xml"; //$NON-NLS-1$
	/**
	 * Holds the seven keys whose 3.0 default values mark an uncustomized old setting. Only these
	 * keys get the default-value check during a merge.
	 */
	private static final Map<String, String> keysWith30Defaults = new HashMap<String, String>(7);
	private static final Map<String, String> keysWith301Defaults;
	private static final String PROPERTY_DB2I_SCHEMA_NAME = "com.ibm.team.repository.db.db2i.schema.name"; //$NON-NLS-1$
	private static final String DEFAULT_VALUE_DB2I_SCHEMA_NAME = "JAZZREPO01"; //$NON-NLS-1$

	static {
		keysWith30Defaults.put("com.ibm.team.repository.db.vendor", "DERBY"); //$NON-NLS-1$
		keysWith30Defaults.put("com.ibm.team.repository.db.jdbc.location", //$NON-NLS-1$
				"conf/jts/derby/repositoryDB"); //$NON-NLS-1$
		keysWith30Defaults.put("com.ibm.team.repository.ws.allow.identity.assertion", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		keysWith30Defaults.put("com.ibm.team.repository.web.suppressedPages", //$NON-NLS-1$
				"{\"com.ibm.team.repository.web.admin\": [\"com.ibm.team.repository.provision\"]}"); //$NON-NLS-1$
		keysWith30Defaults.put("com.ibm.team.repository.changeEvent.expirationDefault", "1209600"); //$NON-NLS-1$ //$NON-NLS-2$
		keysWith30Defaults.put("com.ibm.team.repository.changeEvent.expirationByCategory", //$NON-NLS-1$
				"SystemLog:259200"); //$NON-NLS-1$
		keysWith30Defaults.put("com.ibm.team.fulltext.indexLocation", //$NON-NLS-1$
				"conf/jts/indices/workitemindex"); //$NON-NLS-1$
		// Holds a single key, used only in 301 to 301x upgrades.
		keysWith301Defaults = new HashMap<String, String>(1); 
		keysWith301Defaults.put("com.ibm.team.jfs.index.root.directory", "indices"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns null when no old context root is known.
	 */
	private String getOldJTSTeamServerPropertiesPath() {
		String oldJTSContextRoot = getOldJTSContextRoot();
		if (oldJTSContextRoot == null) {
			return null;
		}
		String oldJTSHome = doGetOldJTSHome();
		return doGetFilePath(oldJTSHome, oldJTSContextRoot, "teamserver.properties"); //$NON-NLS-1$
	}

	/**
	 * Returns null when no old context root is known.
	 */
	private String getOldJTSSCRXMLPath() {
		String oldJTSContextRoot = getOldJTSContextRoot();
		if (oldJTSContextRoot == null) {
			return null;
		}
		String oldJTSHome = doGetOldJTSHome();
		return doGetFilePath(oldJTSHome, oldJTSContextRoot, SCR_XML);
	}

	/**
	 * Every validation runs before any file is written, so a failed check returns 1 and leaves
	 * both installations untouched. The JTS merge runs before the Tomcat merge, so if the Tomcat
	 * step fails, the new teamserver.properties has already been rewritten.
	 */
	protected int execute() throws Exception {
		/* Validate the entire set of configuration files that we're going to merge */
		boolean isValid = validateJTSAndApplicationConfigurationFiles();
		if (! isValid) {
			return 1;
		}

		/* Validate the old/new Tomcat folders */
		isValid = validateTomcatConfigurationFiles();
		if (! isValid) {
			return 1;
		}

		/* Everything has been validated, go ahead and start merging JTS Configuration Files */
		int rc = 0;
		logEmptyInfoLine();
		rc = mergeJTSConfigurationFiles();
		if (rc != 0) {
			logErrorMergingConfigurationFiles();
			return rc;
		}
		
		/* Everything has been validated, go ahead and start merging Tomcat Configuration Files */
		rc = mergeTomcatConfigurationFiles();
		if (rc != 0) {
			logErrorMergingConfigurationFiles();
			return rc;
		}
		
		/* If the upgrade is 301 --> 301x, we need to copy over the LPA configuration files */
		if (is301To301xUpgrade()) {
			boolean copySuccessful = copyLPAConfigurationFiles();
			if (copySuccessful) {
				rc = 0;
			} else {
				rc = 1;
			}
		}
		logMergedSuccessfully();
		return rc;		
	}
	
	/**
	 * Validate the JTS and application configuration files for the update
	 */
	protected boolean validateJTSAndApplicationConfigurationFiles() {
		logValidatingJTSConfigurationFiles();

		boolean isValid = validateJTSHomeDirectories();
		if (! isValid) {
			return false;
		}
		
		// The scr.xml check runs before version detection, so non-3.0.x layouts stop here.
		isValid = validate30Upgrade();
		if (! isValid) {
			return false;
		}

		// These flags are assigned before the version and file checks and before the merges that
		// read them.
		isDistributedInstallation = false; /* TODO:  Need a way to determine this! Just get it from the user from cmd line... */
		mergeJTSConfigurationFiles = true; /* Same thing as above */
		
		// isZOS is read during the merge to skip properties and the index root step.
		isZOS = initializeIsZOS();
		isIBMi = initializeIsIBMI();

		isValid = validateOldJTSVersion();
		if (! isValid) {
			return false;
		}
		
		isValid = validateJTSConfigurationFiles();
		if (! isValid) {
			return false;
		}
		
		/* For a 301 --> 301x upgrade, we need to merge LPA configuration files from the old JTS */
		isValid = validateLPAConfigurationFiles();

		return isValid;	
	}
	
	/**
	 * Validate old and new JTS home directories
	 * 
	 * @return  <code>true</code> if the new JTSHome directory is not the same as the old JTS home directory; else <code>false</code>.
	 */
	protected boolean validateJTSHomeDirectories() {
		boolean isValid = validateOldJTSHome();
		if (! isValid) {
			return false;
		}
		
		isValid = validateNewJTSHome();
		if (! isValid) {
			return false;
		}
		
		File oldJTSHomeFile = new File(doGetOldJTSHome());
		File newJTSHomeFile = new File(doGetNewJTSHome());
		
		/* Make sure the old and new JTS home directories are not the same. */
		if (oldJTSHomeFile.equals(newJTSHomeFile)) {
			String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.InvalidJTSHomeDirs"); //$NON-NLS-1$
	    	String message = NLS.bind(pattern, "oldJTSHome", new Object[] { "newJTSHome" }); //$NON-NLS-1$ //$NON-NLS-2$
			logError(message);
			return false;
		}
		return true;
	}
	
	/**
	 * Validate that we are indeed trying to merge 30x TeamServer configuration files.
	 * They need to have a scr.xml file.
	 * 
	 * @return <code>true</code> if the file exists;else <code>false</code> 
	 */
	private boolean validate30Upgrade() {
		String scrXMLPath = getOldJTSSCRXMLPath();
		File scrXMLFile = new File(scrXMLPath);
		if (! scrXMLFile.isFile()) {
			String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.NotA30Upgrade"); //$NON-NLS-1$
	    	String message = NLS.bind(pattern, scrXMLPath, new Object[] { getOldJTSHome() });
			logError(message);
			return false;
		}		
		return true;
	}
	
	/**
	 * Validate old and new JTS configuration files
	 */
	protected boolean validateJTSConfigurationFiles() {
		boolean isValid = validateOldJTSTeamServerProperties();
		if (! isValid) {
			return false;
		}
		
		isValid = validateNewJTSTeamServerProperties();
		return isValid;
	}
		
	protected boolean validateOldJTSTeamServerProperties() {
		String oldJTSTeamServerPropertiesPath = getOldJTSTeamServerPropertiesPath();
		File oldJTSTSP = new File(oldJTSTeamServerPropertiesPath);
		if (! oldJTSTSP.isFile()) {
			logOldJTSTeamServerPropertiesDoesNotExist(oldJTSTeamServerPropertiesPath);
			return false;
		}
		/* Also validate that the web app URL property is present */
		boolean webAppURLPresent = validateWebAppURLPresentInPropertiesFile(oldJTSTeamServerPropertiesPath); 
		if (! webAppURLPresent) {
			logWebAppURLPropertyMustBePresentIn30TSPError(oldJTSTeamServerPropertiesPath);
			return false;
		}
		return true;
	}
	
	/**
	 * Validate old and new Tomcat configuration files
	 */
	protected boolean validateTomcatConfigurationFiles() {
		/* Nothing to do here if we are only updating the teamserver.properties file(s) */
		if (! shouldUpdateTomcatFiles()) {
			return true;
		}
		logValidatingTomcatConfigurationFiles();			
		return validateJTSTomcatConfigurationFiles();
	}

	/**
	 * Validate that the new and old JTS Tomcat root directories are set and not the same
	 * 
	 * @return  <code>true</code> if the new Tomcat root directories are not the same as the old Tomcat root directories; else <code>false</code>.
	 */
	protected boolean validateJTSTomcatConfigurationFiles() {
		boolean isValid = validateOldJTSTomcatHome();
		if (! isValid) {
			return false;
		}
		isValid = validateNewJTSTomcatHome();
		if (! isValid) {
			return false;
		}
		String oldTomcatHome = doGetOldJTSTomcatHome();
		String newTomcatHome = doGetNewJTSTomcatHome();
		
		// The strings are compared first, then File.equals is applied. File.equals compares path
		// names only, so it does not resolve "..", ".", or links.
		boolean legal = ! oldTomcatHome.equals(newTomcatHome);
		if (legal) {
			File sourceFile = new File(oldTomcatHome);
			File targetFile = new File(newTomcatHome);
			legal = ! sourceFile.equals(targetFile);
		}						
		if (legal) {
			return true;
		}
		logInvalidTomcatRootError();
		return false;
	}

	/**
	 * The old Tomcat root must be given, absolute, and an existing directory. It is checked in
	 * that order, and the first failure is logged.
	 */
	private boolean validateOldJTSTomcatHome() {
		String oldTomcatHome = doGetOldJTSTomcatHome();
		if (oldTomcatHome == null) {
			logTomcatRootNotSpecifiedOrCantBeCalculated();
			return false;
		}
		File file = new File(oldTomcatHome);
		if (! file.isAbsolute()) {
			logOldTomcatRootMustBeAbsolute(oldTomcatHome);
			return false;
		}
		if (! file.isDirectory()) {
			logOldTomcatRootIsNotADirectory(oldTomcatHome);
			return false;
		}
		return true;
	}
	
	/**
	 * Merge the old and new JTS configuration files
	 * 
	 * @return <code>0</code> if the merge was successful; else <code>1</code>
	 */
	private int mergeJTSConfigurationFiles() {
		logMergingJTSConfigurationFiles();
		
		/* Do the merge of the old and new JTS teamserver.properties files */
		String backupJTSPropertiesFileName = backupNewJTSTeamServerProperties();
		if (backupJTSPropertiesFileName == null) {
			return 1;
		}
		boolean mergeSuccessful = mergeJTSTeamServerPropertiesFile(backupJTSPropertiesFileName);
		if (! mergeSuccessful) {
			return 1;
		}
		return 0;
	}

	/**
	 * Merge the old JTS teamserver.properties file into the new one
	 * 
	 * @return <code>true</code> if the merge was successful; else <code>false</code>
	 */
	protected boolean mergeJTSTeamServerPropertiesFile(String backupTSP) {
		String oldTeamServerPropertiesFileName = doGetOldJTSTeamServerPropertiesPath();  
		String newTeamServerPropertiesFileName = doGetNewJTSTeamServerProperties();
		
		logMergingTeamServerPropertiesFile(oldTeamServerPropertiesFileName, newTeamServerPropertiesFileName);
	    Properties oldTSP = readPropertiesFile(oldTeamServerPropertiesFileName);
	    Properties newTSP = readPropertiesFile(newTeamServerPropertiesFileName);
		
		/* To preserve the customizations made in a previous installation, properties present in the old teamserver.properties file 
		 * are copied to the new teamserver.properties file and the revised file is saved to disk.
		 * In some cases, old properties should not be copied to the new teamserver.properties file;  we decide if we should or not
		 * on a per-property basis. 
		 */
		boolean changed = false;
		// The old file drives the loop. Properties that appear only in the new file are left
		// alone. Using |= instead of || keeps every key merged after the first change.
		Set<Object> keys = oldTSP.keySet();
		for (Object object : keys) {
			String key = (String) object;
			String value = oldTSP.getProperty(key);
			boolean updated = mergeJTSProperty(newTSP, key, value);
			changed |= updated;
		}
		
		/* Do any post-processing specific to the DB2I repository if necessary */
		boolean tspChangedDuringPostProcessing = updatePropertiesForDB2IVendor(oldTSP, newTSP);
		changed |= tspChangedDuringPostProcessing;
		
		/* If the index directory is specified, and it is not the default value, use it in newTSP */
		if (!isZOS() && !is301To301xUpgrade()) {
			String newIndexRoot = getNewIndexRoot(oldTSP, true);
			if (!"indices".equals(newIndexRoot)) { //$NON-NLS-1$
				newTSP.put("com.ibm.team.jfs.index.root.directory", newIndexRoot); //$NON-NLS-1$
				changed = true;
			}
		}
		
		/* Remove the Server Datawarehouse properties present in a 301-formatted teamserver.properties file */
		if (! isDB2I(newTSP)) {
			boolean propertiesRemoved = removeDatawarehouse301DefaultProperties(newTSP);
			changed |= propertiesRemoved;
		}
		
		// The backup was taken before this point either way, but the file is rewritten only when
		// something changed.
		if (!changed) {
			logNoUpdatesRequired(newTeamServerPropertiesFileName);
			return true;
		}
		boolean saveSuccessful = storePropertiesFile(newTSP, newTeamServerPropertiesFileName, backupTSP);
		if (saveSuccessful) {
			logEndUpdatingJTSTeamServerProperties(newTeamServerPropertiesFileName);
		}
		return saveSuccessful;
	}

	/**
	 * Returns true only when newTSP was changed. The skip rules come first and do not look at the
	 * new file, so a skipped key is never added, even when the new file lacks it. A key missing
	 * from the new file is added whatever its value. A key absent from keysWith30Defaults always
	 * has its old value placed over the new one.
	 */
	private boolean mergeJTSProperty(Properties newTSP, String key, String valueIn30) {		
		/* We don't care about empty/null values */
		if (valueIn30 == null || valueIn30.trim().length() == 0) {
			return false;
		}
		
		/* The help URI property is never migrated */
		if (key.equals("com.ibm.team.repository.web.helpuri")) { //$NON-NLS-1$
			return false;
		}
		
		/* Unless the upgrade is 301 -> 301x, we should not migrate the Full Text Index Location property. */
		if (key.equals("com.ibm.team.fulltext.indexLocation") //$NON-NLS-1$
				&& ! is301To301xUpgrade()) {
			return false;
		}

		/* Unless the upgrade is 301 -> 301x, we should not migrate the Server Datawarehouse properties. */
		if (isDatawarehouse30Property(key) && ! is301To301xUpgrade()) {
			return false;
		}
		
		/* We should not migrate lucene-based index.root.directory & Jena Triple Store location properties.
		 * We want the new default values of the index folder and Jena directories 
		 */
		if (isLuceneOrJenaDirProperty(key)) {
			return false;
		}
		
		/* On zOS, some properties must not be migrated. */
		if (isZOS() && shouldSkipMergeOnZOS(key)) {
			return false;
		}

		String valueIn301 = newTSP.getProperty(key);
		
		/* Check if the target property already exists in the new JTS teamserver.properties file.
		 * If it doesn't, just add it in as a new property.
		 */
		if (valueIn301 == null) {
			addNewPropertyToTSP(newTSP, key, valueIn30);
			return true;			
		}
		
		boolean isKnownKey = isKnownKey(key);
		if (! isKnownKey) {
			return replacePropertyInTSP(newTSP, key, valueIn301, valueIn30);			
		}  
		/* Check if value[old] == default value for that key in 30x */
		boolean isDefaultValueSetIn30 = isDefaultValueSetIn30TSP(key,valueIn30);
		if (isDefaultValueSetIn30) {
			return false;		
		}
		/* If it is a 301-301x upgrade, check if we should skip migrating down the default value set in a 301 TS */
		if (is301To301xUpgrade()) {
			/* If the default value of the given property is set in the 301 TS, skip migrating the given property */
			boolean isDefaultValueSetIn301 = isDefaultValueSetIn301TSP(key, valueIn30);
			if (isDefaultValueSetIn301) {
				return false;
			}			
		}
		/* Else, replace value[new] with property[old] */
		boolean valueUpdated = replacePropertyInTSP(newTSP, key, valueIn301, valueIn30);
		return valueUpdated;
	}	
		
	private void logEndUpdatingJTSTeamServerProperties(String updatedTSPFileName) {
		String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.UpdatedTeamServerProperties"); //$NON-NLS-1$
		String message = NLS.bind(pattern, updatedTSPFileName); 
		logExtraInfo(message);
		logEmptyLine();
	}
	
	private boolean isKnownKey(String key) {
		boolean isPresent = keysWith30Defaults.containsKey(key);
		return isPresent;
	}

	private boolean isDefaultValueSetIn30TSP(String key, String valueIn30) {
		return isDefaultValueSetInTSP(keysWith30Defaults, key, valueIn30);
	}
	
	private boolean isDefaultValueSetIn301TSP(String key, String valueIn301) {
		return isDefaultValueSetInTSP(keysWith301Defaults, key, valueIn301);
	}
	
	/**
	 * Merge the old and new Tomcat configuration files
	 * 
	 * @return <code>0</code> if the merge was successful; else <code>1</code>
	 */
	protected int mergeTomcatConfigurationFiles() {
		// Returning 0 when Tomcat files are not updated matches validateTomcatConfigurationFiles
		// returning true in the same case.
		if (! shouldUpdateTomcatFiles()) {
			return 0;
		}

		String oldTomcatHome = doGetOldJTSTomcatHome();
		String newTomcatHome = doGetNewJTSTomcatHome();
		// Source and target use the same JTS context root, passed as a one-element list.
		String sourceContextRoot = getJTSContextRoot();
		List<String> targetContextRoots = new ArrayList<String>(1);
		targetContextRoots.add(getJTSContextRoot());
		return doMergeTomcatConfigurationFiles(oldTomcatHome, newTomcatHome, sourceContextRoot, targetContextRoots);
	}
	
	/**
	 * Do the final post-processing updating of the new teamserver.properties file.
	 * If the new vendor type is DB2I, the metadata source property is added if necessary.
	 * If the <code>com.ibm.team.repository.db.db2i.schema.name</code> property is not present
	 * in the old teamserver.properties file, it will be added in as well with the default value. 
	 * @param oldTSP
	 * @param newTSP
	 * @return <code>true</code> if the new teamserver.properties object was updated, else <code>false</code>.
	 */
	protected boolean updatePropertiesForDB2IVendor(Properties oldTSP, Properties newTSP) {
		// DB2I is judged from the merged new properties, not the old file.
		if (! isDB2I(newTSP)) {
			return false;
		}
		
		boolean changed = false;
		
		/* Add in the metadata source property */
		changed |= addMetadataSourcePropertyIfNecessary(newTSP);

		/* If the old file has the schema name property, it has already been migrated. */
		boolean schemaPropertyPresentInOldTSP = isPropertyPresent(oldTSP, PROPERTY_DB2I_SCHEMA_NAME);
		// When the old file has the schema name, the merge loop has already copied it, so the
		// default must not override it.
		if (schemaPropertyPresentInOldTSP) {
			return changed;
		}
		/* Conditionally add in the db2i schema name property */		
		changed |= addOrReplaceProperty(newTSP, PROPERTY_DB2I_SCHEMA_NAME, DEFAULT_VALUE_DB2I_SCHEMA_NAME);
		return changed;		
	}

	protected final String getOldJTSTomcatHome() {
		String oldJTSTomcatHome = getParameter("oldTomcatHome"); //$NON-NLS-1$
		if (oldJTSTomcatHome != null && oldJTSTomcatHome.equalsIgnoreCase("<none>")) { //$NON-NLS-1$
			return null;
		}
		return oldJTSTomcatHome;
	}
	
	protected String getNewJTSTomcatHome() {
		String newJTSTomcatHome = getParameter("newTomcatHome"); //$NON-NLS-1$
		if (newJTSTomcatHome != null && newJTSTomcatHome.equalsIgnoreCase("<none>")) { //$NON-NLS-1$
			return null;
		}
		return newJTSTomcatHome;
	}
	
	@Override
	protected PREVIOUS_VERSION initializeOldJTSVersion() {
		// This reconciles the version parameter with the version string found on disk. Examples:
		// parameter UNKNOWN and string "3.0.1" gives VERSION_301. Parameter VERSION_30 and string
		// "3.0.1" logs a mismatch and gives UNKNOWN. Parameter VERSION_301 with no string gives
		// VERSION_301. Both unknown logs an error and gives UNKNOWN. UNRECOGNIZED is returned at
		// once, without any detection.
		PREVIOUS_VERSION versionParm = super.initializeOldJTSVersion();
		if (versionParm == PREVIOUS_VERSION.UNRECOGNIZED) {
			return versionParm;
		}
		PREVIOUS_VERSION detectedVersion = PREVIOUS_VERSION.UNKNOWN;
		String versionString = getOld30xJTSVersionStringFromRepotools();
		if (versionString == null) {
			detectedVersion = PREVIOUS_VERSION.UNKNOWN;
		} else if (is30Version(versionString)) {
			detectedVersion = PREVIOUS_VERSION.VERSION_30;
		} else if ("3.0.1".equalsIgnoreCase(versionString)) { //$NON-NLS-1$
			detectedVersion = PREVIOUS_VERSION.VERSION_301;
		} else if ("3.0.1.1".equalsIgnoreCase(versionString)) { //$NON-NLS-1$
			detectedVersion = PREVIOUS_VERSION.VERSION_3011;
		} 
		if (detectedVersion != PREVIOUS_VERSION.UNKNOWN) {
			if (versionParm == PREVIOUS_VERSION.UNKNOWN) {
				return detectedVersion;
			} else if (versionParm != detectedVersion) {
				logErrorMismatchOldJTSVersion(detectedVersion);
				return PREVIOUS_VERSION.UNKNOWN;
			}
		}
		if (versionParm != PREVIOUS_VERSION.UNKNOWN) {
			return versionParm;
		}
		logErrorUnknownOldJTSVersion();
		return PREVIOUS_VERSION.UNKNOWN;
	}
	
	protected PREVIOUS_VERSION getPreviousVersion() {
		return getOldJTSVersion();
	}

	protected boolean validatePreviousVersion() {
		return validateOldJTSVersion();
	}
	
	/*** LPA CODE BEGIN ***/

	private static final String LPA_CONTEXT_ROOT = "admin"; //$NON-NLS-1$
	private static final String ADMIN_PROPERTIES = "admin.properties"; //$NON-NLS-1$
	private static final String LPA_FRIENDS_RESOURCE = "friends.rdf"; //$NON-NLS-1$
	
	private final String getLPAContextRoot() {
		return LPA_CONTEXT_ROOT;
	}

	/**
	 * Validate that the admin.properties and friends.rdf files exists in both the old and new JTS 
	 * 
	 * @return <code>true</code> if the files exist or no validation is needed; else <code>false</code>
	 */
	private boolean validateLPAConfigurationFiles() {
		/* We only have to do validation if we are upgrading from 301 to 301x */
		if (! is301To301xUpgrade()) {
			return true;
		}
		String lpaContextRoot = getLPAContextRoot();		
		String oldJTSHome = getOldJTSHome();
		String newJTSHome = getNewJTSHome();
		
		/* Make sure the old JTS admin.properties and friends.rdf files exist */
		boolean isValid = doValidateLPAConfigurationFiles(oldJTSHome, lpaContextRoot);
		if (! isValid) {
			return false;
		}
		
		/* Make sure the new JTS admin.properties and friends.rdf files exist */
		isValid = doValidateLPAConfigurationFiles(newJTSHome, lpaContextRoot);
		return isValid;
	}
	
	/**
	 * The admin file is checked first, so only the first missing file is logged.
	 */
	private boolean doValidateLPAConfigurationFiles(String jtsHome, String lpaContextRoot) {
		String adminPropertiesFileName = doGetFilePath(jtsHome, lpaContextRoot, ADMIN_PROPERTIES);
		String friendsFileName = doGetFilePath(jtsHome, lpaContextRoot, LPA_FRIENDS_RESOURCE);
		
		File adminPropertiesFile = new File(adminPropertiesFileName);
		File friendsPropertiesFile = new File(friendsFileName);
		
		/* Make sure the admin.properties file exists */
		if (! adminPropertiesFile.exists()) {
			logAdminPropertiesDoesNotExist(adminPropertiesFileName);
			return false;
		}
		/* Make sure the friends.rdf file exists */
		if (! friendsPropertiesFile.exists()) {
			logFriendsPropertiesDoesNotExist(friendsFileName);
			return false;
		}
		return true;
	}
	
	private void logAdminPropertiesDoesNotExist(String fileName) {
		String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.AdminPropertiesDoesNotExist"); //$NON-NLS-1$
		String message = NLS.bind(pattern,fileName);
		logError(message);
	}
	
	private void logFriendsPropertiesDoesNotExist(String fileName) {
		String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.FriendsPropertiesDoesNotExist"); //$NON-NLS-1$
		String message = NLS.bind(pattern,fileName);
		logError(message);
	}
	
	/**
	 * Each backup is made before the copy over that file. The first failure stops the sequence, so
	 * if the admin step fails, friends.rdf is not touched. If the friends step fails,
	 * admin.properties has already been replaced.
	 */
	private boolean copyLPAConfigurationFiles() {
		/* Back up the new LPA files and copy the old ones over them */
		boolean copySuccessful = false;
		
		String backupFrontingProperties = backupNewLPAAdminProperties();
		if (backupFrontingProperties == null) {
			return false;
		}
		copySuccessful = copyLPAAdminProperties();
		if (! copySuccessful) {
			return false;
		}
		String  backupFriendsConfigurationFilePath = backupNewLPAFriendsProperties();
		if (backupFriendsConfigurationFilePath == null) {
			return false;
		}
		copySuccessful = copyLPAFriendsProperties();
		if (! copySuccessful) {
			return false;
		}
		
		return copySuccessful;
	}
	
	private String backupNewLPAAdminProperties() {
		String newJTSHome = getNewJTSHome();
		String lpaContextRoot = getLPAContextRoot();
		String newAdminPropertiesFileName = doGetFilePath(newJTSHome, lpaContextRoot, ADMIN_PROPERTIES);
		String backupAdminPropertiesFileName = constructBackupLPAAdminPropertiesFilePath(newJTSHome, lpaContextRoot);
		logBeginBackupOfLPAAdminProperties(newAdminPropertiesFileName, backupAdminPropertiesFileName);
		
		boolean success = copyFile(newAdminPropertiesFileName, backupAdminPropertiesFileName);
		if (success) {
			logBackupCreatedSuccessfully(backupAdminPropertiesFileName);
			return backupAdminPropertiesFileName;
		}
		return null;
	}
	
	private void logBeginBackupOfLPAAdminProperties(String AdminPropertiesFileName, String backupAdminPropertiesFileName) {
		String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.BackingUpLPAAdminProperties"); //$NON-NLS-1$
		String message = NLS.bind(pattern, AdminPropertiesFileName, backupAdminPropertiesFileName);
		logInfo(message);
	}
	
	/**
	 * Produces a name such as "admin-1300000000000backup.properties", with no separator between
	 * the milliseconds and "backup". The distinct prefixes keep the admin and friends backups
	 * apart even within the same millisecond.
	 */
	private String constructBackupLPAAdminPropertiesFilePath(String jtsHome, String contextRoot) {
		StringBuffer backupTSPFileName = new StringBuffer(100);
		backupTSPFileName.append("admin-"); //$NON-NLS-1$
		backupTSPFileName.append(System.currentTimeMillis());
		backupTSPFileName.append("backup.properties"); //$NON-NLS-1$
		return doGetFilePath(jtsHome, contextRoot, backupTSPFileName.toString());
	}
	
	private boolean copyLPAAdminProperties() {
		String oldJTSHome = getOldJTSHome();
		String newJTSHome = getNewJTSHome();
		String lpaContextRoot = getLPAContextRoot();
		
		String oldAdminPropertiesFileName = doGetFilePath(oldJTSHome, lpaContextRoot, ADMIN_PROPERTIES);
		String newAdminPropertiesFileName = doGetFilePath(newJTSHome, lpaContextRoot, ADMIN_PROPERTIES);
		logCopyingLPAAdminPropertiesFile(oldAdminPropertiesFileName);
		boolean success = copyFile(oldAdminPropertiesFileName, newAdminPropertiesFileName);
		if (success) {
			logEndCopyingLPAAdminPropertiesFile(newAdminPropertiesFileName);
			return true;
		}
		return false;
	}
	
	private void logCopyingLPAAdminPropertiesFile(String path) {
		String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.CopyingLPAAdminPropertiesFile"); //$NON-NLS-1$
		String message = NLS.bind(pattern, path);
		logInfo(message); 
	}
	
	private void logEndCopyingLPAAdminPropertiesFile(String targetFile) {
		String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.EndCopyingLPAAdminPropertiesFile"); //$NON-NLS-1$
		String message = NLS.bind(pattern, targetFile);
		logExtraInfo(message);
		logEmptyLine();		
	}
	
	private String backupNewLPAFriendsProperties() {
		String newJTSHome = getNewJTSHome();
		String lpaContextRoot = getLPAContextRoot();
		String newFileName = doGetFilePath(newJTSHome, lpaContextRoot, LPA_FRIENDS_RESOURCE);
		String backupFileName = constructBackupLPAFriendsPropertiesFilePath(newJTSHome, lpaContextRoot);
		logBeginBackupOfLPAFriendsProperties(newFileName, backupFileName);
		
		boolean success = copyFile(newFileName, backupFileName);
		if (success) {
			logBackupCreatedSuccessfully(backupFileName);
			return backupFileName;
		}
		return null;	
	}
	
	/**
	 * Produces a name such as "friends-1300000000000backup.rdf", in the same folder as
	 * friends.rdf.
	 */
	private String constructBackupLPAFriendsPropertiesFilePath(String jtsHome, String contextRoot) {
		StringBuffer backupFriendsFileName = new StringBuffer(100);
		backupFriendsFileName.append("friends-"); //$NON-NLS-1$
		backupFriendsFileName.append(System.currentTimeMillis());
		backupFriendsFileName.append("backup.rdf"); //$NON-NLS-1$
		return doGetFilePath(jtsHome, contextRoot, backupFriendsFileName.toString());
	}
	
	private void logBeginBackupOfLPAFriendsProperties(String friendsPropertiesFileName, String backupFriendsPropertiesFileName) {
		String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.BackingUpLPAFriendsProperties"); //$NON-NLS-1$
		String message = NLS.bind(pattern, friendsPropertiesFileName, backupFriendsPropertiesFileName);
		logInfo(message);
	}
	
	private boolean copyLPAFriendsProperties() {
		String oldJTSHome = getOldJTSHome();
		String newJTSHome = getNewJTSHome();
		String lpaContextRoot = getLPAContextRoot();
		
		String oldFriendsPropertiesFileName = doGetFilePath(oldJTSHome, lpaContextRoot, LPA_FRIENDS_RESOURCE);
		String newFriendsPropertiesFileName = doGetFilePath(newJTSHome, lpaContextRoot, LPA_FRIENDS_RESOURCE);
		logCopyingLPAFriendsPropertiesFile(oldFriendsPropertiesFileName);
		boolean success = copyFile(oldFriendsPropertiesFileName, newFriendsPropertiesFileName);
		if (success) {
			logEndCopyingLPAFriendsPropertiesFile(newFriendsPropertiesFileName);
			return true;
		}
		return false;
	}
	
	private void logCopyingLPAFriendsPropertiesFile(String path) {
		String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.CopyingLPAFriendsPropertiesFile"); //$NON-NLS-1$
		String message = NLS.bind(pattern, path);
		logInfo(message); 
	}
	
	private void logEndCopyingLPAFriendsPropertiesFile(String targetFile) {
		String pattern = Messages.getString("JTSUpdateConfigurationFilesCommand.EndCopyingLPAFriendsPropertiesFile"); //$NON-NLS-1$
		String message = NLS.bind(pattern, targetFile);
		logExtraInfo(message);
		logEmptyLine();
	}
	/*** LPA CODE END ***/
}
