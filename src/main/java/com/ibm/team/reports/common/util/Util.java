package com.ibm.team.reports.common.util;

import com.ibm.team.reports.common.internal.dto.BooleanValueDTO;
import com.ibm.team.reports.common.internal.dto.DoubleValueDTO;
import com.ibm.team.reports.common.internal.dto.DtoFactory;
import com.ibm.team.reports.common.internal.dto.FloatValueDTO;
import com.ibm.team.reports.common.internal.dto.IntegerValueDTO;
import com.ibm.team.reports.common.internal.dto.LongValueDTO;
import com.ibm.team.reports.common.internal.dto.NullValueDTO;
import com.ibm.team.reports.common.internal.dto.StringValueDTO;
import com.ibm.team.reports.common.internal.dto.TimestampValueDTO;
import com.ibm.team.reports.common.internal.dto.UUIDValueDTO;
import com.ibm.team.reports.common.internal.dto.ValueDTO;
import com.ibm.team.repository.common.UUID;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;

import org.eclipse.emf.common.util.URI;

	/**
	 * Utility class used for converting argument values to {@link ValueDTO} objects.
	 */
public class Util {

	/**
	 * Utiltity method to manually tokenize a single-quoted comma-separated list of
	 * arguments into an array of Strings, one per argument value.
	 * 
	 * @param val The value string.
	 * @return The array of tokenized argument values.
	 */
	public static String[] tokenize(String val) {
		// A null input gives null, and so do blank text and the empty quoted list "''". Callers
		// must treat null as the result for no values.
		if (val == null)
			return null;
		// The value is trimmed before the quote test, so surrounding whitespace does not stop a
		// quoted list from being recognised.
		val = val.trim();
		if (val.length() == 0)
			return null;
		// Only text that both starts and ends with a quote is split. An unquoted "a,b" comes back
		// whole as ["a,b"]. A lone "'" passes both tests and yields one empty token.
		if (val.startsWith("'") && val.endsWith("'")) {
			if (val.equals("''"))
				return null;
			if (val.startsWith("'")) {
				val = val.substring(1);
			}
			if (val.endsWith("'")) {
				val = val.substring(0, val.length()-1);
			}
			// The separator is quote-comma-quote, so "'a,b','c'" gives ["a,b", "c"], while "'a',
			// 'b'" is not split at all. String.split drops trailing empty tokens.
			return val.split("','");
		} else {
			return new String[] { val };
		}		
	}

	/**
	 * Utiltity method to decode an RFC2396-encoded value. 
	 * 
	 * @param val The value string.
	 * @return The decoded string.
	 */
	public static String decode(String val) {
		if (val == null)
			return null;
		return URI.decode(val);
	}
	
	/**
	 * Utiltity method to split a path value into segments separated by a &quot;/&quot;. 
	 * 
	 * @param val The value string.
	 * @return The array of segments.
	 */
	public static String[] segments(String val) {
		if (val == null) {
			return null;
		}
		return val.split("/");
	}

	/**
	 * Utility method to run {@link #tokenize(String)} followed by {@link #decode(String)}.
	 * 
	 * @param val The value string.
	 * @return The resolved string array.
	 */
	public static String[] tokenizeAndDecode(String val) {
		if (val == null) {
			return null;
		}
		String[] vals = tokenize(val);
		if (vals == null) {
			return null;
		}
		// Decoding runs after splitting, so an encoded comma or quote inside a value never acts as
		// a separator. The array that tokenize returned is changed in place.
		for (int i = 0; i < vals.length; i++) {
			String v = vals[i];
			v = decode(v);
			vals[i] = v;
		}
		return vals;
	}

	/**
	 * Builds a report id of the form &quot;report.&lt;Name&gt;&quot; by capitalizing
	 * each space-separated word of the name and joining them.
	 */
	public static String nameToId(String name) {
		// The name must be non-null. Runs of spaces produce empty tokens, which are skipped, and
		// only each word's first character is upper-cased. For example, "my  test report" becomes
		// "report.MyTestReport".
		String[] tokens = name.split(" ");
		StringBuffer buffer = new StringBuffer();
		for (String token : tokens) {
			if (token.length() == 0) {
				continue;
			}
			char c = token.charAt(0);
			if (Character.toUpperCase(c) != c) {
				c = Character.toUpperCase(c);
				token = c + token.substring(1);
			}
			buffer.append(token);
		}
		return "report." + buffer.toString();
	}

	/**
	 * Each element must be non-null and must contain a non-slash character. The input array is
	 * overwritten in place and then returned, so "a/b/c" becomes "c".
	 */
	public static String[] lastSegments(String[] vals) {
		if (vals == null) {
			return null;
		}
		for (int i = 0; i < vals.length; i++) {
			String[] segments = segments(vals[i]);
			String v = segments[segments.length-1];
			vals[i] = v;
		}
		return vals;
	}
	
	/**
	 * Converts and object value to a {@link ValueDTO}.
	 * 
	 * @param object The object.
	 * @return The created {@link ValueDTO}.
	 */
	public static ValueDTO object2ValueDTO(Object object) {
		// A null maps to NullValueDTO. Any type not listed here throws IllegalArgumentException; a
		// plain java.util.Date throws too, because only Timestamp is accepted.
		if (object == null) {
			return DtoFactory.eINSTANCE.createNullValueDTO();
		} else if (object instanceof Integer) {
			IntegerValueDTO val = DtoFactory.eINSTANCE.createIntegerValueDTO();
			val.setValue((Integer)object);
			return val;
		} else if (object instanceof String) {
			StringValueDTO val = DtoFactory.eINSTANCE.createStringValueDTO();
			val.setValue((String)object);
			return val;
		} else if (object instanceof Boolean) {
			BooleanValueDTO val = DtoFactory.eINSTANCE.createBooleanValueDTO();
			val.setValue((Boolean)object);
			return val;
		} else if (object instanceof Long) {
			LongValueDTO val = DtoFactory.eINSTANCE.createLongValueDTO();
			val.setValue(((Long)object).longValue());
			return val;
		} else if (object instanceof Double) {
			DoubleValueDTO val = DtoFactory.eINSTANCE.createDoubleValueDTO();
			val.setValue(((Double)object).doubleValue());
			return val;
		} else if (object instanceof Float) {
			FloatValueDTO val = DtoFactory.eINSTANCE.createFloatValueDTO();
			val.setValue(((Float)object).floatValue());
			return val;
		} else if (object instanceof Timestamp) {
			TimestampValueDTO val = DtoFactory.eINSTANCE.createTimestampValueDTO();
			val.setValue((Timestamp)object);
			return val;
		} else if (object instanceof UUID) {
			UUIDValueDTO val = DtoFactory.eINSTANCE.createUUIDValueDTO();
			val.setValue((UUID)object);
			return val;
		}
		throw new IllegalArgumentException();
	}
	
	/**
	 * Converts a {@link ValueDTO} value to a {@link Object}.
	 * 
	 * @param val The value DTO.
	 * @return The created {@link Object}.
	 */
	public static Object valueDTO2Object(ValueDTO val) {
		// This is the inverse of object2ValueDTO. A null argument is not a NullValueDTO, so it
		// throws IllegalArgumentException.
		if (val instanceof NullValueDTO) {
			return null;
		} else if (val instanceof IntegerValueDTO) {
			return ((IntegerValueDTO)val).getValue();
		} else if (val instanceof StringValueDTO) {
			return ((StringValueDTO)val).getValue();
		} else if (val instanceof BooleanValueDTO) {
			return ((BooleanValueDTO)val).isValue();
		} else if (val instanceof LongValueDTO) {
			return ((LongValueDTO)val).getValue();
		} else if (val instanceof DoubleValueDTO) {
			return ((DoubleValueDTO)val).getValue();
		} else if (val instanceof FloatValueDTO) {
			return ((FloatValueDTO)val).getValue();
		} else if (val instanceof TimestampValueDTO) {
			return ((TimestampValueDTO)val).getValue();
		} else if (val instanceof UUIDValueDTO) {
			return ((UUIDValueDTO)val).getValue();
		}
		throw new IllegalArgumentException();
	}

	/**
	 * The array itself must be non-null, while null elements become NullValueDTO. One unsupported
	 * element aborts the whole conversion.
	 */
	public static ValueDTO[] objects2ValueDTOs(Object[] objects) {
		ValueDTO[] vals = new ValueDTO[objects.length];
		for (int i = 0; i < objects.length; i++) {
			vals[i] = object2ValueDTO(objects[i]);
		}
		return vals;
	}
	
	public static Object[] valueDTOs2Objects(ValueDTO[] vals) {
		Object[] objects = new Object[vals.length];
		for (int i = 0; i < vals.length; i++) {
			objects[i] = valueDTO2Object(vals[i]);
		}
		return objects;
	}
		
	/**
	* URL-encodes the string as UTF-8, with spaces encoded as %20 instead of '+'.
	* @param toEncode The string to encode.
	* @return The encoded string.
	*/
	public static final String utf8Encode(String toEncode) {
		try {
			// URLEncoder encodes a literal '+' as %2B, so every '+' in its output came from a
			// space. For example, "a b+c" becomes "a%20b%2Bc".
			return URLEncoder.encode(toEncode, "UTF-8").replaceAll("\\+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every JVM supports UTF-8. Wrapping the checked exception keeps the method free of a
			// throws clause.
			throw new RuntimeException(e);
		}
	}
}
