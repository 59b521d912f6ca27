/*
 * Builds the URL prefix mapping and the directory layout for a server rename run. The mapping
 * comes either from a key=value file, after the gateway configuration properties are loaded, or
 * from the non-derived pairs of a URL mapping event. Each constructor records the current time,
 * and getIdentifier joins it with the event ID when there is one. That identifier names the
 * workspace directory and the side directory for the database. The database directory getters stay
 * null until setupNewDir or setupOldDir has run, and both of those rebuild the workspace first.
 */
package com.ibm.team.integration.reporting.common.serverrename;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.configs.BaseContextBuilder;
import com.ibm.team.integration.reporting.common.exceptions.ConfigurationException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.jfs.app.util.jpimapping.URIPair;
import com.ibm.team.jfs.app.util.urlmapping.IURLMappingEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Server Rename configuration
 */
public class ServerRenameConfig {
	private static Logger logger = Logger.getLogger(ServerRenameConfig.class.getName());

	public static final String SERVER_URL_SOURCE = "source";
	public static final String SERVER_URL_TARGET = "target";
	/**
	 * The pattern uses only digits, hyphens and one underscore, so the stamp can be placed in
	 * directory names.
	 */
	public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

	public static final String OLD_DB_DUMP_FILE = "old_db_data.nq";
	public static final String NEW_DB_DUMP_FILE = "new_db_data.nq";
	public static final String WORKSPACE_NAME = "workspace";
	public static final String NEW_SUFFIX = "_new";
	public static final String OLD_SUFFIX = "_old";
	
	private String db_old_dir_name;
	private String db_new_dir_name;
	
	protected String gatewayConfigDir;
	private String timeStamp;

	/** map with source url prefix as the key and target url prefix as the value */
	private UrlPrefixMap urlMappingMap;
	private String mappingEventID;

    
	public ServerRenameConfig(String gatewayConfigDir, String serverRenameConfigFileName)
			throws FileNotFoundException, IOException, ConfigurationException {
		urlMappingMap = new UrlPrefixMap();
		this.gatewayConfigDir = gatewayConfigDir;

		File gatewayConfigDirFile = new File(gatewayConfigDir);
		// Properties go into the shared AppConfiguration before the mapping is read, so
		// getDBLocation can later see any configured database location.
		File gatewayConfigFile = BaseContextBuilder.getConfigFile(gatewayConfigDirFile);

		AppConfiguration.getInstance().loadProperties(gatewayConfigFile.getAbsolutePath());
		readMappingFile(serverRenameConfigFileName);
		this.timeStamp = TIMESTAMP_FORMAT.format(new Date());
	}

	public ServerRenameConfig(IURLMappingEvent mappingEvent, String gatewayConfigDir) {
		urlMappingMap = new UrlPrefixMap();
		this.gatewayConfigDir = gatewayConfigDir;

		this.mappingEventID = mappingEvent.getMappingEventId();
		List<URIPair> urlPairs = mappingEvent.getUrlMappings();

		for (URIPair pair : urlPairs) {
			// Only explicit mappings are stored; derived pairs are skipped.
			if (!pair.derived) {
				urlMappingMap.put(pair.sourceUri, pair.targetUri);
			}
		}
		this.timeStamp = TIMESTAMP_FORMAT.format(new Date());
	}

	public String getConfigDir() {
		return gatewayConfigDir;
	}

	private void readMappingFile(String mappingFileName) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(mappingFileName));
			String sCurrentLine;
			String sourceUrl = null;
			String targetUrl = null;
			while ((sCurrentLine = br.readLine()) != null) {
				int sourceIndex = sCurrentLine.indexOf(SERVER_URL_SOURCE);
				if (sourceIndex == 0) {
					int eqIndex = sCurrentLine.indexOf("=");
					sourceUrl = sCurrentLine.substring(eqIndex + 1);
				}

				int targetIndex = sCurrentLine.indexOf(SERVER_URL_TARGET);
				if (targetIndex == 0) {
					int eqIndex = sCurrentLine.indexOf("=");
					targetUrl = sCurrentLine.substring(eqIndex + 1);

					if (sourceUrl != null && targetUrl != null) {
						urlMappingMap.put(sourceUrl, targetUrl);
					}

				}


			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * @return true if the config is valid
	 * @throws IOException
	 */
	public boolean validateConfig() throws IOException {
		return true;
	}

	public UrlPrefixMap getUrlMappingMap() {
		return urlMappingMap;
	}

	public String getMappingEventID() {
		return mappingEventID;
	}

	/**
	 * The result has the form "eventId_stamp" for event-built configs and just the stamp for
	 * file-built ones.
	 */
	public String getIdentifier() {
		if (mappingEventID != null)
			return mappingEventID + "_" + this.timeStamp;
		else
			return this.timeStamp;
	}
	
	/**
	 * A null or empty configured location falls back to a "db" directory under the gateway config
	 * directory.
	 */
	public String getDBLocation() {
		String configeredDBLocation = AppConfiguration.getInstance().getDBLocation();
		if (configeredDBLocation != null && configeredDBLocation.length() != 0)
			return configeredDBLocation;
		
		File dbDefaultDir = new File (getConfigDir(), "db");
		return dbDefaultDir.getAbsolutePath();

	}
	
	/**
	 * The current database location is kept as the old directory. The new one is named by
	 * appending "_new_" and the identifier. Apart from the workspace, nothing is created on disk
	 * here.
	 */
	public boolean setupNewDir() {
		try {
			if (!validateConfig())
				return false;

			this.setuoWorkSpace();
			this.db_old_dir_name = this.getDBLocation();
			this.db_new_dir_name = this.db_old_dir_name + NEW_SUFFIX + "_" + this.getIdentifier();

			return true;

		} catch (IOException e) {

			logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRename_SetupTDBdirErr", e.getClass().getName()), e);

		}

		return false;
	}

	/**
	 * The live database directory is moved aside to its path plus "_old_" plus the identifier, and
	 * then an empty directory is made at the original path. The method returns false if the
	 * location does not exist, is not a directory, or cannot be renamed.
	 */
	public boolean setupOldDir() {
		try {
			if (!validateConfig())
				return false;

			this.setuoWorkSpace();
			this.db_new_dir_name = this.getDBLocation();
			this.db_old_dir_name = this.db_new_dir_name + OLD_SUFFIX + "_" + this.getIdentifier();

			File originalDBDir = new File(this.db_new_dir_name);
			if (!originalDBDir.exists() )
				return false;
			if (!originalDBDir.isDirectory()) {
				return false;
			}

			File oldDBDir = new File(this.db_old_dir_name);

			boolean result = originalDBDir.renameTo(oldDBDir);

			if (!result)
				return false;

			File newDBDir = new File(this.db_new_dir_name);

			newDBDir.delete();
			result = newDBDir.mkdir();

			if (result)
				logger.info(SGSMessages.getString("ServerRename_renameTDB", this.db_new_dir_name, this.db_old_dir_name));

			return result;

		} catch (IOException e) {

			logger.error(ErrorMsgWithCode.getExceptionMsg("ServerRename_SetupTDBdirErr", e.getClass().getName()), e);

		}
		
		return false;
	}
	
	public String getWorkSpaceDir() throws IOException {
		File dbDir = new File(getDBLocation());
		
		// The workspace sits next to the database directory as "workspace_" plus the identifier,
		// so each run gets its own workspace.
		String workSpaceDirName = dbDir.getParentFile().getCanonicalPath() + File.separator + WORKSPACE_NAME + "_" + getIdentifier();
		
		return workSpaceDirName;
	}

	private void setuoWorkSpace() throws IOException {
		File workSpaceDir = new File(getWorkSpaceDir());
		
		if (workSpaceDir.exists()) {
			workSpaceDir.delete();
		}
		
		workSpaceDir.mkdir();
		logger.info(SGSMessages.getString("ServerRename_setupWorkSpace", workSpaceDir.getAbsolutePath()));
	}

	public void cleanupWorkSpace() throws IOException {
		File workSpaceDir = new File(getWorkSpaceDir());
		if (!workSpaceDir.exists())
			return;
		
		// Only the top-level entries are deleted before the directory itself is removed.
		String[] files = workSpaceDir.list();
		for (String file : files) {
			File fileToDelete = new File(workSpaceDir, file);
			fileToDelete.delete();
		}
		
		workSpaceDir.delete();
		
		
	}
	
	public String getDb_old_dir_name() {
		return db_old_dir_name;
	}

	public String getDb_new_dir_name() {
		return db_new_dir_name;
	}

	/**
	 * Both dump files are placed in the workspace for the current identifier.
	 */
	public String getOldDbDumpFileName() throws IOException {
		return getWorkSpaceDir() + File.separator + OLD_DB_DUMP_FILE;
	}
	
	public String getNewDbDumpFileName() throws IOException {
		return getWorkSpaceDir() + File.separator + NEW_DB_DUMP_FILE;
	}

}
