package com.ibm.team.process.common.advice;

/**
 * What an advisable operation answers: the objects for the client and the report of the
 * operation.
 */
public interface IObjectsResponse {

	Object[] getClientObjects();

	void setClientObjects(Object[] objects);

	IOperationReport getOperationReport();

	void setOperationReport(IOperationReport report);
}
