/*
 * Data-transfer interface extending ViewletDefinitionDTO with widget metadata. It adds a URL,
 * author details, a directory title, a screenshot, a thumbnail and a title URL as strings, a
 * height as a long, a supported-modes list, an error string and a mode string.
 */
package com.ibm.team.dashboard.common.internal.dto;

import java.util.List;

public interface IWidgetDefinitionDTO extends ViewletDefinitionDTO {
	String getUrl();
	void setUrl(String value);
	void unsetUrl();
	boolean isSetUrl();

	String getAuthor();
	void setAuthor(String value);
	void unsetAuthor();
	boolean isSetAuthor();

	String getAuthorEmail();
	void setAuthorEmail(String value);
	void unsetAuthorEmail();
	boolean isSetAuthorEmail();

	String getAuthorLink();
	void setAuthorLink(String value);
	void unsetAuthorLink();
	boolean isSetAuthorLink();

	String getAuthorPhoto();
	void setAuthorPhoto(String value);
	void unsetAuthorPhoto();
	boolean isSetAuthorPhoto();

	String getDirectoryTitle();
	void setDirectoryTitle(String value);
	void unsetDirectoryTitle();
	boolean isSetDirectoryTitle();

	String getScreenshot();
	void setScreenshot(String value);
	void unsetScreenshot();
	boolean isSetScreenshot();

	String getThumbnail();
	void setThumbnail(String value);
	void unsetThumbnail();
	boolean isSetThumbnail();

	String getTitleUrl();
	void setTitleUrl(String value);
	void unsetTitleUrl();
	boolean isSetTitleUrl();

	/**
	 * Height is held directly on the definition as a primitive long, so isSetHeight tells an unset
	 * height from zero.
	 */
	long getHeight();
	void setHeight(long value);
	void unsetHeight();
	boolean isSetHeight();

	/**
	 * Supported modes form a list with no setter, while the mode is a single settable string.
	 */
	List getSupportedModes();
	void unsetSupportedModes();
	boolean isSetSupportedModes();

	String getError();
	void setError(String value);
	void unsetError();
	boolean isSetError();

	String getMode();
	void setMode(String value);
	void unsetMode();
	boolean isSetMode();

}
