package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.scm.common.dto.IComponentStateSummary;

/**
 * The states a client last saw of one component in a workspace: its configuration, change
 * history, locks, current patch and accept queue. A state of 0 means unknown.
 */
public interface ComponentStateSummary extends IComponentStateSummary {

	long getConfigurationState();

	void setConfigurationState(long value);

	long getChangeHistoryState();

	void setChangeHistoryState(long value);

	long getLockState();

	long getCurrentPatchState();

	long getAcceptQueueState();
}
