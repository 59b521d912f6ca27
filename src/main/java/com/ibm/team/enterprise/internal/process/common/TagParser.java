/*
 * Converts between a tag string and a list of tags, normalizing the string before splitting it.
 */
package com.ibm.team.enterprise.internal.process.common;

import com.ibm.team.workitem.common.model.TagsAttributeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class TagParser {
	private static final String TAGS_SEPARATOR = ", "; //$NON-NLS-1$
	
	public static List<String> toList(String tags) {
		
		// Null or empty input gives an immutable empty list without calling the normalizer.
		if (tags == null || tags.length() == 0) {
			return Collections.emptyList();
		}
		
		String normalizedTags = TagsAttributeType.normalizeTags(tags);
		// split takes a regular expression, here matching a comma followed by one space.
		String aTags[] = normalizedTags.toString().split(TAGS_SEPARATOR);
		List<String> listTags = new ArrayList<String>(aTags.length);
		for (String tag : aTags) {
			listTags.add(tag);
		}
		return listTags;
	}
	
	public static String toString(List<String> listTags) {
		StringBuffer buffer = new StringBuffer();
		Iterator<String> iterator = listTags.iterator();
		while (iterator.hasNext()) {
			String next = iterator.next();
			buffer.append(next);
			if (iterator.hasNext()) {
				// Joined by a bare comma, so ["a", "b"] gives "a,b"; an empty list gives "".
				buffer.append(',');
			}
		}
		return buffer.toString();
	}
}
