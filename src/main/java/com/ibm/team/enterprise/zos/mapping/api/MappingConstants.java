/*
 * Shared constants for data set mapping: punctuation pieces, numeric limits in text and int form,
 * attribute map keys, and the values accepted for space units, record formats and name types.
 * DatasetAllocation uses the keys to pass attributes from getDataSetDefinition to its command
 * builders. It also compares stored values against the unit and name-type constants with
 * case-sensitive equals.
 */
package com.ibm.team.enterprise.zos.mapping.api;

public class MappingConstants {

	public final static String EMPTY_STRING = "";
	public final static String BLANK = " ";
	public final static String DOT = ".";
	public final static String COMMA = ",";
	public final static String HYPHEN = "-";
	public final static String START_BRACKET = "(";
	public final static String END_BRACKET = ")";
	public final static String DB_AMPERSAND = "&&";
	public final static String OUT1 = ": ";
	/**
	 * Compared against stored text, so only the exact text "0" counts as zero, and "00" does not.
	 */
	public final static String NUM_ZERO = "0";
	public final static String LENGTH6 = "6";
	public final static String LENGTH8 = "8";
	/**
	 * 16777215 equals 2^24 - 1. The same limit also appears as INT_MAX_QTY in int form.
	 */
	public final static String MAX_QTY = "16777215";
	public static final String MAX_LRECL = "32760";
	public static final String MAX_BLKSIZE = "32760";

	public static final String DEFAULT_RCD_LENGTH = "80";
	public static final String DEFAULT_DUMMY_DSNAME = "NULLFILE";

	public final static int INT_NUM_ZERO = 0;
	public final static int INT_NUM_2 = 2;
	public final static int INT_NUM_3 = 3;
	public final static int INT_NUM_8 = 8;
	public final static int INT_NUM_13 = 13;
	public final static int INT_NUM_32760 = 32760;

	public final static int INT_MAX_QTY = 16777215;
	public final static int INT_BOUND_DSNAME_LGTH = 42;
	public final static int INT_MAX_DSNAME_LGTH = 44;
	
	public static final int INT_MAX_VOL_NBR = 59;
	
	/**
	 * Keys of the attribute map built by getDataSetDefinition. Writer and readers must use the
	 * same constant for a value to be found.
	 */
	public static final String PDS_NAME_KEY               = "name.pds";
	public static final String STORAGE_CLASS_KEY          = "storage.class";
	public static final String DATA_CLASS_KEY             = "data.class";
	public static final String MANAGEMENT_CLASS_KEY       = "management.class";
	public static final String VOLUME_UNIT_KEY            = "volume.unit";
	public static final String GENERIC_UNIT_KEY           = "generic.unit";
	public static final String SPACE_UNITS_KEY            = "space.units";
	public static final String PRIMARY_QUANTITY_KEY       = "primary.quantity";
	public static final String SECONDARY_QUANTITY_KEY     = "secondary.quantity";
	public static final String RECORD_FORMAT_KEY          = "record.format";
	public static final String DIRECTORY_BLOCKS_KEY       = "directory.blocks";
	public static final String RECORD_LENGTH_KEY          = "record.length";
	public static final String BLOCK_SIZE_KEY             = "block.size";
	public static final String ADD_PARM_KEY               = "additional.parameters";
	public static final String DATASET_NAMETYPE_KEY       = "dataset.nametype";
	public static final String ALLOCATION_VOLUMES_KEY     = "allocation.volumes";
	public static final String USAGE_TYPE_KEY             = "usage.type";
	
	/**
	 * Compared with case-sensitive equals. trks yields "tracks" and cyls yields "cyl", while blks
	 * yields no unit keyword.
	 */
	public static final String SPACE_UNITS_TRACKS     = "trks";
	public static final String SPACE_UNITS_CYLINDERS  = "cyls";
	public static final String SPACE_UNITS_BLOCKS  = "blks";

	/**
	 * Record format codes. The builders write each letter as a separate operand, so FBM becomes
	 * recfm(F,B,M).
	 */
	public static final String RECORD_FORMAT_FIXED                 = "F";
	public static final String RECORD_FORMAT_FA                    = "FA";
	public static final String RECORD_FORMAT_FB                    = "FB";
	public static final String RECORD_FORMAT_FM                    = "FM";
	public static final String RECORD_FORMAT_FBA                   = "FBA";
	public static final String RECORD_FORMAT_FBM                   = "FBM";
	public static final String RECORD_FORMAT_VARIABLE              = "V";
	public static final String RECORD_FORMAT_VA                    = "VA";
	public static final String RECORD_FORMAT_VB                    = "VB";
	public static final String RECORD_FORMAT_VM                    = "VM";
	public static final String RECORD_FORMAT_VBA                   = "VBA";
	public static final String RECORD_FORMAT_VBM                   = "VBM";
	public static final String RECORD_FORMAT_UNDEFINED             = "U";
	
	/**
	 * Name types stored for type codes 0 to 3 in the order library, seq, vsam, pds, with undefined
	 * for any other code. Only library is written out as a dsntype argument.
	 */
	public static final String DATASET_NAMETYPE_LIBRARY           = "library";
	public static final String DATASET_NAMETYPE_PDS               = "pds";
	public static final String DATASET_NAMETYPE_SEQ               = "seq";
	public static final String DATASET_NAMETYPE_VSAM              = "vsam";
	public static final String DATASET_NAMETYPE_UNDEFINED         = "undefined";
	
}
