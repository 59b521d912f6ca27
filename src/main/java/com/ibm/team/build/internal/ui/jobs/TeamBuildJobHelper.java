package com.ibm.team.build.internal.ui.jobs;

import com.ibm.team.build.common.TeamBuildStateException;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LoginFailureException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.transport.HostUnknownException;
import com.ibm.team.repository.transport.client.AuthenticationException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class TeamBuildJobHelper {

	protected final static String PLUGIN_ID = BuildUIPlugin.getUniqueIdentifier();
	/**
	 * Shared context used only by isExpectedException, always with a null job.
	 */
	protected static TeamBuildJobContext fContext = new TeamBuildJobContext();

	public static IStatus convertToWarningStatus(IStatus status)
	{
		// OK, INFO, WARNING and CANCEL statuses are returned unchanged.
		if(status.getSeverity() != IStatus.ERROR)
			return status;
		
		if (status.getChildren().length == 0)
			return new Status(IStatus.WARNING, PLUGIN_ID, status.getMessage(), status.getException());
		
		IStatus[] childStatuses = status.getChildren();
		IStatus[] children = new IStatus[childStatuses.length];
		// Each child is converted recursively, and non-ERROR children keep their severity. The
		// rebuilt MultiStatus takes the worst child severity, so it is WARNING only if no child is
		// worse.
		for (int i = 0; i < children.length; i++)
			children[i] = convertToWarningStatus(childStatuses[i]);		
		return new MultiStatus(PLUGIN_ID, status.getCode(), children, status.getMessage(), status.getException());
	}
	
	/**
	 * Gets a message suitable for displaying as the status message of 
	 * IStatus. Well known exceptions are mapped to predefined messages;
	 * otherwise the exception's message, or its class name if it has no
	 * message, is used.
	 * 
	 * @param throwable The exception to be translated to a message.
	 * @return Returns a non-null status message.
	 */
	public static String getStatusMessage(Throwable throwable) {
		ValidationHelper.validateNotNull("throwable", throwable); //$NON-NLS-1$ 
		
		if (throwable instanceof ItemNotFoundException) {
			ItemNotFoundException itemNotFoundException = (ItemNotFoundException)throwable;
			if (itemNotFoundException.getData() != null) {
				// The data must be an IItemHandle; the message names its item type.
				return NLS.bind(
						Messages.BuildJobContext_COULD_NOT_FIND_DELETED_ITEM,
						((IItemHandle)itemNotFoundException.getData()).getItemType().getName());
			}
		    return Messages.BuildJobContext_ITEM_NOT_FOUND;
		} else if (throwable instanceof NotLoggedInException) {
			return Messages.BuildJobContext_NOT_LOGGED_IN;
		} else if (throwable instanceof LoginFailureException) {
			return Messages.BuildJobContext_LOGIN_FAILURE;
		} else if (throwable instanceof AuthenticationException) {
			return Messages.BuildJobContext_AUTHENTICATION_FAILURE;
		} else if (throwable instanceof ConnectionException) {
			return Messages.BuildJobContext_CONNECTION_ERROR;
	    } else if (throwable instanceof HostUnknownException) {
	    	return Messages.BuildJobContext_UNKNOWN_HOST;
	    } else if (throwable instanceof TeamBuildStateException) {
	    	return Messages.BuildJobContext_WRONG_STATE;
	    } else if (throwable instanceof StaleDataException) {
	    	StaleDataException itemNotFoundException = (StaleDataException)throwable;
	    	if (itemNotFoundException.getData() != null) {
	    		return NLS.bind(
						Messages.BuildJobContext_STALE_DATA_X,
						((IItemHandle)itemNotFoundException.getData()).getItemType().getName());
	    	}
	    	return Messages.BuildJobContext_STALE_DATA;
	    } else if (throwable.getMessage() != null) {
			return throwable.getMessage();
		} else {
			return throwable.getClass().getSimpleName();
		}
	}
	
	/**
	 * Wraps a non-multi status that carries an exception in a multi status
	 * whose child names the exception's class.
	 * 
	 * @param status the status to display
	 * @return the status to show in a dialog
	 */
	public static IStatus createDisplayableStatus(IStatus status) {
		IStatus newStatus = status;
		
		// Multi statuses and statuses without an exception pass through unchanged.
		if(status.isMultiStatus() || status.getException() == null)
			return newStatus;
		
		// The child message is the exception's fully qualified class name, for example
		// java.lang.IllegalStateException, at the parent's severity.
		IStatus fullErrorStatus = new Status(status.getSeverity(), PLUGIN_ID, status.getException().getClass().getName(), null);
		newStatus = new MultiStatus(PLUGIN_ID, 32, status.getMessage(),  status.getException());
		((MultiStatus)newStatus).add(fullErrorStatus);
		return newStatus;
	}
	
	/**
	 * @return Returns true if the given Exception is an expected one, e.g. ItemNotFound.
	 */
	public static boolean isExpectedException(Exception e) {
		ValidationHelper.validateNotNull("exception", e); //$NON-NLS-1$
		// ItemNotFoundException or TeamBuildDuplicateItemException yields true. Other exceptions
		// go to the base context check with a null job.
		return fContext.isExpectedStatus(null, new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), null, e));
	}
}
