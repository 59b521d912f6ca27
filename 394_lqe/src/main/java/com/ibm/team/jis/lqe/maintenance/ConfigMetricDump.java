package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.util.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.io.FileUtils;

/**
 * Writes the advisor's config and metrics metadata to a timestamped zip inside an existing
 * directory.
 */
public class ConfigMetricDump {

	/*
	 * Prefix of the directory that all of the data will be dumped into
	 */
	private static final String DUMPDIR = "lqe_metadata_export_";
	/*
	 * Timestamp format used when naming the dump directory and zip file
	 */
	private static final String TSTAMP = "yyyyMMddHHmmssS";
	
	/**
	 * Dump all of the metrics and configurations that are contained by the config advisor to a zip file
	 * <p>
	 * The data is dumped with the following structure before zipping:
	 * <ul>
	 * <li>lqe_metadata_export_[TIMESTAMP]</li>
	 * <ul>
	 * <li>metadata</li>
	 * <ul>
	 * <li>config_manifest.json</li>
	 * <li>metrics_manifest.json</li>
	 * <li>[CONFIG_NAME]</li>
	 * <li>...</li>
	 * </ul>
	 * </ul>
	 * </ul>
	 * </p>
	 * @param location - the existing directory where files will be written to
	 * @param advisor - that contains the logic for how data should be exported
	 * @return the zip file
	 * @throws IOException 
	 */
	public static File dump(String location, IConfigBackupRestoreAdvisor advisor) throws BackupException, IOException {
		
		if(location == null){
			throw new IllegalArgumentException("Location can not be null");
		}
		File temp = new File(location);
		
		if(!temp.exists()){
			throw new IllegalArgumentException("temp location must exist");
		}
		
		final Date now = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat(TSTAMP);
		// The millisecond timestamp makes names unique unless two dumps start in the same
		// millisecond. mkdirs would then fail for the second.
		String leaf =  DUMPDIR+sdf.format(now);
		File dumpDir =  new File(temp, leaf);
		File zip = new File(temp, leaf+".zip");
		
		try{
			if(!dumpDir.mkdirs()){
				throw new IOException("Could not create: " + dumpDir.getCanonicalPath());
			}
			File metaDir = new File(dumpDir, BackupUtils.META_DIR);
			if(!metaDir.mkdirs()){
				throw new IOException("Could not create: " + metaDir.getCanonicalPath());
			}
			ConfigBackup.backup(metaDir, BackupUtils.MANIFEST_FILE_NAME, advisor);
			MetricsBackup.backup(metaDir, BackupUtils.METRICS_MANIFEST_FILE_NAME, advisor);
			
			ZipUtils.zip(metaDir, zip, leaf);
		}finally{
			/*
			 * Clean up file system
			 */
			FileUtils.deleteDirectory(dumpDir);
			if(zip.exists()){
				// The zip is deleted when the JVM exits, so callers must use or copy it before
				// then.
				zip.deleteOnExit();
			}
		}
		return zip;
	}
}
