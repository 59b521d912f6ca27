package com.ibm.team.repotools.commands.upgrade.ccm;

import com.ibm.team.repository.common.util.PropertiesUtil;
import com.ibm.team.repotools.commands.upgrade.AbstractModelledApplicationUpdateConfigurationFiles;
import com.ibm.team.repotools.commands.upgrade.ccm.nls.Messages;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;

/**
 * Upgrades the application configuration file, deciding per key whether an old value is carried
 * into the new one, with extra handling when the database vendor is DB2i.
 */
public class CCMUpdateConfigurationFilesCommand extends AbstractModelledApplicationUpdateConfigurationFiles {

    /**
     * Keys known in 3.0, mapped to their 3.0 defaults. An old value equal to its default counts as
     * never chosen by the user and is not migrated.
     */
    private static final Map<String, String> keysWith30Defaults;
    /**
     * Keys with 3.0.1 defaults. They count as known keys, and in a 3.0.1.x to 4.0 upgrade a value
     * equal to its default is not migrated.
     */
    private static final Map<String, String> keysWith301Defaults;

    //DB2i properties
    private static final String PROPERTY_DB2I_SCHEMA_NAME = "com.ibm.team.repository.db.db2i.schema.name"; //$NON-NLS-1$
    private static final String DEFAULT_VALUE_DB2I_SCHEMA_NAME = "JAZZREPO01"; //$NON-NLS-1$

    static {
        keysWith30Defaults = new HashMap<String, String>(6);
        keysWith30Defaults.put(DBProperty.JDBC_VENDOR.getKey(), DBProperty.JDBC_VENDOR.getDefaultValue());
        keysWith30Defaults.put("com.ibm.team.repository.ws.allow.identity.assertion", "false"); //$NON-NLS-1$ //$NON-NLS-2$
        keysWith30Defaults.put("com.ibm.team.repository.web.suppressedPages", "{\"com.ibm.team.repository.web.admin\": [\"com.ibm.team.repository.provision\"]}"); //$NON-NLS-1$  //$NON-NLS-2$
        keysWith30Defaults.put(ChangeEventExpirationProperty.PROPERTY_CHANGEEVENT_EXPIRATION_DEFAULT.getKey(), ChangeEventExpirationProperty.PROPERTY_CHANGEEVENT_EXPIRATION_DEFAULT.getDefaultValue());
        keysWith30Defaults.put(ChangeEventExpirationProperty.PROPERTY_CHANGEEVENT_EXPIRATION_BY_CATEGORY.getKey(), ChangeEventExpirationProperty.PROPERTY_CHANGEEVENT_EXPIRATION_BY_CATEGORY.getDefaultValue());
        keysWith30Defaults.put(ChangeEventExpirationProperty.PROPERTY_CHANGEEVENT_EXPIRATION_TYPE.getKey(), ChangeEventExpirationProperty.PROPERTY_CHANGEEVENT_EXPIRATION_TYPE.getDefaultValue());

        keysWith301Defaults = new HashMap<String, String>(2);
        keysWith301Defaults.put("com.ibm.team.fulltext.indexLocation", "conf/ccm/indices/workitemindex");//$NON-NLS-1$  //$NON-NLS-2$
        keysWith301Defaults.put("com.ibm.team.jfs.index.root.directory", "indices");//$NON-NLS-1$  //$NON-NLS-2$
    }

    protected void logValidatingApplicationConfigurationFiles() {
        String logMessage = Messages.getString("CCMUpdateConfigurationFilesCommand.ValidatingApplicationConfigurationFiles"); //$NON-NLS-1$
        logInfo(logMessage);
    }

    protected boolean mergeApplicationProperty(Properties newTSP, String key, String value) {
        // Null or whitespace-only old values are never merged, so they cannot blank out a value
        // already in the new file.
        if (value == null || value.trim().length() == 0) {
            return false;
        }
        if (isDatawarehouse30Property(key) && is30Upgrade()) {
            // do not set the value for the property from a 3.0.1.x to 3.0 upgrade
            return false;
        }

        // do not update the user registry, smtp client or license properties in the TSP
        if (isUserRegistryProperty(key) || isMailProperty(key) || isLicenseProperty(key)) {
            return false;
        }

        if (key.equals("com.ibm.team.fulltext.indexLocation") && is30Upgrade()) { //$NON-NLS-1$
            // do not set the value for the property from a 3.0.1.x to 3.0 upgrade
            return false;
        }

        if ((isLuceneOrJenaDirProperty(key) && is30Upgrade())) {
            return false;
        }

        if (isZOS() && shouldSkipMergeOnZOS(key)) {
            return false;
        }

        // A null here means the new file lacks the key, so the old value is added whatever it is.
        String valueIn301 = newTSP.getProperty(key);

        if (valueIn301 == null) {
            addNewPropertyToTSP(newTSP, key, value);
            return true;
        }

        // Keys outside both default maps have no default to compare with, so the old value always
        // replaces the new one.
        boolean isKnownKey = isKnown30xKey(key);
        if (!isKnownKey) {
            //the properties not known in 30.x, will be considered as value set for the current requirement in the 301 install
            return replacePropertyInTSP(newTSP, key, valueIn301, value);
        }

        boolean isDefaultValueSetIn30 = isDefaultValueSetIn30TSP(key, value);

        if (isDefaultValueSetIn30) {
            //the user hasn't specifically chosen a value for the property in the 30.x application, so there is no requirement to migrate this setting.
            return false;
        }

        // Both checks apply here: a value matching either the 3.0 or the 3.0.1 default is skipped.
        if (is301xTo40Upgrade()) {
            // values still at their 30.1.x defaults are not carried over in a 30.1.x to 40 upgrade
            boolean isDefaultValueSetIn301 = isDefaultValueSetIn301TSP(key, value);
            if (isDefaultValueSetIn301) {
                return false;
            }
        }

        boolean valueUpdated = replacePropertyInTSP(newTSP, key, valueIn301, value);
        return valueUpdated;
    }

    private boolean isKnown30xKey(String key) {
        boolean isPresent = keysWith30Defaults.containsKey(key) || keysWith301Defaults.containsKey(key);
        return isPresent;
    }

    private boolean isDefaultValueSetIn30TSP(String key, String valueIn30) {
        return isDefaultValueSetInTSP(keysWith30Defaults, key, valueIn30);
    }

    private boolean isDefaultValueSetIn301TSP(String key, String valueIn301) {
        return isDefaultValueSetInTSP(keysWith301Defaults, key, valueIn301);
    }

    /**
     * @see com.ibm.team.repotools.commands.upgrade.AbstractUpdateConfigurationFilesCommand#postProcessMergedApplicationTSP(java.util.Properties,java.util.Properties)
     */
    @Override
    protected boolean postProcessMergedApplicationTSP(Properties oldTSP, Properties newTSP) {
        boolean changed = super.postProcessMergedApplicationTSP(oldTSP, newTSP);

        //nothing to do if its any other DB apart from db2i.
        if (!isDB2I(newTSP)) {
            return false;
        }

        //add the metadata source property to the TSP for DB2i if necessary.
        boolean metadatSourcePropertyAdded = addMetadataSourcePropertyIfNecessary(newTSP);
        // Only when the metadata source property was really added must the JDBC location copied to
        // JTS get the same setting.
        if (metadatSourcePropertyAdded) {
            changed |= metadatSourcePropertyAdded;
            //the jdbc location that is copied to jts also needs the "metadata source=1" setting.
            updateLocationPropertyToCopyToJTS();
        }

        // A schema name already set in the old file is kept. Only when it is absent is the default
        // schema written.
        boolean schemaPropertyPresentInOldTSP = isPropertyPresent(oldTSP, PROPERTY_DB2I_SCHEMA_NAME);
        if (schemaPropertyPresentInOldTSP) {
            return changed;
        }

        changed |= addOrReplaceProperty(newTSP, PROPERTY_DB2I_SCHEMA_NAME, DEFAULT_VALUE_DB2I_SCHEMA_NAME);

        return changed;
    }

    private void updateLocationPropertyToCopyToJTS() {
        // In a 3.0.x to 4.0 upgrade the JDBC location copied to JTS is left unchanged.
        if (is30xTo40Upgrade()) {
            return;
        }

        String oldJDBCLocation = databasePropertiesToCopyToJTS.get(DBProperty.JDBC_LOCATION.getKey());
        // The contains check stops the setting being appended a second time on a repeated run. The
        // text is appended directly, with no separator added.
        if (oldJDBCLocation.indexOf("metadata source=1;") == -1) { //$NON-NLS-1$
            String newJDBCLocation = oldJDBCLocation + "metadata source=1;"; //$NON-NLS-1$
            databasePropertiesToCopyToJTS.put(DBProperty.JDBC_LOCATION.getKey(), newJDBCLocation);
        }
    }

    /**
     * Allow the sub classes to remove property from the tsp the need to be copied to JTS
     * from application tsp after updating of application tsp have been performed.
     *
     * @see com.ibm.team.repotools.commands.upgrade.AbstractUpdateConfigurationFilesCommand#processDatabasePropertiesBeforeStoringJTSTsp(java.util.Properties)
     */
    @Override
    protected void processDatabasePropertiesBeforeStoringJTSTsp(Properties jtsTsp) {
        if (!isDB2IVendor()) {
            super.processDatabasePropertiesBeforeStoringJTSTsp(jtsTsp);
            return;
        }

        if (is30xTo40Upgrade()) {
            super.processDatabasePropertiesBeforeStoringJTSTsp(jtsTsp);
            return;
        }

        // we need to remove the db2 schema property from tsp. it will added via special handling.
        String schemaName = jtsTsp.getProperty(PROPERTY_DB2I_SCHEMA_NAME);
        if (schemaName != null) {
            databasePropertiesToCopyToJTS.put(PROPERTY_DB2I_SCHEMA_NAME, schemaName);
            removePropertyFromTSP(jtsTsp, PROPERTY_DB2I_SCHEMA_NAME);
        }
    }

    @Override
    protected void addDatabaseProperties(BufferedWriter bufferedWriter) throws IOException {
        if (!isDB2IVendor()) {
            super.addDatabaseProperties(bufferedWriter);
            return;
        }

        // With nothing to copy, no blank line or comment header is written either.
        if (databasePropertiesToCopyToJTS.size() == 0) {
            return;
        }

        writeNewLine(bufferedWriter);
        write(bufferedWriter, constructDatabasePropertiesCommentForDB2I());

        for (Iterator<Entry<String, String>> iterator = databasePropertiesToCopyToJTS.entrySet().iterator(); iterator.hasNext();) {
            Entry<String, String> propertyEntry = iterator.next();
            String databaseProperty = propertyEntry.getKey();
            String value = propertyEntry.getValue();
            String propertyString = PropertiesUtil.getPropertiesString(databaseProperty, value);
            logAddingNewProperty(databaseProperty);
            write(bufferedWriter, propertyString);
        }
    }

    /**
     * Constructs the comment for the properties being copied from Application Configuration file to the Jazz configuration file.
     *
     * @return the comment line
     */
    protected String constructDatabasePropertiesCommentForDB2I() {
        String message = getPropertiesFileCommentString("UpdateConfigurationFilesCommand.DatabasePropertiesCommentInPropertiesFileForDB2I");//$NON-NLS-1$
        // The leading "#" makes the message a comment line in the properties file.
        return new StringBuilder("#").append(message).toString(); //$NON-NLS-1$
    }

    private boolean isDB2IVendor() {
        String vendor = databasePropertiesToCopyToJTS.get(DBProperty.JDBC_VENDOR.getKey());
        // The vendor match ignores case, so "db2i" and "DB2I" both count as DB2i.
        if (vendor != null && vendor.equalsIgnoreCase("DB2i")) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    protected void log30To3xJTSFilesNotUpdated() {
        String logMessage = Messages.getString("CCMUpdateConfiguratioFilesCommand.30To3xJTSNotUpdatedMessage"); //$NON-NLS-1$
        logInfo(logMessage);
    }
}
