/*
 * Collects the results of a preflight promotion into one ReportInfo object, which getReportData
 * hands back to the caller. Inputs must be reported in order. The work-item list first creates
 * WorkItemInfo entries, and the work-item-to-change-set map then attaches ChangeSetInfo entries to
 * them. The buildable-file calls link versionables to work items. Later validation calls find work
 * items through these stored entries, so a change set or file reported before its inputs gets a
 * null work item. Skipped impact calculations and work item state messages are kept in separate
 * maps on this object.
 */
package com.ibm.team.enterprise.internal.promotion.service.report;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.internal.promotion.service.Util;
import com.ibm.team.enterprise.promotion.common.report.IPromotionReport;
import com.ibm.team.enterprise.promotion.common.report.info.BuildDefinitionInfo;
import com.ibm.team.enterprise.promotion.common.report.info.BuildMapValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ChangeSetInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ChangeSetValidationInfo;
import com.ibm.team.enterprise.promotion.common.report.info.GapChangeSetInfo;
import com.ibm.team.enterprise.promotion.common.report.info.IErrorInfo;
import com.ibm.team.enterprise.promotion.common.report.info.InputsInfo;
import com.ibm.team.enterprise.promotion.common.report.info.PreconditionInfo;
import com.ibm.team.enterprise.promotion.common.report.info.ReportInfo;
import com.ibm.team.enterprise.promotion.common.report.info.WorkItemInfo;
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

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DefaultPromotionPreflightReport implements IPromotionReport {

    /**
     * This is the one accumulator for everything reported. getReportData returns this same object,
     * and subclasses can reach it because it is protected.
     */
    protected ReportInfo reportInfo;

    /*
     * Map of the various workitem state messages created when processing AdvisorSteps
     * to prevent recalculating them.
     */
    Map<String, String> workitemStateMessageMap = new HashMap<String, String>();

    /**
     * Map of language definitions that contributed files that failed impact calculation.
     */
    protected final Map<String, ILanguageDefinition> languageDefMap;    
    /**
     * Map of language definitions that contributed files that failed impact calculation 
     * to Set of filenames that failed impact calculation.
     */
    protected final Map<String, Set<String>> skippedFileImpacts;    

    /**
     * Starts with an empty ReportInfo and empty skipped-impact maps; the state-message map is
     * already set up where it is declared.
     */
    public DefaultPromotionPreflightReport() {
        reportInfo = new ReportInfo();
        languageDefMap = new HashMap<String, ILanguageDefinition>();   
        skippedFileImpacts = new HashMap<String, Set<String>>();
    }

    @Override
    final public boolean isPreflight() {
        return true;
    }

    @Override
    public void reportInputs(List<IWorkItem> workItems) {
        // Adds one WorkItemInfo per work item, in list order. This must run before the map
        // overload below, which only attaches change sets to work items registered here.
        InputsInfo info = reportInfo.getInputsInfo();
        for (IWorkItem workItem : workItems) {
            info.addWorkItemInfo(new WorkItemInfo(workItem));
        }
    }

    @Override
    public void reportInputs(ItemHandleAwareHashMap<IWorkItemHandle, List<IChangeSetHandle>> workItemChangeSetMap,
            List<IChangeSet> totalChangeSets, List<IChangeSet> promotingChangeSets, IWorkspace targetStream) {

        InputsInfo info = reportInfo.getInputsInfo();

        /*
         * For each work item, for each change set create a ChangeSetInfo object and
         * mark it as already delivered if appropriate.  The new change set info is
         * added to the work item info so we can back reference it in validation info.
         */
        for (IWorkItemHandle workItemHandle : workItemChangeSetMap.keySet()) {
            // A work item missing from the earlier input list has no info here, so its change sets
            // are dropped without any error.
            WorkItemInfo workItemInfo = info.getWorkItemInfo(workItemHandle);
            if (workItemInfo != null) {
                List<IChangeSetHandle> list = workItemChangeSetMap.get(workItemHandle);
                for (IChangeSetHandle changeSetHandle : list) {
                    // Handles are resolved against totalChangeSets, and a handle with no matching
                    // full change set is skipped.
                    IChangeSet changeSet = Util.getChangeSet(totalChangeSets, changeSetHandle);
                    if (changeSet != null) {
                        ChangeSetInfo changeSetInfo = new ChangeSetInfo(changeSet);
                        // A change set that belongs to the work item but is not being promoted is
                        // marked as already delivered. For example, a work item with change sets A
                        // and B, where only B is promoting, gets A flagged.
                        if (!Util.containsChangeSet(promotingChangeSets, changeSet)) {
                            changeSetInfo.setAlreadyDelivered(true);
                        }
                        workItemInfo.addChangeSetInfo(changeSetInfo);
                    }
                }
            }
        }

    }

    @Override
    public void reportInputs(IBuildDefinition sourceBuildDefinition) {
        reportInfo.getInputsInfo().setBuildDefinitionInfo(new BuildDefinitionInfo(sourceBuildDefinition));
    }

    public void reportInputOptions(String optionKey, String value) {
        reportInfo.getInputsInfo().setOption(optionKey, value);
    }

    @Override
    public void reportInputOptions(String optionKey, boolean value) {
        // Booleans and ints are stored in string form, so true becomes "true" and 42 becomes "42",
        // and every option shares one string-valued store.
        reportInfo.getInputsInfo().setOption(optionKey, String.valueOf(value));
    }

    public void reportInputOptions(String optionKey, int value) {
        reportInfo.getInputsInfo().setOption(optionKey, String.valueOf(value));
    }

    @Override
    public void reportAdvisorFailed(String stepName, List<IWorkItem> workItems) {
        // The unused slot of PreconditionInfo is passed as null: the build definition here, and
        // the work item list in the overload below.
        reportInfo.addPreconditionInfo(new PreconditionInfo(stepName, workItems, null));
    }

    public void reportAdvisorFailed(String stepName, IBuildDefinition buildDefinition) {
        reportInfo.addPreconditionInfo(new PreconditionInfo(stepName, null, buildDefinition));
    }

    @Override
    public void reportChangeSetValidation(IChangeSet changeSet, IErrorInfo errorInfo) {
        // The owning work item is found by scanning the change sets already reported. It is null
        // when this change set was never attached through reportInputs.
        reportInfo.getValidationInfo().addChangeSetValidationInfo(
                        new ChangeSetValidationInfo(changeSet, getWorkItem(changeSet), errorInfo));
    }

    @Override
    public void reportBuildMapValidation(IBuildMap buildMap, IVersionable versionable, IErrorInfo errorInfo) {
        // The work item comes from the buildable-file map. It is null unless the versionable was
        // first reported through one of the reportBuildableFile methods.
        reportInfo.getValidationInfo().addBuildMapValidationInfo(
                        new BuildMapValidationInfo(buildMap, versionable, errorInfo, getWorkItem(versionable)));
    }

    @Override
    public void reportPromotingBuildableFiles(List<IVersionableHandle> files) {
        // nothing to report here
    }

    @Override
    public void reportBuildableFileChangeSetInfo(IVersionableHandle version, IChangeSet changeSet) {
        IWorkItem workItem = getWorkItem(changeSet);
        // A file whose change set belongs to no reported work item is left out of the
        // buildable-file map.
        if (workItem != null) {
            reportInfo.getInputsInfo().addBuildableFileInfo(version, workItem);
        }
    }

    @Override
    public void reportBuildableFileWorkItemInfo(IVersionableHandle version, IWorkItemHandle workItemHandle) {
        // find the work item info
        WorkItemInfo workItemInfo = reportInfo.getInputsInfo().getWorkItemInfo(workItemHandle);
        // Only work items already present in the inputs are used, and only when their full work
        // item object is available.
        if (workItemInfo != null) {
            // get the full work item object
            IWorkItem workItem = workItemInfo.getWorkItem();
            if (workItem != null) {
                // add the work item to the map of buildable files
                reportInfo.getInputsInfo().addBuildableFileInfo(version, workItem);
            }
        }
    }

    // Look for the work item that corresponds to changeSet
    private IWorkItem getWorkItem(IChangeSet changeSet) {
        if (changeSet == null) {
            return null;
        }
        // Does a linear scan over every work item's change sets, comparing item ids. If two work
        // items hold the same change set, the first one found wins; null is returned when none
        // holds it.
        List<WorkItemInfo> workItemInfos = reportInfo.getInputsInfo().getWorkItemInfos();
        for (WorkItemInfo workItemInfo : workItemInfos) {
            List<ChangeSetInfo> changeSets = workItemInfo.getChangeSetInfos();
            for (ChangeSetInfo changeSetInfo : changeSets) {
                if (changeSetInfo.getChangeSet().getItemId().equals(changeSet.getItemId())) {
                    return workItemInfo.getWorkItem();
                }
            }
        }
        return null;
    }

    // Get the work item associated with a versionable
    private IWorkItem getWorkItem(IVersionableHandle versionable) {
        if (versionable == null) {
            return null;
        }
        // The key is the versionable handle given to the reportBuildableFile methods, and the
        // stored value is cast back to IWorkItem.
        return (IWorkItem) reportInfo.getInputsInfo().getBuildableFileInfoMap().get(versionable);
    }

    /**
     * Records the promotion info in the report
     */
    @Override
    public void reportPromotingOutputs(PromotionInfo promotionWorkInfo) {
        reportInfo.setPromotionInfo(promotionWorkInfo);
    }

    @Override
    public void reportGeneralError(String error) {
        reportInfo.addGeneralError(error);
    }

    @Override
    public Object getReportData() {
        // Callers get the live ReportInfo, so anything reported after this call still appears in
        // it.
        return reportInfo;
    }

    @Override
    public void reportSnapshot(IBaselineSet snapshot) {
        // Ignore this. not needed. 
    }

    @Override
    public void reportGapChangeSets(Map<IChangeSet, List<IWorkItem>> map) {
        // Each gap change set becomes one GapChangeSetInfo that carries the work items mapped to
        // it.
        for (Map.Entry<IChangeSet, List<IWorkItem>> tmpEntry : map.entrySet()) {
            reportInfo.getValidationInfo().addGapChangeSetInfo(
                            new GapChangeSetInfo(tmpEntry.getKey(), tmpEntry.getValue()));
        }
    }

    @Override
    public void reportChangeSetsDelivered(IChangeSet[] changeSets) {
        // not needed
    }

    /**
     * Sets the message to use for the work item state advisor step
     */
    public void setWorkItemStateMessage(String label, String message) {
        // The first message stored for a label wins. Later calls with the same label are ignored,
        // so the cached text is never replaced.
        if (!workitemStateMessageMap.containsKey(label)) {
            workitemStateMessageMap.put(label, message);
        }
    }

    /**
     * Gets the message to use for the work item state advisor step.  Returns null
     * if no message exists for the key.
     */
    public String getWorkItemStateMessage(String label) {
        return workitemStateMessageMap.get(label);
    }
    
    @Override
    public void reportSkippedImpactCalculation(String filename, ILanguageDefinition language) {
    	// Entries are keyed by language UUID. A later definition object with the same UUID
    	// replaces the earlier one, while filenames build up in a set, so a file reported twice
    	// keeps one entry.
    	languageDefMap.put(language.getUuid(), language);
		Set<String> filenames = skippedFileImpacts.get(language.getUuid());
		// The set is created lazily, on the first skipped file for a given language.
		if (filenames == null) {
			filenames = new HashSet<String>();
			skippedFileImpacts.put(language.getUuid(), filenames);
		}
		filenames.add(filename);
    }

}
