/*
 * Holds the data for one dialog. Title and relative URI are fixed when getDialog creates the
 * object, while label, size hints, resource types and usage are set afterwards. The collection
 * setters store read-only views and turn null into an empty set.
 */
package com.ibm.team.rtc.service.internal.oslc.resources;

import java.net.URI;
import java.util.Collection;
import java.util.Collections;

public final class Dialog implements IDialog {

	public static Dialog getDialog(String title, String relativeUri) {
		return new Dialog(title, relativeUri);
	}
	
	private final String title;
	private final String relativeUri;
	private String label;
	private String hintWidth;
	private String hintHeight;
	/**
	 * Null until setResourceTypes is called; the same holds for usage and for the label and hint
	 * strings.
	 */
	private Collection<URI> resourceTypes;
	private Collection<URI> usage;
	
	private Dialog(String title, String relativeUri) {
		this.title = title;
		this.relativeUri = relativeUri;
	}
	
	public String getTitle() {
		return title;
	}
	public String getLabel() {
		return label;
	}
	public String getRelativeUri() {
		return relativeUri;
	}
	public String getHintWidth() {
		return hintWidth;
	}
	public String getHintHeight() {
		return hintHeight;
	}
	public Collection<URI> getResourceTypes() {
		return resourceTypes;
	}
	public Collection<URI> getUsage() {
		return usage;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setHintWidth(String hintWidth) {
		this.hintWidth = hintWidth;
	}
	
	public void setHintHeight(String hintHeight) {
		this.hintHeight = hintHeight;
	}
	
	public void setResourceTypes(Collection<URI> resourceTypes) {
		if (resourceTypes == null) {
			this.resourceTypes = Collections.<URI>emptySet();
		} else {
			// This is a read-only view over the caller's collection, so changes the caller makes
			// to that collection later still show through.
			this.resourceTypes = Collections.unmodifiableCollection(resourceTypes);
		}
	}
	
	public void setUsage(Collection<URI> usage) {
		if (usage == null) {
			this.usage = Collections.<URI>emptySet();
		} else {
			this.usage = Collections.unmodifiableCollection(usage);
		}
	}


}
