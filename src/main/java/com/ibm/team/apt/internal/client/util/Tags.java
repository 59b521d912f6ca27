package com.ibm.team.apt.internal.client.util;

import com.ibm.team.workitem.common.model.TagsAttributeType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class Tags {
	
	/**
	 * Set when the class loads, from the localized message text.
	 */
	public static final String NO_TAGS = Messages.Tags_NO_TAG_SPECIFIED;

	/**
	 * Parses a comma separated string of tags into a list.
	 */
	public static List<String> parseTags(String tags) {
		return new ArrayList<String>(TagsAttributeType.parseTags(tags));
	}

	/**
	 * Normalize tags:
	 * <ul>
	 * <li>case insensitive, use lower case
	 * <li>trim the tag, i.e. remove leading and trailing spaces
	 * </ul>
	 */ 
	public static String normalizeTag(String tag) {
		// Locale.ROOT keeps the lower-casing independent of the default locale. A null tag gives
		// an empty string.
		return (tag != null) ? tag.trim().toLowerCase(Locale.ROOT) : ""; //$NON-NLS-1$
	}

	/**
	 * Prints a list of tags into a comma-separated string.
	 */
	public static String printTags(Collection<String> tags) {
		StringBuilder result = new StringBuilder();
		for (String tag: tags) {
			tag = normalizeTag(tag);
			// Null or blank tags are skipped, so no empty entries or stray separators appear.
			// Duplicates are kept.
			if (tag.length() > 0) {
				if (result.length() > 0) {
					result.append(", "); //$NON-NLS-1$
				}
				result.append(tag);
			}
		}
		return result.toString();
	}

    
}
