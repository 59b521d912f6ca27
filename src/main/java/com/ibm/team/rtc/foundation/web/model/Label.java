/*
 * Implements ILabel with fixed text and chainable setters for the icon URL, link URL and
 * lazy-fetch flag.
 */
package com.ibm.team.rtc.foundation.web.model;

import com.ibm.jdojo.lang.DojoObject;

public class Label extends DojoObject implements ILabel {
	/**
	 * One shared instance with empty text; its setters change it for every holder.
	 */
	public static final Label EMPTY_LABEL = new Label("");
	private final String _label;
	private String _iconUrl;
	private String _url;
	/**
	 * The icon and link stay null and lazy fetch stays false until their setters are called.
	 */
	private boolean _isLazyFetch = false;
	
	public Label(String label) {
		_label = label;
	}
	
	public Label iconUrl(String iconUrl) {
		_iconUrl = iconUrl;
		return this;
	}

	public Label url(String url) {
		_url = url;
		return this;
	}
	
	public Label lazyFetch(boolean lazyFetch) {
		_isLazyFetch = lazyFetch;
		return this;
	}
	
	public String getLabel() {
		return _label;
	}
	
	public String getIconUrl() {
		return _iconUrl;
	}
	
	public String getUrl() {
		return _url;
	}
	
	public boolean isLazyFetch() {
		return _isLazyFetch;
	}
}
