/*
 * Backs up a set of database configurations into a directory and restores them from it. The
 * advisor supplies each configuration and a list of strings to export. Each configuration is
 * exported into a subdirectory named after it, and its JSON result is collected under that name. A
 * JSON manifest file is written last. Restore reads that manifest, requires a subdirectory for
 * each key, looks up the target configuration through the advisor and imports it. The two methods
 * share only that on-disk layout: the manifest file plus one directory per configuration name.
 */
package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class ConfigBackup {
    
    final static Log logger = LogFactory.getLog(ConfigBackup.class);
    
    /**
     * Returns the same JSON object that is written as the manifest, keyed by configuration name.
     */
    static final JSONObject backup(File backupDirectory, String manifestFileName, IConfigBackupRestoreAdvisor advisor)  throws BackupException {
        if ( backupDirectory == null ) {
            throw new IllegalArgumentException("directory can not be null");
        }
        if ( advisor == null ) {
            throw new IllegalArgumentException("advisor can not be null");
        }
        if ( manifestFileName == null || manifestFileName.isEmpty() ) {
            throw new IllegalArgumentException("manifestFileName must be provided");
        }
        
        File file = new File(backupDirectory, manifestFileName);
        
        // An existing manifest stops the backup before anything is written, so a previous backup's
        // manifest is never overwritten.
        if ( file.exists() ) {
            throw new BackupException(BackupException.Reason.MANIFEST_EXISTS);
        }
        
        if ( logger.isDebugEnabled() ) {
            logger.debug("Starting config backup. Location: " + backupDirectory.getAbsolutePath());
        }
        
        JSONObject json = new JSONObject();
        
        /*
         * Export each config into its own directory
         */
        final Map<ILQEDatabaseConfiguration, List<String>> configs = advisor.getConfigsToBackup();
        if (configs == null) {
        	throw new IllegalArgumentException("configs can not be null");
        }
        for ( Map.Entry<ILQEDatabaseConfiguration, List<String>> entry : configs.entrySet() ) {
        	ILQEDatabaseConfiguration config = entry.getKey();
            String name = config.getName();
            if (name == null) {
				throw new IllegalArgumentException("Can not backup config with a null name");
			}
            File destination = new File(backupDirectory, name);
            // mkdirs returns false when the directory already exists, so a leftover directory
            // fails the backup. Two configurations that report the same name also fail here, on
            // the second one.
            if(!destination.mkdirs()){
            	throw new BackupException(BackupException.Reason.DIR_CREATE, destination.getAbsolutePath());
            }
            JSONObject configJson;
			try {
				configJson = ImportExportUtils.exportConfig(config, entry.getValue(), destination);
			} catch (IOException e) {
				logger.error(e);
				throw new BackupException(BackupException.Reason.META, e.getMessage());
			}
            // A null export result leaves the configuration out of the manifest, so restore never
            // visits its directory even though the directory was created.
            if ( configJson != null ) {
                json.put(name, configJson);
                if ( logger.isDebugEnabled() ) {
                    logger.debug("Config, " + name + ", backed up.");
                }
            }
        }
        
        /*
         * Save off the manifest file
         */
        try {
			// The manifest is written only after every export succeeded. An earlier failure leaves
			// configuration directories but no manifest, and a retry into the same directory then
			// fails at mkdirs.
			FileUtils.writeStringToFile(file, json.toString(), "UTF-8");
		} catch (IOException e) {
			logger.error(e);
			throw new BackupException(BackupException.Reason.MANIFEST_CREATE);
		}
        
        if ( logger.isDebugEnabled() ) {
            logger.debug("Created manifest file: " + file.getAbsolutePath());
        }
        
        return json;
    }


    /**
     * Parses the manifest and imports each entry into the configuration the advisor finds for its
     * name. It stops at the first missing directory or failed import, leaving the earlier
     * configurations already restored.
     */
    static final void restore(File backupDirectory, String manifestFileName, IConfigBackupRestoreAdvisor advisor)  throws IOException, RestoreException {
        if ( backupDirectory == null ) {
            throw new IllegalArgumentException("directory can not be null");
        }
        if ( advisor == null ) {
            throw new IllegalArgumentException("advisor can not be null");
        }
        if ( manifestFileName == null || manifestFileName.isEmpty() ) {
            throw new IllegalArgumentException("manifestFileName must be provided");
        }
        
        File file = new File(backupDirectory, manifestFileName);
        
        if ( !file.exists() ) {
            throw new RestoreException(MessageFormat.format("Can not restore because manifest, {0}, does not exist", manifestFileName));
        }
        
        String data = FileUtils.readFileToString(file, "UTF-8");
        JSONObject manifest = JSONObject.parse(new StringReader(data));
        // JSONObject.parse returning null is treated as an unreadable manifest.
        if ( manifest == null ) {
            throw new RestoreException("Could not parse manifest file.");
        }
        
        if ( logger.isDebugEnabled() ) {
            logger.debug("Found manifest file: " + file.getAbsolutePath());
        }
       
        for ( Object key : manifest.keySet() ) {
            // Keys are the configuration names that backup used for the directory names, so the
            // same key locates the directory.
            final String name = (String)key;
            final File configDir = new File(backupDirectory, name);
            if (!(configDir.exists() && configDir.isDirectory())) {
				throw new RestoreException("The config in the manifest must have a corresponding directory");
			}
            JSONObject configManifest = (JSONObject)manifest.get(key);
            // Whatever the advisor returns for the name is passed unchanged to importConfig.
            ILQEDatabaseConfiguration config = advisor.findConfig(name);
            ImportExportUtils.importConfig(configManifest, configDir, config);
            
            if ( logger.isDebugEnabled() ) {
                logger.debug("Restored config: " + name);
            }
        }
        
        
    }

}
