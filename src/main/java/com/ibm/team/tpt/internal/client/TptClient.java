/*
 * Gives client code three read-only queries about a project area, each keyed by its id: the
 * default currency name, the timecode list and whether time tracking is enabled. Each public
 * method wraps its request in an anonymous runnable and passes it, with the caller's monitor, to
 * the library context's cancelable service call. Each runnable looks up the ITptService interface
 * from that same context and forwards the id. The context, set once at construction, is the only
 * state the methods share.
 */
package com.ibm.team.tpt.internal.client;

import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.tpt.common.internal.ITptService;
import com.ibm.team.tpt.internal.common.items.dto.UIItemDTO;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Provides an implementation of the client library for the server
 * TPT service.
 * 
 * 
 */
public final class TptClient implements ITptClient {
	/**
	 * Used both to run each request and to look up the service interface inside it.
	 */
	private final IClientLibraryContext fContext;

    /**
     * Package-private, so instances come from the factory, which rejects a null context first.
     */
    TptClient(IClientLibraryContext context) {
    	fContext = context;
    }

	public String getProjectAreaCurrency(final String projectAreaId, IProgressMonitor monitor) throws TeamRepositoryException {
		String currency = (String) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<String>() {
			public String run(IProgressMonitor monitor) throws TeamRepositoryException {
				// The service proxy is looked up again on every call rather than kept in a field.
				ITptService service = (ITptService) fContext.getServiceInterface(ITptService.class);
				String currency = service.fetchDefaultCurrencyName(projectAreaId);
				return currency;
			}
		}, monitor);
		return currency;
	}
	
	public UIItemDTO[] getProjectAreaTimecodeList(final String projectAreaId, IProgressMonitor monitor) throws TeamRepositoryException {
		UIItemDTO[] timecodes = (UIItemDTO[]) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<UIItemDTO[]>() {
			public UIItemDTO[] run(IProgressMonitor monitor) throws TeamRepositoryException {
				ITptService service = (ITptService) fContext.getServiceInterface(ITptService.class);
				UIItemDTO[] timecodeList = service.fetchProjectAreaTimecode(projectAreaId);
				return timecodeList;
			}
		}, monitor);
		return timecodes;
	}
	
	public Boolean getTimetrackingInfo(final String projectAreaId, IProgressMonitor monitor) throws TeamRepositoryException {
		Boolean timeTrackingInfo = (Boolean) fContext.callCancelableService(new IClientLibraryContext.IServiceRunnable<Boolean>() {
			public Boolean run(IProgressMonitor monitor) throws TeamRepositoryException {
				ITptService service = (ITptService) fContext.getServiceInterface(ITptService.class);
				boolean isTimetrackingEnabled = service.fetchTimeTrackingInfo(projectAreaId);
				// The primitive result is boxed to match the runnable's Boolean type, which the
				// outer cast then returns unchanged.
				return new Boolean(isTimetrackingEnabled);
			}
		}, monitor);
		return timeTrackingInfo;
	}
}
