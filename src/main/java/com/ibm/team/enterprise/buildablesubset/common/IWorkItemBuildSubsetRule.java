package com.ibm.team.enterprise.buildablesubset.common;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

/**
 * A WorkItem Build Subset Rule is a Subset Rule whose match criteria is stored as a
 * list of Work Item parameters and the option to include children and it may be
 * dynamic or static.
 * 
 */
public interface IWorkItemBuildSubsetRule extends IBuildSubsetRule {

    /**
     * ID is the fully qualified interface name, so renaming or moving the interface changes it.
     */
    public final static String ID = IWorkItemBuildSubsetRule.class.getName();

    /**
     * Get the list of Work Items that this rule will use to determine matches.
     * 
     * @return result - the list of WorkItemHandles.
     */
    public List<IWorkItemHandle> getWorkItemHandles();

    /**
     * Work items and summaries can only be added; no method removes or replaces them.
     */
    public void addWorkItem(IWorkItemHandle workItem);
    public void addWorkItemSummary(String summary);
    public void addAdditionalSummaryText(String text);
    public boolean isIncludeChildren();
    public void setIncludeChildren(boolean includeChildren);
    public boolean isDynamic();
    public void setDynamic(boolean isDynamic);
}
