package com.ibm.team.workitem.rcp.core;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Date;

/**
 * Model interface for work item editor history entry
 */
public interface WorkItemEditorHistoryEntry extends Adaptable {

    /**
     * @return date of entry
     */
    public Date getDate();
    /**
     * @param date of entry being created
     */
    public void setDate(Date date);
    /**
     * unset the date of the entry
     */
    public void unsetDate();
    /**
     * @return true if the date is set, false otherwise
     */
    public boolean isSetDate();

    /**
     * @return the work item handle of the entry
     */
    public IWorkItemHandle getWorkItem();
    /**
     * @param detailed the work item handle of the entry
     */
    public void setWorkItem(IWorkItemHandle detailed);
    /**
     * unset the work item handle
     */
    public void unsetWorkItem();
    /**
     * @return true if work item handle is set, false otherwise
     */
    public boolean isSetWorkItem();

    /**
     * @return the description of the entry
     */
    public String getDescription();
    /**
     * @param description of the entry
     */
    public void setDescription( String description );
    /**
     * unset the description
     */
    public void unsetDescription();
    /**
     * @return true if description is set, false otherwise
     */
    public boolean isSetDescription();
    
    /**
     * @return the repository of the entry
     */
    public String getRepository();
    /**
     * @param repo the repository of the entry
     */
    public void setRepository( String repo );
    /**
     * unset the Repository
     */
    public void unsetRepository();
    /**
     * @return true if repository is set, false otherwise
     */
    public boolean isSetRepository();

}
