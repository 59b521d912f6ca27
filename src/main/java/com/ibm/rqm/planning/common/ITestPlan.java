package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * A test plan of a project area: the scope, schedule and test cases of a testing effort.
 */
public interface ITestPlan extends ITestPlanHandle, IAuditable {

	/**
	 * The item type of test plans, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("TestPlan", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * The name of the property that holds the numeric id.
	 */
	public static final String ID_PROPERTY = "id"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the name.
	 */
	public static final String NAME_PROPERTY = "name"; //$NON-NLS-1$

	/**
	 * @return the numeric id of the test plan, unique in the repository
	 */
	public int getId();

	public String getName();

	/**
	 * @return the id of the test plan in the addresses of the integration services
	 */
	public String getExternalId();

	public IProcessAreaHandle getProcessArea();

	public IContributorHandle getOwner();

	/**
	 * @return the iteration (timeline) the test plan is scheduled in, or <code>null</code>
	 */
	public IIterationHandle getIteration();

	public void setIteration(IIterationHandle iteration);

	public List<IAttachmentHandle> getAttachments();

	public List<ISection> getSections();
}
