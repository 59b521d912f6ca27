package com.ibm.team.jfs.app.http.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * A charset of an Accept-Charset header, such as "utf-8;q=0.7". As RFC 2616 (section 14.2)
 * says, ISO-8859-1 is acceptable at quality 1 unless the header names it or "*".
 */
public class CharsetRange extends ContentRange {

	public static final String DEFAULT_CHARSET = "iso-8859-1"; //$NON-NLS-1$

	public CharsetRange(String type, Float qValue) {
		super(type == null ? null : type.trim().toLowerCase(Locale.ENGLISH), qValue);
	}

	/**
	 * @return the charsets of the header value, most preferred first; an empty array for null
	 */
	public static CharsetRange[] parse(final String acceptCharset) {
		RangeParseCallback cb = new RangeParseCallback() {

			@Override
			public ContentRange rangeParsed(String type, HashMap<String, String[]> parameters, Float qValue,
					HashMap<String, String[]> extensions) {
				return new CharsetRange(type, qValue);
			}

			@Override
			public void preSort(ArrayList<ContentRange> rangeList) {
				if (rangeList.isEmpty()) {
					return;
				}
				for (ContentRange range : rangeList) {
					if (range._type.equals("*") || range._type.equals(DEFAULT_CHARSET)) { //$NON-NLS-1$
						return;
					}
				}
				rangeList.add(new CharsetRange(DEFAULT_CHARSET, null));
			}

			@Override
			public void postSort(ArrayList<ContentRange> range) {
				// nothing to change
			}
		};
		ContentRange[] range = ContentRange.parse(acceptCharset, cb);
		CharsetRange[] newRange = (CharsetRange[]) Array.newInstance(CharsetRange.class, range.length);
		System.arraycopy(range, 0, newRange, 0, range.length);
		return newRange;
	}
}
