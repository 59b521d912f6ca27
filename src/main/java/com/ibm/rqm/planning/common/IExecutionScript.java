package com.ibm.rqm.planning.common;

import com.ibm.rqm.common.service.IApprovalItem;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A test script of a project area: the steps or the remote script that a test runs, with its
 * owner, its workflow state and its categories. Test scripts can be reviewed and approved.
 */
public interface IExecutionScript extends IExecutionScriptHandle, IApprovalItem, IAuditable {

	/**
	 * The item type of test scripts, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ExecutionScript", //$NON-NLS-1$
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
	 * @return the numeric id of the script, unique in the repository
	 */
	public int getId();

	public void setId(int id);

	public String getName();

	public void setName(String name);

	public String getDescription();

	/**
	 * @return the id of the script in the addresses of the integration services
	 */
	public String getExternalId();

	/**
	 * @return the id of the kind of script (manual, or a kind of remote script)
	 */
	public String getScriptType();

	public IProcessAreaHandle getProcessArea();

	public void setProcessArea(IProcessAreaHandle processArea);

	public IContributorHandle getOwner();

	public void setOwner(IContributorHandle owner);

	public IContributorHandle getOriginator();

	public void setOriginator(IContributorHandle originator);

	public Date getCreationDate();

	/**
	 * @return the id of the script's state in the test script workflow
	 */
	public String getState();

	public void setState(String state);

	public boolean isLocked();

	/**
	 * @return <code>true</code> if the built-in execution variables are offered in the script
	 */
	public boolean isIncludeBuiltInVars();

	/**
	 * @return the categories the script is filed under
	 */
	public List<ICategoryHandle> getCollections();

	public List<ICustomAttributeHandle> getCustomAttributes();

	/**
	 * @return how the records of the script's datapool are chosen, or <code>null</code>
	 */
	public IDatapoolRecordSelectionCriteriaHandle getDatapoolRecordSelectionCriteria();

	/**
	 * @return the execution variables of the project that the script uses
	 */
	public List<IArtifactExecutionVariable> getExecutionVariables();

	/**
	 * @return the execution variables of the script, by name
	 */
	public Map<String, IVariableValue> getVariableMap();
}
