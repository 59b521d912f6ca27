package com.ibm.rqm.execution.common;

import com.ibm.rational.test.lm.common.model.AssetConfigurationHandle;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.process.common.ITestPhaseHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Date;
import java.util.List;

/**
 * What execution records have in common, the records of test cases and of test suites: what is
 * to be run, in which test plan, test phase and test environment, with its owner, weight and
 * estimate.
 */
public interface IExecutionRecord extends IExecutionRecordHandle, IAuditable {

	/**
	 * The name of the property that holds the numeric id.
	 */
	public static final String ID_PROPERTY = "id"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the id in the addresses of the integration services.
	 */
	public static final String EXTERNALID_PROPERTY = "externalId"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the name.
	 */
	public static final String NAME_PROPERTY = "name"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the test environment.
	 */
	public static final String CONFIGURATION_PROPERTY = "configuration"; //$NON-NLS-1$

	/**
	 * @return the numeric id of the record, unique in the repository
	 */
	public int getId();

	public void setId(int id);

	public String getName();

	/**
	 * @return the description of the record
	 */
	public String getSummary();

	/**
	 * @return the id of the record in the addresses of the integration services
	 */
	public String getExternalId();

	public IProcessAreaHandle getProcessArea();

	public IContributorHandle getOwner();

	public void setOwner(IContributorHandle owner);

	public IContributorHandle getOriginator();

	public Date getCreationDate();

	public IVersionedTestPlanHandle getTestPlan();

	public void setTestPlan(IVersionedTestPlanHandle testPlan);

	public ITestPhaseHandle getPhase();

	/**
	 * @return the test environment the record runs in, or <code>null</code>
	 */
	public AssetConfigurationHandle getConfiguration();

	public void setConfiguration(AssetConfigurationHandle configuration);

	/**
	 * @return the points that a run of the record is worth
	 */
	public int getWeight();

	/**
	 * @return the id of the priority of the record's runs
	 */
	public String getExecutionPriority();

	/**
	 * @return the estimated time of a run; a negative value means unset
	 */
	public long getEstimate();

	/**
	 * @return the time spent on runs; a negative value means unset
	 */
	public long getTimeSpent();

	/**
	 * @return the categories the record is filed under
	 */
	public List<ICategoryHandle> getCollections();

	public boolean isArchived();

	public void setArchived(boolean archived);

	/**
	 * @return <code>true</code> if the record is a copy made for a snapshot of its test plan
	 */
	public boolean isClonedForSnapshot();
}
