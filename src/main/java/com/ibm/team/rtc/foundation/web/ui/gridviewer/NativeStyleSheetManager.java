/*
 * Declares static native methods with no Java bodies for reading, deleting and inserting CSS style
 * rules; the private constructor prevents instantiation.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.dom.CSSStyleRule;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
class NativeStyleSheetManager extends DojoObject {

    private NativeStyleSheetManager() {
    }

    public native static CSSStyleRule[] getRules();

    public native static void deleteRule(int index);

    public native static void insertRule(String selector, String style);
}
