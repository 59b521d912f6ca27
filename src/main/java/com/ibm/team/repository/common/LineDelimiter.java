package com.ibm.team.repository.common;

/**
 * The line delimiter of a text content: none (binary or not converted), LF, CR, CRLF, or that of
 * the platform the content is read on.
 */
public enum LineDelimiter {

	LINE_DELIMITER_NONE,

	LINE_DELIMITER_LF,

	LINE_DELIMITER_CR,

	LINE_DELIMITER_CRLF,

	LINE_DELIMITER_PLATFORM;

	/**
	 * @return the value that stands for this delimiter in a database column
	 */
	public int columnValue() {
		return ordinal();
	}

	/**
	 * @param columnValue the value of a database column, as {@link #columnValue()} gives it
	 * @return the delimiter the value stands for
	 * @throws IllegalArgumentException if the value stands for none
	 */
	public static LineDelimiter getLineDelimiter(int columnValue) {
		LineDelimiter[] values = values();
		if (columnValue < 0 || columnValue >= values.length) {
			throw new IllegalArgumentException("Invalid line delimiter value: " + columnValue); //$NON-NLS-1$
		}
		return values[columnValue];
	}

	/**
	 * @return the delimiter of the platform this runs on: LF, CR or CRLF
	 */
	public static LineDelimiter getPlatformDelimiter() {
		String separator = System.getProperty("line.separator"); //$NON-NLS-1$
		if ("\r\n".equals(separator)) { //$NON-NLS-1$
			return LINE_DELIMITER_CRLF;
		}
		if ("\r".equals(separator)) { //$NON-NLS-1$
			return LINE_DELIMITER_CR;
		}
		return LINE_DELIMITER_LF;
	}
}
