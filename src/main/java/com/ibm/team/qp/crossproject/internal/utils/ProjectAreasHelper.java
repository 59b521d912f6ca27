package com.ibm.team.qp.crossproject.internal.utils;

import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProjectAreasHelper {
	
	
	/**
	 * Orders project areas by item id, so the chained string does not depend on input order.
	 */
	private final static Comparator<IProjectAreaHandle> uuidComperator = new Comparator<IProjectAreaHandle>() {
		@Override
		public int compare(IProjectAreaHandle projectArea1, IProjectAreaHandle projectArea2) {
			return projectArea1.getItemId().compareTo(projectArea2.getItemId());
		}
	};

	
	/**
	 * Convert all UUIDs of the project areas into a string
	 * @param projectAreas the list of project areas
	 * @return a string representing all UUIDs of the project areas
	 */
	public static String chainUUIDsSorted(List<IProjectAreaHandle> projectAreas) {
		// Sorting a copy leaves the caller's list order unchanged. UUIDs are joined without a
		// separator, so areas B, A and A, B both give "AB". Duplicates appear twice.
		ArrayList<IProjectAreaHandle> temp = new ArrayList<IProjectAreaHandle>(projectAreas);
		
		Collections.sort(temp, uuidComperator);
		StringBuilder builder = new StringBuilder();
		for (IProjectAreaHandle pa : temp) {
			builder.append(pa.getItemId().getUuidValue());
		}
		return builder.toString();
	}
}
