/*
 * Converts between JSON text and objects, choosing the implementation afresh on every call. Parse
 * and stringify test for it in the same order, so within one page both directions use the same
 * implementation.
 */
package com.ibm.team.rtc.foundation.web.ui.util;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.json;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;

public class JsonIO extends DojoObject {

    // Prefers the dojo.json module, then the browser's native JSON, then the legacy dojo helpers.
    public static <T> T parse(String string) {
        // The module is looked up by its dotted name, so this branch runs only if dojo.json was
        // loaded before the call.
        if (Undefined.isDefined(dojo.getObject("dojo.json"))) {
            // The cast to T is not checked.
            return (T) json.parse(string);
        } else if (Undefined.isDefined(BrowserEnvironment.JSON)) {
            return (T) BrowserEnvironment.JSON.parse(string);
        } else {
            return (T) dojo.fromJson(string);
        }
    }

    // Same fallback order as parse.
    public static String stringify(Object obj) {
        if (Undefined.isDefined(dojo.getObject("dojo.json"))) {
            return json.stringify(obj);
        } else if (Undefined.isDefined(BrowserEnvironment.JSON)) {
            return BrowserEnvironment.JSON.stringify(obj);
        } else {
            // Passing false turns off pretty-printing, so the text stays compact.
            return dojo.toJson(obj, false);
        }
    }
}
