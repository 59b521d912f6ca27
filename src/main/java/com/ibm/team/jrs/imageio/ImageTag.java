package com.ibm.team.jrs.imageio;

import com.ibm.team.jrs.imageio.ExifConstants.FieldType;

public class ImageTag {
	/**
	 * Offset relative to the top of the physical file (not a directory)
	 */
	private long fileOffset = 0L;
	
	/**
	 * Code associated with this tag
	 */
	private int tagCode = 0;
	
	/**
	 * Name associated with this tag
	 */
	private String tagName = null;
	
	/**
	 * Format this tag's values will need to be output as
	 * 1: unsigned byte
	 * 2: simple string
	 * 3: ushort
	 * 4: uint
	 * 5: urational
	 * 6: signed byte
	 * 7: value to write in a binary / undefined format
	 * 8: signed short
	 * 9: signed int
	 * 10: signed rational
	 * 11: single float
	 * 12: double float
	 */
	private int tagFormat = 0;
	
	/**
	 * Values assigned to this tag
	 */
	private Object values[];
	
	public ImageTag(long fileOffset, int tagCode, String tagName, int tagFormat, Object[] values) {
		this.fileOffset = fileOffset;
		this.tagCode = tagCode;
		this.tagName = tagName;
		this.tagFormat = tagFormat;
		this.values = values;
	}
	
	public long getFileOffset() {
		return fileOffset;
	}

	public int getTagCode() {
		return tagCode;
	}

	public String getTagName() {
		return tagName;
	}

	public int getTagFormat() {
		return tagFormat;
	}
	
	public Object[] getValues() {
		return values;
	}
	
	public String getValueAsString(int index) 
		throws IndexOutOfBoundsException 
	{
		if (index < 0 || index >= values.length) {
			throw new IndexOutOfBoundsException(String.format("index not within bounds 0..%d", values.length));
		}

		// Translation for values between Java types and ExifConstants.FieldType ordinals
		final String formatter[] = new String[] {
				"",
				"0x%02X", "%s",							// Unsigned Byte, Ascii String
				"%d", "%d", "%s", 						// Unsigned Short, Unsigned Int, Unsigned Rational
				"0x%02X", "%s",  						// Signed Byte, Undefined
				"%d", "%d", "%s", 						// Signed Short, Signed Int, Signed Rational
				"%f", "%f"								// Single, Double				
				};
		
		int tempTagFormat = tagFormat;
		
		// string values are formatted as ASCII strings whatever the declared type
		if (values[index] instanceof String) {
			tempTagFormat = FieldType.AsciiString.ordinal();
		}
		
		return String.format(formatter[tempTagFormat], values[index]);
	}
	
	@Override
	public String toString() {
		if (values.length == 1) {
			return String.format("%s (0x%04X) %s [offset=%d type=%s]", tagName, tagCode, getValueAsString(0), fileOffset, FieldType.values()[tagFormat].name());
		} else {
			return String.format("%s (0x%04X) %s [offset=%d type=%s]", tagName, tagCode, values, fileOffset, FieldType.values()[tagFormat].name());
		}
	}
}
