/*
 * Orders build files with type "SELF" first, then by type text. After that, a file with a nonzero
 * timestamp is put before one with timestamp zero, replacing the earlier result. Remaining ties
 * fall to member, resource, project and path names in turn.
 */
package com.ibm.team.enterprise.buildmap.common.util;

import com.ibm.team.enterprise.buildmap.common.IBuildFile;

import java.util.Comparator;

final class BuildFileComparator implements Comparator<IBuildFile> {

	public int compare(IBuildFile buildFile1, IBuildFile buildFile2) {
		int result = 0;

		String type1 = buildFile1.getType();
		String type2 = buildFile2.getType();
		boolean isSelf1 = "SELF".equals(type1); //$NON-NLS-1$
		boolean isSelf2 = "SELF".equals(type2); //$NON-NLS-1$

		if (isSelf1 && !isSelf2)  {
			result = -1;
		} else if (!isSelf1 && isSelf2) {
			result = 1;	
		}
		
		if (result == 0) {
			result = type1.compareTo(type2);
		}
		
		long timestamp1 = buildFile1.getTimestamp();
		long timestamp2 = buildFile2.getTimestamp();
		// Example: a SELF file with timestamp 0 against a COPY file with timestamp 5 first gets
		// -1, then 1 here, so the COPY file sorts first.
		if (timestamp1 != 0 && timestamp2 ==0) {
			result = -1;
		} else 	if (timestamp1 ==  0 && timestamp2 != 0) {
			result = 1;
		}
		
		if (result == 0) {
			result = buildFile1.getMemberName().compareTo(buildFile2.getMemberName());
		}
		
		if (result == 0) {
			result = buildFile1.getResourceName().compareTo(buildFile2.getResourceName());
		}
		
		if (result == 0) {
			result = buildFile1.getProjectName().compareTo(buildFile2.getProjectName());
		}
		
		if (result == 0) {
			result = buildFile1.getPathName().compareTo(buildFile2.getPathName());
		}
		
		return result;
	}

}
