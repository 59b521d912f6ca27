/*
 * Records one failed precondition for the report: its message plus the work items and build
 * definition it names, each stored exactly as passed with no null check.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;

/**
 * PreconditionInfo
 *
 * Records the message relating to the precondition
 */
public class PreconditionInfo {
    private String errorMessage;
    /**
     * The list is kept by reference, not copied, so later changes by the caller show up here.
     */
    private List<IWorkItem> badWorkItems;
    private IBuildDefinition badBuildDefinition;
    
    public PreconditionInfo(String errorMessage, List<IWorkItem> badWorkItems, IBuildDefinition badBuildDefinition) {
        this.errorMessage = errorMessage;
        this.badWorkItems = badWorkItems;
        this.badBuildDefinition = badBuildDefinition; 
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public List<IWorkItem> getBadWorkItems() {
        return this.badWorkItems;
    }
    
    public IBuildDefinition getBadBuildDefinition() {
        return this.badBuildDefinition;
    }
}
