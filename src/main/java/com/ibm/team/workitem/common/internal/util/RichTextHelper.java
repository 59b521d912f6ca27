package com.ibm.team.workitem.common.internal.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;

import com.ibm.team.workitem.api.common.ExtendedRichTextSupport;

/**
 * Tells the markup of extended rich text (tables, lists, images, styled spans ...) from the plain
 * HTML that every rich text field shows (bold, italic, links, line breaks).
 */
public final class RichTextHelper {

	private static final Set<String> EXTENDED_TAGS= new HashSet<String>(Arrays.asList(ExtendedRichTextSupport.TAGS));

	private static final Pattern EXTENDED_ATTRIBUTE;
	static {
		StringBuilder names= new StringBuilder();
		for (String attribute : ExtendedRichTextSupport.ATTRIBUTES) {
			if (names.length() > 0)
				names.append('|');
			names.append(Pattern.quote(attribute));
		}
		EXTENDED_ATTRIBUTE= Pattern.compile("\\s(?:" + names + ")\\s*=", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private RichTextHelper() {
	}

	/**
	 * @param tagName the name of the tag, as HTML2TextReader.tagName gives it (an end tag has the
	 *            name of its start tag)
	 * @param tag the whole text of the tag, with its attributes
	 * @return true when the tag is one of extended rich text, or carries an attribute that only
	 *         extended rich text writes (style, src, alt)
	 */
	public static boolean isExtendedRichText(String tagName, String tag) {
		if (tagName == null)
			return false;
		if (EXTENDED_TAGS.contains(tagName.toLowerCase(Locale.ENGLISH)))
			return true;
		return tag != null && EXTENDED_ATTRIBUTE.matcher(tag).find();
	}
}
