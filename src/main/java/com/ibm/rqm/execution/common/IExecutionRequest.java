package com.ibm.rqm.execution.common;

import com.ibm.rqm.buildintegration.common.IBuildRecordHandle;
import com.ibm.rqm.draft.common.IDraftContainerHandle;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.IVariableValue;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * A request to a test adapter (an adapter task): run a script for an execution record, or
 * record one, with the resources and variables the adapter needs and the result it gave.
 */
public interface IExecutionRequest extends IExecutionRequestHandle, IAuditable {

	/**
	 * The item type of adapter requests, in the execution model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ExecutionRequest", //$NON-NLS-1$
			"com.ibm.rqm.execution"); //$NON-NLS-1$

	/**
	 * @return the numeric id of the request, unique in the repository
	 */
	public int getId();

	public String getName();

	/**
	 * @return the id of the request in the addresses of the integration services
	 */
	public String getExternalId();

	public IProjectAreaHandle getProjectArea();

	public IContributorHandle getCreator();

	public IContributorHandle getOwner();

	public Date getCreationDate();

	/**
	 * @return the id of the state of the request
	 */
	public String getState();

	/**
	 * @return <code>true</code> once an adapter took the request
	 */
	public boolean isTaken();

	/**
	 * @return <code>true</code> if the adapter, not the server, drives the request
	 */
	public boolean isManagedByAdapter();

	/**
	 * @return the adapter chosen for the request, or <code>null</code>
	 */
	public IToolAdapterHandle getSelectedAdapter();

	public IVersionedExecutionScriptHandle getVScript();

	/**
	 * @return the draft of the script a recording request makes, or <code>null</code>
	 */
	public IDraftContainerHandle getDraftScript();

	public IBuildRecordHandle getBuildRecord();

	/**
	 * @return the test case execution record the request runs, or <code>null</code>
	 */
	public ITestcaseExecutionRecordHandle getTer();

	/**
	 * @return the result of the test case run, or <code>null</code>
	 */
	public IExecutionResultHandle getTerResult();

	/**
	 * @return the test suite execution record the request runs, or <code>null</code>
	 */
	public ITestSuiteExecutionRecordHandle getTser();

	/**
	 * @return the result of the test suite run, or <code>null</code>
	 */
	public IExecutionResultGroupHandle getTserResult();

	/**
	 * @return the path of the script's resource, whole
	 */
	public String getResourceFullPath();

	/**
	 * @return the path of the script's resource below the share
	 */
	public String getResourceRelativePath();

	/**
	 * @return the prefix of the share that holds the script's resource
	 */
	public String getResourceSharePrefix();

	/**
	 * @return the properties passed to the adapter
	 */
	public List<IPropertyEntry> getPropertiesMap();

	/**
	 * @return the execution variables passed to the adapter, by name
	 */
	public Map<String, IVariableValue> getVariableMap();

	/**
	 * @return the kind of request (run, record ...)
	 */
	public String getRequestType();
}
