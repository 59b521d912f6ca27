/*
 * Declares static native methods that list, delete by index and insert CSS style rules; the Stub
 * annotation marks it as a declaration, and the private constructor prevents instances.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.dom.CSSStyleRule;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class NativeStyleSheetManager extends DojoObject
{

    private NativeStyleSheetManager()
    {
    }
    
    public native static CSSStyleRule[] getRules();

    public native static void deleteRule(int index);

    public native static void insertRule(String selector, String declaration);
}
