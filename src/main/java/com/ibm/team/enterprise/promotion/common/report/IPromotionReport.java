package com.ibm.team.enterprise.promotion.common.report;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.common.common.process.IPreconditionReport;
import com.ibm.team.enterprise.promotion.common.report.info.IErrorInfo;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo;
import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;
import java.util.Map;

/**
 * Collects what a promotion run reports: its inputs and options, precondition and validation
 * failures, gap change sets, delivered change sets, promoted outputs and general errors.
 * reportInputs and reportInputOptions are overloaded, so which overload runs depends on the static
 * argument type. For example, a boolean or int option selects its own overload rather than the
 * String one. The build map validation call takes no work item, so an implementation must find one
 * itself if it needs it.
 */
public interface IPromotionReport extends IPreconditionReport {

	/**
	 * Report the Input Work Items of the promotion
	 */
	public void reportInputs(List<IWorkItem> inputWorkItems);
	
	/**
	 * Report the Build Definition of the promotion
	 * @param buildDefinition
	 */
	public void reportInputs(IBuildDefinition buildDefinition);

	
	/**
	 * Report the Input information for the Change Sets
	 */
	public void reportInputs(ItemHandleAwareHashMap<IWorkItemHandle, List<IChangeSetHandle>> cssetMapping,
			List<IChangeSet> changeSetsToAccept, List<IChangeSet> gapChangeSets, IWorkspace acceptIntoThisStream);
	
	/**
	 * Report the promotion options
	 * @param optionName
	 * @param optionValue
	 */
	public void reportInputOptions(String optionName, String optionValue);

	/**
	 * Report the promotion options
	 * @param optionName
	 * @param optionValue
	 */
	public void reportInputOptions(String optionName, boolean optionValue);

	/**
	 * Report the promotion options
	 * @param optionName
	 * @param optionValue
	 */
	public void reportInputOptions(String optionName, int optionValue);

	/**
	 * @param changeSet
	 * @param errorInfo
	 */
	public void reportChangeSetValidation(IChangeSet changeSet, IErrorInfo errorInfo);
	
	/**
	 * @param buildMap
	 * @param buildableFile
	 * @param errorInfo
	 */
	public void reportBuildMapValidation(IBuildMap buildMap, IVersionable buildableFile, IErrorInfo errorInfo);
	
	/**
	 * Report the gap Change Sets
	 * 
	 * @param gapChangeSets
	 */
	public void reportGapChangeSets(Map<IChangeSet, List<IWorkItem>> gapChangeSets);
	
	/**
	 * Report the list of Change Sets that are the result of the deliverable phase.
	 * 
	 * @param changeSets
	 */
	public void reportChangeSetsDelivered(IChangeSet[] changeSets);
	
	/**
	 * Report the source Change Set for the given buildable file
	 * @param buildableFile
	 * @param changeSet
	 */
	public void reportBuildableFileChangeSetInfo(IVersionableHandle buildableFile, IChangeSet changeSet);

	/**
	 * Report the source Work Item for the given buildable file
	 * @param buildableFile (IVersionableHandle, IFileItemHandle, etc.)
	 * @param workItem
	 */
	public void reportBuildableFileWorkItemInfo(IVersionableHandle buildableFile, IWorkItemHandle workItem);

	/**
	 * Report the buildable file(s) that are being promoted
	 * @param buildableFiles
	 */
	public void reportPromotingBuildableFiles(List<IVersionableHandle> buildableFiles);
	
	/**
	 * Report the Outputs that have been produced by the promotion
	 * @param promotionInfo
	 */
	public void reportPromotingOutputs(PromotionInfo promotionInfo);
	
	/*
	 * Report a general error
	 */
	public void reportGeneralError(String errorMessage);
	
	/**
	  * Report the snapshot
	  */
	public void reportSnapshot(IBaselineSet snapshot);
		
	/**
	 * Report that the impact calculation was skipped for the given language definition.
	 * @param message
	 * @param language
	 */
	public void reportSkippedImpactCalculation(String message, ILanguageDefinition language);

	/**
	 * Set the message to be associated with the WorkItemState
	 * @param state
	 * @param message
	 */
	public void setWorkItemStateMessage(String state, String message);

	/**
	 * Get the message to be associated with the WorkItemState
	 * @param state
	 */
	public String getWorkItemStateMessage(String state);

	/**
	 * Returns the collected report as an untyped Object. Its concrete type is set by the
	 * implementation, so callers must know that type and cast to it.
	 */
	public Object getReportData();
}
