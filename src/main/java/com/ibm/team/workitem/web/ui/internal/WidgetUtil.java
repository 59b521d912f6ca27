package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Stub;

/**
 * This is a Java declaration of a JavaScript module. The native methods get their bodies from that
 * module. isPrimitive is expanded inline from its template, so strings, numbers and booleans count
 * as primitive, while null, undefined and objects do not. For example, isPrimitive(0) is true and
 * isPrimitive(null) is false.
 */
@Stub("com.ibm.team.workitem.web.ui.internal.view.layout.WidgetUtil")
public class WidgetUtil extends DojoObject {

    /**
     * This is a plain string constant, so it is matched by exact text wherever it is used.
     */
    public static final String BIDI_STORAGE_CHANGED = "bidiStorageChanged";

    /**
     * flag whether bidi is enabled or disabled
     */
    public static native boolean isBidiEnabled();

    /**
     * return the base text direction based on the current user's locale
     */
    public static native String getBaseTextDir();

    /**
     * return the base text direction string for a widget
     */
    public static native String getWidgetBaseTextDir();

    /**
     * return the base text direction string for a string
     */
    public static native String getStringBaseTextDir();

    /**
     * return the html string for the segment separated by separator
     */
    public static native String setSegmentBaseTextDir(String separator, String segment, String baseTextDir);

    /**
     * return the html (entity) encoded string for a segment separator, handles rtl & ltr. Use this for non file path
     * separators, such as comma's, spaces etc.
     */
    public static native String getSegmentSeparator(String separator);

    /**
     * return the url for unknown icons
     */
    public static native String getUnknownIconUrl();

    /**
     * Efficient test whether value is a JavaScript primitive.
     *
     * @param aVar an arbitrary JavaScript value
     *
     * @return true if this value is a JavaScript primitive, otherwise false
     */
    @Inline("(dojo.isString(${aVar}) || typeof ${aVar} == \"number\" || typeof ${aVar} == \"boolean\")")
    public static native boolean isPrimitive(Object aVar);
}
