/*
 * Declares bidi text-direction helpers as native static methods with no Java bodies, plus a
 * constant naming a storage-change event, so callers can get direction strings and insert or strip
 * direction marks in text.
 */
package com.ibm.team.apt.web.client;

import com.ibm.jdojo.lang.annotations.Stub;

/**
 * Utility functions for bidi text direction support.
 */
@Stub("com.ibm.team.apt.web.client.BidiUtil")
public class BidiUtil
{
	public static final String BIDI_STORAGE_CHANGED = "bidiStorageChanged"; // $NON-NLS-0$
	public static native String getWidgetBaseTextDir();
	public static native String getStringBaseTextDir(String text);
	public static native String getElementBaseTextDir(Object element);
	public static native String getSegmentSeparator();
	public static native String setSegmentBaseTextDir(String segment, String baseTextDir, String segmentSeparator);
	public static native String removeAllMarks(String text);
}
