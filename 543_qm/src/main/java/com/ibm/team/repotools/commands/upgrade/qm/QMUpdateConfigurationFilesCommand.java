package com.ibm.team.repotools.commands.upgrade.qm;

import com.ibm.team.repotools.commands.upgrade.AbstractModelledApplicationUpdateConfigurationFiles;
import com.ibm.team.repotools.commands.upgrade.qm.nls.Messages;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class QMUpdateConfigurationFilesCommand extends AbstractModelledApplicationUpdateConfigurationFiles {
	
	/**
	 * Only keys listed here are weighed against a 3.0.1 default. Any other key already in the new
	 * file always takes the old value.
	 */
	private static final Map<String, String> keysWith301Defaults = new HashMap<String, String>(6);

	static {
		keysWith301Defaults.put("com.ibm.team.repository.db.vendor", "DERBY");
		keysWith301Defaults.put("com.ibm.team.repository.ws.allow.identity.assertion", "false");
		keysWith301Defaults.put("com.ibm.team.repository.web.suppressedPages", "{\"com.ibm.team.repository.web.admin\": [\"com.ibm.team.repository.provision\"]}"); 
		keysWith301Defaults.put("com.ibm.team.repository.changeEvent.expirationDefault", "1209600"); 
		keysWith301Defaults.put("com.ibm.team.repository.changeEvent.expirationByCategory", "SystemLog:259200");
		keysWith301Defaults.put("com.ibm.team.repository.changeEvent.expirationByType", "com.ibm.team.workitem.WorkItem:5184000 com.ibm.team.build.BuildResult:172800");
		keysWith301Defaults.put("com.ibm.team.fulltext.indexLocation", "conf/qm/indices/workitemindex");
		keysWith301Defaults.put("com.ibm.team.jfs.index.root.directory", "indices");
	}

	protected boolean mergeApplicationProperty(Properties newTSP, String key, String value){
		// Outside a 3.0.x to 3.0.1.x upgrade, the base class merge rules apply unchanged.
		if ( ! is30xTo301xUpgrade()) {
			return super.mergeApplicationProperty(newTSP, key, value);
		}
		
		// Blank values and the help URI are not merged
		if ((null == value) || (0 == value.trim().length())) {
			return false;
		}
		else if (key.equals("com.ibm.team.repository.web.helpuri")) {
			return false;
		}
		//User Registry, mail and license properties are not merged for the upgrade to 3.0.1.x
		if (isUserRegistryProperty(key) || isMailProperty(key) || isLicenseProperty(key)){
			return false;
		}
		// On z/OS, some keys keep the new file's value.
		if (isZOS() && shouldSkipMergeOnZOS(key)) {
			return false;
		}

		// An old key missing from the new file is added with its old value and always counts as
		// merged.
		String valueIn301 = newTSP.getProperty(key);
		if (null == valueIn301) {
			addNewPropertyToTSP(newTSP, key, value);
			return true;
		}
		else{
			boolean isKnownKey = isKnown30xKey(key); 
			if (!isKnownKey){
				//an unknown key is always replaced with the old value
				return replacePropertyInTSP(newTSP, key, valueIn301, value);					
			}
			else{
				// The old value is checked against this key's 3.0.1 default. If they match, the
				// new file keeps its own value.
				boolean isDefaultValueSetIn301 = isDefaultValueSetIn301xTSP(key, value);
				if (isDefaultValueSetIn301){
					//we are only applying non default values here
					return false;
				}
				else{
					// The result is whatever the replace reports, so an unchanged value can return
					// false.
					boolean valueUpdated = replacePropertyInTSP(newTSP, key, valueIn301, value);					
					return valueUpdated;
				}
			}
		}		
	}
	
	/**
	 * Check if key is a known property with a default value in 301
	 */
	private boolean isKnown30xKey(String key){
		boolean isPresent = keysWith301Defaults.containsKey(key);
		return isPresent;
	}

	/**
	 * Check If property key have the default value in 301 TSP
	 */
	private boolean isDefaultValueSetIn301xTSP(String key, String valueIn301){
		return isDefaultValueSetInTSP(keysWith301Defaults, key, valueIn301);
			
	}

	protected void logValidatingApplicationConfigurationFiles() {
		String message = Messages.getString("QMUpdateConfigurationFilesCommand.ValidatingApplicationConfigurationFiles"); //$NON-NLS-1$
		logInfo(message);
	}

	protected void log30To3xJTSFilesNotUpdated() {
		String message = Messages.getString("QMUpdateConfiguratioFilesCommand.30To3xJTSNotUpdatedMessage"); //$NON-NLS-1$
		logInfo(message);
	}
	
	protected PREVIOUS_VERSION initializeOldApplicationVersion() {
		PREVIOUS_VERSION version = super.initializeOldApplicationVersion();
		//an unknown version is told apart by the presence of the old SCR XML file
		if ((version != PREVIOUS_VERSION.UNRECOGNIZED) && (version == PREVIOUS_VERSION.UNKNOWN) ){
			String scrXMLPath = getOldApplicationSCRXMLPath();
			File scrXMLFile = new File(scrXMLPath);
			if (scrXMLFile.isFile()){
				return PREVIOUS_VERSION.VERSION_301;
			}
			else{
				return PREVIOUS_VERSION.VERSION_2X;
			}
		}
		else{
			return version;
		}
	}


}
