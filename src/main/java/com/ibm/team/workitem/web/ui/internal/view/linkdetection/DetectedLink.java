/*
 * Holds one link's text range, target URL and resource flag; the native setters return the object
 * so that calls chain.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

public class DetectedLink {
	public native DetectedLink url(String url);

	public native DetectedLink index(int index);

	public native DetectedLink length(int length);

	public native DetectedLink isResourceLink(boolean isResourceLink);

	public String url;
	public int index;
	public int length;
	public boolean isResourceLink;
}
