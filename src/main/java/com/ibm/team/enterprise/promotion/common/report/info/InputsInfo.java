package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * Everything the promotion was given: options, work items with their change sets, the build
 * definition, and the work item behind each buildable file. All collections exist from
 * construction.
 */
public class InputsInfo {
	// The promotion options
	private Properties options;
	
	// The Work Items & associated Change Sets
	private List<WorkItemInfo> workItemInfos;
	
	// The build definition
	private BuildDefinitionInfo buildDefinitionInfo;

	// Buildable file to Work Item information
	private ItemHandleAwareHashMap<IVersionableHandle, IWorkItem> buildableFileWorkItemInfo;

	/**
	 * Constructor
	 */
	public InputsInfo() {
		options = new Properties();
		workItemInfos = new ArrayList<WorkItemInfo>();
		buildableFileWorkItemInfo = new ItemHandleAwareHashMap<IVersionableHandle, IWorkItem>();
	}
	
	/**
	 * Add an Input Option
	 * @param optionName - the Option name
	 * @param optionValue - the Option value
	 */
	public void setOption(String optionName, String optionValue) {
		// Properties is a Hashtable, so a null name or value throws NullPointerException. Setting
		// a name again replaces its earlier value.
		options.put(optionName, optionValue);
	}
	
	/**
	 * Return the Options
	 */
	public Enumeration<?> optionNames() {
		// Hashtable ordering applies, so options do not come back in the order they were set.
		return options.propertyNames();
	}
	
	/**
	 * Return an option value.
	 */
	public String getOptionValue(String optionName) {
		// Returns null for an option that was never set.
		return options.getProperty(optionName);
	}
		
	/**
	 * Add a Work Item Info
	 * @param workItemInfo
	 */
	public void addWorkItemInfo(WorkItemInfo workItemInfo) {
		// No duplicate check. If the same work item is added twice, getWorkItemInfo only ever
		// finds the first entry.
		workItemInfos.add(workItemInfo);
	}
	
	/**
	 * Return the Work Item Info for the given Work Item (if it is available).
	 */
	public WorkItemInfo getWorkItemInfo(IWorkItemHandle workItemHandle) {

		// Search the Work Item Infos for a matching entry.
		for (WorkItemInfo workItemInfo : workItemInfos) {
			IWorkItem workItem = workItemInfo.getWorkItem();
			// Matches on item id, so a handle finds the entry even when it is not the same object.
			// An entry with a null work item makes this throw.
			if (workItem.sameItemId(workItemHandle)) {
				return workItemInfo;
			}
		}
		return null;
	}

	/**
	 * Return the List of Work Item Info.
	 * @return list of Work Items
	 */
	public List<WorkItemInfo> getWorkItemInfos() {
		// Returns the live list, so changes made by the caller alter this report.
		return workItemInfos;
	}
	
	/**
	 * Set the build definition.
	 * @param buildDefinitionInfo
	 */
	public void setBuildDefinitionInfo(BuildDefinitionInfo buildDefinitionInfo) {
		this.buildDefinitionInfo = buildDefinitionInfo;
	}
	
	/**
	 * Return the build definition.
	 */
	public BuildDefinitionInfo getBuildDefinitionInfo() {
		return buildDefinitionInfo;
	}
	
	/**
	 * Add a buildable file source Work Item.
	 * 
	 * @param versionableHandle - The buildable file Versionable
	 * @param workItem - The source Work Item
	 */
	public void addBuildableFileInfo(IVersionableHandle versionableHandle, IWorkItem workItem) {
		// A later put with the same file key replaces the earlier work item.
		buildableFileWorkItemInfo.put(versionableHandle, workItem);
	}

	/**
	 * Return the mapping
	 */
	public ItemHandleAwareHashMap<IVersionableHandle, IWorkItem> getBuildableFileInfoMap() {
		return buildableFileWorkItemInfo;
	}

}
