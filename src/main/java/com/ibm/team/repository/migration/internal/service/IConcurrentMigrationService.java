package com.ibm.team.repository.migration.internal.service;

/**
 * interface extension of IMigrationService defining methods and constants required for concurrent migrations
 */
public interface IConcurrentMigrationService extends IMigrationService {

	/**
	 * JRE property name to enable (set to true) Rep Tools style export to a directory
	 */
	final static String CONCURRENT_REPOTOOLS    = "CONCURRENT_REPOTOOLS";

	/**
	 * JRE property name to enable (set to true) concurrent batch export to the RepositoryTools API 
	 * IBatchExportToRepoTools implementation
	 */
	final static String CONCURRENT_BATCH_EXPORT = "CONCURRENT_BATCH_EXPORT";
	
	/**
	 * JRE property name to enable (set to true) concurrent batch import from the RepositoryTools API
	 * IBatchImportFromRepoTools implementation 
	 */
	final static String CONCURRENT_BATCH_IMPORT = "CONCURRENT_BATCH_IMPORT";
	
	/**
	 * Property names for the concurrent import switches. Each string is the same as its constant's
	 * name, so the Java name and the property key read alike.
	 */
	final static String CONCURRENT_IMPORT       = "CONCURRENT_IMPORT";
	final static String CONCURRENT_IMPORT_DATA  = "CONCURRENT_IMPORT_DATA";
	final static String CONCURRENT_IMPORT_DATA_ITEM = "CONCURRENT_IMPORT_DATA_ITEM";
	final static String CONCURRENT_IMPORT_DATA_RAWDATA = "CONCURRENT_IMPORT_DATA_RAWDATA";
	final static String CONCURRENT_IMPORT_TARFILES = "CONCURRENT_IMPORT_TARFILES";
	final static String FORCEIMPORTITEMASMODIFIED = "FORCEIMPORTITEMASMODIFIED";
	final static String IMPORTITEMSMAYEXIST     = "IMPORTITEMSMAYEXIST";
	final static String LOGEVERYIMPORTITEM      = "LOGEVERYIMPORTITEM";
	final static String OVERRIDEREADYFORIMPORTITEMS      = "OVERRIDEREADYFORIMPORTITEMS";	
	
	/**
	 * JRE property name to set the maximum size of the IImportData queue
	 */
	final static String CONCURRENT_IMPORT_DATA_QUEUEMAXSIZE     = "CONCURRENT_IMPORT_DATA_QUEUEMAXSIZE";
	
	/**
	 * Export-side property names. The two ...MAXSIZE keys share their names with the int limits
	 * EXPORTDATAQUEUEMAXSIZE and EXPORTPACKAGEITEMTYPEBATCHMAXSIZE declared below.
	 */
	final static String CONCURRENT_EXPORT = "CONCURRENT_EXPORT";
	final static String CONCURRENT_EXPORT_RAW_DATA    = "CONCURRENT_EXPORT_RAW_DATA";
	final static String CONCURRENT_EXPORT_PACKAGES    = "CONCURRENT_EXPORT_PACKAGES";
	final static String CONCURRENT_EXPORT_ITEMSFORTYPE    = "CONCURRENT_EXPORT_ITEMSFORTYPE";
	final static String OVERRIDE_AUDITABLE_ORDERED_THREAD    = "OVERRIDE_AUDITABLE_ORDERED_THREAD";	
	final static String CONCURRENT_EXPORT_DATA_QUEUEMAXSIZE = "CONCURRENT_EXPORT_DATA_QUEUEMAXSIZE";
	final static String CONCURRENT_EXPORT_PACKAGE_ITEMTYPE_BATCHMAXSIZE = "CONCURRENT_EXPORT_PACKAGE_ITEMTYPE_BATCHMAXSIZE";
	
	
	
	// File name extensions used for the exported data
	final static String PACKAGE_FILE_EXT        = "._pkg_";
	/**
	 * Every per-entry extension has the form "._xxx_", with a leading dot-underscore and a
	 * trailing underscore.
	 */
	final static String ITEMTYPE_FILE_EXT       = "._typ_";
	final static String ITEM_FILE_EXT           = "._itm_";
	final static String RAW_FILE_EXT            = "._raw_";
	final static String ITEMBATCH_FILE_EXT		= "._bch_"; 
	final static String ITEMPOOL_FILE_EXT		= "._pl_";
	
	/**
	 * Unlike the per-entry extensions above, these have no trailing underscore. TAR_FILE_EXT is
	 * the ordinary tar suffix.
	 */
	final static String BASE_FILE_EXT           = "._exp";
	final static String TAR_FILE_EXT            = ".tar";
	final static String SIZE_EXT                = "...";

	/**
	 * Import data queue limit of 1000 entries. The property CONCURRENT_IMPORT_DATA_QUEUEMAXSIZE
	 * names a setting for the same limit.
	 */
	public final static int IMPORTDATAQUEUEMAXSIZE = 1000;

	/**
	 * Same 1000-entry limit, used on the export side.
	 */
	public final static int EXPORTDATAQUEUEMAXSIZE = 1000;
	
	/**
	 * JRE property name for retrieving threadpoolsize
	 */
	public final static String CONCURRENT_THREADPOOLSIZE = "CONCURRENT_THREADPOOLSIZE";
	
	/**
	 * Upper limit for the thread pool size
	 */
	public final static int    THREADPOOLMAXSIZELIMIT   = 20000;
	
	/**
	 * JRE property name for retrieving waitdays
	 */
	public final static String CONCURRENT_THREADPOOLWAITDAYS = "CONCURRENT_WAITDAYS";
	
	/**
	 * Maximum number of days to wait for the thread pool
	 */
	public final static int THREADPOOLMAXWAITDAYS = 1;
	
	/**
	 * Number of items per batch when exporting in batches
	 */
	public final static int EXPORTPACKAGEITEMTYPEBATCHMAXSIZE = 1000;	

}
