package com.ibm.team.scm.common.internal.dto;

import java.util.Date;
import java.util.List;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.ISyncTime;

/**
 * What a workspace refresh tells of one component of the workspace: its basis, who delivered it
 * and when, the states of its configuration and history, and its conflicts.
 */
public interface ComponentInfo {

	IComponentHandle getComponent();

	void setComponent(IComponentHandle value);

	IBaselineHandle getBasis();

	void setBasis(IBaselineHandle value);

	IContributorHandle getDeliveredBy();

	void setDeliveredBy(IContributorHandle value);

	Date getDeliveryDate();

	void setDeliveryDate(Date value);

	/**
	 * @return the number of bases before the current one in the component's history
	 */
	long getIndex();

	void setIndex(long value);

	boolean isDivergedFromBasis();

	boolean isHierarchyDivergedFromBasis();

	long getConfigurationState();

	void setConfigurationState(long value);

	long getChangeHistoryState();

	void setChangeHistoryState(long value);

	long getLockState();

	void setLockState(long value);

	void setCurrentChangeSet(IChangeSetHandle value);

	void setCurrentPatchState(long value);

	void setAcceptQueueState(long value);

	long getAcceptQueueSize();

	void setAcceptQueueSize(long value);

	ISyncTime getPendingPortsListTime();

	ISyncTime getCurrentPortTime();

	List<IItemConflictReport> getConflicts();
}
