package com.ibm.team.repotools.commands.upgrade;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repotools.commands.upgrade.nls.Messages;
import com.ibm.team.repotools.commands.upgrade.util.VersionChecker;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Abstract base for upgrade commands that merge the application and JTS configuration files
 */
public abstract class AbstractModelledApplicationUpdateConfigurationFiles extends AbstractUpdateConfigurationFilesCommand
{
    private static final Log LOGGER = LogFactory.getLog(AbstractModelledApplicationUpdateConfigurationFiles.class);
    
    /**
     * Runs the upgrade in a fixed order: JTS version check, validation, JTS migration files for
     * distributed installs, the property merge, then the server configuration merge. Returns 0 on
     * success, 1 for any failed check, or the nonzero code of a merge step.
     */
    protected int execute() throws Exception
    {
        // check the JTS version is compatible
        boolean jtsVersionCompatible = isValidJTSVersion();
        if (!jtsVersionCompatible) {
            return 1;
        }
                
        // validate the JTS and application parameters and configuration files
        boolean isValid = validateJTSAndApplicationConfigurationFiles();
        if (!isValid) {
            return 1;
        }
        
        // validate the Tomcat parameters and configuration files
        isValid = validateTomcatConfigurationFiles();
        if (!isValid) {
            return 1;
        }
        
        // For distributed installations create the JTS migration files first
        if (isDistributedInstallation)
        {
            // A failure here stops the command before any application configuration file is
            // changed.
            boolean jtsFilesCreated = createJTSMigrationFiles();
            if (!jtsFilesCreated) {
            	return 1;
            }
        }
        
        int rc = 0;
        logEmptyInfoLine();
                
        // Merge Jazz Team Server configuration files
        rc = mergeApplicationAndJTSConfigurationFiles();
        if ((rc != 0)) {
            logErrorMergingConfigurationFiles();
            return rc;
        }
        
        // Tomcat is checked first, so Liberty files are merged only when Tomcat files are not. If
        // neither applies, rc keeps the 0 from the property merge and the command still succeeds.
        if (shouldUpdateAppTomcatFiles()) {
            rc = mergeTomcatConfigurationFiles();
        } else if (shouldUpdateAppLibertyFiles()) {
        	rc = mergeLibertyConfigurationFiles();
        }
        if ((rc != 0)) {
            logErrorMergingConfigurationFiles();
            return rc;
        }
        
        logMergedSuccessfully();
        return rc;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean validateJTSAndApplicationConfigurationFiles()
    {
    		boolean isValid = super.validateJTSAndApplicationConfigurationFiles();
    		if (!isValid) {
    			return false;
    		}
 
    		// no other validation required
    		return true;
    }
    
    /**
     * Merge Team Server configuration files
     */
    protected int mergeApplicationAndJTSConfigurationFiles()
    {
        // back up the new application team.server.properties file before merging into it
        String backupApplicationPropertiesFileName = backupNewApplicationTeamServerProperties();
        // A null name means the backup failed, and the merge stops before the new file is touched.
        if (backupApplicationPropertiesFileName == null) {
        	return 1;
        }
        
        boolean mergeSuccessful = mergeApplicationProperties(backupApplicationPropertiesFileName);
        if (!mergeSuccessful) {
        	return 1;
        }
        
        // log4j properties are copied only after the application properties merged; a nonzero code
        // is returned as is.
        int rc = copyLog4jProperties(getOldApplicationHome(), getNewApplicationHome(), getApplicationContextRoot());
        if (rc != 0) {
        	return rc;
        }

        // Merge the base properties of the JTS team.server.properties
        if (shouldMergeJTSConfigurationFiles())
        {
            // The JTS file follows the same rule: no merge without a backup.
            String backupJTSPropertiesFileName = backupNewJTSTeamServerProperties();
            if (backupJTSPropertiesFileName == null) {
            	return 1;
            }
            mergeSuccessful = mergeJTSTeamServerPropertiesFile(backupJTSPropertiesFileName);
            if (!mergeSuccessful) {
            	return 1;
            }
        }
        return 0;
    }
    
    /**
     * Merges the old application team.server.properties into the new one.
     *
     * @param backupCCMPropertiesFileName the backup of the new properties file, named in the update comment
     * @return whether the merge succeeded
     */
    private boolean mergeApplicationProperties(String backupCCMPropertiesFileName)
    {
        // Read the properties from the old application team.server.properties file
        String oldTeamServerPropertiesFileName = getOldApplicationTeamServerPropertiesPath();
        
        // Get the team.server.properties file for the new application
        String newTeamServerPropertiesFileName = getNewApplicationTeamServerPropertiesPath();
                
        logMergingPropertiesFile (oldTeamServerPropertiesFileName, newTeamServerPropertiesFileName);
        
        // Both files are read in full first; newTSP is changed in memory and written at most once,
        // at the end.
        Properties oldTSP = readPropertiesFile(oldTeamServerPropertiesFileName);
        Properties newTSP = readPropertiesFile(newTeamServerPropertiesFileName);
        
        boolean changed = false;
        // loop over each property in the old properties file
        Set<Object> keys = oldTSP.keySet();
        for (Object object: keys) {
        	String key = (String) object;
            String value = (String) oldTSP.getProperty(key);
            boolean updated = mergeApplicationProperty(newTSP, key, value);
            // The flag is ORed so that a later unchanged key never clears an earlier update.
            changed |= updated;
        }
        
        // A result of "indices" leaves the new file's setting alone; any other value overrides the
        // index root directory.
        if (!isZOS() && is30Upgrade()) {
        	logInfo("Determining the index root...");
        	// Set the index root based on the old property.
        	String newIndexRoot = getNewIndexRoot(oldTSP, false);
        	if (!"indices".equals(newIndexRoot)) {
        		newTSP.put("com.ibm.team.jfs.index.root.directory", newIndexRoot);
        		changed = true;
        	}
        }
        
        // Runs after every old key is merged, so it sees the final merged state.
        boolean tspChangedDuringPostProcessing = postProcessMergedApplicationTSP(oldTSP, newTSP);
        changed |= tspChangedDuringPostProcessing;
            
        // With no changes the file is not rewritten and no backup comment is added, but the merge
        // still counts as successful.
        if (!changed) {
            logNoUpdatesRequired(newTeamServerPropertiesFileName);
            return true;
        }
        
        // The comment names the backup file, so the saved file records where its pre-merge copy
        // is.
        String comment = constructConfigurationFileUpdateComment(backupCCMPropertiesFileName);
        boolean saveSuccessful = storePropertiesFile(newTSP, newTeamServerPropertiesFileName, comment);
        if (saveSuccessful) {
            logEndUpdatingJazzTeamServerProperties(newTeamServerPropertiesFileName);
        }
        return saveSuccessful;
    }
    
    /**
     * log end processing team.server.properties
     *
     * @param updatedTSPFileName
     */
    private void logEndUpdatingJazzTeamServerProperties(final String updatedTSPFileName)
    {
        String pattern = Messages.getString("UpdateConfigurationFilesCommand.UpdatedJazzTeamServerProperties");
        String message = NLS.bind(pattern, updatedTSPFileName);
        logExtraInfo(message);
        logEmptyLine();
    }
    
    
    /**
     * Post-processes the merged application properties after all old properties have been merged.
     * Subclasses may override this to make further changes.
     *
     * @return whether newTSP was changed
     */
    protected boolean postProcessMergedApplicationTSP(final Properties oldTSP, final Properties newTSP)
    {
    	boolean changed = false;

        // The data warehouse 3.0.1 default properties are removed unless the new properties are
        // for DB2I.
        if (!isDB2I(newTSP)) {
            boolean propertiesRemoved = removeDatawarehouse301DefaultProperties(newTSP);
            changed |= propertiesRemoved;
        }

        return changed;
    }

    /**
     * Merge an old team.server.properties property into the new application
     * properties file
     *
     * @param newTSP
     * @param key
     * @param valueIn20
     * @return if the property was added/updated in the new teams server
     *         properties file
     */
    protected boolean mergeApplicationProperty(Properties newTSP, String key, String valueIn20)
    {
        // Null values cause an exception in Properties.put.
        if (valueIn20 == null || valueIn20.trim().length() == 0) {
            // Blank or whitespace-only values are skipped too, so an empty old setting never
            // clears a value in the new file.
            return false;
        }
        
        // Skip fulltext.indexLocation if this is a 3.0 upgrade.
        if (key.equals("com.ibm.team.fulltext.indexLocation") && is30Upgrade()) {
        	return false;
        }
        
        // Skip the directory of the Lucene and Jena indices if this is a 3.0 upgrade.
        if (isLuceneOrJenaDirProperty(key) && is30Upgrade()) {
        	return false;
        }
        
        if (isZOS() && shouldSkipMergeOnZOS(key)) {
            return false;
        }
        
        // These keys go only to the JTS and are removed from the new application file. The result
        // reports whether that removal changed the file, not whether anything was stored for the
        // JTS.
        if (isUserRegistryProperty(key) || isMailProperty(key)) {
            // add the user registry and mail properties to the properties to be added to the JTS
            storePropertyToAddToJTS(key, valueIn20);
            // and remove them from the new application properties file
            boolean removedPropertyFrom30TSP = removePropertyFromTSP(newTSP, key);
            return removedPropertyFrom30TSP;
        }

        if (isLicenseProperty(key)) {
            fixAndAddLicensePropertiesToJTS(key, valueIn20);
            // remove this property from the new application properties file
            boolean removedPropertyFrom30TSP = removePropertyFromTSP(newTSP, key);
            return removedPropertyFrom30TSP;
        }

        // Old VVC keys never reach the generic merge below.
        if (isOldVVCKey(key)) {
            boolean replacedOldVVCPropertyInTSP = fixAndAddRepositoryVVCProperty(newTSP, key, valueIn20);
            return replacedOldVVCPropertyInTSP;
        }

        // These checks do not exclude each other. A key may be recorded for the JTS by several of
        // them and still falls through to the merge into the application file.
        if (isPublicURLProperty(key)) {
            fixAndAddWebAppURL(key, valueIn20);
        }

        if (isDatabaseProperty(key)) {
            // store the database properties that need to be copied to the JTS
            storeDatabasePropertiesToCopyToJTS(key, valueIn20);

        }

        if (isPropertiesToCopyToJTS(key)) {
            storePropertyToAddToJTS(key, valueIn20);
        }

        if (isPropertiesToBeCopiedAndCommentedInJTS(key)) {
            storeCommentPropertyToAddToJTS(key, valueIn20);
        }

        // A key missing from the new file gets the old value, and that counts as a change.
        String valueIn30 = (String) newTSP.getProperty(key);
        if (valueIn30 == null) {
            addNewPropertyToTSP(newTSP, key, valueIn20);
            return true;
        }

        // the property is a current key.  If the old value is the default value, we don't need to update it.
        boolean isKnownKey = isKnown20Key(key);
        if (!isKnownKey) {
            // unknown keys always take the old value
            return replacePropertyInTSP(newTSP, key, valueIn30, valueIn20);
        }

        // A known key whose old value was the default keeps the new file's value.
        boolean isDefaultValueSetIn20 = isDefaultValueSetIn20TSP(key, valueIn20);
        if (isDefaultValueSetIn20) {
            // property setting is the default
            return false;
        }
        boolean valueUpdated = replacePropertyInTSP(newTSP, key, valueIn30, valueIn20);
        return valueUpdated;
    }
    
    /**
     * Merges the Tomcat configuration files.
     *
     * @return the return code
     */
    @Override
    protected int mergeTomcatConfigurationFiles()
    {
        if (!shouldUpdateTomcatFiles()) {
            LOGGER.trace("Skipping merging of Tomcat configuration files because shouldUpdateTomcatFiles is false");
            return 0;
        }

        String oldTomcatHome = getOldApplicationTomcatHome();
        String newApplicationTomcatHome = getNewApplicationTomcatHome();
        String sourceContextRoot = getApplicationContextRoot();
        String newJTSTomcatHome = getNewJTSTomcatHome();
        
        LOGGER.trace(String.format("oldTomcatHome: %s, newApplicationTomcatHome: %s, sourceContextRoot: %s, newJTSTomcatHome: %s", 
            oldTomcatHome, newApplicationTomcatHome, sourceContextRoot, newJTSTomcatHome));

        // For a single install with a shared Tomcat home, one merge covers all context roots.
        // Otherwise the application Tomcat home is merged first, then the JTS Tomcat home, both
        // from the old Tomcat home; a failure in the first stops the second.
        if (!isDistributedInstall() && shouldMergeJTSConfigurationFiles()) {
            // single install where the JTS configuration files are merged too
            boolean sameJTSAndApplicationTomcatHome = isSameNewApplicationAndJTSTomcatHome();
            if (sameJTSAndApplicationTomcatHome) {
                // both the application and the JTS have the same server.xml file
                List<String> targetContextRoots = getContextRootsToUpdate();
                return mergeTomcatConfigurationFiles(oldTomcatHome, newApplicationTomcatHome, sourceContextRoot, targetContextRoots);
            }
            // We have a single installation and the JTS is in a different Tomcat
            List<String> targetContextRoots = new ArrayList<String>(1);
            targetContextRoots.add(getApplicationContextRoot());
            int rc = mergeTomcatConfigurationFiles(oldTomcatHome, newApplicationTomcatHome, sourceContextRoot, targetContextRoots);
            if (rc != 0) {
                return rc;
            }
            // The list is reused, so it is cleared to make the second merge target only the JTS
            // context root.
            targetContextRoots.clear();
            targetContextRoots.add(getNewJTSContextRoot());
            return mergeTomcatConfigurationFiles(oldTomcatHome, newJTSTomcatHome, sourceContextRoot, targetContextRoots);
        }
        
        // For distributed installs, or when JTS files are not merged, only the application Tomcat
        // home is updated.
        List<String> targetContextRoots = getContextRootsToUpdate();
        return mergeTomcatConfigurationFiles(oldTomcatHome, newApplicationTomcatHome, sourceContextRoot, targetContextRoots);
    }
    
    /**
     * Log a message about a missing webapp.url property.
     * 
     * @param filePath The path to the team server properties file.
     */
    @Override
    protected void logWebAppURLPropertyMustBePresentInTSPError(final String filePath) {
    	logWebAppURLPropertyMustBePresentIn30TSPError(filePath);
    }

    @Override
    protected void logMergedSuccessfully() {
    	// The 3.0-to-3.x notice is logged before the general success message.
    	log30To3xJTSFilesNotUpdated();
    	super.logMergedSuccessfully();
    }
    
    protected abstract void log30To3xJTSFilesNotUpdated();
    
    @Override
    protected String getOldApplicationTomcatHomeParameterValue() {
    	// The old Tomcat home comes from the OLD_TOMCAT_HOME parameter.
    	return getParameter(Parameter.OLD_TOMCAT_HOME);
    }
    
    @Override
    protected VersionChecker.VersionWrapper getPreviousVersion() throws UnknownVersionException {
    	// The previous version is the old application's version.
    	return getOldApplicationVersion();
    }
    
    @Override
    protected boolean validatePreviousVersion() {
    	return validateOldApplicationVersion();
    }
}
