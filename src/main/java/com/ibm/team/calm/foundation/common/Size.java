package com.ibm.team.calm.foundation.common;

/**
 * Value object that holds a size by width and height and the units they are measured in.
 */
public class Size {
	public static enum SizeUnit {
		px, em;
	}

	/**
	 * Fixed ratio between the units: 2em converts to 24px, and 30px converts to 2em because the
	 * division truncates. Converting px to em and back can lose up to 11px.
	 */
	private static final int EM_IN_PX = 12;

	private final int fWidth;
	private final int fHeight;
	private final SizeUnit fWidthUnit;
	private final SizeUnit fHeightUnit;

	/**
	 * Create a new size object where the width and height are measured in the same units.
	 * 
	 * @param width
	 * @param height
	 * @param unit
	 */
	public Size(int width, int height, SizeUnit unit) {
		fWidth = width;
		fHeight = height;
		fWidthUnit = unit;
		fHeightUnit = unit;
	}

	/**
	 * Create a new size object where the width and height are measured in different units.
	 * 
	 * @param width
	 * @param widthUnit
	 * @param height
	 * @param heightUnit
	 */
	public Size(int width, SizeUnit widthUnit, int height, SizeUnit heightUnit) {
		fWidth = width;
		fHeight = height;
		fWidthUnit = widthUnit;
		fHeightUnit = heightUnit;
	}

	/**
	 * @return the width in the original units.
	 */
	public int getWidth() {
		return fWidth;
	}

	/**
	 * @return the height in the original units.
	 */
	public int getHeight() {
		return fHeight;
	}

	/**
	 * @return the units of the width dimension when the original Size was created.
	 */
	public SizeUnit getWidthUnit() {
		return fWidthUnit;
	}

	/**
	 * @return the units of the height dimension when the original Size was created.
	 */
	public SizeUnit getHeightUnit() {
		return fHeightUnit;
	}

	/**
	 * @param unit
	 * @return the width in the requested units
	 */
	public int getWidth(SizeUnit unit) {
		return convert(fWidth, fWidthUnit, unit);
	}

	/**
	 * @param unit
	 * @return the height in the requested units
	 */
	public int getHeight(SizeUnit unit) {
		return convert(fHeight, fHeightUnit, unit);
	}

	/**
	 * @param unit
	 * @return the width and units in a string like "123em"
	 */
	public String getWidthString(SizeUnit unit) {
		return getWidth(unit) + unit.name();
	}

	/**
	 * @param unit
	 * @return the height and units in a string like "123em"
	 */
	public String getHeightString(SizeUnit unit) {
		return getHeight(unit) + unit.name();
	}

	/**
	 * @return the width and units in a string like "123em"
	 */
	public String getOriginalWidthString() {
		return fWidth + fWidthUnit.name();
	}

	/**
	 * @return the height and units in a string like "123em"
	 */
	public String getOriginalHeightString() {
		return fHeight + fHeightUnit.name();
	}

	/**
	 * Throws IllegalStateException when one unit is null and the other is not, since no branch
	 * matches.
	 */
	private static int convert(int size, SizeUnit sizeUnit, SizeUnit newUnit) {
		if (sizeUnit == newUnit) {
			return size;
		} else if (sizeUnit == SizeUnit.px && newUnit == SizeUnit.em) {
			return size / EM_IN_PX; // return the int approximation, some info lost
		} else if (sizeUnit == SizeUnit.em && newUnit == SizeUnit.px) {
			return size * EM_IN_PX;
		}

		throw new IllegalStateException();
	}

	private static SizeUnit getSizeUnit(String sizeString) {
		if (sizeString.endsWith(SizeUnit.px.toString())) {
			return SizeUnit.px;
		} else if (sizeString.endsWith(SizeUnit.em.toString())) {
			return SizeUnit.em;
		} else {
			return null;
		}
	}

	/**
	 * Each string must be a number followed by px or em, such as "120px" or "3em". At least one
	 * digit is needed, hence a length above 2. Anything else, including "12pt" or a non-numeric
	 * value, yields defaultSize. Null strings throw NullPointerException.
	 */
	public static Size parse(String widthString, String heightString, Size defaultSize) {
		try {
			if (widthString.length() > 2 && heightString.length() > 2) {				
				// The last two characters are stripped as the unit, and the unit itself is checked
				// only after parsing.
				int width = Integer.parseInt(widthString.substring(0, widthString.length() - 2));
				SizeUnit widthUnit = getSizeUnit(widthString);
	
				int height = Integer.parseInt(heightString.substring(0, heightString.length() - 2));
				SizeUnit heightUnit = getSizeUnit(heightString);
	
				if (widthUnit != null && heightUnit != null) {
					return new Size(width, widthUnit, height, heightUnit);
				}
			}
		} catch (NumberFormatException e) {
		}
		return defaultSize;
	}
}
