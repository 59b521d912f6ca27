/*
 * Holds the inputs section of a report: named option values, the input work items with their
 * change sets, an optional build definition, and a map from buildable files to their work items.
 * Options are stored as strings in a Properties table, work item entries in an ordered list
 * searched linearly, and the build definition stays null until set.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * InputsInfo
 *
 *  Holds the input options, work items and buildable files input
 *  and the work items and change sets and their state
 */
public class InputsInfo {
    private final Properties options;
    private final List<WorkItemInfo> workItemInfos;
    private BuildDefinitionInfo buildDefinitionInfo;
    private final ItemHandleAwareHashMap<IVersionableHandle, IWorkItem> buildableFileWorkItemInfo;
    
    public InputsInfo() {
        this.options = new Properties();
        this.workItemInfos = new ArrayList<WorkItemInfo>();
        this.buildableFileWorkItemInfo = new ItemHandleAwareHashMap<IVersionableHandle, IWorkItem>();
    }

    /**
     * Properties extends Hashtable, so a null name or value throws NullPointerException; setting
     * the same name twice keeps the last value.
     */
    public void setOption(String name, String value) {
        this.options.put(name, value);
    }
    
    public Enumeration<?> optionNames() {
        return this.options.propertyNames();
    }

    /**
     * Returns null for an option name that was never set.
     */
    public String getOptionValue(String name) {
        return (String)this.options.getProperty(name);
    }

    public void addWorkItemInfo(WorkItemInfo workItemInfo) {
        this.workItemInfos.add(workItemInfo);
    }
    
    public WorkItemInfo getWorkItemInfo(IWorkItemHandle workItemHandle) {
        // Linear scan in insertion order; the first entry whose work item has the same item id as
        // the handle wins, and null means no match.
        for (Iterator<WorkItemInfo> iterator = workItemInfos.iterator(); iterator.hasNext();) {
            WorkItemInfo workItemInfo = (WorkItemInfo) iterator.next();
            if (workItemInfo.getWorkItem().sameItemId(workItemHandle)) {
                return workItemInfo;
            }
        }
        return null;
    }

    public List<WorkItemInfo> getWorkItemInfos() {
        return workItemInfos;
    }
    
    public void setBuildDefinitionInfo(BuildDefinitionInfo buildDefinitionInfo) {
        this.buildDefinitionInfo = buildDefinitionInfo;
    }

    public BuildDefinitionInfo getBuildDefinitionInfo() {
        return buildDefinitionInfo;
    }

    public void addBuildableFileInfo(IVersionableHandle versionableHandle, IWorkItem workItem) { 
        this.buildableFileWorkItemInfo.put(versionableHandle, workItem);
    }
    
    public ItemHandleAwareHashMap<IVersionableHandle, IWorkItem> getBuildableFileInfoMap() {
        return this.buildableFileWorkItemInfo;
    }
}
