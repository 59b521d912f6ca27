package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A work item and the change sets reported for it, kept in the order they were added.
 */
public class WorkItemInfo {

	// The Work Item
	private IWorkItem workItem;
	
	// List of Change Sets for the Work Item
	private List<ChangeSetInfo> changeSetInfos;
	
	/**
	 * Constructor
	 * @param workItem the Work Item
	 */
	public WorkItemInfo(IWorkItem workItem) {
		this.workItem = workItem;
		// Starts with an empty list, so getChangeSetInfos never returns null. The live list is
		// returned and duplicates are not checked.
		this.changeSetInfos = new ArrayList<ChangeSetInfo>();
	}

	/**
	 * Add a Change Set Info for the Work Item
	 * @param changeSetInfo
	 */
	public void addChangeSetInfo(ChangeSetInfo changeSetInfo) {
		this.changeSetInfos.add(changeSetInfo);
	}
	
	/**
	 * Return the Work Item
	 */
	public IWorkItem getWorkItem() {
		return workItem;
	}

	/**
	 * Return the Change Set Infos
	 */
	public List<ChangeSetInfo> getChangeSetInfos() {
		return changeSetInfos;
	}
	

}
