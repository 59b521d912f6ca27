/*
 * Declares the data contract for one diagnostic test result: identity and description text, a
 * status string, error and warning flags, execution time and duration, progress, a disabled flag,
 * a node-scoped flag and a list of per-node results. Each property comes with get, set, unset and
 * isSet methods, so callers can tell a property that was never given a value apart from one
 * holding false or zero.
 */
package com.ibm.team.repository.service.internal.dto;

import com.ibm.team.repository.common.model.Helper;

import java.sql.Timestamp;
import java.util.List;

public interface DiagnosticTestResultDTO extends Helper {

	public String getId();

	public void setId(String value);

	public void unsetId();

	public boolean isSetId();

	public String getTitle();

	public void setTitle(String value);

	public void unsetTitle();

	public boolean isSetTitle();

	public String getDescription();

	public void setDescription(String value);

	public void unsetDescription();

	public boolean isSetDescription();

	public boolean isError();

	public void setError(boolean value);

	public void unsetError();

	public boolean isSetError();

	public boolean isWarning();

	public void setWarning(boolean value);

	public void unsetWarning();

	public boolean isSetWarning();

	public Timestamp getExecutionTime();

	public void setExecutionTime(Timestamp value);

	public void unsetExecutionTime();

	public boolean isSetExecutionTime();

	public int getExecutionDuration();

	public void setExecutionDuration(int value);

	public void unsetExecutionDuration();

	public boolean isSetExecutionDuration();

	public String getStatus();

	public void setStatus(String value);

	public void unsetStatus();

	public boolean isSetStatus();

	public int getCurrentProgress();

	public void setCurrentProgress(int value);

	public void unsetCurrentProgress();

	public boolean isSetCurrentProgress();

	public boolean isDisabled();

	public void setDisabled(boolean value);

	public void unsetDisabled();

	public boolean isSetDisabled();

	/**
	 * Node results have only a getter, unset and isSet, with no setter declared; the list is raw,
	 * so its element type is not fixed by this interface.
	 */
	public List getNodesResults();

	public void unsetNodesResults();

	public boolean isSetNodesResults();

	public boolean isNodeScopedTest();

	public void setNodeScopedTest(boolean value);

	public void unsetNodeScopedTest();

	public boolean isSetNodeScopedTest();
}
