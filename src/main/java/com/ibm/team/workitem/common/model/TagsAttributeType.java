package com.ibm.team.workitem.common.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The type of the tags attribute: a list of tags, written as one text in which the tags are
 * separated by commas or blanks. Tags do not depend on case: they are kept in lower case.
 */
public class TagsAttributeType extends AttributeType {

	private static final String TAGS_SEPARATOR = ", "; //$NON-NLS-1$

	private static final String TAGS_SEPARATOR_PATTERN = "[, ]+"; //$NON-NLS-1$

	/**
	 * @param identifier the type id of tags
	 */
	TagsAttributeType(String identifier) {
		super(identifier, String.class);
	}

	/**
	 * @return the tags of the text in normal form (see {@link #normalizeTags(String)})
	 */
	@Override
	public Object valueOf(String text, Object origin) {
		return text == null ? null : normalizeTags(text);
	}

	/**
	 * @param value tags as one text, or a list of tags
	 * @return the tags in normal form (see {@link #normalizeTags(String)})
	 */
	@Override
	public String toString(Object value) {
		if (value instanceof List<?>) {
			StringBuilder tags= new StringBuilder();
			for (Object tag : (List<?>) value) {
				if (tags.length() > 0)
					tags.append(TAGS_SEPARATOR);
				tags.append(tag);
			}
			return normalizeTags(tags.toString());
		}
		return normalizeTags(value == null ? null : value.toString());
	}

	/**
	 * @param tags tags separated by commas or blanks, such as "UI,db  Web"
	 * @return the tags in lower case, in the order given; empty for null or a text without tags
	 */
	public static List<String> parseTags(String tags) {
		List<String> result = new ArrayList<String>();
		if (tags == null)
			return result;
		for (String tag : tags.split(TAGS_SEPARATOR_PATTERN)) {
			if (tag.length() > 0)
				result.add(tag.toLowerCase(Locale.ROOT));
		}
		return result;
	}

	/**
	 * @param tags tags separated by commas or blanks, such as "UI,db  Web"
	 * @return the tags in lower case, separated by ", ", such as "ui, db, web"
	 */
	public static String normalizeTags(String tags) {
		StringBuilder result = new StringBuilder();
		for (String tag : parseTags(tags)) {
			if (result.length() > 0)
				result.append(TAGS_SEPARATOR);
			result.append(tag);
		}
		return result.toString();
	}
}
