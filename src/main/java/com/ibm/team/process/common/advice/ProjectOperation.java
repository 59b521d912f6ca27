package com.ibm.team.process.common.advice;

import com.ibm.team.process.common.IProcessArea;

/**
 * An advisable operation on a project as a whole: the process of the project area configures it.
 */
public abstract class ProjectOperation extends AdvisableOperation {

	public ProjectOperation(String operationId, Object operationData, IProcessArea processArea) {
		super(operationId, operationData, processArea);
	}
}
