package com.ibm.team.filesystem.common;

/**
 * The line delimiter that a text file's content is kept with. The ordinal of each constant is the
 * value kept in the database and shown in combo boxes, in the order of declaration; it is the same
 * value as that of the repository's {@link com.ibm.team.repository.common.LineDelimiter}.
 */
public enum FileLineDelimiter {

	/** The content is not converted: binary or unknown delimiters. */
	LINE_DELIMITER_NONE("None"), //$NON-NLS-1$

	/** Line feed. */
	LINE_DELIMITER_LF("LF"), //$NON-NLS-1$

	/** Carriage return. */
	LINE_DELIMITER_CR("CR"), //$NON-NLS-1$

	/** Carriage return, line feed. */
	LINE_DELIMITER_CRLF("CRLF"), //$NON-NLS-1$

	/** The delimiter of the platform the content is loaded on. */
	LINE_DELIMITER_PLATFORM("Platform"); //$NON-NLS-1$

	private final String name;

	private FileLineDelimiter(String name) {
		this.name = name;
	}

	/**
	 * @return the value kept for this delimiter in the database
	 */
	public int dbValue() {
		return ordinal();
	}

	/**
	 * @return the value kept for this delimiter in a column or stream; the same as {@link #dbValue()}
	 */
	public int columnValue() {
		return ordinal();
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * @return the concrete delimiter (LF, CRLF or CR) of the platform this runs on
	 */
	public static FileLineDelimiter getPlatformDelimiter() {
		String separator = System.getProperty("line.separator"); //$NON-NLS-1$
		if ("\r\n".equals(separator)) { //$NON-NLS-1$
			return LINE_DELIMITER_CRLF;
		}
		if ("\r".equals(separator)) { //$NON-NLS-1$
			return LINE_DELIMITER_CR;
		}
		return LINE_DELIMITER_LF;
	}

	/**
	 * @param value a value given by {@link #dbValue()} or {@link #columnValue()}
	 * @return the delimiter kept under that value
	 * @throws IllegalArgumentException if no delimiter has that value
	 */
	public static FileLineDelimiter getLineDelimiter(int value) {
		FileLineDelimiter[] all = values();
		if (value < 0 || value >= all.length) {
			throw new IllegalArgumentException("No line delimiter has the value " + value); //$NON-NLS-1$
		}
		return all[value];
	}

	/**
	 * @param value a value given by {@link #toString()}, or the name of a constant
	 * @return the delimiter it names, or null when it names none
	 */
	public static FileLineDelimiter fromString(String value) {
		if (value == null) {
			return null;
		}
		String trimmed = value.trim();
		for (FileLineDelimiter each : values()) {
			if (each.name.equalsIgnoreCase(trimmed) || each.name().equalsIgnoreCase(trimmed)) {
				return each;
			}
		}
		return null;
	}

	/**
	 * @param value the value of a query parameter: a name as {@link #fromString(String)} takes it,
	 *        or a value given by {@link #dbValue()}
	 * @return the delimiter it names
	 * @throws IllegalArgumentException if it names no delimiter
	 */
	public static FileLineDelimiter fromQuery(String value) {
		FileLineDelimiter result = fromString(value);
		if (result != null) {
			return result;
		}
		try {
			return getLineDelimiter(Integer.parseInt(value.trim()));
		} catch (NumberFormatException e) {
			throw new IllegalArgumentException("Unknown line delimiter: " + value); //$NON-NLS-1$
		} catch (NullPointerException e) {
			throw new IllegalArgumentException("Missing line delimiter"); //$NON-NLS-1$
		}
	}
}
