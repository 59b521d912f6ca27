package com.ibm.rcl.ibmratl;

/**
 * Base for one license request. Each constructor sets only some fields, so the getters for the
 * rest return null or 0, depending on which constructor built the object.
 */
public abstract class License {

	private int featureArray[];

	private String keyString;

	private int duplicateGrouping;

	private String featureName;

	private String featureVersion;

	private int lingerTime;

	private int numberOfLicenses;

	private int expiryDays[];

	private String licensePath;

	/**
	 * Constant used to denote no duplicate grouping
	 */
	public static final int TL_NO_DUPLICATE = 0;

	/**
	 * Constant used to denote duplicate group of User, Host and Display
	 */
	public static final int TL_UHD_DUPLICATE = 1;

	/**
	 * Constant used to denote duplicate group of Vendor Defined Key
	 */
	public static final int TL_V_DUPLICATE = 2;

	/**
	 * Constant used to denote duplicate group of User, Host, Display and
	 * Vendor Defined Key
	 */
	public static final int TL_UHDV_DUPLICATE = 3;

	/**
	 * Constant used to denote duplicate group of User and Host
	 */
	public static final int TL_UH_DUPLICATE = 4;

	/**
	 * Constant used to denote duplicate group of User
	 */
	public static final int TL_U_DUPLICATE = 5;

	/**
	 * Feature-array form: featureName and featureVersion stay null.
	 */
	public License(int[] featureArray, String keyString,
			int duplicateGrouping, int numberOfLicenses, int lingerTime,
			int expiryDays[]) {
		this.featureArray = featureArray;
		this.keyString = keyString;
		this.duplicateGrouping = duplicateGrouping;
		this.numberOfLicenses = numberOfLicenses;
		this.lingerTime = lingerTime;
		this.expiryDays = expiryDays;
	}

	/**
	 * Name-and-version form: the feature array stays null.
	 */
	public License(String featureName, String featureVersion, String keyStr,
			int dupGroup, int numberOfLic, int lingerTime, int expiryDays[]) {
		this.featureName = featureName;
		this.featureVersion = featureVersion;
		this.keyString = keyStr;
		this.duplicateGrouping = dupGroup;
		this.numberOfLicenses = numberOfLic;
		this.lingerTime = lingerTime;
		this.expiryDays = expiryDays;
	}

	/**
	 * Name-only form: the feature array and featureVersion stay null.
	 */
	public License(String featureName, String keyStr, int dupGroup,
			int numberOfLic, int lingerTime, int expiryDays[]) {
		this.featureName = featureName;
		this.keyString = keyStr;
		this.duplicateGrouping = dupGroup;
		this.numberOfLicenses = numberOfLic;
		this.lingerTime = lingerTime;
		this.expiryDays = expiryDays;
	}

	public abstract void Out() throws LicenseException;

	public abstract void Out_Name() throws LicenseException;

	public abstract void In() throws LicenseException;


	public abstract void In_Name() throws LicenseException;

	public abstract void Validate_License() throws LicenseException;

	/**
	 * Returns the stored array itself, so a caller's changes to it are seen by this license.
	 */
	public int[] getFeature() {
		return featureArray;
	}

	public String getKeyString() {
		return keyString;
	}

	public int getDuplicateGrouping() {
		return duplicateGrouping;
	}

	public String getFeatureName() {
		return featureName;
	}

	public String getFeatureVersion() {
		return featureVersion;
	}

	public int getNumberOfLicenses() {
		return numberOfLicenses;
	}

	public int getLingerTime() {
		return lingerTime;
	}

	public int[] getExpiryDays() {
		return expiryDays;
	}

	/**
	 * Null until setLicensePath is called, because no constructor sets it.
	 */
	public String getLicensePath() {
		return licensePath;
	}

	public abstract String Obtain_VendorString_CheckedOut_License()
			throws LicenseException;

	public abstract void SetNoLicenseWizard() throws LicenseException;

	public void setLicensePath(String licensePath) {
		this.licensePath = licensePath;
	}
}
