/*
 * Declares validate() and boolean checks on gadget fields: the URL, author details, titles,
 * images, height, views and error. Most checks take strings, and views is a raw List.
 */
package com.ibm.team.dashboard.common.internal.dto.validation;

import java.util.List;

public interface GadgetDefinitionDTOValidator {

	public boolean validate();
	
	public boolean validateUrl(String urlParam);
	public boolean validateAuthor(String author);
	public boolean validateAuthorEmail(String authorEmail);
	public boolean validateAuthorLink(String authorLink);
	public boolean validateAuthorPhoto(String authorPhoto);
	public boolean validateDirectoryTitle(String directoryTitle);
	public boolean validateScreenshot(String screenshot);
	public boolean validateThumbnail(String thumbnail);
	public boolean validateTitleUrl(String titleUrl);
	public boolean validateHeight(long height);
	public boolean validateViews(List views);
	public boolean validateError(String error);
	/**
	 * Overloads the long and String forms. An int argument binds here at compile time, a long goes
	 * to the long form, and text goes to the String form, so each form may judge the same height
	 * separately.
	 */
	public boolean validateHeight(int height);
	public boolean validateHeight(String height);
	
}
