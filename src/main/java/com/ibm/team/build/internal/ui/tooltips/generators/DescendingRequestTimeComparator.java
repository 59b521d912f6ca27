package com.ibm.team.build.internal.ui.tooltips.generators;

import com.ibm.team.build.common.model.IBuildRequest;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;

import java.sql.Timestamp;
import java.util.Comparator;

/**
 * A comparator that compares two build record appropriately based on their request time.
 * 
 *
 */
public class DescendingRequestTimeComparator implements Comparator<IBuildResultRecord> {
	
	/**
	 * Newest request first, by passing the arguments to Timestamp.compareTo in reverse order. If
	 * either record has no request-build action, the pair compares as equal.
	 */
	public int compare(IBuildResultRecord br1, IBuildResultRecord br2) {
		Timestamp record1Time = getTimeOfRequest(br1);
		Timestamp record2Time = getTimeOfRequest(br2);
		
		if(record2Time != null && record1Time != null){
			return record2Time.compareTo(record1Time);
		} else {
			return 0;
		}
	}

	/**
	 * Get the time of the build request action.
	 * @param buildResultRecord
	 */
	private Timestamp getTimeOfRequest(IBuildResultRecord buildResultRecord) {
		for (IBuildRequest buildRequest : buildResultRecord.getBuildRequests()) {
			if("com.ibm.team.build.action.requestBuild".equals(buildRequest.getBuildAction().getAction())){ //$NON-NLS-1$
				// The first matching request wins and any later ones are ignored.
				return buildRequest.getCreated();
			}
		}
		return null;
	}
}
