package com.ibm.team.jfs.internal.http;

import java.util.ArrayList;
import java.util.List;

/**
 * The media types (or ranges, such as "application/*") that something handles.
 */
public class ContentTypeList {

	private final List<ContentType> contentTypes = new ArrayList<ContentType>();

	/**
	 * @param contentType a media type or range; one that is not well-formed is left out
	 */
	public void addContentType(String contentType) {
		ContentType parsed = ContentType.parse(contentType);
		if (parsed != null) {
			contentTypes.add(parsed);
		}
	}

	/**
	 * @return whether a type of the list matches the given one (see {@link ContentType#matches(ContentType)})
	 */
	public boolean matches(ContentType contentType) {
		for (ContentType handled : contentTypes) {
			if (handled.matches(contentType)) {
				return true;
			}
		}
		return false;
	}
}
