/*
 * Read-only view of a dialog's title, label, relative URI, size hints, resource types and usage.
 */
package com.ibm.team.rtc.service.internal.oslc.resources;

import java.net.URI;
import java.util.Collection;

public interface IDialog {

	String getTitle();
	String getLabel();
	String getRelativeUri();
	String getHintWidth();
	String getHintHeight();
	Collection<URI> getResourceTypes();
	Collection<URI> getUsage();

}
