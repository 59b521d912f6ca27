/*
 * Carries one cluster node's outcome of a diagnostic test: error and warning flags, when it ran,
 * how long it took, its status text and the node's id.
 */
package com.ibm.team.repository.common.model;

import java.sql.Timestamp;

/**
 * The result of a diagnostic test on one node of a cluster.
 */
public interface NodeDiagnosticTestResultDTO extends Helper {
	boolean isError();

	void setError(boolean value);

	void unsetError();

	boolean isSetError();

	boolean isWarning();

	void setWarning(boolean value);

	void unsetWarning();

	boolean isSetWarning();

	Timestamp getExecutionTime();

	void setExecutionTime(Timestamp value);

	void unsetExecutionTime();

	boolean isSetExecutionTime();

	int getExecutionDuration();

	void setExecutionDuration(int value);

	void unsetExecutionDuration();

	boolean isSetExecutionDuration();

	String getStatus();

	void setStatus(String value);

	void unsetStatus();

	boolean isSetStatus();

	/**
	 * The node id is the one field the whole-test result lacks, and it names the node this entry
	 * belongs to.
	 */
	String getNodeID();

	void setNodeID(String value);

	void unsetNodeID();

	boolean isSetNodeID();

}
