/*
 * Represents a change set configuration by URI and state. Version, parent and configuration
 * questions are answered through fresh client calls on each request, except the parent workspace,
 * which is looked up once and cached.
 */
package com.ibm.team.vvc.sdk.model.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.clients.internal.ChangeSetClient;
import com.ibm.team.vvc.sdk.core.clients.internal.ConfigurationResourceClient;
import com.ibm.team.vvc.sdk.model.IChangeSet;
import com.ibm.team.vvc.sdk.model.IConfiguration;
import com.ibm.team.vvc.sdk.model.IWorkspace;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;

import java.util.Map;

public class ChangeSet extends Configuration implements IChangeSet {
	private final State state;
	/**
	 * Workspace.NullWorkspace means not yet looked up. After the first lookup the field holds
	 * either a Workspace or null for no endpoint, so a null answer is also cached and never
	 * fetched again.
	 */
	private IWorkspace parentWorkspace = Workspace.NullWorkspace;
	
	public ChangeSet(String uri, State state) {
		super(uri);
		this.state = state;
	}

	@Override
	public State getState() { return state; }
	
	@Override
	public Map<String, String> getVersionsFor(IRequestExecutor executor) {
		return new ChangeSetClient(executor).getChangeSetMappings(this.uri);
	}

	@Override
	public IConfiguration getParentConfiguration(IRequestExecutor executor) {
		return getParentWorkspace(executor);
	}
	
	@Override
	public IWorkspace getParentWorkspace(IRequestExecutor executor) {
		if (this.parentWorkspace==Workspace.NullWorkspace) {
			String configUri = new ChangeSetClient(executor).getEndPointConfigurationUri(this.uri);
			this.parentWorkspace = (configUri==null)?null:new Workspace(configUri);
		}
		return this.parentWorkspace;
	}

	/**
	 * Takes two round trips: first the change set's configuration URI, then that configuration's
	 * resource for its base. Returns null if either step finds nothing.
	 */
	public String getConfigurationBaseUri(IRequestExecutor executor) {
		String configurationUri = getConfigurationUri(executor);
		if (configurationUri!=null)
			{
			ConfigurationResource configuration = (new ConfigurationResourceClient(executor).get(configurationUri));
			if (configuration!=null)
				return configuration.getBase();
			}
		return null;
		
	}

	public String getConfigurationUri(IRequestExecutor executor) {
		return new ChangeSetClient(executor).getChangeSetConfiguration(this.uri);
	}
	
	@Override
	public String toString() {
		return getClass().getSimpleName()+"["+this.uri+","+this.state+"]";
	}

}
