package com.ibm.rqm.planning.common;

import com.ibm.rational.test.lm.common.model.LabResourceHandle;
import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.repository.common.IItemType;

import java.util.List;
import java.util.Map;

/**
 * A test script that a test adapter runs: where the adapter finds the script, which adapter and
 * machine run it, and the parameters and properties passed to it.
 */
public interface IRemoteExecutionScript extends IExecutionScript {

	/**
	 * The item type of remote test scripts, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("RemoteExecutionScript", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * @return the prefix of the share that holds the script
	 */
	public String getSharePrefix();

	/**
	 * @return the path of the script below the share
	 */
	public String getRelativePath();

	/**
	 * @return the path of the script, whole
	 */
	public String getFullPath();

	/**
	 * @return <code>true</code> if the adapter, not the server, keeps the script
	 */
	public boolean isManagedByAdapter();

	/**
	 * @return the machine the script prefers to run on, or <code>null</code>
	 */
	public LabResourceHandle getFavoriteMachine();

	/**
	 * @return the input parameters of the script, by name
	 */
	public Map<String, IVariableValue> getInputParameters();

	/**
	 * @return the properties passed to the adapter with the script
	 */
	public List<IPropertyEntry> getProperties();
}
