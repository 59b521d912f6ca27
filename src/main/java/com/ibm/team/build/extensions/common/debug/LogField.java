package com.ibm.team.build.extensions.common.debug;

import com.ibm.team.repository.common.IHelper;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Helper;

import java.math.BigDecimal;
import java.security.Timestamp;
import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Converter of a generic Object into String, based upon its Java class.
 */
public class LogField {

    // static strings
    private static final String nullString = "null";
    private static final String trueString = "true";
    private static final String falseString = "false";

    // static formats
    private static final String FormatField = "  %1$-32s = %2$s \n";

    // static values, class id
    private static final int Class_BigDecimal = 0;
    private static final int Class_boolean = 1;
    private static final int Class_Boolean = 2;
    private static final int Class_byte = 3;
    private static final int Class_byteArray = 4;
    private static final int Class_char = 5;
    private static final int Class_charArray = 6;
    private static final int Class_Collection = 7;
    private static final int Class_Date = 8;
    private static final int Class_double = 9;
    private static final int Class_Double = 10;
    private static final int Class_Enum = 11;
    private static final int Class_float = 12;
    private static final int Class_Float = 13;
    private static final int Class_Helper = 14;
    private static final int Class_IHelper = 15;
    private static final int Class_IItem = 16;
    private static final int Class_IItemHandle = 17;
    private static final int Class_int = 18;
    private static final int Class_Integer = 19;
    private static final int Class_List = 20;
    private static final int Class_long = 21;
    private static final int Class_Long = 22;
    private static final int Class_Map = 23;
    private static final int Class_Object = 24;
    private static final int Class_ObjectArray = 25;
    private static final int Class_short = 26;
    private static final int Class_Short = 27;
    private static final int Class_String = 28;
    private static final int Class_Time = 29;
    private static final int Class_Timestamp = 30;
    private static final int Class_UUID = 31;

    //
    // No constructor needed
    //

    /**
     * Formatted field value.<br/>
     * 
     * @param n the name of the field
     * @param o the field object to convert to a String
     * @return the formatted string of the key = value
     */
    public static String format(String n, Object o) {
        // The name is left-justified and padded to 32 characters, then " = ", the value, a space
        // and "\n". For example, name "id" with value 5 gives two spaces, "id", 30 spaces, " = 5 "
        // and a newline. Names longer than 32 characters are not cut.
        return String.format(FormatField, n, value(o));
    }

    /**
     * Formatted field value.<br/>
     * 
     * @param n the name of the field
     * @param o the field object to convert to a String
     * @param i if {@code true}, add on the next line the collection items
     * @return the formatted string of the key = value
     */
    public static String format(String n, Object o, boolean i) {
        // The field line always comes first. Item lines follow only when i is true and o is a
        // List, Map or Properties; any other type gives the field line alone.
        StringBuffer sb = new StringBuffer();

        // the field itself
        sb.append(format(n, o));

        // include items
        if (i) {
            // List, Map or Properties
            if (o instanceof List) {
                @SuppressWarnings("rawtypes")
                List list = (List) o;
                // Each item line uses a single space as its name, so it is padded to the same
                // width and its value lines up under the field's value. A nested list shows only
                // its size.
                for (Object item : list) {
                    sb.append(String.format(FormatField, " ", value(item)));
                }
            }
            // Properties is a Map, so it is excluded here and listed by the next block. Without
            // the exclusion its entries would appear twice.
            if (o instanceof Map && !(o instanceof Properties)) {
                Map<?, ?> map = (Map<?, ?>) o;
                for (Map.Entry<?, ?> entry : map.entrySet()) {
                    // Each entry is rendered as "key - value". For example, key "a" with value 1
                    // gives "a - 1".
                    String item = new StringBuilder(value(entry.getKey())).append(" - ").append(value(entry.getValue())).toString();
                    sb.append(String.format(FormatField, " ", item));
                }
            }
            if (o instanceof java.util.Properties) {
                Properties properties = (Properties) o;
                // Entries are read through the Map view, so defaults held by the Properties object
                // are not listed.
                for (Map.Entry<?, ?> entry : properties.entrySet()) {
                    String item = new StringBuilder(value(entry.getKey())).append(" - ").append(value(entry.getValue())).toString();
                    sb.append(String.format(FormatField, " ", item));
                }
            }

        }
        return sb.toString();
    }

    /**
     * Returns whether the {@code o} argument is non-null, as a string.
     * 
     * @param o an object
     * @return if the {@code o} argument is {@code null}, then a string equal to {@code false}; otherwise, a string equal to {@code true}
     */
    public static String nonNull(Object o) {
        return (o == null) ? falseString : trueString;
    }

    /**
     * Returns the string representation of the {@code o} argument.
     * 
     * @param o an object
     * @return the string representation of {@code o}
     */
    public static String value(Object o) {
        // A null is handled before getClass(), which would otherwise throw.
        if (o == null) {
            return nullString;
        }

        // get hold of the object class
        Class<?> c = o.getClass();

        // by default do nothing
        Integer i = -1;

        // get from the registered classes
        if (classMap.containsKey(c)) {
            // The lookup uses the exact runtime class, so a subclass of a registered class is not
            // matched here. For example, ArrayList is not a key.
            i = classMap.get(c);
        }

        // not found, try to find ancestors
        if (i.intValue() == -1) {
            // List is tested before Map, so a class implementing both is printed as a list. Other
            // unmatched types, Sets included, keep -1 and fall to toString().
            if (List.class.isAssignableFrom(c)) {
                i = Class_List;
            }
            else if (Map.class.isAssignableFrom(c)) {
                i = Class_Map;
            }
        }

        // cast to the right class
        switch (i) {
            case Class_BigDecimal:
                return valueOf((BigDecimal) o);

            case Class_boolean:
                return valueOf(((Boolean) o).booleanValue());

            case Class_Boolean:
                return valueOf((Boolean) o);

            case Class_byte:
                return valueOf(((Byte) o).byteValue());

            case Class_byteArray:
                return valueOf((byte[]) o);

            case Class_char:
                return valueOf(((Character) o).charValue());

            case Class_charArray:
                return valueOf((char[]) o);

            case Class_Collection:
                return valueOf((Collection<?>) o);

            case Class_Date:
                return valueOf((Date) o);

            case Class_double:
                return valueOf(((Double) o).doubleValue());

            case Class_Double:
                return valueOf((Double) o);

            case Class_Enum:
                return valueOf((Enum<?>) o);

            case Class_float:
                return valueOf(((Float) o).floatValue());

            case Class_Float:
                return valueOf((Float) o);

            case Class_Helper:
                return valueOf((Helper) o);

            case Class_IHelper:
                return valueOf((IHelper) o);

            case Class_IItem:
                return valueOf((IItem) o);

            case Class_IItemHandle:
                return valueOf((IItemHandle) o);

            case Class_int:
                return valueOf(((Integer) o).intValue());

            case Class_Integer:
                return valueOf((Integer) o);

            case Class_List:
                return valueOf((List<?>) o);

            case Class_long:
                return valueOf(((Long) o).longValue());

            case Class_Long:
                return valueOf((Long) o);

            case Class_Map:
                return valueOf((Map<?, ?>) o);

            case Class_Object:
                // Only an object whose class is exactly Object reaches this case.
                return valueOf(o);

            case Class_ObjectArray:
                // Only an exact Object[] reaches this case. A String[] is not a key and falls to
                // toString().
                return valueOf((Object[]) o);

            case Class_short:
                return valueOf(((Short) o).shortValue());

            case Class_Short:
                return valueOf((Short) o);

            case Class_String:
                return valueOf((String) o);

            case Class_Time:
                // java.sql.Time has its own key, so it prints through its own toString() rather
                // than the Date pattern, even though it extends Date.
                return valueOf((Time) o);

            case Class_Timestamp:
                // This key is java.security.Timestamp. A java.sql.Timestamp is not a key and falls
                // to toString().
                return valueOf((Timestamp) o);

            case Class_UUID:
                return valueOf((UUID) o);

            default:
                // An unregistered class, or an id with no case here, prints through its own
                // toString().
                return o.toString();
        }
    }

    //
    // Handlers for each supported classes
    //

    /**
     * Returns the string representation of the {@code BigDecimal} argument.
     * 
     * @param o a {@code BigDecimal}
     * @return the string representation of {@code o}
     */
    public static String valueOf(BigDecimal o) {
        // This gives plain notation without an exponent. For example, new BigDecimal("1E+3") gives
        // "1000", where toString() would give "1E+3".
        return (o == null) ? nullString : o.toPlainString();
    }

    /**
     * Returns the string representation of the {@code boolean} argument.
     * 
     * @param o a {@code boolean}
     * @return if the argument is {@code false}, a string equal to {@code "false"} is returned; otherwise, a string equal to {@code "true"} is returned.
     */
    public static String valueOf(boolean o) {
        return (o) ? trueString : falseString;
    }

    /**
     * Returns the string representation of the {@code Boolean} argument.
     * 
     * @param o a {@code Boolean}
     * @return if the argument is {@code false}, a string equal to {@code "false"} is returned; otherwise, a string equal to {@code "true"} is returned.
     */
    public static String valueOf(Boolean o) {
        return (o == null) ? nullString : o.toString();
    }

    /**
     * Returns the string representation of the {@code byte} argument.
     * 
     * @param o a {@code byte}
     * @return the string representation of {@code o}
     */
    public static String valueOf(byte o) {
        return String.valueOf(o);
    }

    /**
     * Returns the string representation of the {@code byte[]} argument.
     * 
     * @param o a {@code byte[]}
     * @return the string representation of {@code o}
     */
    public static String valueOf(byte[] o) {
        return String.valueOf(o);
    }

    /**
     * Returns the string representation of the {@code char} argument.
     * 
     * @param o a {@code char}
     * @return the string representation of {@code o}
     */
    public static String valueOf(char o) {
        return String.valueOf(o);
    }

    /**
     * Returns the string representation of the {@code char[]} argument.
     * 
     * @param o a {@code char[]}
     * @return the string representation of {@code o}
     */
    public static String valueOf(char[] o) {
        return String.valueOf(o);
    }

    /**
     * Returns the string representation of the {@code Collection<?>} argument.
     * 
     * @param o a {@code Collection<?>}
     * @return the size of {@code o}
     */
    public static String valueOf(Collection<?> o) {
        // Only the element count is printed, never the contents; an empty collection gives "0".
        return (o == null) ? nullString : Integer.toString(o.size());
    }

    /**
     * Returns the string representation of the {@code Date} argument.
     * 
     * @param o a {@code Date}
     * @return the string representation of {@code o}
     */
    public static String valueOf(Date o) {
        // A new formatter is built on each call because SimpleDateFormat keeps mutable state and
        // cannot be shared between threads. It uses the default time zone. A four-digit year gives
        // 23 characters with millisecond precision.
        return (o == null) ? nullString : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(o);
    }

    /**
     * Returns the string representation of the {@code double} argument.
     * 
     * @param o a {@code double}
     * @return the string representation of {@code o}
     */
    public static String valueOf(double o) {
        return Double.toString(o);
    }

    /**
     * Returns the string representation of the {@code Double} argument.
     * 
     * @param o a {@code Double}
     * @return the string representation of {@code o}
     */
    public static String valueOf(Double o) {
        return (o == null) ? nullString : o.toString();
    }

    /**
     * Returns the string representation of the {@code Enum<?>} argument.
     * 
     * @param o an {@code Enum<?>}
     * @return the string representation of {@code o}
     */
    public static String valueOf(Enum<?> o) {
        return (o == null) ? nullString : o.toString();
    }

    /**
     * Returns the string representation of the {@code float} argument.
     * 
     * @param o a {@code float}
     * @return the string representation of {@code o}
     */
    public static String valueOf(float o) {
        return Float.toString(o);
    }

    /**
     * Returns the string representation of the {@code Float} argument.
     * 
     * @param o a {@code Float}
     * @return the string representation of {@code o}
     */
    public static String valueOf(Float o) {
        return (o == null) ? nullString : o.toString();
    }

    /**
     * Returns the string composed from the {@code Helper} argument.
     * 
     * @param o an {@code Helper}
     * @return a string composed from the {@code Helper} identifier
     */
    public static String valueOf(Helper o) {
        // A Helper without an internal id gives "null" rather than throwing.
        return (o == null) ? nullString : (o.getInternalId() == null) ? nullString : o.getInternalId().getUuidValue();
    }

    /**
     * Returns the string composed from the {@code IHelper} argument.
     * 
     * @param o an {@code IHelper}
     * @return a string composed from the {@code IHelper} identifier
     */
    public static String valueOf(IHelper o) {
        // An IHelper that is not a Helper also gives "null", so "null" here does not prove the
        // argument was absent.
        return (o == null) ? nullString : (!(o instanceof Helper)) ? nullString : valueOf((Helper) o);
    }

    /**
     * Returns the string composed from the {@code IItem} argument.
     * 
     * @param o an {@code IItem}
     * @return a string composed from the {@code IItem} identifier
     */
    public static String valueOf(IItem o) {
        // The result is the item's UUID string, not any readable item content.
        return (o == null) ? nullString : o.getItemId().getUuidValue();
    }

    /**
     * Returns the string composed from the {@code IItemHandle} argument.
     * 
     * @param o an {@code IItemHandle}
     * @return a string composed from the {@code IItemHandle} identifier
     */
    public static String valueOf(IItemHandle o) {
        return (o == null) ? nullString : o.getItemId().getUuidValue();
    }

    /**
     * Returns the string representation of the {@code int} argument.
     * 
     * @param o an {@code int}
     * @return the string representation of {@code o}
     */
    public static String valueOf(int o) {
        return Integer.toString(o);
    }

    /**
     * Returns the string representation of the {@code Integer} argument.
     * 
     * @param o an {@code Integer}
     * @return the string representation of {@code o}
     */
    public static String valueOf(Integer o) {
        return (o == null) ? nullString : o.toString();
    }

    /**
     * Returns the string representation of the {@code List<?>} argument.
     * 
     * @param o a {@code List<?>}
     * @return the size of {@code o}
     */
    public static String valueOf(List<?> o) {
        // Only the size is printed; an empty list gives "0".
        return (o == null) ? nullString : Integer.toString(o.size());
    }

    /**
     * Returns the string representation of the {@code long} argument.
     * 
     * @param o a {@code long}
     * @return the string representation of {@code o}
     */
    public static String valueOf(long o) {
        return Long.toString(o);
    }

    /**
     * Returns the string representation of the {@code Long} argument.
     * 
     * @param o a {@code Long}
     * @return the string representation of {@code o}
     */
    public static String valueOf(Long o) {
        return (o == null) ? nullString : o.toString();
    }

    /**
     * Returns the string representation of the {@code Map<?, ?>} argument.
     * 
     * @param o a {@code Map<?, ?>}
     * @return the size of {@code o}
     */
    public static String valueOf(Map<?, ?> o) {
        // Only the entry count is printed; an empty map gives "0".
        return (o == null) ? nullString : Integer.toString(o.size());
    }

    /**
     * Returns the string representation of the {@code Object} argument.
     * 
     * @param o an {@code Object}
     * @return the string representation of {@code o}
     */
    public static String valueOf(Object o) {
        return (o == null) ? nullString : o.toString();
    }

    /**
     * Returns the string representation of the {@code Object[]} argument.
     * 
     * @param o a {@code Object[]}
     * @return the size of {@code o}
     */
    public static String valueOf(Object[] o) {
        // The array length is printed, not the elements.
        return (o == null) ? nullString : Integer.toString(o.length);
    }

    /**
     * Returns the string representation of the {@code short} argument.
     * 
     * @param o a {@code short}
     * @return the string representation of {@code o}
     */
    public static String valueOf(short o) {
        return Short.toString(o);
    }

    /**
     * Returns the string representation of the {@code Short} argument.
     * 
     * @param o a {@code Short}
     * @return the string representation of {@code o}
     */
    public static String valueOf(Short o) {
        return (o == null) ? nullString : o.toString();
    }

    /**
     * Returns the string representation of the {@code String} argument.
     * 
     * @param o a {@code String}
     * @return the string representation of {@code o}
     */
    public static String valueOf(String o) {
        // The string is returned as it is, with no quotes or escaping, so an empty string gives an
        // empty result.
        return (o == null) ? nullString : o;
    }

    /**
     * Returns the string representation of the {@code Time} argument.
     * 
     * @param o a {@code Time}
     * @return the string representation of {@code o}
     */
    public static String valueOf(Time o) {
        return (o == null) ? nullString : o.toString();
    }

    /**
     * Returns the string representation of the {@code Timestamp} argument.
     * 
     * @param o a {@code Timestamp}
     * @return the string representation of {@code o}
     */
    public static String valueOf(Timestamp o) {
        return (o == null) ? nullString : o.toString();
    }

    /**
     * Returns the string representation of the {@code UUID} argument.
     * 
     * @param o an {@code UUID}
     * @return the string representation of {@code o}
     */
    public static String valueOf(UUID o) {
        return (o == null) ? nullString : o.getUuidValue();
    }

    //
    // Map between the classes and the expected processing
    //

    /**
     * Map containing pairs of classes and their internally supported type (as identifiers).<br/>
     * Classes not matching here fall back to their {@code toString()}.
     */
    static final Map<Class<?>, Integer> classMap = new HashMap<Class<?>, Integer>() {
        // The anonymous HashMap subclass is Serializable, so it declares its own serialVersionUID.
        private static final long serialVersionUID = 1L;

        // populate once
        {
            // JAVA
            put(java.math.BigDecimal.class, Class_BigDecimal);
            // This map is filled once, when LogField is initialized. Every id stored here must
            // have a matching case in value(); an id without a case falls to toString(). Adding a
            // key also changes how that exact class prints, and how it prints inside format() item
            // lines.
            put(java.lang.Boolean.TYPE, Class_boolean);
            put(java.lang.Boolean.class, Class_Boolean);
            put(java.lang.Byte.TYPE, Class_byte);
            put(byte[].class, Class_byteArray);
            put(java.lang.Character.TYPE, Class_char);
            put(char[].class, Class_charArray);
            put(java.util.Collection.class, Class_Collection);
            put(java.util.Date.class, Class_Date);
            put(java.lang.Double.TYPE, Class_double);
            put(java.lang.Double.class, Class_Double);
            put(java.lang.Enum.class, Class_Enum);
            put(java.lang.Float.TYPE, Class_float);
            put(java.lang.Float.class, Class_Float);
            put(com.ibm.team.repository.common.model.Helper.class, Class_Helper);
            put(com.ibm.team.repository.common.IHelper.class, Class_IHelper);
            put(com.ibm.team.repository.common.IItem.class, Class_IItem);
            put(com.ibm.team.repository.common.IItemHandle.class, Class_IItemHandle);
            put(java.lang.Integer.TYPE, Class_int);
            put(java.lang.Integer.class, Class_Integer);
            put(java.util.List.class, Class_List);
            put(java.lang.Long.TYPE, Class_long);
            put(java.lang.Long.class, Class_Long);
            put(java.util.Map.class, Class_Map);
            put(java.lang.Object.class, Class_Object);
            put(Object[].class, Class_ObjectArray);
            put(java.lang.Short.TYPE, Class_short);
            put(java.lang.Short.class, Class_Short);
            put(java.lang.String.class, Class_String);
            put(java.sql.Time.class, Class_Time);
            put(java.security.Timestamp.class, Class_Timestamp);
            put(com.ibm.team.repository.common.UUID.class, Class_UUID);
        };
    };

};
