package com.ibm.rqm.process.common;

import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.sql.Timestamp;

/**
 * A test phase of a test plan: a span of time, kept as an iteration of the project's timeline,
 * with the dates planned and reached and what the phase expects (defects, points, validity).
 */
public interface ITestPhase extends ITestPhaseHandle, IAuditable {

	/**
	 * The item type of test phases, in the process model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("TestPhase", //$NON-NLS-1$
			"com.ibm.rqm.process"); //$NON-NLS-1$

	/**
	 * The name of the property that holds the name.
	 */
	public static final String NAME_PROPERTY = "name"; //$NON-NLS-1$

	/**
	 * @return the numeric id of the phase, unique in the repository
	 */
	public int getId();

	public void setId(int id);

	public String getName();

	public void setName(String name);

	public String getDescription();

	/**
	 * @return the id of the phase in the addresses of the integration services
	 */
	public String getExternalId();

	public IContributorHandle getOwner();

	public void setProjectArea(IProjectAreaHandle projectArea);

	/**
	 * Sets the kind of table the phase is shown in.
	 */
	public void setTableType(String tableType);

	/**
	 * @return the iteration of the project's timeline that the phase stands for, or
	 *         <code>null</code>
	 */
	public IIterationHandle getIteration();

	public void setIteration(IIterationHandle iteration);

	/**
	 * @return the test plan the phase belongs to
	 */
	public IVersionedTestPlanHandle getTargetTestPlan();

	public void setTargetTestPlan(IVersionedTestPlanHandle testPlan);

	public Timestamp getStartDate();

	public void setStartDate(Timestamp startDate);

	public Timestamp getEndDate();

	public void setEndDate(Timestamp endDate);

	public Timestamp getExpectedStartDate();

	public void setExpectedStartDate(Timestamp expectedStartDate);

	public Timestamp getExpectedEndDate();

	public void setExpectedEndDate(Timestamp expectedEndDate);

	/**
	 * @return the number of defects the phase expects to find
	 */
	public long getExpectedDefects();

	/**
	 * @return the total of points the phase expects to run
	 */
	public long getExpectedTotalPoints();

	/**
	 * @return the rate of valid results the phase expects, in percent
	 */
	public int getExpectedValidityRate();

	public boolean isArchived();

	public void setArchived(boolean archived);
}
