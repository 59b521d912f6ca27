/*
 * Client library that sends dependency-set requests to IDependencySetService, running each one
 * through the context's callCancelableService. buildDependencySet2 copies the build-property map
 * into a JSON object and sends its string form together with the item, language definition,
 * component and workspace identifiers. The server returns the dependency set as a string.
 * isIgnoreFileTypeForDependencySearch wraps the service's primitive boolean in a Boolean.
 */
package com.ibm.team.enterprise.internal.build.client.dependencyset;

import com.ibm.team.enterprise.build.client.dependencyset.IDependencySetClient;
import com.ibm.team.enterprise.build.common.dependencyset.IDependencySetService;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class DependencySetClient extends EventSource implements IDependencySetClient {
	private final IClientLibraryContext fContext;
	
	public DependencySetClient(IClientLibraryContext context){
		fContext = context;
	}
	
	protected IClientLibraryContext getContext()
    {
        return fContext;
    }

    protected ITeamRepository getRepository()
    {
        return fContext.teamRepository();
    }

    protected <T> T getService(Class<T> clazz)
    {
        // The cast to T is unchecked and relies on the context returning an instance of the
        // requested interface.
        return (T) getContext().getServiceInterface(clazz);
    }

	@Override
	public String buildDependencySet2(final String versionableItemUUID, final String languageDefinitionUUID,
			final String componentName, final String workspaceUUID, final Map<String, Object> buildProperties,
			IProgressMonitor progressMonitor) 
					throws IllegalArgumentException, TeamRepositoryException {
		return (String)callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable(){
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {			
			    JSONObject buildPropertiesJSON = new JSONObject();
			    // buildProperties must not be null, or the loop throws NullPointerException inside
			    // the runnable. Each value is put into the JSON object as it is.
			    for(String key : buildProperties.keySet()) {
			        buildPropertiesJSON.put(key, buildProperties.get(key));
			    }
				String dependencySet = getService(IDependencySetService.class).buildDependencySet2(versionableItemUUID,
						languageDefinitionUUID, componentName, workspaceUUID, buildPropertiesJSON.toString());
				return dependencySet;
			}});
	}
	
	/**
	 * Reverses the argument order of the context call. The runnable is raw, so results arrive as
	 * Object and each caller casts them.
	 */
	protected Object callCancelableService(IProgressMonitor progressMonitor, IClientLibraryContext.IServiceRunnable serviceRunnable) throws TeamRepositoryException
    {
        return getContext().callCancelableService(serviceRunnable, progressMonitor);
    }

	@Override
	public Boolean isIgnoreFileTypeForDependencySearch(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return (Boolean)callCancelableService(progressMonitor, new IClientLibraryContext.IServiceRunnable(){
				public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
					boolean isIgnoreFileTypeForDependencySearch = getService(IDependencySetService.class).isIgnoreFileTypeForDependencySearch();
					// A new Boolean is allocated on every call instead of using a cached instance.
					return new Boolean(isIgnoreFileTypeForDependencySearch);
				}
		});
	}
}
