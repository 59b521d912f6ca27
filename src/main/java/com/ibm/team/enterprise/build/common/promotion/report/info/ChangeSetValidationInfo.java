/*
 * One change set validation failure with its work item and error; ValidationInfo stores it and
 * looks it up by the change set's item id.
 */
package com.ibm.team.enterprise.build.common.promotion.report.info;

import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.workitem.common.model.IWorkItem;

/**
 * ChangeSetValidationInfo
 *
 *  Records messages relating to the change set validation
 */
public class ChangeSetValidationInfo {
    /**
     * Package-private fields, so classes in this package can also reach them directly.
     */
    IErrorInfo errorInfo;
    IChangeSet changeSet;
    IWorkItem workItem;
    
    public ChangeSetValidationInfo(IChangeSet changeSet, IWorkItem workItem, IErrorInfo errorInfo) {
        this.changeSet = changeSet;
        this.workItem = workItem;
        this.errorInfo = errorInfo;
    }
    
    public IErrorInfo getErrorInfo() {
        return errorInfo;
    }
    
    public IChangeSet getChangeSet() {
        return changeSet;
    }
    
    public IWorkItem getWorkItem() {
        return workItem;
    }
}
