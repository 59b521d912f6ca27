/*
 * Finds the change sets that a ported change set came from, for display in the structural changes
 * view. fetchResult returns an empty list when the change set has no source or names itself as its
 * source. Otherwise it fetches the source change set and adds a node for it. If an original change
 * set exists and differs from the source, it fetches that too and adds a second node, so the
 * result holds zero, one or two nodes.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesOriginalPortSourceNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesPortSourceNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class PortSourceQuery extends RepositoryQuery<StructuralChangesPortSourceNode> {
	
	private ChangeSetWrapper fChangeSetWrapper;
	
	public PortSourceQuery(ITeamRepository repository, ChangeSetWrapper wrapper, IOperationRunner runner) {
		super(repository, runner);
		fChangeSetWrapper = wrapper;
	}

	@Override
	protected List<StructuralChangesPortSourceNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		List<StructuralChangesPortSourceNode> result = NewCollection.arrayList();
		ITeamRepository repo = fChangeSetWrapper.getRepository();
		
		IChangeSet changeSet = fChangeSetWrapper.getChangeSet();
		IChangeSetHandle originalChangeSetHandle = changeSet.getOriginalChangeSet();
		IChangeSetHandle sourceChangeSetHandle = changeSet.getSourceChangeSet();
		// Example: a change set whose source handle has its own item id is not a port, so nothing
		// is fetched.
		if ((sourceChangeSetHandle == null) || sourceChangeSetHandle.sameItemId(changeSet.getItemHandle())) {
			return result;
		}
		// The monitor is converted only after the early return, so that path reports no progress.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		// needsRefresh becomes flag 1 and otherwise 0. Only items in getRetrievedItems are used,
		// so if the source is not among them, no source node is added.
		IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(sourceChangeSetHandle), needsRefresh ? 1 : 0, progress.newChild(50));
		for (Object item : fetchResult.getRetrievedItems()) {
			if (item instanceof IChangeSet) {
				IChangeSet sourceChangeSet = (IChangeSet)item;
				ChangeSetWrapper wrapper = new ChangeSetWrapper(repo, sourceChangeSet);
				result.add(new StructuralChangesPortSourceNode(FlowType.Outgoing, wrapper));
				// break keeps this to one node even if more than one change set came back.
				break;
			}
		}
		// An original that is the same item as the source would only repeat the node already
		// added.
		if ((originalChangeSetHandle == null) || originalChangeSetHandle.sameItemId(sourceChangeSetHandle)) {
			progress.done();
			return result;
		}
		
		// The original is fetched even when the source fetch produced no node.
		fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(Arrays.asList(originalChangeSetHandle), needsRefresh ? 1 : 0, progress.newChild(50));
		for (Object item : fetchResult.getRetrievedItems()) {
			if (item instanceof IChangeSet) {
				IChangeSet originalSourceChangeSet = (IChangeSet)item;
				ChangeSetWrapper wrapper = new ChangeSetWrapper(repo, originalSourceChangeSet);
				result.add(new StructuralChangesOriginalPortSourceNode(FlowType.Outgoing, wrapper));
				break;
			}
		}
		// Marks the monitor done so that any ticks left unused by the fetches are accounted for.
		progress.done();
		
		return result;
	}

	@Override
	public String getName() {
		return Messages.PortSourceQuery_queryName;
	}

	@Override
	protected void attachListeners() {
	}

	@Override
	protected void detachListeners() {
	}
	
}
