/*
 * Represents an editable configuration. It creates child snapshots, finds and caches its snapshot
 * and parent workspace, commits version changes as change sets, manages snapshot dependencies and
 * checks permissions, all through clients built on the passed executor. Mapping changes follow a
 * fixed order: fetch this configuration for its point, build a BulkMappings with commitChangeSet
 * set, then commit it in one request.
 */
package com.ibm.team.vvc.sdk.model.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.clients.internal.ChangeSetClient;
import com.ibm.team.vvc.sdk.core.clients.internal.ConfigurationResourceClient;
import com.ibm.team.vvc.sdk.core.clients.internal.DependencyResourceClient;
import com.ibm.team.vvc.sdk.core.clients.internal.SecurityClient;
import com.ibm.team.vvc.sdk.model.Factory;
import com.ibm.team.vvc.sdk.model.IBulkMapping;
import com.ibm.team.vvc.sdk.model.ISnapshot;
import com.ibm.team.vvc.sdk.model.IWorkspace;
import com.ibm.team.vvc.shared.core.models.BulkMappings;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Workspace extends Configuration implements IWorkspace {
	
	/**
	 * Identity sentinel with a null URI. Fields compared against it mean not yet fetched, which
	 * lets a fetched null, meaning no parent, be cached too.
	 */
	static final IWorkspace NullWorkspace = new Workspace((String)null);
	/**
	 * Snapshot.NullSnapshot here and NullWorkspace below mark each lookup as pending. getSnapshot
	 * and getParentWorkspace replace them on the first call and never fetch again, even with a
	 * different executor.
	 */
	private ISnapshot snapshot = Snapshot.NullSnapshot;
	private IWorkspace parentWorkspace = Workspace.NullWorkspace;
	
	public Workspace(String uri) {
		super(uri);
	}
	
	Workspace( ConfigurationResource configuration ) {
		super(configuration);
	}
	
	@Override
	public ISnapshot createSnapshot(
			IRequestExecutor executor,
			String títle, 
			String description)
	{
		ConfigurationResourceClient crclient = new ConfigurationResourceClient(executor);
		// false is passed where Snapshot.createWorkspace passes true; the child is created under
		// this workspace's URI and only its new URI is kept.
		ConfigurationResource configuration = crclient.createChild(títle,
				description,false,this.uri);
		
		return new Snapshot(configuration.getUri());
	}

	@Override
	public ISnapshot getSnapshot( IRequestExecutor executor) {
		if (this.snapshot==Snapshot.NullSnapshot) {
			String snapshotUri = (new ConfigurationResourceClient(executor)).getSnapshot(this.uri);
			this.snapshot = (snapshotUri==null)?null:new Snapshot(snapshotUri);	
		}
		return this.snapshot;
	}
	
	/**
	 * @see com.ibm.team.vvc.sdk.model.internal.Configuration#getParentConfiguration(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public ISnapshot getParentConfiguration(IRequestExecutor executor) {
		return getSnapshot(executor);
	}

	/**
	 * @see com.ibm.team.vvc.sdk.model.internal.Configuration#getParentWorkspace(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public IWorkspace getParentWorkspace(IRequestExecutor executor) {
		if (this.parentWorkspace==NullWorkspace) {
			String parentWorkspaceUri = new ConfigurationResourceClient(executor).getParent(this.uri);
			this.parentWorkspace = (parentWorkspaceUri==null)?null:new Workspace(parentWorkspaceUri);
		}		
		return this.parentWorkspace;
	}


	@Override
	public void updateMappings( IRequestExecutor executor, IBulkMapping mappings ) {
		
		ConfigurationResourceClient crclient = new ConfigurationResourceClient(executor);
		// The configuration is fetched anew here rather than through load, and only its point is
		// used, to address the change set.
		ConfigurationResource cr = crclient.get(this.uri);
		
		ChangeSetClient csclient = new ChangeSetClient(executor);

		BulkMappings bm = new BulkMappings();
		bm.point = cr.getPoint();
		bm.commitChangeSet = true;		
		// Only the title and the pairs are read from the IBulkMapping, and the pairs are rebuilt
		// into this fresh model. A null version from its removeVersionsFor is sent as is, so one
		// commit can mix updates and removals.
		bm.description = mappings.getTitle();
		
		Map<String,String> mappinglist = mappings.getMappings();
		for(Map.Entry<String,String> entry : mappinglist.entrySet())
		{
			String concept = entry.getKey();
			String version = entry.getValue();
			bm.mappings.add(new com.ibm.team.vvc.shared.core.models.BulkMapping(concept, version));		
		}
		
		// One request commits all mappings; with an empty IBulkMapping the list is empty, but the
		// commit is still sent.
		csclient.commitChangeSet(bm);
	}

	@Override
	public void removeVersionsFor(IRequestExecutor executor, String title, Collection<String> conceptUris)
	{		
		ConfigurationResourceClient crclient = new ConfigurationResourceClient(executor);
		ConfigurationResource cr = crclient.get(this.uri);
		
		ChangeSetClient csclient = new ChangeSetClient(executor);

		BulkMappings bm = new BulkMappings();
		bm.point = cr.getPoint();
		bm.commitChangeSet = true;		
		bm.description = title;
		
		Iterator<String> iterator = conceptUris.iterator();
		while (iterator.hasNext()) {
			String concept = iterator.next();
			// Each concept is paired with a null version, the same form
			// BulkMapping.removeVersionsFor produces. conceptUris must be non-null.
			bm.mappings.add(new com.ibm.team.vvc.shared.core.models.BulkMapping(concept,null));
		}
		
		csclient.commitChangeSet(bm);
	}

	@Override
	public void addDependency(IRequestExecutor executor, ISnapshot snapshot) {
		DependencyResourceClient dclient = new DependencyResourceClient(executor);		
		// Only the snapshot's URI is sent, paired with this workspace's URI; removeDependency
		// sends the same pair.
		dclient.addDependencies(this.uri, snapshot.getURI());		
	}
	
	@Override
	public void removeDependency(IRequestExecutor executor, ISnapshot snapshot) {
		DependencyResourceClient dclient = new DependencyResourceClient(executor);
		dclient.removeDependencies(this.uri, snapshot.getURI());
	}

	@Override
	public List<ISnapshot> getDependencies(IRequestExecutor executor) {
		DependencyResourceClient dclient = new DependencyResourceClient(executor);
		List<String> snapshotUris = dclient.getDependencies(this.uri);
		
		// Each URI becomes a snapshot through Factory.createSnapshot, keeping the server's order;
		// no snapshot is loaded here.
		List<ISnapshot> snapshots = new ArrayList<ISnapshot>(snapshotUris.size());
		for(String snapshotUri :snapshotUris)
		{
			snapshots.add(Factory.createSnapshot(snapshotUri));
		}		
		return snapshots;
	}

	/**
	 * @see com.ibm.team.vvc.sdk.model.IContainer#canUpdate(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public boolean canUpdate(IRequestExecutor executor) {
		// Each permission check asks the server again through SecurityClient; nothing is cached.
		SecurityClient sec = new SecurityClient(executor);
		return sec.canUpdateConfiguration(this.uri);
	}
	
	/**
	 * @see com.ibm.team.vvc.sdk.model.IWorkspace#canCreateSnapshot(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public boolean canCreateSnapshot(IRequestExecutor executor) {
		SecurityClient sec = new SecurityClient(executor);
		return sec.canCreateSnapshot(this.uri);
	}
	
	/**
	 * @see com.ibm.team.vvc.sdk.model.IWorkspace#canUpdateDependencies(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public boolean canUpdateDependencies(IRequestExecutor executor) {
		SecurityClient sec = new SecurityClient(executor);
		return sec.canUpdateDependencies(this.uri);
	}	
	
	/**
	 * @see com.ibm.team.vvc.sdk.model.IContainer#canArchiveOrRestore(com.ibm.team.vvc.sdk.IRequestExecutor)
	 */
	@Override
	public boolean canArchiveOrRestore(IRequestExecutor executor) {		
		SecurityClient sec = new SecurityClient(executor);
		return sec.canArchiveOrRestore(this.uri);		
	}
	
	
	@Override
	public IBulkMapping createBulkMapping(String title)
	{
		// Purely local: nothing reaches the server until the result is passed to updateMappings.
		return new BulkMapping(title);
	}
	
};
