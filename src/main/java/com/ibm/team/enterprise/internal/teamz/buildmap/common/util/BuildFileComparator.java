/*
 * Orders build files for sorting with a chain of tie-breakers, where each later key counts only
 * while the earlier steps tie.
 */
package com.ibm.team.enterprise.internal.teamz.buildmap.common.util;

import com.ibm.team.enterprise.internal.teamz.buildmap.common.IBuildFile;

import java.util.Comparator;

final class BuildFileComparator implements Comparator<IBuildFile> {
	public int compare(IBuildFile one, IBuildFile two) {
		String aType = one.getType();
		String bType = two.getType();
		int pos = 0;
		
		// A type of "SELF" sorts first, so "SELF" against "OBJ" gives -1; otherwise types compare
		// alphabetically, which throws if a type is null.
		boolean aSelf = "SELF".equals(aType);
		boolean bSelf = "SELF".equals(bType);
		if(aSelf && !bSelf) {
			pos = -1;
		}else if(!aSelf && bSelf) {
			pos = 1;
		}
		
		if(pos == 0) {
			pos = aType.compareTo(bType);
		}
		
		
		long aTimestamp = one.getTimestamp();
		long bTimestamp = two.getTimestamp();
		
		// A file with a nonzero timestamp sorts before one with a zero timestamp, and this
		// replaces whatever the type steps decided.
		if(aTimestamp != 0 && bTimestamp == 0){
			pos = -1;
		}else if(aTimestamp == 0 && bTimestamp != 0){
			pos = 1;
		}
		
		
		// Member, data set, project and path names break the remaining ties in that order.
		if(pos == 0) {
			pos = one.getMemberName().compareTo(two.getMemberName());
		}
		if(pos == 0) {
			pos = one.getDataSetName().compareTo(two.getDataSetName());
		}
		if(pos == 0) {
			pos = one.getProjectName().compareTo(two.getProjectName());
		}		
		if(pos == 0) {
			pos = one.getPathName().compareTo(two.getPathName());
		}
		
		
		return pos;
	}
}
