/*
 * Sorts namespace strings by case-insensitive order, except for one fixed dependency namespace.
 * That namespace is put ahead of any other value, whichever argument it is passed as.
 */
package com.ibm.team.enterprise.metadata.ui.collection.utils;

import java.util.Comparator;

public class NamespaceCollectionComparator implements Comparator<String> {

	@Override
	public int compare(String object1, String object2) {
		if (object1.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")) {
			return -1;
		} else if (object2.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")) {
			return 1;
		} else {
			return object1.compareToIgnoreCase(object2);
		}
	}
}
