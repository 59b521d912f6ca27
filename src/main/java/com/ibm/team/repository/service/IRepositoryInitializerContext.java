package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.model.SimpleItem;

/**
 * Used while adding the first items to a repository. Order matters: a simple item cannot be added
 * without an auditable as its context. Add that auditable with addNewAuditable, and include the
 * context each time its simple item is added.
 */
public interface IRepositoryInitializerContext {
    
    /**
     * Add a new auditable (and its initial state) to the repository. The context of a simple item
     * should be included each time its simple item is added.
     * 
     * @param auditable the auditable to add
     * @param componentId the UUID of the component
     * @throws TeamRepositoryException
     */
    public Auditable addNewAuditable(Auditable auditable, UUID componentId) throws TeamRepositoryException;

    /**
     * Add a new simple item to the repository. Simple items can not be added without a context (an auditable item).
     * 
     * @param item the simple item to add
     * @param componentId the UUID of the component
     * @throws TeamRepositoryException
     */
	public void addNewSimpleItem(SimpleItem item, UUID componentId) throws TeamRepositoryException;
	
	/**
	 * Return the content service implementation that is valid for the context of this repository.
	 * @return content service for this context
	 * @throws TeamRepositoryException
	 */
	public IContentService getContentService() throws TeamRepositoryException;
}
