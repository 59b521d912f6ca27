package com.ibm.team.jfs.storage.command;

import com.ibm.team.jfs.resource.internal.query.BaseResourceQueryModel;
import com.ibm.team.jfs.resource.service.internal.IResourceServiceInternal;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;

/**
 * Delete all of the resources from within the given context area.
 *
 */
public class ContextAreaDelete extends LocalRepositoryCommand {

	/**
	 * Command return values
	 */
	public static final int RC_DATABASE_DOES_NOT_EXIST = 1;
	public static final int RC_FAILED_TO_LOGIN = 2;
	public static final int RC_COMPONENT_VERSION_MISMATCH = 3;
	public static final int RC_CONTEXT_REQUIRED = 4;
	public static final int RC_CONTEXT_NOT_EXIST = 5;
	public static final int RC_MUST_BE_ADMIN = 6;
	public static final int RC_FAILED_TO_DELETE = 7;
	
	/**
	 * Command arguments
	 */
	public static final String CONTEXT_ARGUMENT = "contextURL";
	/**
	 * Force changes both the warning text of the prompt and the query filter used in
	 * deleteResourcesIn.
	 */
	public static final String FORCE_ARGUMENT = "force";
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repotools.commands.local.LocalRepositoryCommand#execute()
	 */
	protected int execute() throws Exception {
		
		// Set only after a successful login, so the finally block never logs out of a session that
		// was not opened. This covers the early returns made before login.
		boolean loginSuccessful = false;
		
		try {
			
			// do not start the server on version mismatch error
			setDoNotStartServerOnVersionMismatchError();
	
			// start the required services
			TeamServiceRegistry.INSTANCE.start(new String[0]);
			
			// make sure that the database has already been created
	        if (!databaseExists()) {
	            logDatabaseDoesNotExistMessage();
	            return RC_DATABASE_DOES_NOT_EXIST;
	        }
	        
	        // login to the server
	        loginSuccessful = login();
	        
	        // bail out if the login has failed
	        if (!loginSuccessful) {
	        	return RC_FAILED_TO_LOGIN; 
	        }
	        
	        // only Jazz admins can run this command
	        try {
		        // The admin check runs before the components and parameters are checked, so a
		        // non-admin gets RC_MUST_BE_ADMIN even when contextURL is missing.
		        IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
		        permissionService.assertPermission("JazzAdmins");
	        } catch (PermissionDeniedException pde) {
	        	logMustBeAdminMessage();
	        	return RC_MUST_BE_ADMIN;
	        }
	        
	        // make sure all required components are installed
	        if (!validateInstalledComponents())  {
	        	return RC_COMPONENT_VERSION_MISMATCH;
	        }
	        
	        String context = getParameter(CONTEXT_ARGUMENT);
	        if (context == null) {
	        	logContextRequired();
	        	return RC_CONTEXT_REQUIRED;
	        }
	        
	        // get the other parameters
	        String forceArg = getParameter(FORCE_ARGUMENT);
	        boolean force = false;
	        if (forceArg != null) {
	        	// Only "true", in any letter case, turns force on. Any other value leaves it off.
	        	force = Boolean.parseBoolean(forceArg);
	        }
	        
	        // When no prompt is required, deletion goes ahead with no confirmation.
	        boolean prompt = isPromptRequired();
	        if (prompt) {
		        
			    // get user confirmation before deleting the context area
			    String positiveResponse = Messages.getServerString("contextAreaDelete.positiveSingleCharResponse"); //$NON-NLS-1$
			    String pattern;
			    if (force) {
			    	pattern = Messages.getServerString("contextAreaDelete.warn.aboutToDeleteAllContextResourcesForced"); //$NON-NLS-1$
			    } else {
			    	pattern = Messages.getServerString("contextAreaDelete.warn.aboutToDeleteAllContextResources"); //$NON-NLS-1$
			    }
			    String message = NLS.bind(pattern, context, new Object[] { positiveResponse });
			    
			    boolean proceed = prompt(message, positiveResponse);
			    
			    if (!proceed) {
			         logWillNotDeleteMessage(context);
			         // A declined prompt returns the same code as a failed delete.
			         return RC_FAILED_TO_DELETE;
			    }
	        }
	        
	        logContextDelete(context);
	        
	        return deleteResourcesIn(context, force);
		} finally {
			if (loginSuccessful) {
		        logout();
			}
		}
	}
	
	/**
	 * Logs the fact that a resource will not be deleted
	 * 
	 * @param context
	 */
	private void logWillNotDeleteMessage(String context) {
		String pattern = Messages.getServerString("contextAreaDelete.log.WillNotDelete"); //$NON-NLS-1$
		String message = NLS.bind(pattern, context, new Object[0]);
		logInfo(message);
	}

	/**
	 * Logs an error message that only Jazz administrators can run this command
	 */
	private void logMustBeAdminMessage() {
		String message = Messages.getServerString("contextAreaDelete.log.MustBeAdmin"); //$NON-NLS-1$
		logError(message);
	}
	
	
	/**
	 * Extracts the context id from the last path segment of the given URI
	 */
	private UUID getContextId(String contextURI) {
		int offset = contextURI.indexOf("/process/");
		// The id is whatever follows the last '/', so for ".../process/abc" it is "abc". A URL
		// with no '/' gives null, which the caller reports as a missing context.
		offset = contextURI.lastIndexOf('/');
		if (offset < 0) {
			return null;
		}
		String uuidStr = contextURI.substring(offset + 1);
		return UUID.valueOf(uuidStr);
	}
	
	/**
	 * Delete the resources in the given context
	 * 
	 * @param context
	 * @throws TeamRepositoryException 
	 */
	private int deleteResourcesIn(String context, boolean force) throws TeamRepositoryException {
		
		// first, get the context id from the given URL
		UUID contextId = getContextId(context);
		// Only a URL with no '/' is reported as missing here. An id that matches no resources runs
		// the query, deletes nothing and still returns 0.
		if (contextId == null) {
			logContextMissing(context);
			return RC_CONTEXT_NOT_EXIST;
		}
		
		// create the context query to use to find the context resources
		BaseResourceQueryModel.ResourceQueryModel queryModel = BaseResourceQueryModel.ResourceQueryModel.ROOT;
		IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		// Without force only archived resources in the context match, and with force every
		// resource in the context is deleted whatever its archive state.
		IPredicate filterPredicate = queryModel.contextId()._eq(contextId);
		if (!force) {
			filterPredicate = filterPredicate._and(queryModel.archived()._eq(Boolean.TRUE));
		}
		itemQuery.filter(filterPredicate);
		
		IServerQueryService queryService = (IServerQueryService) getService(IServerQueryService.class);
		IResourceServiceInternal resourceService = (IResourceServiceInternal) getService(IResourceServiceInternal.class);
		IItemQueryResult result = queryService.queryItems(itemQuery);
		// The result is closed even when a delete throws partway through the loop.
		try {
			while (result.hasNext()) {
				resourceService.forcedDeleteHandle(result.nextHandle());
			}
		} finally {
			result.close();
		}
		
		// 0 is returned whatever the number of resources deleted, including none.
		return 0;	// all is well
	}
	
	/**
	 * log the fact that the given context area was not found
	 * 
	 * @param context
	 */
	private void logContextMissing(String context) {
		String pattern = Messages.getServerString("contextAreaDelete.log.ContextNotExist"); //$NON-NLS-1$
		String message = NLS.bind(pattern, context, new Object[0]);
		logInfo(message);
	}
	
	/**
	 * Log the fact that the context url must be provided
	 */
	private void logContextRequired() {
		String message = Messages.getServerString("contextAreaDelete.log.ContextURLRequired"); //$NON-NLS-1$
		logError(message);
	}

	/**
	 * log the fact that we are beginning the deletion of resources from
	 * the given context area
	 * 
	 * @param context
	 */
	private void logContextDelete(String context) {
		String pattern = Messages.getServerString("contextAreaDelete.log.DeletingResourcesForContext"); //$NON-NLS-1$
		String message = NLS.bind(pattern, context, new Object[0]);
		logInfo(message);
	}
}
