/*
 * Declares static native methods for bidirectional text handling, with no Java bodies; the @Stub
 * annotation names the module they are bound to. BIDI_STORAGE_CHANGED is a plain string constant
 * kept beside them.
 */
package com.ibm.team.apt.web.ui.internal.common;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub("com.ibm.team.workitem.web.client.util")
public class WidgetUtil extends DojoObject {

	public static native boolean isBidiEnabled();

	public static native String getBaseTextDir();

	public static native String getWidgetBaseTextDir();

	public static native String getStringBaseTextDir(String text);

	public static native String getElementBaseTextDir(Object domNode);

	public static native String getSegmentSeparator();

	/**
	 * For using in markup when more than one segment is set
	 */
	public static native String setSegmentBaseTextDir(String markup, String baseTextDir, String id);

	public final static String BIDI_STORAGE_CHANGED = "bidiStorageChanged";

}
