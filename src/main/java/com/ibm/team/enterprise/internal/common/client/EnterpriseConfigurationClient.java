/*
 * Client library for enterprise configuration items, where each public method wraps a call to the
 * remote IEnterpriseConfigurationService in an IServiceRunnable. That runnable runs through the
 * library context's cancelable service call with the caller's progress monitor. The fetch variants
 * differ only in which service method they call and which properties they request. Saving also
 * picks a create or modify operation id from whether the item is new. It then runs a
 * SaveItemRunnable through the process client service under that id and returns the handle the
 * runnable recorded.
 */
package com.ibm.team.enterprise.internal.common.client;

import com.ibm.team.enterprise.common.client.IEnterpriseConfigurationClient;
import com.ibm.team.enterprise.common.common.EnterpriseProcessConstants;
import com.ibm.team.enterprise.common.common.EnterpriseProcessConstants.ProcessAction;
import com.ibm.team.enterprise.common.common.IEnterpriseConfiguration;
import com.ibm.team.enterprise.common.common.IEnterpriseConfigurationHandle;
import com.ibm.team.enterprise.common.common.IEnterpriseConfigurationService;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Client services for the IEnterpriseConfiguration entities (explicitly EnterpriseConfiguration).
 */
public class EnterpriseConfigurationClient extends EventSource implements IEnterpriseConfigurationClient{

	private final IClientLibraryContext context;

    public EnterpriseConfigurationClient (IClientLibraryContext context) {
        this.context = context;
    }
    
    /**
     * Hands the runnable and monitor to the context so the remote call can be cancelled; the
     * result comes back as Object and each caller casts it to the type its runnable produces.
     */
    private Object callCancelableService(IProgressMonitor progressMonitor, IServiceRunnable serviceRunnable) throws TeamRepositoryException {
        return getContext().callCancelableService(serviceRunnable, progressMonitor);
    }
    
	private IClientLibraryContext getContext() {
		return context;
	}
	
	private ITeamRepository getRepository() {
		return context.teamRepository();
	}
	
	/**
	 * Package-visible so SaveItemRunnable can reach the service through this client; the unchecked
	 * cast relies on the context returning an instance of the requested interface.
	 */
	@SuppressWarnings("unchecked")
	final <T> T getService(Class<T> serviceInterface) {
		return (T) getContext().getServiceInterface(serviceInterface);
	}

	@Override
	public IEnterpriseConfiguration fetch(final IEnterpriseConfigurationHandle handle, final List<String> properties,
			                               IProgressMonitor monitor) throws TeamRepositoryException {
        final IEnterpriseConfiguration result = (IEnterpriseConfiguration) callCancelableService(monitor, 
                new IServiceRunnable<IEnterpriseConfiguration>() {
				public IEnterpriseConfiguration run(IProgressMonitor monitor) throws TeamRepositoryException {
					// A null property list is passed on as null, the same argument fetchComplete
					// uses, rather than as an empty array; otherwise the list is copied into a
					// String array sized to the list.
					if (properties == null) {
					    return getService(IEnterpriseConfigurationService.class).fetch(handle, null);
					} else {
					    return getService(IEnterpriseConfigurationService.class).fetch(handle, properties.toArray(new String[properties.size()]));
					}
        	}
        });
        return result;
	}


	@Override
	public IEnterpriseConfiguration fetchComplete(final IEnterpriseConfigurationHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        final IEnterpriseConfiguration result = (IEnterpriseConfiguration) callCancelableService(monitor, 
                new IServiceRunnable<IEnterpriseConfiguration>() {
				public IEnterpriseConfiguration run(IProgressMonitor monitor) throws TeamRepositoryException {
					return getService(IEnterpriseConfigurationService.class).fetch(handle, null);
        	}
        });
        return result;
	}

	@Override
	public IEnterpriseConfiguration fetchProjectArea(final IProjectAreaHandle handle, IProgressMonitor monitor)
		throws TeamRepositoryException {
        final IEnterpriseConfiguration result = (IEnterpriseConfiguration) callCancelableService(monitor, 
                new IServiceRunnable<IEnterpriseConfiguration>() {
				public IEnterpriseConfiguration run(IProgressMonitor monitor) throws TeamRepositoryException {
					return getService(IEnterpriseConfigurationService.class).fetchProjectArea(handle);
        	}
        });
        return result;
	}

	@Override
	public IEnterpriseConfigurationHandle save(final IEnterpriseConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
	     // The new-item flag picks the action, so an unsaved item gives CREATE and an already
	     // stored one gives MODIFY; the item type and action together give the operation id the
	     // process layer runs under.
	     final ProcessAction action = configuration.isNewItem()?ProcessAction.CREATE:ProcessAction.MODIFY;
	     final String operationId = EnterpriseProcessConstants.instance().getOperationId(IEnterpriseConfiguration.ITEM_TYPE, action);
	     IEnterpriseConfigurationHandle result = null;
	     try {
	    	 result = (IEnterpriseConfigurationHandle) 
	    			callCancelableService(monitor, new IServiceRunnable<IEnterpriseConfigurationHandle>() {
	    				@Override
						public IEnterpriseConfigurationHandle run(IProgressMonitor monitor) throws TeamRepositoryException {
	    					// The save runnable is built inside the cancelable call, and the
	    					// process client executes it under operationId; the runnable's handle
	    					// field is read only after execute has returned, so it holds the saved
	    					// item's handle.
	    					SaveItemRunnable runnable = new SaveItemRunnable(EnterpriseConfigurationClient.this, configuration);
		    				IProcessClientService processClient = (IProcessClientService) getRepository().getClientLibrary(IProcessClientService.class);
	    	            	processClient.execute(runnable, operationId, monitor);
	    	            	return runnable.handle;
		    			}
	    		    });
	     } catch (TeamRepositoryException tX) {
	    	 throw new TeamRepositoryException(tX);
	     }
	     
	     return result;
	}
}
