package com.ibm.team.build.internal.client;

import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;

/**
 * Build result record listener
 */
public interface IBuildResultRecordListener {

	/**
	 * The records have been received.
	 *  
	 * @param records
	 */
	public void recordsReceived(IBuildResultRecord[] records);
	
}
