/*
 * Holds one input work item and the change sets found for it, each with its delivered flag;
 * InputsInfo finds these entries by the work item's item id.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.List;

/**
 * WorkItemInfo
 *
 *  Records the work item and its change sets
 */
public class WorkItemInfo {
    private IWorkItem workItem;
    private List<ChangeSetInfo> changeSetInfos;
    
    public WorkItemInfo(IWorkItem workItem) {
        this.workItem = workItem;
        // Starts empty; change sets are kept in the order added, duplicates included.
        changeSetInfos = new ArrayList<ChangeSetInfo>();
    }

    public void addChangeSetInfo(ChangeSetInfo changeSetInfo) {
        changeSetInfos.add(changeSetInfo);
    }
    
    public IWorkItem getWorkItem() {
        return workItem;
    }

    public List<ChangeSetInfo> getChangeSetInfos() {
        return changeSetInfos;
    }
}
