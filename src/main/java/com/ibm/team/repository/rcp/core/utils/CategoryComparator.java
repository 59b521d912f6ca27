package com.ibm.team.repository.rcp.core.utils;

import java.util.Comparator;

import com.ibm.icu.text.Collator;
import com.ibm.team.repository.common.util.CollatorCache;

/**
 * Orders elements first by the category number that {@link #category(Object)} gives them, lower
 * numbers first, and then, within one category, by {@link #compareSameCategory(int, Object, Object)}.
 * 
 * @param <T> element type
 */
public class CategoryComparator<T> implements Comparator<T> {

	/**
	 * The category of the given element. Elements of a lower category come first. All elements
	 * are in category 0 unless a subclass says otherwise.
	 */
	protected int category(T element) {
		return 0;
	}

	/**
	 * Orders two elements of the same category: by default by their text (toString), in the
	 * order of the user's locale.
	 */
	protected int compareSameCategory(int category, T e1, T e2) {
		Collator collator = CollatorCache.getInstance();
		return collator.compare(String.valueOf(e1), String.valueOf(e2));
	}

	public int compare(T e1, T e2) {
		int category1 = category(e1);
		int category2 = category(e2);
		if (category1 != category2) {
			return category1 < category2 ? -1 : 1;
		}
		return compareSameCategory(category1, e1, e2);
	}
}
