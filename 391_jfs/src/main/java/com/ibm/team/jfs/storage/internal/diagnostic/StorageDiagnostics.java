/*
 * Runs one diagnostic check, which queries every non-archived storage area, loads each one and
 * warns when the area has an OAuth consumer key but the OAuth provider reports no consumer for it
 * or rejects it. executeTest drives the check: it creates a DiagnosticResult and passes it to
 * diagnoseMissingStorageAreaConsumerKey to collect warnings. It then copies the result's status
 * into the test result working copy, and its display text too when that status is not "OK".
 */
package com.ibm.team.jfs.storage.internal.diagnostic;

import com.ibm.team.jfs.common.internal.diagnostic.DiagnosticResult;
import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.service.internal.util.ItemResultWrapper;
import com.ibm.team.jfs.resource.service.internal.util.Queries;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Performs diagnostic tests against a Storage.
 * 
 */
public class StorageDiagnostics extends AbstractDiagnostic{

    /** ID of this diagnostic */
    public static final String ID = "com.ibm.team.jfs.indexing.service.internal.diagnostics.StorageDiagnostics"; //$NON-NLS-1$
	
	/**
	 * Warns about non-archived storage areas whose OAuth consumer key has no registered consumer.
	 * @param result - the diagnostic result
	 */
	private void diagnoseMissingStorageAreaConsumerKey(DiagnosticResult result) throws TeamRepositoryException {
		// Services are looked up on each run rather than cached in fields.
		final IOAuthProviderService oauthRegistry = (IOAuthProviderService)getService(IOAuthProviderService.class);
		
		// report on missing consumer keys.
		IServerQueryService serverQueryService = (IServerQueryService) getService(IServerQueryService.class);
		IItemQuery query = Queries.getAllNonArchivedJFSStorageAreasQuery();
		ItemResultWrapper wrapper = new ItemResultWrapper(serverQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS));
		IRepositoryItemService repoItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		try{
			// Buffer of 100 handles passed to nextHandles; each batch it returns is loaded with
			// one fetchItems call before the next batch is read.
			IItemHandle[] handles = new IItemHandle[100];
			while(wrapper.hasNext()){
				handles = (IItemHandle[])wrapper.nextHandles(handles);
				
				IItem[] storageAreaArray = repoItemService.fetchItems(handles, IRepositoryItemService.COMPLETE);
				for(int i = 0; i < storageAreaArray.length; i++){
					// Null entries in the fetched array are skipped, and each non-null entry is
					// fetched again by handle to get the complete storage area.
					IApplicationStorageAreaHandle storageAreaHandle = (IApplicationStorageAreaHandle)storageAreaArray[i];
					if(storageAreaHandle != null){
						final IApplicationStorageArea storageArea = (IApplicationStorageArea)repoItemService.fetchItem(storageAreaHandle, IRepositoryItemService.COMPLETE);
						// Drops the leading "storage/" segment, so "storage/reqs" is reported as
						// "reqs"; this relies on every storage area URI starting with that
						// segment.
						String storageAreaShortName = storageArea.getUri().substring("storage/".length());
						String consumerKey = storageArea.getAuthKey();
						// Areas without a consumer key are never reported.
						if (consumerKey != null) {
							boolean bindingBroken = false;
							try{
								String name = oauthRegistry.getConsumerName(consumerKey);
								bindingBroken = (name == null); // no consumer registered for this key
							} catch (IllegalArgumentException e) {
								bindingBroken = true;
							};
							if (bindingBroken) {
				                result.warn(NLS.bind(Messages.getClientString("StorageDiagnostics.DiagnosticMissingStorageAreaKey"),
				                		consumerKey, new Object[] { storageAreaShortName }));
							}
						}
					}
				}
			}	
		} finally {
			// Closing in finally releases the query results even when a fetch or the OAuth lookup
			// throws.
			wrapper.close();
		}
	}

	protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// Cancellation is checked once, before the check runs; a cancelled run leaves the working
		// copy's status and description unset.
		if(monitor.isCanceled()){
			return;
		}
		
		final DiagnosticResult diagnosticResult = new DiagnosticResult();
		
		/* test 1: check for missing storage area consumer keys*/
		diagnoseMissingStorageAreaConsumerKey(diagnosticResult);

		/* compute overall status and update UI */
		String message = diagnosticResult.toDisplayString();
		String status = diagnosticResult.getStatus();
        resultWorkingCopy.setStatus(status);
        // Any status other than "OK" gets the collected messages, wrapped in a div, as its long
        // description; an OK status sets the description to the empty string instead.
        if(!"OK".equals(status)) { //$NON-NLS-1$
        	resultWorkingCopy.setLongStatusDescription("<div>" + message  + "</div>"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
        	resultWorkingCopy.setLongStatusDescription(""); //$NON-NLS-1$
        }
	}

	public String getId() {
		return ID;
	}
}
