package com.ibm.team.build.internal.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The tags of a build result: one string that holds the tags apart by commas or white space, stored
 * apart by a comma and a blank ("nightly, rc1").
 */
public class TagsHelper {

	private static final String SEPARATOR_PATTERN = "[,\\s]+"; //$NON-NLS-1$

	private static final String SEPARATOR = ", "; //$NON-NLS-1$

	private TagsHelper() {
	}

	/**
	 * @return the tags of the string, each once, in the order first met; none for null or blank text
	 */
	public static String[] normalizeAndParseTags(String tags) {
		List<String> result = new ArrayList<String>();
		if (tags != null) {
			for (String tag : tags.trim().split(SEPARATOR_PATTERN)) {
				if (tag.length() > 0 && !result.contains(tag)) {
					result.add(tag);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * @return the tags of the string, each once, in the order first met, apart by a comma and a
	 *         blank ("nightly, rc1"); empty for null or blank text
	 */
	public static String normalizeTags(String tags) {
		StringBuilder result = new StringBuilder();
		for (String tag : normalizeAndParseTags(tags)) {
			if (result.length() > 0) {
				result.append(SEPARATOR);
			}
			result.append(tag);
		}
		return result.toString();
	}

	/**
	 * Adds the tags of the string to the collection.
	 */
	public static void parseTags(Collection<String> allTags, String tags) {
		for (String tag : normalizeAndParseTags(tags)) {
			allTags.add(tag);
		}
	}

	/**
	 * @return whether the text is a single tag: not empty and without commas or white space
	 */
	public static boolean isOnlyOneTag(String tag) {
		return tag != null && tag.length() > 0 && normalizeAndParseTags(tag).length == 1
				&& normalizeAndParseTags(tag)[0].equals(tag);
	}

	/**
	 * @throws IllegalArgumentException if the text is not a single tag
	 */
	public static void validateOnlyOneTag(String name, String tag) throws IllegalArgumentException {
		if (!isOnlyOneTag(tag)) {
			throw new IllegalArgumentException(name + " must be a single tag, without commas or white space"); //$NON-NLS-1$
		}
	}
}
