package com.ibm.java.diagnostics.healthcenter.agent.dataproviders.capabilities;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.DataCollectionLevel;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.AgentLogFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Each provider has a "configuration" properties file which determines
 * which of its subsystems are on. At the LOW level an additional ".low"
 * configuration is loaded on top of the base one.
 */
public class EnablementManager {

	/**
	 * The search loop walks these in declaration order, and reaching ABORT ends the search.
	 */
	enum SearchOrder {
		LOCAL_DIR,
		SYS_PROP,
		CLASSPATH,
		ABORT
	}
	
	private static final String NEWLINE = "\n";
	private static final String EQUALS = "=";
	private static final String LOW_SUFFIX = ".low";
	/**
	 * Insertion order is kept, so getEnablementString lists keys in file order. A key loaded again
	 * keeps its first position but takes the later value.
	 */
	private Map<String, String> properties;
	private DataCollectionLevel level;
	private String tag = null;
	private final static Logger TRACE = AgentLogFactory
		.setUpLogging(EnablementManager.class);
	
	/**
	 * Construct and immediately read in the properties from the configuration
	 * files
	 * @param tag the tag name of the provider
	 * @param level the overall level
	 */
	public EnablementManager(String tag, DataCollectionLevel level) {
		this.properties = new LinkedHashMap<String,String>();
		this.level = level;
		this.tag = tag;
		loadConfigurations(level, tag);
	}
	
	/*
	 * Load the base configuration file and, at the LOW level, the low configuration file.
	 */
	private void loadConfigurations(DataCollectionLevel level, String tag) {
		// The base file is loaded first, so values in the ".low" file overwrite base values for
		// the same key.
		loadConfiguration(tag);
		
		if(DataCollectionLevel.LOW == level)
			loadConfiguration(tag + LOW_SUFFIX);
	}
	
	/**
	 * Set the level for the provider to the one specified. Clears
	 * all loaded properties and reloads the configuration for
	 * the new level
	 */
	public void setLevel(DataCollectionLevel level) {
		this.level = level;
		// Clearing drops changes made by enable, disable and addOverrides. Only this tag's files
		// are reloaded.
		this.properties.clear();
		this.loadConfiguration(this.tag);
		if(DataCollectionLevel.LOW == level) {
			loadConfiguration(tag + LOW_SUFFIX);
		}
	}
	
	/*
	 * Load a config file, searching the current directory, the directory named by
	 * the config system property, java.home and finally the classpath
	 */
	private void loadConfiguration(String tag) {
		InputStream in = null;
		final String confFileName = tag + "Configuration.properties"; //$NON-NLS-1$

		try {
			// The loop stops as soon as a stream is open or order reaches ABORT. A successful case
			// leaves order unchanged and relies on in being non-null to exit.
			for (SearchOrder order = SearchOrder.LOCAL_DIR; order != SearchOrder.ABORT
					&& in == null; /* see below */) {
				switch (order) {
				case LOCAL_DIR:
					File localFile = new File(confFileName);
					if (localFile.exists() && localFile.canRead()) {
						// got it!
						in = new FileInputStream(localFile);
					} else {
						// try the sysprop
						order = SearchOrder.SYS_PROP;
					}
					break;
				case SYS_PROP:
					String confDirStr = System
							.getProperty("com.ibm.java.diagnostics.healthcenter.config"); //$NON-NLS-1$
					if (confDirStr != null) {
						// sysprop is set, prepare for override
						File confDir = new File(confDirStr);
						localFile = new File(confDir, confFileName);
						if (localFile.exists() && localFile.canRead()) {
							// got it!
							in = new FileInputStream(localFile);
							String message = MessageFormat.format(Messages
									.getString("EnablementManager.config.file.override"), //$NON-NLS-1$
									localFile.getAbsolutePath());
							TRACE.info(message);
						} else {
							// try the classpath
							order = SearchOrder.CLASSPATH;
						}
					} else {
						// sysprop not set, skip override
						order = SearchOrder.CLASSPATH;
					}
					break;
				case CLASSPATH:
					// This step checks java.home first and only then a resource relative to this
					// class's package, because the name has no leading slash.
					File homeDir = new File(System
							.getProperty("java.home"));
					File confLocalFile = new File(homeDir,confFileName);
					if(confLocalFile.exists() && confLocalFile.canRead()) {
						in = new FileInputStream(confLocalFile);
					} else {
						in = EnablementManager.class.getResourceAsStream(confFileName);
					}

					// don't look here again
					order = SearchOrder.ABORT;
					break;
				case ABORT:
					// hope we don't get here,
					// set this to null to terminate loop
					in = null;
				}
			}
			// If the stream reports no bytes available, nothing is loaded and the properties keep
			// what they already hold.
			if (in != null && in.available() > 0) {
				// loadStream returns true when some line did not split into exactly one key and
				// one value. That result triggers a second read as UTF8 from the same stream.
				if (!loadStream(new BufferedReader(new InputStreamReader(in)))) {
					loadStream(new BufferedReader(new InputStreamReader(in,
							"UTF8"))); //$NON-NLS-1$
				}
			}
		} catch (IOException e) {
			// Any IOException while opening or reading is only logged. Entries already put into
			// the map stay.
			String message = MessageFormat.format(Messages.getString("EnablementManager.could.not.find.config.file"), //$NON-NLS-1$
					confFileName);
			TRACE.warning(message);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					TRACE.warning(e.toString());
				}
			}
		}
	}
	
	/*
	 * Load the stream, and populate the fields with the 
	 * loaded parameters
	 */
	private boolean loadStream(BufferedReader reader) throws IOException {
		String line;
		String[] split;
		boolean didFallThrough = false;
		
		line = reader.readLine();
		
		while (line != null) {
			// skip empty lines and comments
			if(line.length() > 0 && !line.startsWith("#")) { //$NON-NLS-1$
				// "a = on" gives key "a" and value "on". "a=b=c" gives three parts and "a=" gives
				// one, because trailing empty strings are dropped, so both are rejected.
				split = line.split(EQUALS);
				if(split.length == 2) {
					// At OFF every listed key is stored as "OFF" whatever the file says, so
					// isEnabled is false for all of them.
					if(level == DataCollectionLevel.OFF) {
						properties.put(split[0].trim(), DataCollectionLevel.OFF.name());
					} else {
						properties.put(split[0].trim(), split[1].trim());
					}
				} else {
					didFallThrough = true;
					TRACE.fine(MessageFormat.format(Messages.getString("EnablementManager.could.not.parse.line"), line)); //$NON-NLS-1$
				}
			}	
			
			line = reader.readLine();
		}
		
		return didFallThrough;
	}
	
	public boolean isEnabled(String subsystem) {
		String prop = properties.get(subsystem);
		// The match is exact and case-sensitive. A missing key, "ON" or "OFF" all count as
		// disabled.
		return "on".equals(prop);
	}
	
	/**
	 * Enabled a subsystem, if it is configured to be off
	 */
	public void enable(String subsystem) {
		properties.put(subsystem, "on");
	}
	
	/**
	 * Disable a subsystem, if it is configured to be on
	 */
	public void disable(String subsystem) {
		properties.put(subsystem, "off");
	}
	
	/**
	 * Get all the parameters that should be set in order to
	 * determine how the provider and it's subsystems should be configured.
	 */
	public Set<java.util.Map.Entry<String,String>> getAllEntries() {
		// A new HashSet is returned, so its order is not file order, and adding to or removing
		// from it leaves the properties unchanged.
		return new HashSet<Map.Entry<String,String>>(properties.entrySet());
	}

	/**
	 * add overrides/configuration for when profiling starts
	 * @param providerName name of provider
	 */
	public void addOverrides(String providerName) {
		// Loads "<providerName>Configuration.properties", plus its ".low" file at LOW, on top of
		// the current entries. Same keys are overwritten.
		loadConfigurations(level, providerName);
	}
	
	/**
	 * Return the enablement string to distribute to clients
	 * @return enablement string
	 */
	public String getEnablementString() {
		StringBuffer result = new StringBuffer();
		synchronized (this)	{
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				result.append(entry.getKey());
				result.append(EQUALS);
				result.append(entry.getValue());
				result.append(NEWLINE);
			}
		}
		return result.toString();
	}
	
}
