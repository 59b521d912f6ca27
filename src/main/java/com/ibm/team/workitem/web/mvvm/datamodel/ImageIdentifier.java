package com.ibm.team.workitem.web.mvvm.datamodel;

import com.ibm.jdojo.lang.annotations.Inline;

/**
 * The identifier of an image.
 */
public class ImageIdentifier {

	/**
	 * Create a new identifier using an externally supplied id.
	 * 
	 * @param id
	 *            The ID string.
	 */
	@Inline("${id}")
	public ImageIdentifier(String id) {
	}

	/**
	 * The instance is the id string itself, so this returns that string unchanged.
	 */
	@Inline("#{expression}")
	public native String getIdentifier();

}
