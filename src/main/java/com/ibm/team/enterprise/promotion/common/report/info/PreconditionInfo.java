package com.ibm.team.enterprise.promotion.common.report.info;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

/**
 * One failed precondition with the work items and build definition it concerns. Either may be
 * null, and the list is stored as passed, not copied.
 */
public class PreconditionInfo {
	private String errorMessage;
	private List<IWorkItem> badWorkItems;
	private IBuildDefinition badBuildDefinition;
	
	/**
	 * Constructor
	 * @param errorMessage - the error message
	 * @param badWorkItems - the list of Work Items that had problems
	 * @param badBuildDefinition - the Build Definition that had a problem
	 */
	public PreconditionInfo(String errorMessage, List<IWorkItem> badWorkItems, IBuildDefinition badBuildDefinition) {
		this.errorMessage = errorMessage;
		this.badWorkItems = badWorkItems;
		this.badBuildDefinition = badBuildDefinition;
	}

	/**
	 * @return the errorMessage
	 */
	public String getErrorMessage() {
		return errorMessage;
	}

	/**
	 * @return the badWorkItems
	 */
	public List<IWorkItem> getBadWorkItems() {
		return badWorkItems;
	}

	/**
	 * @return the badBuildDefinition
	 */
	public IBuildDefinition getBadBuildDefinition() {
		return badBuildDefinition;
	}
}
