package com.ibm.team.workitem.rcp.core;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;

/**
 * Model object interface representing work item query intent.
 * Designed to be in container list of model root for persistence 
 * 
 */
public interface Query extends Adaptable {

	/**
	 * @return path of query
	 */
	public String getPath();
	/**
	 * @param path of work item query
	 */
	public void setPath(String path);
	/**
	 * unsets the query path
	 */
	public void unsetPath();
	/**
	 * @return true if query path is set, false otherwise
	 */
	public boolean isSetPath();

	/**
	 * @return name of query
	 */
	public String getName();
	/**
	 * @param name of work item query
	 */
	public void setName(String name);
	/**
	 * unsets query name
	 */
	public void unsetName();
	/**
	 * @return true if query name is set, false otherwise
	 */
	public boolean isSetName();

	/**
	 * @return the work item query expression
	 */
	public Expression getExpression();
	/**
	 * @param expression work item query expression
	 */
	public void setExpression(Expression expression);
	/**
	 * unsets query object's expression
	 */
	public void unsetExpression();
	/**
	 * @return true if query's expression is set, false otherwise
	 */
	public boolean isSetExpression();

    /**
     * @return the work item handle for the query
     */
    public IWorkItemHandle getWorkItem();
    /**
     * @param handle to work item handle
     */
    public void setWorkItem(IWorkItemHandle handle);
    /**
     * unsets the work item handle of the query object
     */
    public void unsetWorkItem();
    /**
     * @return true if this query's work item handle is set, false otherwise
     */
    public boolean isSetWorkItem();
    
    /**
	 * @return the repository id for the query
	 */
	public String getRepository();
	/**
	 * @param repository id for this query
	 */
	public void setRepository(String repository);
	/**
	 * Unsets the repository id for this query
	 */
	public void unsetRepository();
	/**
	 * @return true if the repository id for this query is set, false otherwise
	 */
	public boolean isSetRepository();

	/**
	 * @return the UUID of the query view for this query
	 */
	public UUID getViewId();

	/**
	 * @param viewId the UUID of the query view for this query
	 */
	public void setViewId(UUID viewId);

	/**
	 * Unsets the query view id
	 */
	public void unsetViewId();
	
	/**
	 * @return true if the query view id is set, false otherwise
	 */
	public boolean isSetViewId();

    /**
     * @return Returns the descriptor.
     */
    public IQueryDescriptorHandle getDescriptor();

    /**
     * @param descriptor The descriptor to set.
     */
    public void setDescriptor(IQueryDescriptorHandle descriptor);

    /**
     * unset the query descriptor
     */
    public void unsetDescriptor();

    /**
     * check if query descriptor is set
     * @return true if yes, false otherwise
     */
    public boolean isSetDescriptor();
}
