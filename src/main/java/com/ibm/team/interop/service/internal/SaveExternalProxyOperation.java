/*
 * Saves an external proxy as an advisable synchronize operation. The constructor picks CONNECT for
 * a proxy that is not yet stored and UPDATE_STATUS otherwise, and getActions picks the matching
 * action list the same way. When run, it passes the proxy, external state, sync rule, URI and
 * target item handle to the interop service and keeps the result as the saved item.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;

public class SaveExternalProxyOperation extends SynchronizeOperation<IExternalProxy> {

	private final IItemHandle fTargetItemHandle;

	private final URI fURI;

	private final IExternalState fExternalState;

	private final ISyncRule fSyncRule;

	public SaveExternalProxyOperation(IExternalProxy proxy, IItemHandle targetItemHandle, URI uri,
			IExternalState externalState, ISyncRule syncRule, IProcessArea processArea, IDevelopmentLine devLine,
			InteropService interopService) {
		super(proxy.isNewItem() ? Action.CONNECT : Action.UPDATE_STATUS, proxy, processArea, devLine, interopService);
		fTargetItemHandle = targetItemHandle;
		fURI = uri;
		fExternalState = externalState;
		fSyncRule = syncRule;
	}

	public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
		// The proxy and state are cast to ExternalProxy and ExternalState, so other
		// implementations cause a ClassCastException; the null return means no operation report.
		fSavedItem = fInteropService.doSaveProxy((ExternalProxy)fOperationItem, false, (ExternalState)fExternalState, fSyncRule, fURI, fTargetItemHandle);
		return null;
	}

	public String[] getActions() throws TeamRepositoryException {
		return fOperationItem.isNewItem() ? CONNECT_ACTIONS : UPDATE_STATUS_ACTIONS;
	}

}
