package com.ibm.rqm.planning.common;

import com.ibm.rational.test.lm.common.model.ResourceCollectionHandle;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.template.common.ITemplateHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A test suite of a project area: test cases to be run together, one after the other or side
 * by side, with their sections, owner, workflow state and categories.
 */
public interface ITestSuite extends ITestSuiteHandle, IAuditable {

	/**
	 * The item type of test suites, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("TestSuite", //$NON-NLS-1$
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
	 * @return the numeric id of the suite, unique in the repository
	 */
	public int getId();

	public String getName();

	public String getDescription();

	/**
	 * @return the id of the suite in the addresses of the integration services
	 */
	public String getExternalId();

	public IProcessAreaHandle getProcessArea();

	public IContributorHandle getOwner();

	public IContributorHandle getOriginator();

	public Date getCreationDate();

	/**
	 * @return the id of the suite's state in the test suite workflow
	 */
	public String getState();

	/**
	 * @return the id of the suite's priority
	 */
	public String getPriority();

	/**
	 * @return the points that a run of the suite is worth
	 */
	public int getWeight();

	/**
	 * @return the estimated time of a run; a negative value means unset
	 */
	public long getEstimate();

	public boolean isLocked();

	/**
	 * @return <code>true</code> if the suite's steps run one after the other
	 */
	public boolean isSequentialExecution();

	/**
	 * @return <code>true</code> if a run stops at the first step that fails
	 */
	public boolean isHaltOnFailure();

	/**
	 * @return <code>true</code> if the execution variables of each step are passed on to the next
	 */
	public boolean isPassVariables();

	/**
	 * @return the template the suite's sections were made from, or <code>null</code>
	 */
	public ITemplateHandle getTemplate();

	public List<ISection> getSections();

	/**
	 * @return the categories the suite is filed under
	 */
	public List<ICategoryHandle> getCollections();

	public List<IAttachmentHandle> getAttachments();

	/**
	 * @return the execution variables of the project that the suite uses
	 */
	public List<IArtifactExecutionVariable> getExecutionVariables();

	/**
	 * @return the execution variables of the suite, by name
	 */
	public Map<String, IVariableValue> getVariableMap();

	/**
	 * @return the test cell the suite runs in, or <code>null</code>
	 */
	public ResourceCollectionHandle getTestCell();
}
