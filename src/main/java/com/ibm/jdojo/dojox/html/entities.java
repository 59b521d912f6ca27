/*
 * Declares native static string encode and decode calls, bound through the Stub annotation to
 * dojox.html.entities.
 */
package com.ibm.jdojo.dojox.html;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub ("dojox.html.entities")
public class entities extends DojoObject {

	public native static String encode(String html);

	public native static  String decode(String html);

}
