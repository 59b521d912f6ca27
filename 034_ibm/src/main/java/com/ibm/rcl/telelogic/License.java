/*
 * Holds the settings of one license request: a feature given either as an int array or as a name
 * with an optional version, a key string, a duplicate grouping code, a license count, a linger
 * time, expiry days and a license path. Each constructor fills one of the feature forms and leaves
 * the others null, and the path is set only through setLicensePath. The class is abstract: it
 * stores and returns these values, while subclasses implement the declared operations Out, In,
 * their _Name forms, Validate_License, SetNoLicenseWizard and the vendor string lookup.
 */
package com.ibm.rcl.telelogic;

public abstract class License {
	
	/** Duplicate grouping values accepted by the license constructors. */
	
	public static final int TL_NO_DUPLICATE		= 0;
	
	public static final int TL_UHD_DUPLICATE = 1;
	
	public static final int TL_V_DUPLICATE = 2;
	
	public static final int TL_UHDV_DUPLICATE = 3;
	
	public static final int TL_UH_DUPLICATE = 4;
	
	public static final int TL_U_DUPLICATE = 5;

	private int[] featureArray;
	private String keyString;
	private int duplicateGrouping;
	private String featureName;
	private String featureVersion; 
	private int lingerTime;
	private int numberOfLicenses;
	private int[] expiryDays;
	private String licensePath;
	
	
	/**
	 * Feature given as an int array, so featureName and featureVersion stay null. Both arrays are
	 * stored as given, so later changes by the caller show through getFeature and getExpiryDays.
	 */
	public License (int[] featureArray, String keyString, int duplicateGrouping, int numberOfLicenses, int lingerTime, int[] expiryDays){
		this.featureArray = featureArray;
		this.keyString = keyString;
		this.duplicateGrouping = duplicateGrouping;
		this.numberOfLicenses = numberOfLicenses;
		this.lingerTime = lingerTime;
		this.expiryDays = expiryDays;
	}
	
	/**
	 * Name and version form; featureArray stays null, so getFeature returns null for licenses
	 * built this way.
	 */
	public License (String featureName, String featureVersion, String keyString, int duplicateGrouping, int numberOfLicenses, int lingerTime, int[] expiryDays){
		this.featureName = featureName;
		this.featureVersion = featureVersion;
		this.keyString = keyString;
		this.duplicateGrouping = duplicateGrouping;
		this.numberOfLicenses = numberOfLicenses;
		this.lingerTime = lingerTime;
		this.expiryDays = expiryDays;
	}
	
	/**
	 * Name without version, so both getFeatureVersion and getFeature return null for licenses
	 * built this way.
	 */
	public License (String featureName, String keyString, int duplicateGrouping, int numberOfLicenses, int lingerTime, int[] expiryDays){
		this.featureName = featureName;
		this.keyString = keyString;
		this.duplicateGrouping = duplicateGrouping;
		this.numberOfLicenses = numberOfLicenses;
		this.lingerTime = lingerTime;
		this.expiryDays = expiryDays;
	}
	
	public abstract void Out () throws LicenseException ;
	
	public abstract void Out_Name ()throws LicenseException ;
	
	public abstract void In () throws LicenseException ;
	
	public abstract void In_Name () throws LicenseException ;
	
	public abstract void Validate_License () throws LicenseException ;
	
	public abstract void SetNoLicenseWizard () throws LicenseException ;
	
	public int[] getFeature () {
		return this.featureArray;
	}
	
	public String getKeyString () {
		return this.keyString;
	}
	
	public int getDuplicateGrouping () {
		return this.duplicateGrouping;
	}
	
	public String getFeatureName () {
		return this.featureName;
	}
	
	public String getFeatureVersion () {
		return this.featureVersion;
	}
	
	public int getNumberOfLicenses () {
		return this.numberOfLicenses;
	}
	
	public int getLingerTime () {
		return this.lingerTime;
	}
	
	public int[] getExpiryDays () {
		return this.expiryDays;
	}
	
	public String getLicensePath () {
		return this.licensePath;
	}
	
	public abstract String Obtain_VendorString_CheckedOut_License () throws LicenseException ; 
	
	public void setLicensePath (String licensePath) {
		this.licensePath = licensePath;
	}
}
