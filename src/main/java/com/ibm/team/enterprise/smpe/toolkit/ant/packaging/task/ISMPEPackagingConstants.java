/*
 * Shared string constants for the packaging task: a source folder name and a set of short synonym
 * names for options. The synonyms are grouped by content checking, default skipping, property
 * setting, logging of packaging data, verbosity, and reporting and final version.
 */
package com.ibm.team.enterprise.smpe.toolkit.ant.packaging.task;

public interface ISMPEPackagingConstants {
	
	/**
	 * Collection of constants shared within components of the AgileSMPE toolkit
	 */

	public static final String SOURCE_DIR = "zOSsrc";

	// Property synonyms
	public static final String PROPERTY_SYNONYM_CHECKCONTENT = "checkContent";
	public static final String PROPERTY_SYNONYM_SKIPDEFAULT = "skipDefault";
	public static final String PROPERTY_SYNONYM_SETPROPERTIES = "setProperties";

	public static final String PROPERTY_SYNONYM_FAILONCONTENT = "failOnContent";

	/**
	 * There is one synonym for each kind of packaging data that can be logged: language, version,
	 * file item and folder item.
	 */
	public static final String PROPERTY_SYNONYM_LOGPACKAGINGLANGUAGE = "logPackagingLanguage";
	public static final String PROPERTY_SYNONYM_LOGPACKAGINGVERSION = "logPackagingVersion";
	public static final String PROPERTY_SYNONYM_LOGPACKAGINGFILEITEM = "logPackagingFileItem";
	public static final String PROPERTY_SYNONYM_LOGPACKAGINGFOLDERITEM = "logPackagingFolderItem";

	public static final String PROPERTY_SYNONYM_VERBOSELOGGING = "verboseLogging";
	public static final String PROPERTY_SYNONYM_VERBOSESTATISTICS = "verboseStatistics";

	public static final String PROPERTY_SYNONYM_REPORTBYFMID = "reportByFmid";
	public static final String PROPERTY_SYNONYM_FINALVERSION = "finalVersion";

}
