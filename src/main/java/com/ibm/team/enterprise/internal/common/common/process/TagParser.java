package com.ibm.team.enterprise.internal.common.common.process;

import com.ibm.team.workitem.common.model.TagsAttributeType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Parser for tags
 */
public class TagParser {

	private static final String TAGS_SEPARATOR = ", "; //$NON-NLS-1$
	
	/**
	 * convert a string of tags into a list of tags
	 */
	public static List<String> toList(String tags) {
		// Null or empty input gives an immutable empty list.
		if (tags == null || tags.length() == 0) return Collections.emptyList();
		String normalizedTags = TagsAttributeType.normalizeTags(tags);
		// Splits on a comma followed by a blank, after the tags are normalized.
		String[] tagsA = normalizedTags.toString().split(TAGS_SEPARATOR);
		List<String> result = new ArrayList<String>(tagsA.length);
		for (String s: tagsA) {
			result.add(s);
		}
		return result;
	}
	
	/**
	 * convert a list of tags into a string representation using a comma
	 */
	public static String toString(List<String> tags) {
		// For example ["a", "b"] gives "a,b"; an empty list gives "".
		StringBuffer sb = new StringBuffer();
		for (Iterator<String> it = tags.iterator(); it.hasNext();) {
			sb.append(it.next());
			if (it.hasNext()) {
				sb.append(','); // join them with a comma and no blank
			}
		}
		return sb.toString();
	}
}
