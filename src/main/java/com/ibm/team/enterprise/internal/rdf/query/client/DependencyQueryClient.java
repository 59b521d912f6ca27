package com.ibm.team.enterprise.internal.rdf.query.client;

import com.ibm.team.enterprise.rdf.query.client.IDependencyQueryClient;
import com.ibm.team.enterprise.rdf.query.common.IDependencyQueryService;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Each query method runs a single service call through callCancelableService, so the caller's
 * progress monitor can cancel it while it is in flight.
 */
public class DependencyQueryClient extends EventSource implements IDependencyQueryClient {
	
	private final IClientLibraryContext fContext; //maintained for client library functionality
	
	/**
	 * Constructor for the DependencyQueryClient class
	 * @param context
	 */
	public DependencyQueryClient(IClientLibraryContext context) {
		// The context is stored as given. A null context only fails on first use, in
		// getRepository, getService or callCancelableService.
		fContext = context;
	}

	protected IClientLibraryContext getContext() {
		return fContext;
	}
	
	/**
	 * This gets the ITeamRepository for the Dependency Query client service 
	 * @return
	 */
	protected ITeamRepository getRepository() {
		return fContext.teamRepository();
	}
	
	/**
	 * Gives a proxy ("handle") your service interface that is running "over the wire" on the server
	 * that allows you to make service method calls on that service interface
	 * @param clazz
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected <T> T getService(Class<T> clazz) {
		// The unchecked cast holds only when clazz is the interface the context resolves. The
		// proxy is looked up again on every call and never cached.
		return (T) getContext().getServiceInterface(clazz);
	}
	
	@Deprecated
	public String runSELECTQuery(final String sparql,
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// The proxy lookup sits inside run, so it happens within the cancelable call rather than
		// before it.
		return callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<String>() {
			public String run(IProgressMonitor monitor) throws TeamRepositoryException {
				String results = getService(IDependencyQueryService.class).runSELECTQuery(sparql);
				return results;
			}
		});
	}
	
	/**
	 * This overload passes baseline and ifModifiedSince through unchanged to the server's
	 * runSELECTQueryWithModifiedSince.
	 */
	@Deprecated
	public String runSELECTQuery(final String sparql, final String baseline, 
			final String ifModifiedSince, IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		return callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<String>() {
			public String run(IProgressMonitor monitor) throws TeamRepositoryException {
				String results = getService(IDependencyQueryService.class).runSELECTQueryWithModifiedSince(sparql, baseline, ifModifiedSince);
				return results;
			}
		});
		
	}
	
	/**
	 * Helper method that runs the service call through the context so that it can be cancelled
	 * @param progressMonitor
	 * @param serviceRunnable
	 * @return
	 * @throws TeamRepositoryException
	 */
	@SuppressWarnings("unchecked")
	protected <T> T callCancelableService(IProgressMonitor progressMonitor,
			IClientLibraryContext.IServiceRunnable<T> serviceRunnable) throws TeamRepositoryException {		
		// The cast assumes the context returns the value produced by serviceRunnable.run. A
		// TeamRepositoryException thrown by the call propagates to the caller.
		return (T) getContext().callCancelableService(serviceRunnable, progressMonitor);
	}
	

	@Override
	public String executeDependenciesMetadataQuery(final UUID streamId, 
			final String logicalName, final String fileType, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<String>() {
			public String run(IProgressMonitor monitor) throws TeamRepositoryException {
				// The arguments are forwarded as given, including nulls. Any validation happens on
				// the server side of the interface.
				String results = getService(IDependencyQueryService.class).executeDependenciesMetadataQuery(streamId, logicalName, fileType);
				return results;
			}
		});
		
	}

	@Override
	public String executeImpactsQuery(final UUID streamId, final String logicalName,
			final String fileType, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<String>() {
			public String run(IProgressMonitor monitor) throws TeamRepositoryException {
				String results = getService(IDependencyQueryService.class).executeImpactsQuery(streamId, logicalName, fileType);
				return results;
			}
		});	
		
	}

	@Override
	public String executeFileDependencyDataQuery(final UUID streamId, final UUID fileId, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<String>() {
			public String run(IProgressMonitor monitor) throws TeamRepositoryException {
				String results = getService(IDependencyQueryService.class).executeFileDependencyDataQuery(streamId, fileId);
				return results;
			}
		});
		
	}

	
	/**
	 * Executes SPARQL query for the input streamId and fileId to get the logical name of the source file and file dependencies
	 * @param streamId 
	 * @param fileId
	 * @param progressMonitor
	 * @return The results of SPARQL query in JSON
	 */
	@Override
	public String executeLogicalDependenciesQuery(final UUID streamId, final UUID fileId, 
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable<String>() {
			public String run(IProgressMonitor monitor) throws TeamRepositoryException {
				String results = getService(IDependencyQueryService.class).executeLogicalDependenciesQuery(streamId, fileId);
				return results;
			}
		});
	}

}
