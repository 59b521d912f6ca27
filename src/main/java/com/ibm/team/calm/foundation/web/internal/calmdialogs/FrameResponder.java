/*
 * Stub declaring two native methods: one sends a content response, the other sends a width and
 * height.
 */
package com.ibm.team.calm.foundation.web.internal.calmdialogs;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class FrameResponder extends DojoObject {
	public native void sendResponse(String content);
	public native void sendResize(String width, String height);
}
