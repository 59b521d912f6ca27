/*
 * Supplies the document URI and size hints that PreviewResource exposes as OSLC preview
 * properties.
 */
package com.ibm.team.rtc.service.oslc.resources;

import java.net.URI;

public interface IPreview {

	public URI getDocument();

	public String getHintWidth();

	public String getHintHeight();

	public String getInitialHeight();

}
