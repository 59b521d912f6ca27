package com.ibm.team.build.extensions.client.debug;

import com.ibm.team.repository.client.ITeamRepository;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Generate some generic string for log files.
 * 
 */
public class ClientLogString {

	private static final String nullString = "null";
	private static final String trueString = "true";
	private static final String falseString = "false";
	
	/**
	 * Convert to string.
	 * 
	 * @param o source item.
	 * @return string equivalent value.
	 */
	static public String valueOf(boolean o) {
		// A primitive boolean cannot be null, so only the two literal strings are possible here.
		return (o ? trueString : falseString);
	}

	/**
	 * Convert to string.
	 * 
	 * @param o source item.
	 * @return string equivalent value.
	 */
	static public String valueOf(Boolean o) {
		return (o == null ? nullString : o.toString());
	}

	/**
	 * Convert to string.
	 * 
	 * @param o source item.
	 * @return string equivalent value.
	 */
	static public String valueOf(Date o) {
		// A new formatter is built on every call because SimpleDateFormat is not thread-safe. It
		// uses the default time zone and prints milliseconds.
		return (o == null ? nullString : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(o));
	}


	/**
	 * Convert to string.
	 * 
	 * @param o source item.
	 * @return string equivalent value.
	 */
	static public String valueOf(int o) {
		return Integer.toString(o);
	}

    /**
     * Convert to string.
     * 
     * @param o source item.
     * @return string equivalent value.
     */
    static public String valueOf(List<?> o) {

        if (o == null) {
            return nullString;
        }
        // An empty list prints as "[]".
        if (o.size() == 0) {
            return o.toString();
        } else {
            
            // Only the first element's type is checked. A list starting with a String prints in
            // full even if later elements differ. Any other list yields its size, so three handles
            // give "3".
            if (o.get(0) instanceof String) {
                return o.toString();
            } else if (o.get(0) instanceof Boolean) {
                return o.toString();
            } else if (o.get(0) instanceof Integer) {
                return o.toString();
            }
        }

        // return the list size.
        return Integer.toString(o.size());
    }

    /**
     * Convert to string.
     * 
     * @param o source item.
     * @return string equivalent value.
     */
	static public String valueOf(String o) {
		return (o == null ? nullString : o);
	}

	/**
	 * Convert to string. This is required as a catch all.
	 * 
	 * @param o source item.
	 * @return string equivalent value.
	 */
	static public String valueOf(Object o) {
		// Overloads are chosen at compile time, so a repository typed as Object lands here. It
		// still logs its UUID rather than toString.
		return (o == null ? nullString : o instanceof ITeamRepository ? ((ITeamRepository)o).getId().getUuidValue() : o.toString());
	}
	
	/**
	 * Convert to string.
	 * 
	 * @param o source item.
	 * @return string equivalent value.
	 */
	static public String valueOf(ITeamRepository o) {
		return (o == null ? nullString : o.getId().getUuidValue());
	}
}
