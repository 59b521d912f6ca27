/*
 * Display data for one object: text, optional icon and link, and a lazy-fetch flag.
 */
package com.ibm.team.rtc.foundation.web.model;

public interface ILabel {
	String getLabel();
	String getIconUrl();
	String getUrl();
	boolean isLazyFetch();
}
