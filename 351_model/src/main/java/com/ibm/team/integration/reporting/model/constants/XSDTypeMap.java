/*
 * Maps XML Schema and gw: data type names to display labels, namespace URIs and java.text
 * formatters. Several arrays list the same types in matching index order, so index i in one names
 * the same type as index i in its siblings. The xsdTypes table pairs each of its 44 schema names
 * with a description, in the same order as DATA_TYPES. Table lookups go through the lazily created
 * singleton from getInstance. Static helpers strip a prefix, turn a prefixed name into a URI or a
 * Format, and decide by name whether a type is numeric or a date.
 */
package com.ibm.team.integration.reporting.model.constants;

import com.ibm.team.integration.reporting.model.utils.DayOfWeekFormat;
import com.ibm.team.integration.reporting.model.utils.MonthOfYearFormat;
import com.ibm.team.integration.reporting.model.utils.QuarterOfYearFormat;
import com.ibm.team.integration.reporting.model.vocabulary.GW;

import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

// A singleton!

// Keep the types in the same order as this class makes strong use of 
// arrays using well known internal indexes

public class XSDTypeMap
{
  /**
   * SHORT styles are passed by getFormatForType to every date, dateTime and time formatter it
   * builds, so changing these changes all three.
   */
  public static final int defaultDateStyle = DateFormat.SHORT;
  public static final int defaultTimeStyle = DateFormat.SHORT;
  /**
   * These fraction digit bounds equal the literal 2 and 6 that getFormatForType sets for currency
   * and decimal; changing them here does not change those formatters.
   */
  public static final int defaultMinimumFractionDigits = 2;
  public static final int defaultMaximumFractionDigits = 6;
  /**
   * Both prefixes include the colon, so their lengths (4 and 3) are exactly what typeWithoutPrefix
   * and xsdPrefixedToUri cut off.
   */
  public static final String xsdPrefix = "xsd:";
  public static final String gwPrefix = "gw:";
  
  public static final String XSD_anyUri = "anyURI";
  public static final String XSD_boolean = "boolean";
  public static final String XSD_date = "date";
  public static final String XSD_dateTime = "dateTime";
  public static final String XSD_int = "int";
  public static final String XSD_integer = "integer";
  public static final String XSD_string = "string";
  public static final String XSD_time = "time";
  public static final String XSD_decimal = "decimal";
  
  public static final String GW_percentage = "percentage";
  /**
   * The constant name is spelled curreny but its value is "currency", and the value is what
   * callers compare against.
   */
  public static final String GW_curreny = "currency";
  public static final String GW_monthOfYear = "monthOfYear";
  public static final String GW_quarterOfYear = "quarterOfYear";
  public static final String GW_dayOfWeek = "dayOfWeek";
  
  /**
   * The 12 user-selectable types, in an order shared index for index with
   * SUPPORTED_PREFIXED_DATA_TYPES and SUPPORTED_DATA_TYPES_LABEL_KEYS; adding or moving an entry
   * here needs the same change in both.
   */
  public static final String[] SUPPORTED_DATA_TYPES = { XSD_string, XSD_integer, XSD_decimal, GW_percentage, GW_curreny,
                                                        GW_monthOfYear, GW_quarterOfYear, GW_dayOfWeek, XSD_date, XSD_dateTime, 
                                                        XSD_time, XSD_anyUri };
  
  /**
   * Same order as SUPPORTED_DATA_TYPES, with the prefix each type needs; index 4 is "gw:currency"
   * and index 8 is "xsd:date".
   */
  public static final String[] SUPPORTED_PREFIXED_DATA_TYPES = { xsdPrefix + XSD_string, xsdPrefix + XSD_integer, xsdPrefix + XSD_decimal,
                                                                 gwPrefix + GW_percentage, gwPrefix + GW_curreny,
                                                                 gwPrefix + GW_monthOfYear, gwPrefix + GW_quarterOfYear, gwPrefix + GW_dayOfWeek,
                                                                 xsdPrefix + XSD_date, xsdPrefix + XSD_dateTime, 
                                                                 xsdPrefix + XSD_time, xsdPrefix + XSD_anyUri };
  
  /**
   * Resource keys, not display text, aligned by index with SUPPORTED_DATA_TYPES.
   */
  public static final String[] SUPPORTED_DATA_TYPES_LABEL_KEYS = { "DataType_string", "DataType_integer", "DataType_decimal", "DataType_percentage", "DataType_curreny",
                                                                   "DataType_monthOfYear", "DataType_quarterOfYear", "DataType_dayOfWeek", "DataType_date", "DataType_dateTime", 
                                                                   "DataType_time", "DataType_anyUri" };
  
  
  /**
   * Lists the first column of xsdTypes in the same order, so DATA_TYPES[37] is string just as
   * xsdTypes[37][0] is.
   */
  public static final String[] DATA_TYPES = { XSD_anyUri, "base64Binary", XSD_boolean, "byte", XSD_date, XSD_dateTime, XSD_decimal,
                                              "double", "duration", "ENTITIES", "ENTITY", "float", "gDay", "gMonth", "gMonthDay", "gYear", "gYearMonth",
                                              "hexBinary", "ID", "IDREF", "IDREFS", XSD_int, XSD_integer, "language", "long", "Name", "NCName", 
                                              "negativeInteger", "NMTOKEN", "NMTOKENS", "nonNegativeInteger", "nonPositiveInteger", "normalizedString",
                                              "NOTATION", "positiveInteger", "QName", "short", XSD_string, XSD_time, "token", "unsignedByte",
                                              "unsignedInt", "unsignedLong", "unsignedShort"};
	
  /**
   * Aligned by index with DATA_TYPES and holding the same text as the second column of xsdTypes.
   */
  public static final String[] DATA_TYPES_LABELS = { "URI (Uniform Resource Identifier)",
                                                     "Binary content coded as 'base64'",
                                                     "Boolean (true or false)",
                                                     "Signed value of 8 bits",
                                                     "Gregorian calendar date",
                                                     "Instant of time (Gregorian calendar)",
                                                     "Decimal numbers",
                                                     "IEEE 64-bit floating-point",
                                                     "Time durations",
                                                     "Whitespace-separated list of unparsed entity references",
                                                     "Reference to an unparsed entity",
                                                     "IEEE 32-bit floating-point",
                                                     "Recurring period of time: monthly day",
                                                     "Recurring period of time: yearly month",
                                                     "Recurring period of time: yearly day",
                                                     "Period of one year",
                                                     "Period of one month",
                                                     "Binary contents coded in hexadecimal",
                                                     "Definition of unique identifiers",
                                                     "Definition of references to unique identifiers",
                                                     "Definition of lists of references to unique identifiers",
                                                     "32-bit signed integers",
                                                     "Signed integers of arbitrary length",
                                                     "RFC 1766 language codes",
                                                     "64-bit signed integers",
                                                     "XML 1.0 name",
                                                     "Unqualified names",
                                                     "Strictly negative integers of arbitrary length",
                                                     "XML 1.0 name token (NMTOKEN)",
                                                     "List of XML 1.0 name tokens (NMTOKEN)",
                                                     "Integers of arbitrary length positive or equal to zero",
                                                     "Integers of arbitrary length negative or equal to zero",
                                                     "Whitespace-replaced strings",
                                                     "Emulation of the XML 1.0 feature",
                                                     "Strictly positive integers of arbitrary length",
                                                     "Namespaces in XML-qualified names",
                                                     "32-bit signed integers",
                                                     "Any string",
                                                     "Point in time recurring each day",
                                                     "Whitespace-replaced and collapsed strings",
                                                     "Unsigned value of 8 bits",
                                                     "Unsigned integer of 32 bits",
                                                     "Unsigned integer of 64 bits",
                                                     "Unsigned integer of 16 bits" };
  
  /**
   * Filled once by the static block below; isNumericType matches names against it either exactly
   * or as a case-insensitive suffix.
   */
  public static final Set<String> NUMBER_DATA_TYPES = new HashSet<String>();
  static
  {
    // Holds unprefixed names only, which is why isNumericType falls back to suffix matching for
    // prefixed input such as "xsd:int".
    NUMBER_DATA_TYPES.addAll(Arrays.asList(
      "decimal",
      "double",
      "duration",
      "float",
      "int",
      "integer",
      "long",
      "negativeInteger",
      "nonNegativeInteger",
      "nonPositiveInteger",
      "positiveInteger",
      "unsignedInt",
      GW_percentage,
      GW_curreny,
      "short",
      "byte"
    ));
  }
  
  /**
   * Stays null until the first getInstance call creates the single shared object.
   */
  private static XSDTypeMap instance = null;
  
  /**
   * Row order is what getFullTypeName, getFullTypeText and getDefaultTypeName index into, so
   * inserting a row before string moves the default type away from index 37.
   */
  private static String [][] xsdTypes =
  {
    { XSD_anyUri,        "URI (Uniform Resource Identifier)"                  },
    { "base64Binary",    "Binary content coded as 'base64'"                   },
    { XSD_boolean,       "Boolean (true or false)"                            },
    { "byte",            "Signed value of 8 bits"                             },
    { XSD_date,          "Gregorian calendar date"                            },
    { XSD_dateTime,      "Instant of time (Gregorian calendar)"               },
    { XSD_decimal,       "Decimal numbers"                                    },
    { "double",          "IEEE 64-bit floating-point"                         },
    { "duration",        "Time durations"                                     },
    { "ENTITIES",        "Whitespace-separated list of unparsed entity references" },
    { "ENTITY",          "Reference to an unparsed entity"                    },
    { "float",           "IEEE 32-bit floating-point"                         },
    { "gDay",            "Recurring period of time: monthly day"              },
    { "gMonth",          "Recurring period of time: yearly month"             },
    { "gMonthDay",       "Recurring period of time: yearly day"               },
    { "gYear",           "Period of one year"                                 },
    { "gYearMonth",      "Period of one month"                                },
    { "hexBinary",       "Binary contents coded in hexadecimal"               },
    { "ID",              "Definition of unique identifiers"                   },
    { "IDREF",           "Definition of references to unique identifiers"     },
    { "IDREFS",          "Definition of lists of references to unique identifiers" },
    { XSDTypeMap.XSD_int,            "32-bit signed integers"                             },
    { XSD_integer,       "Signed integers of arbitrary length"                },
    { "language",        "RFC 1766 language codes"                            },
    { "long",            "64-bit signed integers"                             },
    { "Name",            "XML 1.O name"                                       },
    { "NCName",          "Unqualified names"                                  },
    { "negativeInteger", "Strictly negative integers of arbitrary length"     },
    { "NMTOKEN",         "XML 1.0 name token (NMTOKEN)"                       },
    { "NMTOKENS",        "List of XML 1.0 name tokens (NMTOKEN)"              },
    { "nonNegativeInteger", "Integers of arbitrary length positive or equal to zero" },
    { "nonPositiveInteger", "Integers of arbitrary length negative or equal to zero" },
    { "normalizedString",   "Whitespace-replaced strings"                        },
    { "NOTATION",        "Emulation of the XML 1.0 feature"                   },
    { "positiveInteger", "Strictly positive integers of arbitrary length"     },
    { "QName",           "Namespaces in XML-qualified names"                  },
    { "short",           "32-bit signed integers"                             },
    { XSD_string,        "Any string"                                         },
    { XSD_time,          "Point in time recurring each day"                   },
    { "token",           "Whitespace-replaced and collapsed strings"          },
    { "unsignedByte",    "Unsigned value of 8 bits"                           },
    { "unsignedInt",     "Unsigned integer of 32 bits"                        },
    { "unsignedLong",    "Unsigned integer of 64 bits"                        },
    { "unsignedShort",   "Unsigned integer of 16 bits"                        },
  };
  
 	private XSDTypeMap () 
 	{
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static XSDTypeMap getInstance () 
	{
		if (instance == null)
			instance = new XSDTypeMap ();
		return instance;
	}
	
	/**
	 * Counts rows of the table, 44, not the 12 supported types; getLength returns the same value.
	 */
	public int size ()
	{
	  return xsdTypes.length;
	}
	
	public int getLength ()
	{
	  return xsdTypes.length;
	}
	
  /**
   * Returns the xsd: prefixed name, such as "xsd:anyURI" for index 0; an index at or past the
   * table length gives null.
   */
  public String getFullTypeName (int index)
  {
    if (index < size ())
    {
      return xsdPrefix + xsdTypes [index][0];
    }
    return null;
  }
  
  /**
   * Joins the name and description, e.g. index 2 gives "boolean - Boolean (true or false)"; an
   * index at or past the table length gives null.
   */
  public String getFullTypeText (int i) 
  {
		if (i < size ()) 
		{
			return xsdTypes[i][0] + " - " + xsdTypes[i][1];
		}
		return null;
	}
  
	public String getDefaultTypeName ()
	{
	  // Resolves to "xsd:string" because row 37 of xsdTypes is string.
	  return getFullTypeName (37);  // xsd:string is in position 37 of the list
	}
	
	/**
	 * Strips at most one leading prefix, testing gw: before xsd:, so "gw:currency" gives
	 * "currency" and an unprefixed name comes back unchanged.
	 */
	public static String typeWithoutPrefix (String xsdTypeMapType)
	{
	  if (xsdTypeMapType == null)
	    return null;
	  if (xsdTypeMapType.startsWith (gwPrefix))
	    return xsdTypeMapType.substring (gwPrefix.length ());
	  else
	  if (xsdTypeMapType.startsWith (xsdPrefix))
	    return xsdTypeMapType.substring (xsdPrefix.length ());
	  return xsdTypeMapType;
	}
	
	public static Format getFormatForType (String xsdTypeMapType, Locale locale)
	{
	  // Stays null for any type without a branch below, such as boolean or anyURI, and callers
	  // then receive null.
	  Format result = null;
    
    // Prefix is removed first so "xsd:decimal" and "decimal" pick the same formatter.
    String type = typeWithoutPrefix (xsdTypeMapType);
    
    if (type.equals (GW_percentage))
    {
      // Percent formats multiply by 100; with at most one fraction digit an English locale shows
      // 0.125 as "12.5%" and 0.5 as "50%".
      result = NumberFormat.getPercentInstance (locale);
      ((NumberFormat) result).setMinimumFractionDigits (0);
      ((NumberFormat) result).setMaximumFractionDigits (1);
    }
    else
    if (type.equals (GW_curreny))
    {
      // Keeps at least two fraction digits and allows up to six, so 3.5 shows as "$3.50" in a US
      // locale.
      result = NumberFormat.getCurrencyInstance (locale);
      ((NumberFormat) result).setMinimumFractionDigits (2);
      ((NumberFormat) result).setMaximumFractionDigits (6);
    }
    else
	  if (type.equals (XSD_decimal))
	  {
	    // Same 2 to 6 digit range as currency but without a symbol, so in a US locale 1.5 gives
	    // "1.50" and 3.14159265 rounds to "3.141593".
	    result = NumberFormat.getNumberInstance (locale);
	    ((NumberFormat) result).setMinimumFractionDigits (2);
      ((NumberFormat) result).setMaximumFractionDigits (6);
	  }
	  else
	  if (type.equals (XSD_integer))
	  {
	    // Integer instances round to whole numbers with half-even rounding, so 2.5 shows as "2"
	    // and 3.5 as "4".
	    result = NumberFormat.getIntegerInstance (locale);
	  }
	  else
	  if (type.equals (XSD_date))
	    result = DateFormat.getDateInstance (defaultDateStyle, locale);
	  else
	  if (type.equals (XSD_dateTime))
	    result = DateFormat.getDateTimeInstance (defaultDateStyle, defaultTimeStyle, locale);
	  else
    if (type.equals (XSD_time))
      result = DateFormat.getTimeInstance (defaultTimeStyle, locale);
    else
    if (type.equals (GW_monthOfYear))
      result = MonthOfYearFormat.getInstance (locale);
    else
    if (type.equals (GW_dayOfWeek))
      result = DayOfWeekFormat.getInstance (locale);
    else
    if (type.equals (GW_quarterOfYear))
      result = QuarterOfYearFormat.getInstance (locale);

	  // Every Format is newly built for the given locale and configured before it is returned.
	  return result;
	}
	
	public static String xsdPrefixedToUri (String prefixedType)
  {
    // indexOf equal to 0 means the prefix starts the string, the same test as startsWith.
    if (prefixedType.indexOf (xsdPrefix) == 0)
      return "http://www.w3.org/2001/XMLSchema#" + prefixedType.substring (xsdPrefix.length ());
    else
    if (prefixedType.indexOf (gwPrefix) == 0)
      return GW.getURI () + prefixedType.substring (gwPrefix.length ());
    return null;
  }	
	
	/**
	 * Decides by name alone whether a type holds numbers, so both bare and prefixed names are
	 * accepted.
	 */
	public static boolean isNumericType(String varType) {
		// Exact match covers bare names such as "integer" without looping.
		if (NUMBER_DATA_TYPES.contains(varType)) {
			return true;
		}
		// Suffix matching lets "xsd:decimal" and "gw:Percentage" count as numeric, because their
		// lowercased forms end with "decimal" and "percentage".
		Iterator<String> iterator = NUMBER_DATA_TYPES.iterator();
		while (iterator.hasNext()) {
			String numType = iterator.next().toLowerCase(Locale.ENGLISH);
			if (varType.toLowerCase(Locale.ENGLISH).endsWith(numType)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Null gives false; any other name is lowercased before the suffix tests.
	 */
	public static boolean isDateType(String varType) {
		if(varType == null)
			return false;
		else
			varType = varType.toLowerCase(Locale.ENGLISH);
		
		// Compares lowercased input with the constants, so "xsd:dateTime" becomes "xsd:datetime"
		// and passes through its "time" ending, while "xsd:date" passes through "date".
		if(!(varType.endsWith(XSDTypeMap.XSD_date) || varType.endsWith(XSDTypeMap.XSD_dateTime) || varType.endsWith(XSDTypeMap.XSD_time)))
			return false;
			
		return true;
	}
	
}
