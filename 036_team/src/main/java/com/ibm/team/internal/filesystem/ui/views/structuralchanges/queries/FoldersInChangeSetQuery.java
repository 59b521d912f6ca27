/*
 * Computes the folder nodes shown for one change set under a progress monitor. It builds a
 * configuration change from that single change set, groups its changes into folders, resolves
 * their paths and turns the result into view nodes. The fields are fixed at construction and no
 * listeners are attached, so the result changes only when the query is fetched again.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.ClientConfigurationChangeFactory;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.common.changemodel.ConfigurationChange;
import com.ibm.team.filesystem.common.changemodel.IPathResolver;
import com.ibm.team.filesystem.common.changemodel.ResolvedConfigurationChangePaths;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.ChangeFolder;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Query to fetch the changed folders in a {@link ChangeSetWrapper}.
 */
public class FoldersInChangeSetQuery extends RepositoryQuery<StructuralChangesViewFolderNode> {

	private ChangeSetWrapper wrapper;
	private FlowType type;
	private IPathResolver pathResolver;
	private ItemNamespace namespace;

	/**
	 * The query's repository comes from the wrapper, so a null wrapper fails here with
	 * NullPointerException.
	 */
	public FoldersInChangeSetQuery(ChangeSetWrapper wrapper, FlowType type, IPathResolver pathResolver, ItemNamespace namespace, IOperationRunner runner) {
		super(wrapper.getRepository(), runner);
		this.wrapper = wrapper;
		this.type = type;
		this.pathResolver = pathResolver;
		this.namespace = namespace;
	}

	protected void attachListeners() {
		// nothing
	}

	protected void detachListeners() {
		// nothing
	}

	protected List<StructuralChangesViewFolderNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// Work is split 45/45/10: building the change and resolving paths are weighted as the
		// costly steps, and node creation as the light one.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		ConfigurationChange change = ClientConfigurationChangeFactory.createChange(getRepository(), Collections.singletonList(wrapper.getChangeSet()), progress.newChild(45));
		List<ChangeFolder> folders = ChangeFolder.computeChanges(change.getChanges());
		// Path resolution uses the same change object the folders came from, so the folders and
		// the paths describe the same set of changes.
		ResolvedConfigurationChangePaths paths = ResolvedConfigurationChangePaths.resolve(pathResolver, change, true, true, progress.newChild(45));
		return StructuralChangesViewFolderNode.createListFrom(namespace, folders, paths, type, progress.newChild(10));
	}

	public String getName() {
		return Messages.FoldersInChangeSetQuery_queryName;
	}
}
