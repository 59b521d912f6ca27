package com.ibm.team.integration.reporting.model.constants;

import com.ibm.team.integration.reporting.model.vocabulary.GW;

import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * A catalogue of XSD type names and labels, the subset offered for report columns, and the Formats
 * used to display them. The index-based methods read the xsdTypes table.
 */
public class XSDTypeMap {

	public static final int defaultDateStyle = DateFormat.SHORT;
	public static final int defaultTimeStyle = DateFormat.SHORT;	
	/**
	 * The decimal and currency formats use these limits. In an English locale, 3 shows as "3.00"
	 * and 1.23456789 as "1.234568".
	 */
	public static final int defaultMinimumFractionDigits = 2;
	public static final int defaultMaximumFractionDigits = 6;

	
	/**
	 * Both prefixes include the colon, and typeWithoutPrefix and xsdPrefixedToUri strip exactly
	 * these lengths.
	 */
	public static final String xsdPrefix = "xsd:";  //$NON-NLS-1$	
	public static final String gwPrefix = "gw:"; //$NON-NLS-1$
	
	public static final String XSD_anyUri = "anyURI";  //$NON-NLS-1$
	public static final String XSD_boolean = "boolean";  //$NON-NLS-1$
	public static final String XSD_date = "date";  //$NON-NLS-1$
	public static final String XSD_dateTime = "dateTime"; //$NON-NLS-1$
	public static final String XSD_int = "int"; //$NON-NLS-1$
	public static final String XSD_integer = "integer";  //$NON-NLS-1$
	public static final String XSD_string= "string";  //$NON-NLS-1$
	public static final String XSD_time = "time";  //$NON-NLS-1$
	public static final String XSD_decimal = "decimal"; //$NON-NLS-1$
	/**
	 * Percentage and currency are gw: types, not XSD types, so SUPPORTED_PREFIXED_DATA_TYPES pairs
	 * them with gwPrefix.
	 */
	public static final String GW_percentage = "percentage"; //$NON-NLS-1$
	public static final String GW_curreny = "currency"; //$NON-NLS-1$
	
	// Supported data types, without prefix.
	public static final String[] SUPPORTED_DATA_TYPES =  {
			XSD_string, // Default
			XSD_integer, 
			XSD_decimal, 
			GW_percentage, 
			GW_curreny, 
			XSD_date, 
			XSD_dateTime, 
			XSD_time, 
			XSD_anyUri,						
	};
	
	// The supported data types with their prefixes
	public static final String[] SUPPORTED_PREFIXED_DATA_TYPES =  { 
			xsdPrefix + XSD_string, // Default, MUST BE FIRST
			xsdPrefix + XSD_integer, 
			xsdPrefix + XSD_decimal, 
			gwPrefix + GW_percentage,
			gwPrefix + GW_curreny, 
			xsdPrefix + XSD_date, 
			xsdPrefix + XSD_dateTime, 
			xsdPrefix + XSD_time, 
			xsdPrefix + XSD_anyUri,						
	}; 
	
	// IMPORTANT: This must always be the same number of elements as the SUPPORTED_DATA_TYPES and in the same order. 
	public static final String[] SUPPORTED_DATA_TYPES_LABEL_KEYS =  {
			"DataType_string",  //$NON-NLS-1$
			"DataType_integer",  //$NON-NLS-1$
			"DataType_decimal",  //$NON-NLS-1$
			"DataType_percentage", //$NON-NLS-1$
			"DataType_curreny",  //$NON-NLS-1$
			"DataType_date", //$NON-NLS-1$
			"DataType_dateTime", //$NON-NLS-1$
			"DataType_time", //$NON-NLS-1$
			"DataType_anyUri", //$NON-NLS-1$			
	};
	
	// All XSD data type names; DATA_TYPES_LABELS holds their labels in the same order.
	public static final String[] DATA_TYPES =
		{"anyURI", "base64Binary", "boolean", "byte", "date", "dateTime", //$NON-NLS-1$
		 "decimal", "double", "duration", "ENTITIES", "ENTITY", "float", //$NON-NLS-1$
		 "gDay", "gMonth", "gMonthDay", "gYear", "gYearMonth", "hexBinary",  //$NON-NLS-1$
		 "ID", "IDREF", "IDREFS", "int", "integer", "language", //$NON-NLS-1$
		 "long", "Name", "NCName", "negativeInteger", "NMTOKEN", "NMTOKENS", //$NON-NLS-1$
		 "nonNegativeInteger", "nonPositiveInteger", "normalizedString", "NOTATION", //$NON-NLS-1$  
		 "positiveInteger", "QName", "short", "string", "time", "token", //$NON-NLS-1$ 
		 "unsignedByte", "unsignedInt", "unsignedLong", "unsignedShort"}; //$NON-NLS-1$ 
	
	/**
	 * This array must have the same length, 44, and the same order as DATA_TYPES, because entry i
	 * labels DATA_TYPES[i]. xsdTypes repeats the same pairs.
	 */
	public static final String[] DATA_TYPES_LABELS =
		{"URI (Uniform Resource Identifier)", //$NON-NLS-1$
		 "Binary content coded as 'base64'", //$NON-NLS-1$
		 "Boolean (true or false)", //$NON-NLS-1$
		 "Signed value of 8 bits", //$NON-NLS-1$
		 "Gregorian calendar date", //$NON-NLS-1$
		 "Instant of time (Gregorian calendar)", //$NON-NLS-1$
		 "Decimal numbers", //$NON-NLS-1$
		 "IEEE 64-bit floating-point", //$NON-NLS-1$
		 "Time durations", //$NON-NLS-1$
		 "Whitespace-separated list of unparsed entity references", //$NON-NLS-1$
		 "Reference to an unparsed entity", //$NON-NLS-1$
		 "IEEE 32-bit floating-point", //$NON-NLS-1$
		 "Recurring period of time: monthly day", //$NON-NLS-1$
		 "Recurring period of time: yearly month", //$NON-NLS-1$
		 "Recurring period of time: yearly day", //$NON-NLS-1$
		 "Period of one year", //$NON-NLS-1$
		 "Period of one month", //$NON-NLS-1$
		 "Binary contents coded in hexadecimal", //$NON-NLS-1$
		 "Definition of unique identifiers", //$NON-NLS-1$
		 "Definition of references to unique identifiers", //$NON-NLS-1$
		 "Definition of lists of references to unique identifiers", //$NON-NLS-1$
		 "32-bit signed integers", //$NON-NLS-1$
		 "Signed integers of arbitrary length", //$NON-NLS-1$
		 "RFC 1766 language codes", //$NON-NLS-1$
		 "64-bit signed integers", //$NON-NLS-1$
		 "XML 1.0 name", //$NON-NLS-1$
		 "Unqualified names", //$NON-NLS-1$
		 "Strictly negative integers of arbitrary length", //$NON-NLS-1$
		 "XML 1.0 name token (NMTOKEN)", //$NON-NLS-1$
		 "List of XML 1.0 name tokens (NMTOKEN)", //$NON-NLS-1$
		 "Integers of arbitrary length positive or equal to zero", //$NON-NLS-1$
		 "Integers of arbitrary length negative or equal to zero", //$NON-NLS-1$
		 "Whitespace-replaced strings", //$NON-NLS-1$
		 "Emulation of the XML 1.0 feature", //$NON-NLS-1$
		 "Strictly positive integers of arbitrary length", //$NON-NLS-1$
		 "Namespaces in XML-qualified names", //$NON-NLS-1$
		 "32-bit signed integers", //$NON-NLS-1$
		 "Any string", //$NON-NLS-1$
		 "Point in time recurring each day", //$NON-NLS-1$
		 "Whitespace-replaced and collapsed strings", //$NON-NLS-1$
		 "Unsigned value of 8 bits", //$NON-NLS-1$
		 "Unsigned integer of 32 bits", //$NON-NLS-1$
		 "Unsigned integer of 64 bits", //$NON-NLS-1$
		 "Unsigned integer of 16 bits"}; //$NON-NLS-1$
	
	
	// Data types treated as numeric.
	public static final Set<String> NUMBER_DATA_TYPES = new HashSet<String>();
	static {
		// The set holds bare names, including the gw: types percentage and currency. isNumericType
		// compares against these names lowercased.
		NUMBER_DATA_TYPES.addAll(Arrays.asList (new String[]{ 
				"decimal", "double", "duration", "float", "int", "integer",  //$NON-NLS-1$ 
				"long", "negativeInteger", "nonNegativeInteger", "nonPositiveInteger", //$NON-NLS-1$ 
				"positiveInteger", "unsignedInt", "percentage", "currency", //$NON-NLS-1$ 
				"short", "byte"})); //$NON-NLS-1$ 
	}
	
	/**
	 * The instance is created lazily by getInstance. It holds no state of its own, and every
	 * method reads static data.
	 */
	private static XSDTypeMap instance = null;
	
	// Names and descriptions of the XSD types, as pairs.
	private static String[][] xsdTypes = { 
		{"anyURI","URI (Uniform Resource Identifier)"}, //$NON-NLS-1$
		{"base64Binary","Binary content coded as 'base64'"}, //$NON-NLS-1$
		{"boolean","Boolean (true or false)"}, //$NON-NLS-1$
		{"byte","Signed value of 8 bits"}, //$NON-NLS-1$
		{"date","Gregorian calendar date"}, //$NON-NLS-1$
		{"dateTime","Instant of time (Gregorian calendar)"}, //$NON-NLS-1$
		{"decimal","Decimal numbers"}, //$NON-NLS-1$
		{"double","IEEE 64-bit floating-point"}, //$NON-NLS-1$
		{"duration","Time durations"}, //$NON-NLS-1$
		{"ENTITIES","Whitespace-separated list of unparsed entity references"}, //$NON-NLS-1$
		{"ENTITY","Reference to an unparsed entity"}, //$NON-NLS-1$
		{"float","IEEE 32-bit floating-point"}, //$NON-NLS-1$
		{"gDay","Recurring period of time: monthly day"}, //$NON-NLS-1$
		{"gMonth","Recurring period of time: yearly month"}, //$NON-NLS-1$
		{"gMonthDay","Recurring period of time: yearly day"}, //$NON-NLS-1$
		{"gYear","Period of one year"}, //$NON-NLS-1$
		{"gYearMonth","Period of one month"}, //$NON-NLS-1$
		{"hexBinary","Binary contents coded in hexadecimal"}, //$NON-NLS-1$
		{"ID","Definition of unique identifiers"}, //$NON-NLS-1$
		{"IDREF","Definition of references to unique identifiers"}, //$NON-NLS-1$
		{"IDREFS","Definition of lists of references to unique identifiers"}, //$NON-NLS-1$
		{"int","32-bit signed integers"}, //$NON-NLS-1$
		{"integer","Signed integers of arbitrary length"}, //$NON-NLS-1$
		{"language","RFC 1766 language codes"}, //$NON-NLS-1$
		{"long","64-bit signed integers"}, //$NON-NLS-1$
		{"Name","XML 1.O name"}, //$NON-NLS-1$
		{"NCName","Unqualified names"}, //$NON-NLS-1$
		{"negativeInteger","Strictly negative integers of arbitrary length"}, //$NON-NLS-1$
		{"NMTOKEN","XML 1.0 name token (NMTOKEN)"}, //$NON-NLS-1$
		{"NMTOKENS","List of XML 1.0 name tokens (NMTOKEN)"}, //$NON-NLS-1$
		{"nonNegativeInteger","Integers of arbitrary length positive or equal to zero"}, //$NON-NLS-1$
		{"nonPositiveInteger","Integers of arbitrary length negative or equal to zero"}, //$NON-NLS-1$
		{"normalizedString","Whitespace-replaced strings"}, //$NON-NLS-1$
		{"NOTATION","Emulation of the XML 1.0 feature"}, //$NON-NLS-1$
		{"positiveInteger","Strictly positive integers of arbitrary length"}, //$NON-NLS-1$
		{"QName","Namespaces in XML-qualified names"}, //$NON-NLS-1$
		{"short","32-bit signed integers"}, //$NON-NLS-1$
		{"string","Any string"}, //$NON-NLS-1$
		{"time","Point in time recurring each day"}, //$NON-NLS-1$
		{"token","Whitespace-replaced and collapsed strings"}, //$NON-NLS-1$
		{"unsignedByte","Unsigned value of 8 bits"}, //$NON-NLS-1$
		{"unsignedInt","Unsigned integer of 32 bits"}, //$NON-NLS-1$
		{"unsignedLong","Unsigned integer of 64 bits"}, //$NON-NLS-1$
		{"unsignedShort","Unsigned integer of 16 bits"}, //$NON-NLS-1$
	};
	
	
	private XSDTypeMap() {		
	}

	/**
	 * getInstance is not synchronized, so concurrent first calls may build separate instances.
	 * They behave the same, since nothing is stored per instance.
	 */
	public static XSDTypeMap getInstance() {
		if (instance == null) {
			instance = new XSDTypeMap();
		}
		return instance;
	}
	
	/**
	 * size and getLength return the same count, which is 44.
	 */
	public int size() {
		return xsdTypes.length;
	}

	public int getLength() {
		return xsdTypes.length;
	}
	
	
	/**
	 * The index must not be negative, since a negative index throws
	 * ArrayIndexOutOfBoundsException. An index at or past size() returns null. Index 0 gives
	 * "xsd:anyURI".
	 */
	public String getFullTypeName(int index) {
		if (index < size()) {
			return xsdPrefix+xsdTypes[index][0];			
		}
		return null;
	}
	

	/**
	 * Same bounds as getFullTypeName. Index 0 gives "anyURI - URI (Uniform Resource Identifier)".
	 */
	public String getFullTypeText(int index) {
		if (index < size()) {
			return xsdTypes[index][0] + " - " + xsdTypes[index][1]; //$NON-NLS-1$
		}
		return null;
	}
	
	/**
	 * The result depends on the row order in xsdTypes. Adding or removing a row before "string"
	 * changes which type is returned.
	 */
	public String getDefaultTypeName() {
		// xsd:string is at index 37
		return getFullTypeName(37);
	}
	
	/**
	 * Only one leading prefix is stripped, and gw: is checked first. "xsd:decimal" gives
	 * "decimal", null gives null, and an unknown prefix such as "foo:int" is returned unchanged.
	 */
	public static String typeWithoutPrefix(String type) {
		if (type == null) {
			return null;
		}
		if (type.startsWith(gwPrefix)) {
			return type.substring(gwPrefix.length());
		}
		if (type.startsWith(xsdPrefix)) {
			return type.substring(xsdPrefix.length());
		}
		// No known prefix, e.g., "string" without "xsd:"
		return type;
	}
	
	
	/**
	 * A null type throws NullPointerException at the first equals. Types with no branch return
	 * null, such as string, anyURI, boolean or int; only "integer" matches the integer branch. A
	 * new Format is built on every call, so the caller may change it.
	 */
	public static Format getFormatForType(String xsdTypeMapType, Locale locale) {
		Format format = null;
		String type = typeWithoutPrefix(xsdTypeMapType);
		
		if (type.equals(XSDTypeMap.GW_percentage)) {
			// A percent format multiplies by 100, so 0.125 shows as "12.5%" and 0.5 as "50%".
			format = NumberFormat.getPercentInstance(locale);
			((NumberFormat)format).setMinimumFractionDigits(0);
			((NumberFormat)format).setMaximumFractionDigits(1);
		} else if (type.equals(XSDTypeMap.GW_curreny)) {
			format = NumberFormat.getCurrencyInstance(locale);
			((NumberFormat)format).setMinimumFractionDigits(defaultMinimumFractionDigits);
			((NumberFormat)format).setMaximumFractionDigits(defaultMaximumFractionDigits);
			
		} else if (type.equals(XSDTypeMap.XSD_decimal)) {
			format = NumberFormat.getNumberInstance(locale);
			((NumberFormat)format).setMinimumFractionDigits(defaultMinimumFractionDigits);
			((NumberFormat)format).setMaximumFractionDigits(defaultMaximumFractionDigits);
			
		} else if (type.equals(XSDTypeMap.XSD_integer)) {
			// The integer format rounds half-even, so 2.5 shows as "2" and 3.5 as "4".
			format = NumberFormat.getIntegerInstance(locale);
			
		} else if (type.equals(XSDTypeMap.XSD_date)) {
			format = DateFormat.getDateInstance(defaultDateStyle, locale);
			
		} else if (type.equals(XSDTypeMap.XSD_dateTime)) {
			format = DateFormat.getDateTimeInstance(defaultDateStyle, defaultTimeStyle, locale);
			
		} else if (type.equals(XSDTypeMap.XSD_time)) {
			format = DateFormat.getTimeInstance(defaultTimeStyle, locale);
			
		} 
		
		return format;
	}

	/**
	 * Expand the prefixed string to a full URI. 
	 */
	public static String xsdPrefixedToUri(String prefixedType) {
		if (prefixedType.indexOf(xsdPrefix) == 0) {
			return "http://www.w3.org/2001/XMLSchema#" + prefixedType.substring(xsdPrefix.length()); //$NON-NLS-1$
		} else if (prefixedType.indexOf(gwPrefix) == 0) {
			return GW.getURI() + prefixedType.substring(gwPrefix.length());
		}
		return null;
	}	
	

	/**
	 * Whether the type is numeric, with or without a prefix.
	 */
	public static boolean isNumericType(String varType) {
		// The exact match covers bare names; the loop then accepts any case and any prefix. Null
		// input passes contains and then throws NullPointerException in the loop.
		if (NUMBER_DATA_TYPES.contains(varType)) {
			return true; 
		} else {
			for(String numType:NUMBER_DATA_TYPES) {
				numType = numType.toLowerCase(Locale.ENGLISH);
				// Suffix matching also accepts names that merely end in an entry. For example,
				// "xsd:unsignedShort" matches through "short" and "xsd:unsignedLong" through
				// "long".
				if (varType.toLowerCase(Locale.ENGLISH).endsWith(numType)) { // ends makes it work for xsd: or gw: 
					return true;
				}
			}
			return false;
		}		
	}	

	
	/**
	 * Whether the type is a date or time type, with or without a prefix.
	 */
	public static boolean isDateType(String varType) {
		if (varType == null) {
			return false;
		}
		// The type is lowercased before the suffix tests. So "xsd:dateTime" matches through
		// "time", and "gw:DATE" matches through "date".
		varType = varType.toLowerCase(Locale.ENGLISH);
		if (
				varType.endsWith("date") || //$NON-NLS-1$ // covers xsd: and gw: 
				varType.endsWith("dateTime") || //$NON-NLS-1$
				varType.endsWith("time")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}
	
}
