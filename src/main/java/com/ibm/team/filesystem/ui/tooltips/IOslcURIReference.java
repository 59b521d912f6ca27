/*
 * Describes an element with an OSLC file link and a title; the tooltip support resolves the link.
 */
package com.ibm.team.filesystem.ui.tooltips;

import java.net.URI;

public interface IOslcURIReference {
	public URI getOslcFileLink();

	public String getTitle();
}
