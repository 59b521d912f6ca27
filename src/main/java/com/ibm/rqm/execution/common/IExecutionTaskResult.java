package com.ibm.rqm.execution.common;

import com.ibm.rational.test.lm.common.model.ChannelHandle;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.IVariableValue;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.process.common.ITestPhaseHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.List;
import java.util.Map;

/**
 * What results of test runs have in common, the results of test cases and the results of test
 * suites: the points that passed, failed and so on out of the weight, the time of the run, its
 * workflow state and the execution variables it ended with.
 */
public interface IExecutionTaskResult extends IExecutionTaskResultHandle, IAuditable {

	/**
	 * The name of the property that holds the archived flag.
	 */
	public static final String ARCHIVED_PROPERTY = "archived"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the end time.
	 */
	public static final String END_TIME_PROPERTY = "endTime"; //$NON-NLS-1$

	public static final String POINTS_PASSED_PROPERTY = "pointsPassed"; //$NON-NLS-1$

	public static final String POINTS_FAILED_PROPERTY = "pointsFailed"; //$NON-NLS-1$

	public static final String POINTS_INCONCLUSIVE_PROPERTY = "pointsInconclusive"; //$NON-NLS-1$

	public static final String POINTS_BLOCKED_PROPERTY = "pointsBlocked"; //$NON-NLS-1$

	public static final String POINTS_ATTEMPTED_PROPERTY = "pointsAttempted"; //$NON-NLS-1$

	public static final String POINTS_PERM_FAILED_PROPERTY = "pointsPermFailed"; //$NON-NLS-1$

	public static final String POINTS_DEFERRED_PROPERTY = "pointsDeferred"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the weight.
	 */
	public static final String WEIGHT_PROPERTY = "weight"; //$NON-NLS-1$

	/**
	 * @return the numeric id of the result, unique in the repository
	 */
	public int getId();

	public void setId(int id);

	/**
	 * @return the id of the result in the addresses of the integration services
	 */
	public String getExternalId();

	public String getName();

	public IProcessAreaHandle getProcessArea();

	public IContributorHandle getOwner();

	/**
	 * @return the execution record the result was run for
	 */
	public IExecutionRecordHandle getExecutionRecord();

	public IVersionedTestPlanHandle getVTestPlan();

	public ITestPhaseHandle getPhase();

	/**
	 * @return the start of the run, in milliseconds since the epoch
	 */
	public long getStartTime();

	/**
	 * @return the end of the run, in milliseconds since the epoch
	 */
	public long getEndTime();

	public void setEndTime(long endTime);

	/**
	 * @return the total of points of the run, which the points below share out
	 */
	public int getWeight();

	public int getPointsPassed();

	public void setPointsPassed(int points);

	public int getPointsFailed();

	public void setPointsFailed(int points);

	public int getPointsInconclusive();

	public void setPointsInconclusive(int points);

	public int getPointsBlocked();

	public void setPointsBlocked(int points);

	/**
	 * @return the points that were attempted: passed, failed, inconclusive and permanently failed
	 */
	public int getPointsAttempted();

	public void setPointsAttempted(int points);

	public int getPointsPermFailed();

	public void setPointsPermFailed(int points);

	public int getPointsDeferred();

	public void setPointsDeferred(int points);

	/**
	 * @return the id of the result's state in its workflow
	 */
	public String getWorkflowState();

	public void setWorkflowState(String workflowState);

	public boolean isLocked();

	public void setLocked(boolean locked);

	public boolean isArchived();

	public void setArchived(boolean archived);

	/**
	 * @return <code>true</code> if the result is a copy made for a snapshot of its test plan
	 */
	public boolean isClonedForSnapshot();

	/**
	 * @return <code>true</code> if the workflow state of the test plan at the time of the run was
	 *         kept
	 */
	public boolean isSetHistoricalTestPlan();

	/**
	 * @return the id of the test plan's workflow state at the time of the run
	 */
	public String getHistoricalTestPlanWorkflowStateId();

	/**
	 * @return the categories the result is filed under
	 */
	public List<ICategoryHandle> getCollections();

	/**
	 * @return the execution channels the run covered
	 */
	public List<ChannelHandle> getChannels();

	/**
	 * @return the execution variables of the run, by name
	 */
	public Map<String, IVariableValue> getVariableMap();

	/**
	 * @return the names of the execution variables whose values the result keeps in its medium
	 *         string extensions, under the item id of the name
	 */
	public List<IVariableNameHandle> getExecutionVariableNames();

	/**
	 * @return the medium string extension stored under the key, or <code>null</code>
	 */
	public String getMediumStringExtension(String key);

	public void setMediumStringExtension(String key, String value);

	public void unsetMediumStringExtension(String key);
}
