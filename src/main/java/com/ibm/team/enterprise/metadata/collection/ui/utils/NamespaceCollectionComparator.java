/*
 * Orders namespace strings ignoring case, always placing the dependency namespace before any
 * other. For example, "b/" sorts after "A/".
 */
package com.ibm.team.enterprise.metadata.collection.ui.utils;

import java.util.Comparator;

public class NamespaceCollectionComparator implements Comparator<String> {

	@Override
	public int compare(String object1, String object2) {
		// The dependency namespace always sorts first
		if (object1.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")) {
			return -1;
		} else if (object2.equalsIgnoreCase("http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/")) {
			return 1;
		} else {
			return object1.compareToIgnoreCase(object2);
		}
	}

}
