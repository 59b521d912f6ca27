package com.ibm.team.repository.service.tests.util.randomdata;

/**
 * Pads strings on the left with zeros to a width: with 3, "7" becomes "007".
 * Strings as wide as that or wider stay as they are.
 */
public class StringPadder {

	private int width;

	public StringPadder(int aWidth) {
		super();
		width = aWidth;
	}

	public int width() {
		return width;
	}

	public void width(int aWidth) {
		width = aWidth;
	}

	/**
	 * @return the number padded with zeros to the width: 7 and 2 give "07"
	 */
	public static String pad(int aNumber, int aWidth) {
		return new StringPadder(aWidth).pad(Integer.toString(aNumber));
	}

	public String pad(String aString) {
		if (aString.length() >= width) {
			return aString;
		}
		StringBuffer b = new StringBuffer(width);
		for (int i = aString.length(); i < width; i++) {
			b.append('0');
		}
		return b.append(aString).toString();
	}
}
