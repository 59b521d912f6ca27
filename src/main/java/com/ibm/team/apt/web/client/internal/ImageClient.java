/*
 * Stub declaring a native static lookup from an image identifier to an image URL string.
 */
package com.ibm.team.apt.web.client.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class ImageClient extends DojoObject {
	public static native String getImageUrl(String imageId);
}
