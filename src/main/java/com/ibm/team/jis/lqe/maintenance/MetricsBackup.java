package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;

import org.apache.commons.io.FileUtils;

/**
 * Static methods for backup and restoring metrics.
 */
public class MetricsBackup {

	/**
	 * Does the actual backup, may take an really long time.
	 * 
	 * @param metaDir the treemetadir
	 * @param manifestFileName the manifest file name
	 * @param advisor the advisor
	 * @throws IOException if unrecoverable IO error occurs
	 * @throws BackupException a provisioned error occurs
	 */
	static JSONObject backup(File metaDir, String manifestFileName, IConfigBackupRestoreAdvisor advisor) throws IOException, BackupException {
		
		if (metaDir == null) {
			throw new IllegalArgumentException("directory can not be null");				
		}				
		if (advisor == null) {
			throw new IllegalArgumentException("advisor can not be null");				
		}
		if ( manifestFileName == null || manifestFileName.isEmpty() ) {
			throw new IllegalArgumentException("manifestFileName must be provided");	
		}
		
		File file = new File(metaDir,manifestFileName);
		
		// An existing manifest is never overwritten, so each backup needs a fresh metaDir.
		if ( file.exists() ) {
			throw new BackupException(BackupException.Reason.MANIFEST_EXISTS);
		}
		
		ILQEDatabaseConfiguration config = advisor.findConfig("lqe.config.metrics");
		
		File destination = new File(metaDir,config.getName());
		
		// mkdirs returns false when the directory already exists. A leftover metrics directory
		// from an earlier backup into the same metaDir also fails here.
		if ( !destination.mkdirs() ) {
			throw new BackupException(BackupException.Reason.DIR_CREATE,destination.getAbsolutePath());			
		}
		
		// Each metrics data file holds at most 1000 entries.
		JSONObject json = ImportExportUtils.exportMetrics(config, destination, 1000);
		
		try {
			FileUtils.writeStringToFile(file, json.toString(), "UTF-8");
		} catch ( IOException e ) {
			// Data files already written stay in the destination when the manifest cannot be
			// written.
			throw new BackupException(BackupException.Reason.MANIFEST_CREATE);
		}
		
		return json;
	}	
	
	/**
	 * Restores the metrics store, may take an really long time.
	 * 
	 * @param backupDirectory the treemetadir
	 * @param manifestFileName the manifest file name
	 * @param advisor the advisor
	 * @throws IOException if unrecoverable IO error occurs
	 * @throws RestoreException  a provisioned error occurs
	 */
	public final static void restore(File backupDirectory, String manifestFileName, IConfigBackupRestoreAdvisor advisor) throws IOException, RestoreException {
		
		if (backupDirectory == null) {
			throw new IllegalArgumentException("directory can not be null");				
		}
		if (advisor == null) {
			throw new IllegalArgumentException("advisor can not be null");				
		}
		if ( manifestFileName == null || manifestFileName.isEmpty() ) {
			throw new IllegalArgumentException("manifestFileName must be provided");	
		}
				
		File file = new File(backupDirectory,manifestFileName);
		
		if ( !file.exists() ) {
			throw new RestoreException(MessageFormat.format("Can not restore because manifest, {0}, does not exist", manifestFileName));
		}
		
		String data = FileUtils.readFileToString(file, "UTF-8");
	
		JSONObject manifest = JSONObject.parse(new StringReader(data));
		
		if ( manifest == null ) {
			throw new RestoreException("Could not parse manifest file.");
		}
		
		// exportMetrics accepts only a config named "lqe.config.metrics". So this literal matches
		// the directory backup created from config.getName().
		File configDir = new File(backupDirectory,"lqe.config.metrics");
		
		if ( configDir.exists() && configDir.isDirectory() ) {
			ILQEDatabaseConfiguration config = advisor.findConfig("lqe.config.metrics");
			ImportExportUtils.importMetrics(manifest, configDir, config);
		} else {
			throw new RestoreException("The metrics config must have a corresponding directory");
		}			
	}
}
