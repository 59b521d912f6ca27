/*
 * Native binding that turns an icon name into an image URL.
 */
package com.ibm.team.workitem.web.client.internal;

import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class ImageClient {

	public static native String getImageUrl(String providedIconName);
}
