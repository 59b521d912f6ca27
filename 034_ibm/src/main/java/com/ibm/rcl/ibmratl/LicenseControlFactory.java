package com.ibm.rcl.ibmratl;

/**
 * Provides the appropriate handle to the concrete LicenseControl Object
 * 
 */
public class LicenseControlFactory {
	/**
	 * One shared control. The first successful getLicenseControl call creates it, and every later
	 * call returns it whatever feature name, path or arguments are passed.
	 */
	private static LicenseControl control = null;
	/**
	 * Joins user name and session id into one key. For example, "user1" and "s1" give
	 * "user1#@%$@#s1".
	 */
	private static final String USER_NAME_AND_SESSION_ID_SEPARATOR = "#@%$@#";

	/**
	 * Sets whether registry settings are to be ignored
	 * 
	 */

	public static synchronized void ignoreRegistrySettings(boolean ignore)
			throws LicenseException {
		// These static setters lock the factory class and then pass the value straight to
		// FLEXLicenseControl.
		FLEXLicenseControl.ignoreRegistrySettings(ignore);
	}

	/**
	 * Sets whether node locked mode is used
	 * 
	 */
	public static synchronized void useNodeLocked(boolean nodeLocked)
			throws LicenseException {
		FLEXLicenseControl.useNodeLocked(nodeLocked);
	}

	/**
	 * Configures the license server port@host values
	 * 
	 */
	public static synchronized void configureLicenseServerPortAtHostVals(
			String hostPortVals) throws LicenseException {
		FLEXLicenseControl.configureLicenseServerPortAtHostVals(hostPortVals);
	}

	/**
	 * Checks for the version of Flex Server
	 * 
	 * 
	 */
	public static synchronized void checkServerVersion(String version)
			throws LicenseException {
		FLEXLicenseControl.checkServerVersion(version);
	}

	/**
	 * Provides the LicenseControl interface.
	 * 
	 */
	public static synchronized LicenseControl getLicenseControl(
			String featureName, int argInts[]) throws LicenseException {
		// If construction throws, control stays null and the next call tries again. The class lock
		// keeps two threads from both creating a control.
		if (control == null) {
			try {
				control = new FLEXLicenseControl(featureName, argInts);
			} catch (LicenseConfigurationException e) {
				throw e;
			}

		}
		return control;
	}

	/**
	 * Provides the LicenseControl interface and throws LicenseException.
	 * 
	 */
	public static synchronized LicenseControl getLicenseControl(
			String featureName) throws LicenseException {
		if (control == null) {
			try {
				control = new FLEXLicenseControl(featureName);
			} catch (LicenseException e) {
				throw e;
			}

		}
		return control;
	}

	/**
	 * Provides the appropriate handle to concrete LicenseControl Object which
	 * encapsulates the FLEXlm hosting environment.
	 * 
	 */
	public static synchronized LicenseControl getLicenseControl(
			String featureName, String licensePath, int argInts[])
			throws LicenseException {
		if (control == null) {
			try {
				control = new FLEXLicenseControl(featureName, licensePath,
						argInts);
			} catch (LicenseException e) {
				throw e;
			}

		}
		return control;
	}

	/**
	 * Provides the appropriate handle to concrete LicenseControl Object which
	 * encapsulates the FLEXlm hosting environment and throws
	 * LicenseException.
	 * 
	 */
	public static synchronized LicenseControl getLicenseControl(
			String featureName, String licensePath) throws LicenseException {
		if (control == null) {
			try {
				control = new FLEXLicenseControl(featureName, licensePath);
			} catch (LicenseException e) {
				throw e;
			}

		}
		return control;
	}

	/**
	 * Invoked When userName and SessionId is not given
	 * 
	 * 
	 */
	public static License newLicense(int[] feature, String key, int dupGroup,
			int numLicenses, int lingeringSeconds, int[] expiryDays) {
		// This form checks nothing: key, counts and expiryDays reach FLEXLicense as given. It
		// reads no shared state, so it is not synchronized.
		License license = new FLEXLicense(feature, key, dupGroup, numLicenses,
				lingeringSeconds, expiryDays);
		return license;
	}

	/**
	 * Invoked When userName and SessionId is given
	 * 
	 * 
	 */
	public static License newLicense(int[] feature, String userName,
			String sessionId, int dupGroup, int numLicenses,
			int lingeringSeconds, int[] expiryDays) throws LicenseException {
		// Checks run in this order, so a call with several bad inputs reports only the first.
		if (feature == null) {
			throw new LicenseInvalidInputException(
					"Invalid feature details");
		}
		if (sessionId == null || sessionId.length() == 0) {
			throw new LicenseInvalidInputException("Invalid key");
		}

		if (userName == null) {
			throw new LicenseInvalidInputException("User Name null");
		}
		// Zero is accepted here; only negative values are rejected.
		if (dupGroup < 0 || numLicenses < 0 || lingeringSeconds < 0) {
			throw new LicenseInvalidInputException(
					"dupGroup or numberOfLicenses or lingerTime"
							+ "should be greater than 0.");
		}
		// Key is userName + separator + sessionId. An empty userName is allowed and gives a key
		// that starts with the separator.
		StringBuilder key = new StringBuilder();
		key.append(userName);
		key.append(USER_NAME_AND_SESSION_ID_SEPARATOR);
		key.append(sessionId);
		License license = new FLEXLicense(feature, key.toString(), dupGroup,
				numLicenses, lingeringSeconds, expiryDays);
		return license;
	}

	/**
	 * Invoked When featurename is given and feature version is not given
	 * 
	 * 
	 */
	public static License newLicense(String strfeatureName, String key,
			int dupGrouping, int numberOfLicenses, int lingeringSeconds,
			int[] expiryDays) throws LicenseException {
		// Only the name and key are checked. Counts and expiryDays pass through unchecked.
		if (strfeatureName == null || strfeatureName.length() == 0) {
			throw new LicenseInvalidInputException(
					"Invalid feature name");
		}
		if (key == null || key.length() == 0) {
			throw new LicenseInvalidInputException("Invalid key");
		}
		License license = new FLEXLicense(strfeatureName, key, dupGrouping,
				numberOfLicenses, lingeringSeconds, expiryDays);
		return license;
	}

	/**
	 * Invoked When featurename and feature version is given
	 * 
	 * 
	 */
	public static License newLicense(String strfeatureName,
			String strfeatureVersion, int dupGrouping, String key,
			int numberOfLicenses, int lingeringSeconds, int[] expiryDays)
			throws LicenseException {
		// Here dupGrouping comes before key, unlike the name-only form. The parameter types alone
		// select this overload, so keep the argument order exact.
		if (strfeatureName == null || strfeatureName.length() == 0) {
			throw new LicenseInvalidInputException(
					"Invalid feature name");
		}
		if (strfeatureVersion == null || strfeatureVersion.length() == 0) {
			throw new LicenseInvalidInputException(
					"Invalid feature version");
		}
		if (key == null || key.length() == 0) {
			throw new LicenseInvalidInputException("Invalid key");
		}
		License license = new FLEXLicense(strfeatureName, strfeatureVersion,
				key, dupGrouping, numberOfLicenses, lingeringSeconds,
				expiryDays);
		return license;
	}

	/**
	 * Invoked When both username, sessionname and feature version is given
	 * 
	 * 
	 */
	public static License newLicense(String strfeatureName,
			String strfeatureVersion, String userName, String sessionId,
			int dupGrouping, int numberOfLicenses, int lingeringSeconds,
			int[] expiryDays) throws LicenseException {
		if (strfeatureName == null || strfeatureName.length() == 0) {
			throw new LicenseInvalidInputException(
					"Invalid feature name");
		}
		if (strfeatureVersion == null || strfeatureVersion.length() == 0) {
			throw new LicenseInvalidInputException(
					"Invalid feature version");
		}
		// userName is not null-checked in this form. StringBuilder appends a null userName as the
		// text "null", giving a key like "null#@%$@#s1".
		if (sessionId == null || sessionId.length() == 0) {
			throw new LicenseInvalidInputException("Invalid key");
		}

		StringBuilder key = new StringBuilder();
		key.append(userName);
		key.append(USER_NAME_AND_SESSION_ID_SEPARATOR);
		key.append(sessionId);
		License license = new FLEXLicense(strfeatureName, strfeatureVersion,
				key.toString(), dupGrouping, numberOfLicenses, lingeringSeconds,
				expiryDays);
		return license;
	}

	/**
	 * Invoked When only username and sessionname is given
	 * 
	 * 
	 */
	public static License newLicense(String strfeatureName, String userName,
			String sessionId, int dupGrouping, int numberOfLicenses,
			int lingeringSeconds, int[] expiryDays) throws LicenseException {
		// Differs from the name-and-key form only by the extra String, which is what selects this
		// overload.
		if (strfeatureName == null || strfeatureName.length() == 0) {
			throw new LicenseInvalidInputException(
					"Invalid feature name");
		}
		if (sessionId == null || sessionId.length() == 0) {
			throw new LicenseInvalidInputException("Invalid key");
		}

		if (userName == null) {
			throw new LicenseInvalidInputException("User Name null");
		}

		StringBuilder key = new StringBuilder();
		key.append(userName);
		key.append(USER_NAME_AND_SESSION_ID_SEPARATOR);
		key.append(sessionId);
		License license = new FLEXLicense(strfeatureName, key.toString(),
				dupGrouping, numberOfLicenses, lingeringSeconds, expiryDays);
		return license;
	}

	/**
	 * Use this to add a new location in to provide the support for borrow
	 * 
	 * 
	 */
	public static synchronized void addBorrowPluginLocation(String vender,
			String locationToAdd, String version) throws LicenseException {
		FLEXLicenseControl.addBorrowPluginLocation(vender, locationToAdd,
				version);
	}

	/**
	 * Use this to remove the location which were added for providing support
	 * for borrow
	 * 
	 * 
	 */
	public static synchronized void removeBorrowPluginLocation(String vender,
			String locationToRemove) throws LicenseException {
		FLEXLicenseControl.removeBorrowPluginLocation(vender, locationToRemove);
	}

	/**
	 * Use to provide the path for storing debugging information.
	 * 
	 */
	public synchronized static void initializeRCLLogging(String loggingPath) throws LicenseException
	{
		FLEXLicenseControl.initializeRCLLogging(loggingPath);
	}

	/**
	 * Use to configure debugging
	 * 
	 * 
	 */
	public static synchronized boolean configureRCLLogging(String fileName,
			String additionalDirectoryName, String logFileName,
			String packageSpecificLoggingPath, int levelsOfDebugging,
			int maxDebuggingFilesSize, int logLevelConfiguration,
			int consoleLevelConfiguration,
			boolean traceInputsAndNativeClassRequests,
			boolean traceErrorStreamReaderThreadIO) throws LicenseException
	{

		// Returns whatever FLEXLicenseControl reports for the logging setup.
		return FLEXLicenseControl.configureRCLLogging(fileName,
				additionalDirectoryName, logFileName,
				packageSpecificLoggingPath, levelsOfDebugging,
				maxDebuggingFilesSize, logLevelConfiguration,
				consoleLevelConfiguration, traceInputsAndNativeClassRequests,
				traceErrorStreamReaderThreadIO);
	}
}
