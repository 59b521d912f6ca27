/*
 * Wraps a TeamRepositoryException as an adaptor execution failure carrying repository error code
 * 8021, with the original exception kept as the cause. Constructing it also writes an error entry
 * to the "com.ibm.team.reports" log.
 */
package com.ibm.team.reports.service.rest.exceptions;

import com.ibm.rational.dataservices.exceptions.adaptor.AdaptorExecException;
import com.ibm.rational.dataservices.resources.ResourceErrorMessage;
import com.ibm.team.reports.service.rest.internal.nls.RepositoryError;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

public class InternalRepositoryException extends AdaptorExecException {

	private static final long serialVersionUID = 1L;

	public InternalRepositoryException(TeamRepositoryException tex)
	{
	    // With no item context, only the cause's message and stack trace are logged.
	    this (tex, null);
	}
	
	public InternalRepositoryException(TeamRepositoryException tex, IItemHandle context)
    {
        // Logging runs in the constructor, so every instance created logs once, whether or not it
        // is later thrown.
        super(new RepositoryError(8021, ResourceErrorMessage.Severity.Error), tex);
        
        if (context == null)
        {
            LogFactory.getLog("com.ibm.team.reports").error(tex.getMessage(), tex);
        }
        else
        {
            IItemType itemType = context.getItemType();
            // Detail grows with what is known: an item with namespace "ns" and type name "Task"
            // logs the message, a newline, then "ns.Task <itemId>".
            if (itemType == null)
            {
                LogFactory.getLog("com.ibm.team.reports").error(tex.getMessage() + "\n" + context.getItemId(), tex);
            }
            else
            {
                LogFactory.getLog("com.ibm.team.reports").error(tex.getMessage() + "\n" + itemType.getNamespaceURI() + "." + itemType.getName() + " " + context.getItemId(), tex);
            }
        }
    }
}
