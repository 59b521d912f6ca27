package com.ibm.team.enterprise.build.common.promotion.report;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.common.promotion.report.info.IErrorInfo;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionInfo;
import com.ibm.team.enterprise.common.common.process.IPreconditionReport;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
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
 * IPromotionReport
 *
 * Generates the preview promotion preflight report 
 */
public interface IPromotionReport extends IPreconditionReport  {
    
    /**
     * Reports the inputs from the associated work items containing the build definition 
     * and the selected changesets.
     * @param workItems the <code>List</code> of work items provided as input.
     * If this is null, then it was a changeset run.
     */
    public void reportInputs(List<IWorkItem> workItems);
    
    /**
     * Reports the associated build definition from the input work items
     * @param buildDefinition the associated build definition
     */
    public void reportInputs(IBuildDefinition buildDefinition);
    
    /**
     * Reports the changesets from the associated work items
     * @param changeSetsToWorkItems the map of the work items and their associated change sets
     * @param changeSetsToBePromoted the ordered <code>List</code> of changesets promoted to the target stream
     * @param otherChangeSets the ordered <code>List</code> of other changesets to be delivered into the build stream
     * @param targetStream the target recipient stream
     */
    public void reportInputs(ItemHandleAwareHashMap<IWorkItemHandle, List<IChangeSetHandle>> changeSetsToWorkItems,
            List<IChangeSet> changeSetsToBePromoted, List<IChangeSet> otherChangeSets, IWorkspace targetStream);
    
    /**
     * Reports the inputs provided in the Inputs Options fields which can be one of String, boolean, or int
     * @param name the name of the option
     * @param value the value of the option as a String
     */
    void reportInputOptions(String name, String value);
    
    /**
     * Reports the inputs provided in the Inputs Options fields which can be one of String, boolean, or int
     * @param name the name of the option
     * @param value the value of the option as a boolean
     */
    void reportInputOptions(String name, boolean value);
    
    /**
     * Reports the inputs provided in the Inputs Options fields which can be one of String, boolean, or int
     * @param name the name of the option
     * @param value the value of the option as an int
     */
    void reportInputOptions(String name, int value);
    
    /**
     * Reports the validation for a given changeset
     * @param changeSet the <code>ChangeSet</code> being validated
     * @param errorInfo the errorInfo
     */
    void reportChangeSetValidation(IChangeSet changeSet, IErrorInfo errorInfo);
    
    /**
     * Reports the validation for a given build map's buildable properties
     * @param buildMap the <code>BuildMap</code> being validated
     * @param buildable the buildable being validated
     * @param errorInfo the errorInfo for the given property
     */
    void reportBuildMapValidation(IBuildMap buildMap, IVersionable buildable, IErrorInfo errorInfo);
    
    /**
     * Reports the validation for a given build map's buildable properties
     * @param buildMap the <code>BuildMap</code> being validated
     * @param buildableFileName the buildable file name being validated
     * @param errorInfo the errorInfo for the given property
     */
    void reportBuildMapValidation(IBuildMap buildMap, String buildableFileName, IErrorInfo errorInfo);

    /**
     * Reports the GAP change sets which are independent from the changesets identified by changeSetsPromoted.
     * @param changeSetsGapWorkItems The change sets which are not related to change sets provided as input.
     *                               Associated with each change set is a list of work items it is related to indicate the gap.
     */
    void reportGapChangeSets(Map<IChangeSet, List<IWorkItem>> changeSetsGapWorkItems);
    
    /** 
     * Reports the outputs and deliveries promoted
     * @param changeSetsDelivered the array of changeSets successfully delivered
     */
    void reportChangeSetsDelivered(IChangeSet[] changeSetsDelivered);
    
    /**
     * Reports the subsequent changeset of the buildable file from the changesets provided as input.
     * @param buildable the buildable file that has a change set and corresponding work item that needs confirmation from the user
     * @param changeSet the change set for the buildable file
     */
    void reportBuildableFileChangeSetInfo(IVersionableHandle buildable, IChangeSet changeSet);
    
    /**
     * Reports the work item of the buildable file from the changesets provided as input.
     * @param buildable the buildable file that has a change set and corresponding work item that needs confirmation from the user
     * @param workItem the work item for the buildable file
     */
    void reportBuildableFileWorkItemInfo(IVersionableHandle buildable, IWorkItemHandle workItem);
    
    /**
     * Reports the outputs and deliveries promoted
     * @param buildableFiles the <code>List</code> of IVersionableHandle buildable files 
     * that were detected in the changesets and their associated work items
     */
    void reportPromotingBuildableFiles(List<IVersionableHandle> buildableFiles);
    
    /**
     * Reports the outputs and deliveries promoted
     * @param promotionInfo the outputs and deliveries promoted for all of the build maps
     */
    void reportPromotingOutputs(PromotionInfo promotionInfo);
    
    /**
     * Reports general error message
     * @param errorMessage general error message
     */
    void reportGeneralError(String errorMessage);
    
    /**
     * Reports snapshot taken
     * @param snapshot snapshot taken
     */
    void reportSnapshot(IBaselineSet snapshot);
    
    /**
     * Reports why impact analysis was skipped for a build map
     * @param reason the reason the calculation was skipped
     * @param languageDefinition the language definition concerned
     */
    void reportSkippedImpactCalculation(String reason, ILanguageDefinition languageDefinition);
    
    /**
     * Sets the Work Item state and message or status
     * @param state the state of the work item
     * @param message the message or status of the work item indicating a success or failure
     */
    public void setWorkItemStateMessage(String state, String message);
    
    /**
     * Gets the message or status of the work item indicating a success or failure
     * @param state the work item state
     */
    String getWorkItemStateMessage(String state);
    
    
    /**
     * Gets the report data.
     * @returns the report data as a generic Object.
     */
    Object getReportData();
}
