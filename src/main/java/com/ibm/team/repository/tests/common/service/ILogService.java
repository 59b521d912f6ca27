package com.ibm.team.repository.tests.common.service;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.internal.tests.ExceptionRequest;
import com.ibm.team.repository.internal.tests.LogEvent;

/**
 * Service for creating log events and testing logging.
 */
public interface ILogService {

    /**
     * Create a log event
     */
    public LogEvent createLogEvent(String summary) throws TeamRepositoryException;

    /**
     * Both the event and the new owner are passed in, and the result comes back as a separate
     * LogEvent.
     */
    public LogEvent changeOwner(LogEvent le, IContributorHandle newOwner) throws TeamRepositoryException;

    /**
     * Generic in the item type, so the saved result keeps the static type of the argument, not
     * only LogEvent.
     */
    public <T extends IManagedItem> T save(T logEvent) throws TeamRepositoryException;

    /**
     * Items to save and handles to delete go together in one call, and the result is typed only as
     * IItem.
     */
    public IItem[] multiSaveDelete(IItem[] save, IItemHandle[] delete) throws TeamRepositoryException;

    /*
     * Used to determine if the implementation can handle massive item fetches and/or item queries
     */
    public boolean canHandleMassiveItemFetches();

    /**
     * Delete a log event
     */
    public void delete(IItemHandle logEvent) throws TeamRepositoryException;

    /**
     * Cause server-side testing to be performed - testing the message catalog
     * and trace logging.
     */
    public void testLogging(String id) throws TeamRepositoryException;

    /**
     * Stores the content server-side, returning its content.
     */
    public IContent storeContentServerSide(final String text) throws TeamRepositoryException;

    /**
     * Throw an exception that has some sample data for tracing
     */
    public void throwExceptionWithData(String id, IItem item) throws TeamRepositoryException;

    /**
     * A single ExceptionRequest carries what to throw, unlike throwExceptionWithData, which takes
     * an id and an item.
     */
    public void throwExceptions(ExceptionRequest request) throws TeamRepositoryException;

    public UUID[] getPublicContexts() throws TeamRepositoryException;

    /**
     * Takes a boxed Boolean, so null can be passed as well as true or false, but the result is a
     * primitive boolean.
     */
    public boolean overrideReadPermissionConfiguration(Boolean value) throws TeamRepositoryException ;
    
    public void addUserToContext(IContributorHandle contributorHandle, UUID readContextId) throws TeamRepositoryException;
    
	// API for addition/removal/querying of context mapping
	public boolean isUserInContextURL(String uri) throws TeamRepositoryException;
	
	/**
	 * Mappings are keyed by the URI string; removal takes only the URI, without the context id.
	 */
	public void addContextURLMapping(String uri, UUID readContextId) throws TeamRepositoryException;
	
	public void removeContextURLMapping(String uri) throws TeamRepositoryException;
}
