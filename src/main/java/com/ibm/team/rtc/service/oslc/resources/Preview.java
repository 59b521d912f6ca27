/*
 * Mutable holder for preview data, filled by setters after create; every field starts as null
 * until set.
 */
package com.ibm.team.rtc.service.oslc.resources;

import java.net.URI;

public final class Preview implements IPreview {

	private URI document;
	private String hintWidth;
	private String hintHeight;
	private String initialHeight;

	/**
	 * The private constructor forces creation through this factory, which returns a fresh, empty
	 * instance on each call.
	 */
	public static Preview create() {
		return new Preview();
	}

	private Preview() {
	}

	public URI getDocument() {
		return document;
	}
	
	public void setDocument( URI document ) {
		this.document = document;
	}

	public String getHintWidth() {
		return hintWidth;
	}
	
	public void setHintWidth( String hintWidth ) {
		this.hintWidth = hintWidth;
	}

	public String getHintHeight() {
		return hintHeight;
	}
	
	public void setHintHeight( String hintHeight ) {
		this.hintHeight = hintHeight;
	}	

	public String getInitialHeight() {
		return initialHeight;
	}
	
	public void setInitialHeight( String initialHeight ) {
		this.initialHeight = initialHeight;
	}	

}
