/*
 * Supplies the values for an OSLC compact rendering: titles, an icon with its labels, and two
 * preview resources that JazzCompactRenderingResource inlines.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.ibm.team.rtc.service.oslc.IOslcResource;

import java.net.URI;

public interface ICompact {

	public String getTitle();

	public String getShortTitle();

	public URI getIcon();

	public String getIconAltLabel();

	public String getIconTitle();

	public IOslcResource getSmallPreview();

	public IOslcResource getLargePreview();

}
