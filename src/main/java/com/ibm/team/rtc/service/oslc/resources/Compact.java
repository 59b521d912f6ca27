package com.ibm.team.rtc.service.oslc.resources;

import java.net.URI;

import com.ibm.team.rtc.service.oslc.IOslcResource;

/**
 * Mutable holder of the values of a compact rendering, built through create(). Every field stays
 * null until its setter is called.
 */
public final class Compact implements ICompact {

	private String title;
	private URI icon;
	private String iconAltLabel;
	private String iconTitle;
	private IOslcResource smallPreview;
	private IOslcResource largePreview;

	public static Compact create() {
		return new Compact();
	}

	private Compact() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * None: the resources build their compact renderings with a title only.
	 */
	public String getShortTitle() {
		return null;
	}

	public URI getIcon() {
		return icon;
	}

	public void setIcon(URI icon) {
		this.icon = icon;
	}

	public String getIconAltLabel() {
		return iconAltLabel;
	}

	public void setIconAltLabel(String iconAltLabel) {
		this.iconAltLabel = iconAltLabel;
	}

	public String getIconTitle() {
		return iconTitle;
	}

	public void setIconTitle(String iconTitle) {
		this.iconTitle = iconTitle;
	}

	public IOslcResource getSmallPreview() {
		return smallPreview;
	}

	public void setSmallPreview(IOslcResource smallPreview) {
		this.smallPreview = smallPreview;
	}

	public IOslcResource getLargePreview() {
		return largePreview;
	}

	public void setLargePreview(IOslcResource largePreview) {
		this.largePreview = largePreview;
	}
}
