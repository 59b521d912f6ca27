/*
 * Declares validate() and boolean checks on widget fields: the URL, author details, titles,
 * images, height, modes, views and error. Supported modes and views are raw Lists, and mode is a
 * single string.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

public interface IWidgetDefinitionDTOValidator {

	public boolean validate();
	
	public boolean validateUrl(String url);
	public boolean validateAuthor(String author);
	public boolean validateAuthorEmail(String authorEmail);
	public boolean validateAuthorLink(String authorLink);
	public boolean validateAuthorPhoto(String authorPhoto);
	public boolean validateDirectoryTitle(String directoryTitle);
	public boolean validateScreenshot(String screenshot);
	public boolean validateThumbnail(String thumbnail);
	public boolean validateTitleUrl(String titleUrl);
	/**
	 * Only a long form exists here, so an int argument widens to long and binds to this method.
	 */
	public boolean validateHeight(long height);
	public boolean validateSupportedModes(List supportedModes);
	public boolean validateViews(List views);
	public boolean validateError(String error);
	public boolean validateMode(String mode);
	
}
