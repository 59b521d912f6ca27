package com.ibm.team.apt.internal.ide.ui.util;

import java.util.Arrays;
import java.util.ListIterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JS {

	/**
	 * Javascript-Function to replace the text content of multiple objects in
	 * one step.
	 */
	public static final String REPLACE_ALL = //
	"function replaceAll(id, text){var i= 0;for(i=0; i<id.length; i++){ var n= document.getElementById(id[i]); while (n.hasChildNodes()) { n.removeChild(n.firstChild) }; n.appendChild(document.createTextNode(text[i]));}}\n"; //$NON-NLS-1$

	/**
	 * Javascript-Function to replace the source of an image.
	 */
	public static final String UPDATE_IMG = "function updateImage(id, value){document.getElementById(id).src= value;}\n"; //$NON-NLS-1$

	/**
	 * The character class matches single and double quotes, backslash, newline, tab and the bar
	 * character.
	 */
	private static Pattern PATTERN = Pattern.compile("([\\'|\\\"|\\\\|\\n|\\t])"); //$NON-NLS-1$

	public static String escape(String str) {
		// Initial capacity leaves room for some escapes, e.g. 10 characters give 12. The buffer
		// grows if more are needed.
		StringBuffer text = new StringBuffer((int) (str.length() * 1.2F));
		Matcher matcher = PATTERN.matcher(str);
		while (matcher.find()) {
			// Puts a backslash before each match, e.g. it's becomes it\'s.
			matcher.appendReplacement(text, "\\\\$0"); //$NON-NLS-1$
		}
		matcher.appendTail(text); // copy the unfound characters to the buffer
		return text.toString();
	}

	public static String toArray(Object... objects) {
		StringBuilder text = new StringBuilder();
		text.append("new Array("); //$NON-NLS-1$
		// Each value is quoted and escaped, e.g. ("a", 1) gives new Array('a','1'). A null element
		// gives 'null', and no arguments give new Array().
		for (ListIterator<Object> iter = Arrays.asList(objects).listIterator(); iter.hasNext();) {
			text.append('\'');
			text.append(escape(String.valueOf(iter.next())));
			text.append('\'');
			if (iter.hasNext()) {
				text.append(',');
			}
		}
		text.append(')');
		return text.toString();
	}

}
