/*
 * Represents a snapshot configuration. It can start a new workspace from itself, find and cache
 * the workspace it came from, wait on the server, and ask about archive rights; both parent
 * accessors return that same cached workspace.
 */
package com.ibm.team.vvc.sdk.model.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.clients.internal.ConfigurationResourceClient;
import com.ibm.team.vvc.sdk.core.clients.internal.SecurityClient;
import com.ibm.team.vvc.sdk.model.IConfiguration;
import com.ibm.team.vvc.sdk.model.ISnapshot;
import com.ibm.team.vvc.sdk.model.IWorkspace;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;

public class Snapshot extends Configuration implements ISnapshot {
	/**
	 * Sentinel with a null URI that Workspace compares by identity to mark its snapshot as not yet
	 * looked up.
	 */
	static final ISnapshot NullSnapshot = new Snapshot((String)null);
	/**
	 * Workspace.NullWorkspace means not yet fetched. After the first call this holds a Workspace
	 * or null, and both outcomes are kept.
	 */
	private IWorkspace workspace = Workspace.NullWorkspace;
	
	public Snapshot(String uri) {
		super(uri);
	}
	
	Snapshot( ConfigurationResource configuration ) {
		super(configuration);
	}
	
	@Override
	public IWorkspace createWorkspace(IRequestExecutor executor,
			String títle, String description) 
	{		
		ConfigurationResourceClient crclient = new ConfigurationResourceClient(executor);
		// The child is created under this snapshot's URI with true, where Workspace.createSnapshot
		// passes false; only the new URI is kept.
		ConfigurationResource configuration = crclient.createChild(títle,
				description, true, getURI());
	
		return new Workspace(configuration.getUri());
	}

	@Override
	public IWorkspace getWorkspace( IRequestExecutor executor) {
		if (this.workspace==Workspace.NullWorkspace) {
			String workspaceUri = new ConfigurationResourceClient(executor).getParent(this.uri);
			this.workspace = (workspaceUri==null)?null:new Workspace(workspaceUri);
		}
		return this.workspace;
	}

	/**
	 * @see com.ibm.team.vvc.sdk.model.internal.Configuration#getParentWorkspace(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public IWorkspace getParentWorkspace(IRequestExecutor executor) {
		return getWorkspace(executor);
	}
	
	/**
	 * @see com.ibm.team.vvc.sdk.model.internal.Configuration#getParentConfiguration(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public IConfiguration getParentConfiguration(IRequestExecutor executor) {
		return getWorkspace(executor);
	}

	/**
	 * @see com.ibm.team.vvc.sdk.model.ISnapshot#waitUntilReady(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public void waitUntilReady(IRequestExecutor executor) {
		// Makes one version lookup for a fixed concept URI against this snapshot and discards the
		// answer, so the method returns once that request has returned.
		ConfigurationResourceClient crclient = new ConfigurationResourceClient(executor);
		String conceptUri = "http://example.com/someconcept";
		crclient.getVersion(conceptUri, this.uri);
	}

	/**
	 * @see com.ibm.team.vvc.sdk.model.IContainer#canArchiveOrRestore(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public boolean canArchiveOrRestore(IRequestExecutor executor) {		
		return new SecurityClient(executor).canArchiveOrRestore(this.uri);
	}
	
}
