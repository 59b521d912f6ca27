package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.template.common.ITemplateHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * A test case of a project area: what is tested, with its sections, its owner and its categories.
 */
public interface ITestCase extends ITestCaseHandle, IAuditable {

	/**
	 * The item type of test cases, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("TestCase", //$NON-NLS-1$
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
	 * @return the numeric id of the test case, unique in the repository
	 */
	public int getId();

	public void setId(int id);

	public String getName();

	public void setName(String name);

	/**
	 * @return the id of the test case in the addresses of the integration services
	 */
	public String getExternalId();

	public IProcessAreaHandle getProcessArea();

	public IContributorHandle getOwner();

	/**
	 * @return <code>true</code> if a linked requirement changed since the test case was last
	 *         reviewed against it
	 */
	public boolean isSuspect();

	public void setSuspect(boolean suspect);

	/**
	 * @return the template the test case's sections were made from, or <code>null</code>
	 */
	public ITemplateHandle getTemplate();

	public void setTemplate(ITemplateHandle template);

	/**
	 * Sets the state of the template that the test case's sections were made from.
	 */
	public void setTemplateStateId(UUID templateStateId);

	public List<IAttachmentHandle> getAttachments();

	/**
	 * @return the categories the test case is filed under
	 */
	public List<ICategoryHandle> getCollections();

	public List<ISection> getSections();

	/**
	 * @return the execution variables of the project that the test case uses
	 */
	public List<IArtifactExecutionVariable> getExecutionVariables();

	public void setProcessArea(IProcessAreaHandle processArea);
}
