package com.ibm.team.enterprise.systemdefinition.ui.jobs;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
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

/**
 * This is a helper class used in conjuction with the {@link SystemDefinitionJobContext}
 * to create statuses for exceptions the system definition jobs encounter. 
 */
public class SystemDefinitionJobHelper {
	
	protected static final String PLUGIN_ID = Activator.getUniqueIdentifier();
	/**
	 * A shared context, used only to judge exceptions in isExpectedException.
	 */
	protected static SystemDefinitionJobContext fContext = new SystemDefinitionJobContext();

	/**
	 * Utility method to convert the severity of a status to warning if it is an error.
	 *  
	 * @param status
	 * @return a status
	 */
	public static IStatus convertToWarningStatus(IStatus status) {
		// Non-ERROR statuses, such as CANCEL or INFO, come back as the same object.
		if (status.getSeverity() != IStatus.ERROR) 
			return status;
		
		// No subchildren, just create the status
		if(status.getChildren().length == 0){
			return new Status(IStatus.WARNING, PLUGIN_ID, status
					.getMessage(), status.getException());

		}
		
		// Sub children, create a multi-status with sub-status for all children
		IStatus[] childStatuses = status.getChildren();		
		// Children are converted recursively, and the new parent takes its severity from them. For
		// example, ERROR and INFO children become WARNING and INFO, so the parent is WARNING.
		IStatus[] warnings = new IStatus[childStatuses.length];
		for(int i=0; i < warnings.length; i++) {
			warnings[i] = convertToWarningStatus(childStatuses[i]); 
		}
		return new MultiStatus(PLUGIN_ID, status.getCode(), 
			warnings, status.getMessage(), status.getException());
	}	
	
	/**
	 * Returns a user-friendly message corresponding to the supplied exception.
	 */
	public static String getStatusMessage(Throwable t) {
		ValidationHelper.validateNotNull("throwable", t); //$NON-NLS-1$
		 
		if (t instanceof ItemNotFoundException) {
			ItemNotFoundException inf = (ItemNotFoundException) t;
			// Non-null data must be an IItemHandle for the cast to succeed.
			if(inf.getData() != null)
				return NLS.bind(Messages.SystemDefJobContext_COULD_NOT_FIND_DELETED_ITEM, ((IItemHandle)inf.getData()).getItemType().getName());
			else
				return Messages.SystemDefJobContext_ITEM_NOT_FOUND; 
		}
		
		if (t instanceof NotLoggedInException) {
			return Messages.SystemDefJobContext_NOT_LOGGED_IN; 
		}
		
		if (t instanceof LoginFailureException) {
			return Messages.SystemDefJobContext_LOGIN_FAILURE; 
		}
		
		if (t instanceof AuthenticationException) {
			return Messages.SystemDefJobContext_AUTHENTICATION_FAILURE; 
		}
		
		if (t instanceof ConnectionException) {
			return Messages.SystemDefJobContext_CONNECTION_ERROR; 
		}
		
		if (t instanceof HostUnknownException) {
			return Messages.SystemDefJobContext_UNKNOWN_HOST; 
		}

		if (t instanceof StaleDataException) {
			StaleDataException staleEx = (StaleDataException)t;
			if(staleEx.getData() != null) {
				return NLS.bind(Messages.SystemDefJobContext_STALE_DATA_X, ((IItemHandle)staleEx.getData()).getItemType().getName());
			} else {
				return Messages.SystemDefJobContext_STALE_DATA;
			}
		}

		// The fallbacks are the localized message, then the simple class name, so the result is
		// never null.
		if (t.getLocalizedMessage() != null)
			return t.getLocalizedMessage();
		
		return t.getClass().getSimpleName();
	}
	
	public static IStatus createDisplayableStatus(IStatus status) {
		// Only single statuses with an exception are wrapped, adding the exception's full class
		// name as a child. Multi-statuses and statuses without an exception are returned
		// unchanged.
		if (!status.isMultiStatus() && status.getException() != null) {
			
			IStatus childStatus = new Status(status.getSeverity(), SystemDefinitionJobHelper.PLUGIN_ID, 
																					 status.getException().getClass().getName(), null);			
			
			status = new MultiStatus(SystemDefinitionJobHelper.PLUGIN_ID, 32, 
																							 status.getMessage(), status.getException());
			
			((MultiStatus)status).add(childStatus);
			
		}
		
		return status;
	}	
	
	/**
	 * Indicate if this exception is expected.
	 * 
	 * @param exception
	 * @return <code>true</code> if this is an expected exception
	 */
	public static boolean isExpectedException(Exception exception) {
		ValidationHelper.validateNotNull("exception", exception); //$NON-NLS-1$
		// The exception is wrapped in an ERROR status with a null job. Jobs' statuses go through
		// the same rules, including duplicate items and item-not-found.
		return fContext.isExpectedStatus(null, new Status(IStatus.ERROR, Activator.getUniqueIdentifier(), null, exception));
	}	
}
