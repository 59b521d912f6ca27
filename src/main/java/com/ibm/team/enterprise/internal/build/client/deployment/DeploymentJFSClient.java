/*
 * Gives client-side access to the deployment service. It can fetch, save and delete one deployment
 * record, keyed by package definition, deployment definition and build agent. It can also run a
 * deployed-packages query. The single-record calls run inside cancelable service runnables and
 * convert between IDeployment objects and RDF/XML text with DeploymentJFSParser. The query
 * overloads fill missing filters with null, build the query text with DeploymentQueryGenerator and
 * parse the returned feed into SelectResult rows. Every service lookup goes through the context
 * held from construction.
 */
package com.ibm.team.enterprise.internal.build.client.deployment;

import com.ibm.team.enterprise.build.client.deployment.IDeploymentJFSClient;
import com.ibm.team.enterprise.deployment.common.jfs.IDeployment;
import com.ibm.team.enterprise.deployment.common.jfs.IDeploymentJFSService;
import com.ibm.team.enterprise.internal.deployment.common.jfs.Deployment;
import com.ibm.team.enterprise.internal.deployment.common.jfs.DeploymentJFSParser;
import com.ibm.team.enterprise.deployment.common.jfs.impl.DeploymentQueryGenerator;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class DeploymentJFSClient extends EventSource implements IDeploymentJFSClient {
	private final IClientLibraryContext context;

	public DeploymentJFSClient(IClientLibraryContext context) {
		this.context = context;
	}
	
	@Override
	public void deleteDeployment(final UUID packageDefinitionUUID,
			final UUID deploymentDefinitionUUID, final UUID buildAgentUUID)
			throws TeamRepositoryException {

		// A null progress monitor is passed, and the runnable returns null because deletion has no
		// result. All three UUID arguments are dereferenced, so none may be null.
		callCancelableService(null,
				new IClientLibraryContext.IServiceRunnable<Object>() {
					@Override
					public Object run(IProgressMonitor monitor)
							throws TeamRepositoryException {
						getService(IDeploymentJFSService.class).deleteDeployment(
								packageDefinitionUUID.getUuidValue(),
								deploymentDefinitionUUID.getUuidValue(),
								buildAgentUUID.getUuidValue());
						return null;
					}
				});
	}

	@Override
	public IDeployment getDeployment(final UUID packageDefinitionUUID,
			final UUID deploymentDefinitionUUID, final UUID buildAgentUUID)
			throws TeamRepositoryException {

		return (IDeployment) callCancelableService(null,
				new IClientLibraryContext.IServiceRunnable<Object>() {
					@Override
					public Object run(IProgressMonitor monitor)
							throws TeamRepositoryException {
						String rdfXml = getService(
								IDeploymentJFSService.class).getDeployment(
								packageDefinitionUUID.getUuidValue(),
								deploymentDefinitionUUID.getUuidValue(),
								buildAgentUUID.getUuidValue());

						// A null or empty reply yields a new Deployment built from the three keys
						// instead of being parsed, so callers always receive an object even when
						// nothing was stored.
						if (rdfXml == null || rdfXml.equals("")) {
							return new Deployment(packageDefinitionUUID,
									deploymentDefinitionUUID, buildAgentUUID);
						}
						return new DeploymentJFSParser().toJFSResource(rdfXml);
					}
				});
	}

	@Override
	public void saveDeployment(final IDeployment deployment)
			throws TeamRepositoryException {

		callCancelableService(null,
				new IClientLibraryContext.IServiceRunnable<Object>() {
					@Override
					public Object run(IProgressMonitor monitor)
							throws TeamRepositoryException {

						String rdfXml = new DeploymentJFSParser()
								.toRDFXML(deployment);
						// Every save from this client passes true as the second argument.
						getService(IDeploymentJFSService.class).saveDeployment(
								rdfXml, true);
						return null;
					}
				});
	}

	@Override
	public List<SelectResult> queryAllDeployedPackages(
			UUID packageDefinitionUUID, UUID deploymentDefinitionUUID)
			throws TeamRepositoryException {
		// Adds null for the package result filter; the next overload adds null for the build
		// agent, so the first two overloads both end in the four-argument query.
		return queryAllDeployedPackages(packageDefinitionUUID,
				deploymentDefinitionUUID, null);
	}

	@Override
	public List<SelectResult> queryAllDeployedPackages(
			UUID packageDefinitionUUID, UUID deploymentDefinitionUUID,
			UUID packageResultUUID) throws TeamRepositoryException {
		return queryAllDeployedPackages(packageDefinitionUUID,
				deploymentDefinitionUUID, packageResultUUID, null);
	}

	@Override
	public List<SelectResult> queryAllDeployedPackages(
			UUID packageDefinitionUUID, UUID deploymentDefinitionUUID,
			UUID packageResultUUID, UUID buildAgentUUID)
			throws TeamRepositoryException {
		// Each filter becomes its string value only when given, and a null UUID is handed to the
		// query generator as null instead of failing here.
		String packageDefinitionUUIDValue = null;
		if (packageDefinitionUUID != null) {
			packageDefinitionUUIDValue = packageDefinitionUUID.getUuidValue();
		}
		String deploymentDefinitionUUIDValue = null;
		if (deploymentDefinitionUUID != null) {
			deploymentDefinitionUUIDValue = deploymentDefinitionUUID.getUuidValue();
		}
		String packageResultUUIDValue = null;
		if (packageResultUUID != null) {
			packageResultUUIDValue = packageResultUUID.getUuidValue();
		}
		String buildAgentValue = null;
		if (buildAgentUUID != null) {
			buildAgentValue = buildAgentUUID.getUuidValue();
		}
		
		// Unlike the single-record calls, the query runs directly on the service rather than
		// through callCancelableService.
		String result = getService(IDeploymentJFSService.class).runQuery(
				DeploymentQueryGenerator.getAllDeployedPackagesQuery(
						packageDefinitionUUIDValue,
						deploymentDefinitionUUIDValue, packageResultUUIDValue,
						buildAgentValue));
		return parseResult(result);
	}

	private List<SelectResult> parseResult(String result)
			throws TeamRepositoryException {
		try {
			SelectResultFeedParser parser = new SelectResultFeedParser();
			// The reply is encoded as UTF-8 bytes for the feed parser. A null reply or any parse
			// failure is rethrown wrapped in TeamRepositoryException.
			return parser.parse(new ByteArrayInputStream(result
					.getBytes("UTF-8")));
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	protected <T> T getService(Class<T> clazz) {
		// Unchecked cast of whatever the context returns to the requested interface type.
		return (T) context.getServiceInterface(clazz);
	}

	/**
	 * Wrapper for {@link IClientLibraryContext#callCancelableService}.
	 * 
	 * @param serviceRunnable
	 *            the runnable to run as a cancelable service
	 * @return return value from the service runnable
	 */
	protected <T> T callCancelableService(IProgressMonitor progressMonitor,
			IClientLibraryContext.IServiceRunnable serviceRunnable)
			throws TeamRepositoryException {
		// The context takes the runnable before the monitor, the reverse of this wrapper's
		// parameter order.
		return (T) context.callCancelableService(serviceRunnable,
				progressMonitor);
	}
}
