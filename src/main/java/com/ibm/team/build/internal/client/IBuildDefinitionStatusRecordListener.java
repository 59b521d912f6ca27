package com.ibm.team.build.internal.client;

import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;

/**
 * Build definition status record listener
 */
public interface IBuildDefinitionStatusRecordListener {

	/**
	 * The records have been received
	 * 
	 * @param records
	 */
	public void recordsReceived(IBuildDefinitionStatusRecord[] records);
	
}
