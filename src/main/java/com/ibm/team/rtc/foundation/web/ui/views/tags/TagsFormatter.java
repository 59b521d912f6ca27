package com.ibm.team.rtc.foundation.web.ui.views.tags;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;

public class TagsFormatter extends DojoObject {
	private TagsFormatter() {}

	private static final String TAGS_SEPARATOR = ", ";
	private static final JSRegExp TAGS_SEPARATOR_REGEX = new JSRegExp("[, ]+");
	private static final String EMPTY_TAG = "";
	
	/**
	 * Splits on runs of commas and spaces and drops the empty pieces left by leading or trailing
	 * separators: " a,b " gives ["a", "b"]. Null or "" gives an empty array.
	 */
	public static String[] parse(String tagsText) {
		if (tagsText == null || tagsText == EMPTY_TAG) {
			return JSArrays.create();
		}
		
		return dojo.filter(JSStrings.split(tagsText, TAGS_SEPARATOR_REGEX), new dojo.Selector<String>() {
			public boolean select(String item, int index, String[] list) {
				if (item != EMPTY_TAG) {
					return true;
				}
				return false;
			}
		});
	}
		
	/**
	 * @param tags - array of individual tags
	 * @return String in the standard tags separator format.
	 */
	public static String format(String[] tags) {
		String value = EMPTY_TAG;
		if (tags == null || tags.length == 0) {
			return value;
		}
		
		JSMap<String>existingTags = new JSMap<String>();
		boolean anyEmpty = false;
		for (int i=0; i<tags.length; i++) {
			String currentTag = tags[i];
			currentTag = dojo.trim(currentTag);
			
			// Holds only whether the most recently examined tag was blank.
			anyEmpty = currentTag == EMPTY_TAG;
			if (anyEmpty) {
				continue;
			}
			//not doing anything with this for now.  If we get to talk about
			//duplicates, we can go from here.
			existingTags.put(currentTag, currentTag); //throws away result, but makes sure unique values are saved
			
			value += _anotherTag(tags, i);
		}
		
		if (anyEmpty) {
			// Drops the trailing ", ": ["a", ""] builds "a, " and returns "a".
			value = JSStrings.substring(value, 0, value.length() - TAGS_SEPARATOR.length());
		}
		
		return value;
	}
	
	private static String _anotherTag(String[] tags, int i) {
		// Appends tags[i] as given, not the trimmed copy.
		String currentTag = tags[i];
		
		if (tags.length > 1 && i < tags.length -1) {
			currentTag += TAGS_SEPARATOR;
		}
		
		return currentTag;
	}
}
