/*
 * Single entry point for license setup: static methods forward global settings, borrow plugin
 * locations and logging setup to static methods of FLEXLicenseControl, and the getLicenseControl
 * overloads build one shared FLEXLicenseControl held in a static field. The newLicense overloads
 * check their inputs and create FLEXLicense objects, joining a user name and session id into one
 * key string where both are given. Every static method except newLicense is synchronized on the
 * class, so only one of them runs at a time; newLicense touches no shared state.
 */
package com.ibm.rcl.telelogic;

public class LicenseControlFactory{
	

	/**
	 * Shared instance returned by every getLicenseControl overload; it is assigned only while
	 * null, by whichever overload succeeds first, and is not reset anywhere in this class.
	 */
	private static LicenseControl control = null;
	

	/** Internal separator used between user name and session id
      substrings within a key parameter. */
	
    private static final String USER_NAME_AND_SESSION_ID_SEPARATOR = "#@%$@#";
	
	/**
	 * These configuration forwarders hold the class lock while calling FLEXLicenseControl, so they
	 * cannot run at the same time as a getLicenseControl call.
	 */
	public synchronized static void ignoreRegistrySettings (boolean ignoreSet)throws LicenseException {
	    FLEXLicenseControl.ignoreRegistrySettings(ignoreSet);
	}
	
	public synchronized static void useNodeLocked (boolean useNodeLockedSet)throws LicenseException {
	    FLEXLicenseControl.useNodeLocked(useNodeLockedSet);
	}
	
	public synchronized static void configureLicenseServerPortAtHostVals (String portAtHost)throws LicenseException {
	    FLEXLicenseControl.configureLicenseServerPortAtHostVals(portAtHost);
	}
	
	public synchronized static void checkServerVersion (String checkServerVersion)throws LicenseException {
	    FLEXLicenseControl.checkServerVersion(checkServerVersion);
	}
	
	/**
	 *
	 * Creates a singleton instance of LicenseControl on the licensePath provided 
	 * @param licensePath - licnse path set by the user
	 * @param featureArray - list of features licensed
	 * @return LicenseControl
	 * @throws LicenseException
	 */
	public synchronized static LicenseControl getLicenseControl (String licensePath, int[] featureArray)throws LicenseException {
		// Only the first successful call creates the instance; on later calls licensePath and
		// featureArray are ignored and the existing control is returned, even if another overload
		// built it. If the constructor throws, control stays null and the next call tries again.
		if (control == null) {
			try {
				control = new FLEXLicenseControl(licensePath, featureArray);
			}catch (LicenseConfigurationException e) {
				throw e;
			}
		}
		return control;
	}
	
	/**
	 *
	 * Creates a singleton instance of LicenseControl
	 * @param licensePath - license path set by the user
	 * @return LicenseControl
	 * @throws LicenseException
	 */
	public synchronized static LicenseControl getLicenseControl (String licensePath)throws LicenseException {
		// Same create-once rule as the other overloads: a control made earlier with different
		// arguments is returned unchanged.
		if (control == null) {
			try {
				control = new FLEXLicenseControl(licensePath);
			}catch (LicenseException e) {
				throw e;
			}
		}
		return control;
	}
	
	/**
	 *
	 * Creates a singleton instance of LicenseControl with a key structure
	 * @return LicenseControl
	 * @throws LicenseException
	 */
	public synchronized static LicenseControl getLicenseControl (String licensePath, String keyStructure, int[] featureArray)throws LicenseException {
		if (control == null) {
			try {
				control = new FLEXLicenseControl(licensePath, keyStructure, featureArray);
			} catch (LicenseException e) {
				throw e;
			}
		}
		
		return control;
	}
	
	/**
	 *
	 * Creates a singleton instance of LicenseControl with a key string
	 * @return LicenseControl
	 * @throws LicenseException
	 */
	public synchronized static LicenseControl getLicenseControl (String licensePath, String keyString)throws LicenseException {
		if (control == null) {
			try {
				control = new FLEXLicenseControl(licensePath, keyString);
			} catch (LicenseException e) {
				throw e;
			}
		}
		
		return control;
	}
	
	/**
	 * Builds a license without any input checks, so null or negative values reach FLEXLicense
	 * exactly as given.
	 */
	public static License newLicense (int[] featureArray, String keyString, int duplicateGrouping, int numOfLicenses, int lingerTime, int[] expiryDays) {
		return new FLEXLicense (featureArray, keyString, duplicateGrouping, numOfLicenses, lingerTime, expiryDays);
	}
	
	
    /**
     * get license instance for input.
     */
    public static License newLicense(int[] featureArray, String userName, String sessionId, int duplicateGrouping, int numOfLicenses, int lingerTime, int[] expiryDays)throws LicenseException {
        
    	// Checks run in this order and the first failure throws LicenseInvalidInputException: null
    	// feature array, null or empty session id, null user name, then any negative grouping,
    	// count or linger time. Zero is accepted for all three ints.
    	if (featureArray== null ) {
             throw new LicenseInvalidInputException ("Invalid feature details");
        }
    	    	
        if( sessionId == null || sessionId.length() == 0 ) {
            throw new LicenseInvalidInputException ("Invalid key");
        }

        if (userName == null) {
            throw new LicenseInvalidInputException ("User Name null");
        }
        
        if (duplicateGrouping < 0 || numOfLicenses <0 || lingerTime <0) {
            throw new LicenseInvalidInputException ("dupGroup or numberOfLicenses or lingerTimeshould be greater than 0.");
        }       
        
        // Example: user name u1 and session id s9 give the key u1#@%$@#s9; an empty user name
        // passes the null check and gives #@%$@#s9.
        String keyString =  userName + USER_NAME_AND_SESSION_ID_SEPARATOR + sessionId;
        return  new FLEXLicense (featureArray, keyString, duplicateGrouping, numOfLicenses, lingerTime, expiryDays);
        
    }
    

    /**
     * get license object by passing string key and featureName.
     */
    public static License newLicense(String featureName, String keyString, int duplicateGrouping, int numOfLicenses, int lingerTime, int[] expiryDays)throws LicenseException {

        // Unlike the user and session overloads, the key is taken as given, and the int arguments
        // are not range checked.
        if (featureName == null || featureName.length() == 0 ) {
            throw new LicenseInvalidInputException ("Invalid feature name");
        }

        if(keyString == null || keyString.length() == 0 ) {
            throw new LicenseInvalidInputException ("Invalid key");
        }

        return new FLEXLicense (featureName, keyString, duplicateGrouping, numOfLicenses, lingerTime, expiryDays);
    }
    
    /**
     * get license instance for input.
     */
    public static License newLicense(String featureName, String featureVersion, int duplicateGrouping, String keyString, int numOfLicenses, int lingerTime, int[] expiryDays) throws LicenseException {
        
        // In this overload duplicateGrouping comes before keyString, while FLEXLicense receives
        // keyString first, so callers must follow this parameter order. Name, version and key are
        // each rejected when null or empty.
        if (featureName == null || featureName.length() == 0 ){
            throw new LicenseInvalidInputException ("Invalid feature name");
        }

        if (featureVersion == null || featureVersion.length() == 0 ){
            throw new LicenseInvalidInputException ("Invalid feature version");
        }

        if(keyString == null || keyString.length() == 0 ) {
            throw new LicenseInvalidInputException ("Invalid key");
        }

        return new FLEXLicense (featureName, featureVersion, keyString, duplicateGrouping, numOfLicenses, lingerTime, expiryDays);

    }

    /**
     * get license instance for input.
     */
    public static License newLicense(String featureName, String featureVersion, String userName, String sessionId, int duplicateGrouping, int numOfLicenses, int lingerTime, int[] expiryDays)throws LicenseException {

        // Checks feature name, version and session id for null or empty; the int arguments are not
        // range checked here.
        if (featureName == null || featureName.length() == 0 ) {
            throw new LicenseInvalidInputException ("Invalid feature name");
        }

        if (featureVersion == null || featureVersion.length() == 0 ){
            throw new LicenseInvalidInputException ("Invalid feature version");
        }

        if( sessionId == null || sessionId.length() == 0 ) {
            throw new LicenseInvalidInputException ("Invalid key");
        }

        // Same joining as the array overload, but the resulting license carries a name and version
        // instead of a feature array.
        String keyString =  userName + USER_NAME_AND_SESSION_ID_SEPARATOR + sessionId;
        return new FLEXLicense (featureName, featureVersion, keyString, duplicateGrouping, numOfLicenses, lingerTime, expiryDays);
    }

    /** get license instance for input.*/
    public static License newLicense(String featureName, String userName, String sessionId, int duplicateGrouping, int numOfLicenses, int lingerTime, int[] expiryDays)throws LicenseException {

        // The session id check comes before the user name check, so a call with both missing
        // reports Invalid key.
        if (featureName == null || featureName.length() == 0 ) {
            throw new LicenseInvalidInputException ("Invalid feature name");
        }

        if( sessionId == null || sessionId.length() == 0 ) {
            throw new LicenseInvalidInputException ("Invalid key");
        }

        if (userName == null) {
            throw new LicenseInvalidInputException ("User Name null");
        }

        String keyString =  userName + USER_NAME_AND_SESSION_ID_SEPARATOR + sessionId;
        return new FLEXLicense (featureName, keyString, duplicateGrouping, numOfLicenses, lingerTime, expiryDays);
    }

	/**
	 * Borrow plugin and logging calls also forward to FLEXLicenseControl under the class lock.
	 */
	public synchronized static void addBorrowPluginLocation (String path, String pluginLocation, String fileName)throws LicenseException {
		FLEXLicenseControl.addBorrowPluginLocation(path, pluginLocation, fileName);
	}
	
	public synchronized static void removeBorrowPluginLocation (String path, String pluginLocation)throws LicenseException {
	    FLEXLicenseControl.removeBorrowPluginLocation(path, pluginLocation);
	}
	
	public synchronized static void initializeRCLLogging (String fileName)throws LicenseException {
	    FLEXLicenseControl.initializeRCLLogging(fileName);
	}
	
	public synchronized static boolean configureRCLLogging (String logDirectory, String logFileName, String logFilePrefix, String logFileExtension, int maxLogFileSize, int maxLogFiles, int currentDebugLevel, int currentLoggingOptions, boolean append, boolean consoleOutput)throws LicenseException {
	    // Returns FLEXLicenseControl's boolean result unchanged.
	    return FLEXLicenseControl.configureRCLLogging(logDirectory, logFileName, logFilePrefix, logFileExtension, maxLogFileSize, maxLogFiles, currentDebugLevel, currentLoggingOptions, append, consoleOutput);
	}
}
