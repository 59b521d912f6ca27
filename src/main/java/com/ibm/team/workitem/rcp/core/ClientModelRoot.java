package com.ibm.team.workitem.rcp.core;

/**
 * Interface for model root
 */
public interface ClientModelRoot extends Adaptable {

    /**
     * @return WorkItemEditorHistory object which is part of the model's hierarchy
     */
    public WorkItemEditorHistory getWorkItemEditorHistory();
    
    /**
     * @param history which we want to have as part of the model's hierarchy
     */
    public void setWorkItemEditorHistory( WorkItemEditorHistory history );
    /**
     * unsets the work item editor history
     */
    public void unsetWorkItemEditorHistory();
    /**
     * @return true if the work item editor history is set, false otherwise
     */
    public boolean isSetWorkItemEditorHistory();
    
    /**
     * Sets the queries
     */
    public void setQueries( Queries query );
    /**
     * Unsets query
     */
    public void unsetQueries();
    /**
     * Checks if the query is set
     */
    public boolean isSetQueries();
    /**
     * Gets the query
     */
    public Queries getQueries();

    /**
     * Sets the query views
     */
    public void setQueryViews( QueryViews query );
    /**
     * Unsets query view
     */
    public void unsetQueryViews();
    /**
     * Checks if the query view is set
     */
    public boolean isSetQueryViews();
    /**
     * Gets the query view
     */
    public QueryViews getQueryViews();

}
