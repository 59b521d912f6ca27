package com.ibm.team.build.internal.common.helper;

import java.util.LinkedHashSet;
import java.util.Set;

import com.ibm.team.repository.common.IItem;

/**
 * Works with the lists of item property names that fetches and saves are given.
 */
public class PropertyHelper {

	private PropertyHelper() {
	}

	/**
	 * @return the names that stand in either array, each once, in the order first met
	 */
	public static String[] union(String[] first, String[] second) {
		ValidationHelper.validateNotNull("first", first); //$NON-NLS-1$
		ValidationHelper.validateNotNull("second", second); //$NON-NLS-1$
		Set<String> result = new LinkedHashSet<String>();
		for (String property : first) {
			result.add(property);
		}
		for (String property : second) {
			result.add(property);
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * @return whether the item holds a value for every one of the properties
	 */
	public static boolean arePropertiesSet(String[] properties, IItem item) {
		ValidationHelper.validateNotNull("properties", properties); //$NON-NLS-1$
		ValidationHelper.validateNotNull("item", item); //$NON-NLS-1$
		for (String property : properties) {
			if (!item.isPropertySet(property)) {
				return false;
			}
		}
		return true;
	}
}
