package com.ibm.team.repository.common.model;

import java.sql.Timestamp;
import java.util.List;

/**
 * The result of a diagnostic test of the server: whether it found an error or a warning, when it
 * ran and how long, its status and progress, and, for a test that runs on each node of a
 * cluster, the result of each node.
 */
public interface DiagnosticTestResultDTO extends Helper {
	String getId();

	void setId(String value);

	void unsetId();

	boolean isSetId();

	String getTitle();

	void setTitle(String value);

	void unsetTitle();

	boolean isSetTitle();

	String getDescription();

	void setDescription(String value);

	void unsetDescription();

	boolean isSetDescription();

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

	int getCurrentProgress();

	void setCurrentProgress(int value);

	void unsetCurrentProgress();

	boolean isSetCurrentProgress();

	boolean isDisabled();

	void setDisabled(boolean value);

	void unsetDisabled();

	boolean isSetDisabled();

	List<NodeDiagnosticTestResultDTO> getNodesResults();

	void unsetNodesResults();

	boolean isSetNodesResults();

	boolean isNodeScopedTest();

	void setNodeScopedTest(boolean value);

	void unsetNodeScopedTest();

	boolean isSetNodeScopedTest();

	int getInvocationPeriod();

	void setInvocationPeriod(int value);

	void unsetInvocationPeriod();

	boolean isSetInvocationPeriod();

	Timestamp getNextInvocation();

	void setNextInvocation(Timestamp value);

	void unsetNextInvocation();

	boolean isSetNextInvocation();

}
