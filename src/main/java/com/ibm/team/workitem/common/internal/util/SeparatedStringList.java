package com.ibm.team.workitem.common.internal.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * A list of strings that is kept as one text, such as the tags of a work item: each element is
 * followed by '|' and the text starts with '|' ("|ui|db|"), so that a single element is matched by
 * looking for "|element|". A '|' or '\' inside an element is escaped by a '\'.
 */
public class SeparatedStringList extends ArrayList<String> {

	private static final long serialVersionUID = 1L;

	private static final char SEPARATOR = '|';

	private static final char ESCAPE = '\\';

	/**
	 * Creates an empty list.
	 */
	public SeparatedStringList() {
		super();
	}

	/**
	 * @param elements the elements of the list
	 */
	public SeparatedStringList(Collection<String> elements) {
		super(elements);
	}

	/**
	 * Creates the list of the elements in the separated text. A text without the leading '|' is
	 * read as well; null and the empty text give an empty list.
	 * 
	 * @param separatedString the list as text
	 */
	public SeparatedStringList(String separatedString) {
		super();
		if (separatedString == null || separatedString.length() == 0)
			return;
		int start = separatedString.charAt(0) == SEPARATOR ? 1 : 0;
		StringBuilder element = new StringBuilder();
		boolean pending = false;
		for (int i = start; i < separatedString.length(); i++) {
			char c = separatedString.charAt(i);
			if (c == ESCAPE && i + 1 < separatedString.length()) {
				element.append(separatedString.charAt(++i));
				pending = true;
			} else if (c == SEPARATOR) {
				add(element.toString());
				element.setLength(0);
				pending = false;
			} else {
				element.append(c);
				pending = true;
			}
		}
		if (pending)
			add(element.toString());
	}

	/**
	 * @return the list as text: '|' followed by each element and a '|'; the empty text for an
	 *         empty list
	 */
	public String getSeparatedString() {
		if (isEmpty())
			return ""; //$NON-NLS-1$
		StringBuilder result = new StringBuilder();
		result.append(SEPARATOR);
		for (String element : this) {
			result.append(escape(element));
			result.append(SEPARATOR);
		}
		return result.toString();
	}

	/**
	 * @param element an element
	 * @return the element as it stands in the separated text
	 */
	public static String escape(String element) {
		if (element == null)
			return ""; //$NON-NLS-1$
		StringBuilder result = new StringBuilder(element.length());
		for (int i = 0; i < element.length(); i++) {
			char c = element.charAt(i);
			if (c == SEPARATOR || c == ESCAPE)
				result.append(ESCAPE);
			result.append(c);
		}
		return result.toString();
	}

	/**
	 * @param values the values to show
	 * @return the values joined by ", ", such as "ui, db"
	 */
	public static String toCommaSeparatedValue(Collection<?> values) {
		StringBuilder result = new StringBuilder();
		for (Iterator<?> it = values.iterator(); it.hasNext();) {
			result.append(it.next());
			if (it.hasNext())
				result.append(", "); //$NON-NLS-1$
		}
		return result.toString();
	}
}
