/*
 * Builds the folder nodes for one component's part of a sync report in the structural changes
 * view. fetchResult loads the snapshot from its id and builds a configuration change from the
 * report fragment, passing needsRefresh through. It then computes change folders and resolved
 * paths, looks up the component's namespace in the snapshot, and creates nodes from all of these.
 * The progress ticks are split 10 for the snapshot, 40 for the change, 20 for paths, 10 for the
 * namespace and 20 for nodes. The listener hooks do nothing.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ComponentSyncReportFragment;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.ResolvedConfigurationChangePaths;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class FoldersInComponentSyncReportQuery extends RepositoryQuery<StructuralChangesViewFolderNode> {
	
	private ComponentSyncReportFragment syncReport;
	private FlowType type;
	private IPathResolver pathResolver;
	private ItemId<IComponent> component;
	/**
	 * Kept as an id and turned into a snapshot only when fetchResult runs.
	 */
	private SnapshotId snapshotId;

	public FoldersInComponentSyncReportQuery(ITeamRepository repo, ComponentSyncReportFragment syncReport, FlowType type, IPathResolver pathResolver, SnapshotId snapshot, ItemId<IComponent> component, IOperationRunner runner) {
		super(repo, runner);
		this.syncReport = syncReport;
		this.type = type;
		this.pathResolver = pathResolver;
		this.snapshotId = snapshot;
		this.component = component;
	}

	@Override
	protected void attachListeners() {
	}

	@Override
	protected void detachListeners() {
	}

	@Override
	protected List<StructuralChangesViewFolderNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ISnapshot snapshot = snapshotId.getSnapshot(progress.newChild(10));
		
		//build configuration change
		ConfigurationChange change = SyncViewDTOUtil.getConfigurationChange(snapshot.getRepository(), syncReport, needsRefresh, progress.newChild(40));
		List<ChangeFolder> folders = ChangeFolder.computeChanges(change.getChanges());
		ResolvedConfigurationChangePaths paths = ResolvedConfigurationChangePaths.resolve(pathResolver, change, true, true, progress.newChild(20));
		
		// The namespace is looked up after path resolution, but it only depends on the snapshot
		// and component.
		ItemNamespace namespace = snapshot.getNamespaceFor(component, progress.newChild(10));
		
		// This query has no change set node, so null is passed as the parent.
		return StructuralChangesViewFolderNode.createListFrom(namespace, null, folders,paths, type, progress.newChild(20));
	}

	@Override
	public String getName() {
		return Messages.FoldersInComponentSyncReportQuery_queryName;
	}

}
