package com.ibm.team.repository.service.internal.db.util;

import com.ibm.team.repository.service.internal.query.crud.util.LegacyCollectionUtilities;

import java.sql.Types;
import java.util.Map;
import java.util.Set;

/**
 * Handles conversion between JDBC types and basic types.
 */
public class DBType implements IDbUtilStrings {

	/**
	 * Name and code pairs for the java.sql.Types constants. The same table is looked up by name
	 * and by code.
	 */
	public static final String
		JDBCTYPES = "BIT -7 TINYINT -6 SMALLINT 5 INTEGER 4 BIGINT -5 FLOAT 6 REAL 7 DOUBLE 8 NUMERIC 2 DECIMAL 3 CHAR 1 VARCHAR 12 LONGVARCHAR -1 DATE 91 TIME 92 TIMESTAMP 93 BINARY -2 VARBINARY -3 LONGVARBINARY -4 NULL 0 OTHER 1111 JAVA_OBJECT 2000 DISTINCT 2001 STRUCT 2002 ARRAY 2003 BLOB 2004 CLOB 2005 REF 2006";

	public static final String
		JDBCMEDIATORTYPES = "INTEGER 0 BOOLEAN 1 BYTE  2 SHORT  3 STRING  4 DOUBLE  5 LONG  6 FLOAT  7 OBJECT  8 BIGDECIMAL  9 DATE  10 TIME  11 TIMESTAMP  12 BLOB  13 CLOB  14 BYTES  15";

	public static final String
		MEDIATORTYPES_TO_JDBC = "INTEGER INTEGER BOOLEAN BIT BYTE TINYINT SHORT SMALLINT STRING  VARCHAR DOUBLE  DOUBLE LONG  BIGINT FLOAT  REAL OBJECT  JAVA_OBJECT BIGDECIMAL  NUMERIC DATE  DATE TIME  TIME TIMESTAMP  TIMESTAMP BLOB  BLOB CLOB  CLOB BYTES  VARBINARY";

	/**
	 * Maps JDBC names to the numeric codes of JDBCMEDIATORTYPES, e.g. VARCHAR 4 is STRING.
	 */
	public static final String
		JDBCTYPES_TO_MEDIATORTYPES = "INTEGER 0 FLOAT 7 TINYINT 3 SMALLINT 3 BIT 1 BOOLEAN 1 BIGINT 6 DECIMAL 9 REAL 7 FLOAT 5 DOUBLE 5 NUMERIC 9 CHAR 4 VARCHAR 4 LONGVARCHAR 4 DATE 10 TIME 11 TIMESTAMP 12 BINARY 15 VARBINARY 15 LONGVARBINARY 15 OBJECT 8 JAVA_OBJECT 8 BLOB 13 CLOB 14";

	// default fixed length types, must be in sync with the JDBC_TYPES above
	// CHECKSTYLE:OFF
	public static final int []
		FIXED_LENGTH_TYPES = {Types.BIT, Types.TINYINT, Types.SMALLINT,
			Types.INTEGER, Types.BIGINT, Types.FLOAT, Types.REAL, Types.DOUBLE,
			Types.DATE, Types.TIME, Types.TIMESTAMP};

	public static final int []
			TYPES_WITH_SCALE = {Types.NUMERIC, Types.DECIMAL};
	// CHECKSTYLE:ON

	/** the JDBC type symbol table, shared by all instances */
	private static Map<Object, Object>
		fJdbcSymbols;
	private static Map<Object, Object>
		fJdbcTypesToMediatorTypes;
	private static Map<Object, Object>
		fMediatorSymbols;
	/** the mappings from mediator type to jdbc type, shared by all instances */
	private static Map<String, String>
		fMediatorTypesToJdbcTypes;
	private static Set<Integer>
		fFixedSizeTypes;
	private static Set<Integer>
		fTypesWithScale;

	/**
	 * the local DBType fields
	 */
	private String name;
	private int fJdbcType;
	private int fLength = -1;
	private int fFraction = -1;;

	public DBType (int jdbcType, String typeName, int len, int decDigits) {
		super();

		name(typeName);
		setJdbcType(jdbcType);
		length(len);
		fraction(decDigits);
	}

	/**
	 * Leaves the name null, so hasDbType is false and length and fraction stay -1.
	 */
	public DBType (int jdbcType) {
		name(null);
		setJdbcType(jdbcType);
	}

	/**
	 *
	 * @param newName the name of the type
	 */
	public void name(String newName) {
		name = newName;
	}

	/**
	 *
	 * @return  the name of the type
	 */
	public String name () {
		return name;
	}

	/**
	 * @return the JDBC types that have a scale
	 */
	public static Set<Integer> typesWithScale() {
		// Built on first use and then shared by all instances, as are the other lazily built
		// tables.
		if (fTypesWithScale == null)
			fTypesWithScale = LegacyCollectionUtilities.getSetFromIntegerArray(TYPES_WITH_SCALE);
		return fTypesWithScale;
	}

	/**
	 * @return the fixedSizeTypes
	 */
	public static Set<Integer> fixedSizeTypes() {
		if (fFixedSizeTypes == null)
			fFixedSizeTypes = LegacyCollectionUtilities.getSetFromIntegerArray(FIXED_LENGTH_TYPES);
		return fFixedSizeTypes;
	}

	/**
	 *
	 * @param value the number of decimal digits in the number. Applicable for numeric types.
	 */
	public void fraction(int value) {
		fFraction = value;
	}

	/**
	 *
	 * @return the number of decimal digits in the number. Applicable for numeric types.
	 */
	public int fraction() {
		return fFraction;
	}

	/**
	 *
	 * @param value the size required to store the required data.
	 */
	public void length(int value) {
		fLength = value;
	}

	/**
	 *
	 * @return the size required to store the required data, -1 if not set
	 */
	public int length() {
		return fLength;
	}

	/**
	 * @param jdbcType the jdbcType to set
	 */
	public void setJdbcType(int jdbcType) {
		fJdbcType = jdbcType;
	}

	/**
	 * @return the jdbcType
	 */
	public int getJdbcType() {
		return fJdbcType;
	}

	/**
	 *
	 * @return the corresponding jdbc type as a String.
	 */
	public String getJdbcTypeString() {
		// The int is boxed to an Integer key, so the symbol table must map codes to names as well
		// as names to codes. An unlisted code returns null.
		return (String)jdbcSymbols().get(getJdbcType());
	}

	/**
	 * @return the JDBC symbols map
	 */
	public static Map<Object, Object> jdbcSymbols() {
		if (fJdbcSymbols == null)
			fJdbcSymbols = defaultJdbcSymbolTable();
		return fJdbcSymbols;
	}

	/**
	 * @return the default JDBC symbol table
	 */
	public static Map<Object, Object> defaultJdbcSymbolTable() {
		return LegacyCollectionUtilities.getTwoWaySymbolTableMap(JDBCTYPES);
	}

	/**
	 * @return the jdbcToMediatToTypes
	 */
	public static Map<Object, Object> jdbcToMediatorTypes() {
		if (fJdbcTypesToMediatorTypes == null)
			fJdbcTypesToMediatorTypes = defaultjdbcToMediatorTypes();
		return fJdbcTypesToMediatorTypes;
	}

	/**
	 * @return the mediatToJdbcTypes
	 */
	public static Map<String, String> mediatorTypesToJdbcTypes() {
		if (fMediatorTypesToJdbcTypes == null)
			fMediatorTypesToJdbcTypes = defaultMediatorTypesToJdbcTypes();
		return fMediatorTypesToJdbcTypes;
	}

	public static int mediatorTypeToJdbcType(int mediatorType) {
		// Maps through three tables, e.g. 4 -> STRING -> VARCHAR -> 12. A code with no entry leads
		// to a null that intValue cannot unbox, so it fails rather than returning a default.
		return ((Integer)jdbcSymbols().get(mediatorTypesToJdbcTypes().get(mediatorSymbols().get(mediatorType)))).intValue();
	}

	/**
	 * @return the default JDBC to Mediator types
	 */
	public static Map<Object, Object> defaultjdbcToMediatorTypes() {
		return LegacyCollectionUtilities.getTwoWaySymbolTableMap(JDBCTYPES_TO_MEDIATORTYPES);
	}

	/**
	 * @return the default Mediator to JDBC types map
	 */
	public static Map<String, String> defaultMediatorTypesToJdbcTypes() {
		return LegacyCollectionUtilities.getSymbolLookupMap(MEDIATORTYPES_TO_JDBC);
	}

	/**
	 * @return the mediatorSymbols
	 */
	public static Map<Object, Object> mediatorSymbols() {
		if (fMediatorSymbols == null)
			fMediatorSymbols = defaultMediatorSymbols();
		return fMediatorSymbols;
	}

	/**
	 * @return the default mediator symbol table
	 */
	public static Map<Object, Object> defaultMediatorSymbols() {
		return LegacyCollectionUtilities.getTwoWaySymbolTableMap(JDBCMEDIATORTYPES);
	}

	/**
	 * E.g. type 3, name "DECIMAL", length 10 and fraction 2 print "DECIMAL - DECIMAL(10, 2)".
	 * Without a name, only the JDBC name is printed.
	 */
	public void printFullTypeInfoOn (StringBuffer aBuffer) {
		printJdbcTypeOn(aBuffer);
		if (hasDbType()) {
			aBuffer.append(" - ");
			printTargetDbTypeOn(aBuffer);
		}
	}

	public void printJdbcTypeOn (StringBuffer aBuffer) {
		aBuffer.append(getJdbcTypeString());
	}
	public void printTargetDbTypeOn (StringBuffer aBuffer) {
		aBuffer.append(name());
		printSizeOn(aBuffer);
	}
	public void printSizeOn (StringBuffer aBuffer) {
		if (hasLength()) {
			aBuffer.append("(");
			aBuffer.append(length());
			// Only NUMERIC and DECIMAL add a scale, e.g. "(10, 2)".
			if (hasFraction()) {
				aBuffer.append(", ");
				aBuffer.append(fraction());
			}
			aBuffer.append(")");
		}
	}

	public boolean isBoolean () {
		// Compares the database type name, not the JDBC type code.
		return "BOOLEAN".equals(name());
	}
	public boolean hasDbType() {
		if (name() != null)
			return true;
		return false;
	}
	public boolean hasLength() {
		// Decided by the JDBC type alone, not by fLength. A fixed size type never prints a size
		// even when one was set, and any other type prints its length even when it is still -1.
		return !fixedSizeTypes().contains(getJdbcType());
	}
	public boolean hasFraction() {
		return typesWithScale().contains(getJdbcType());
	}

	public void printDetailOn(StringBuffer b) {
		printFullTypeInfoOn(b);
	}
}
