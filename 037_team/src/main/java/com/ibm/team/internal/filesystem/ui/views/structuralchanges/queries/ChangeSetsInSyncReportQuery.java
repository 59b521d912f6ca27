/*
 * Turns the change sets of a sync report fragment into tree nodes for one flow direction.
 * fetchResult computes the namespace, picks the repository to fetch from and hands off to
 * createChangeSetNodes. That static helper is also called by ChangeSetsInBaselineNodeQuery. The
 * helper fetches the change sets and keeps the input order. It wraps each change set in a
 * namespace-aware or plain wrapper and numbers the nodes in descending order.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.era.EraSyncReportFragment;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.FlowType;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("restriction")
public class ChangeSetsInSyncReportQuery extends RepositoryQuery<StructuralChangesChangeSetNode> {

    private FlowType type;
    private EraSyncReportFragment syncReport;
    private IRemoteFunction<ItemNamespace> namespaceFunction;
    private ITeamRepository remote;

    public ChangeSetsInSyncReportQuery(ITeamRepository repository, ITeamRepository remote, EraSyncReportFragment syncReport, FlowType type, IRemoteFunction<ItemNamespace> namespaceFunction, IOperationRunner runner) {
        super(repository, runner);
        this.syncReport = syncReport;
        this.type = type;
        this.namespaceFunction = namespaceFunction;
        this.remote = remote;
    }

    @Override
    protected void attachListeners() {
    }

    @Override
    protected void detachListeners() {
    }

    @Override
    protected List<StructuralChangesChangeSetNode> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // 5 of the 100 progress units go to the namespace and 95 to fetching and wrapping the
        // change sets.
        ItemNamespace namespace = namespaceFunction.compute(progress.newChild(5));
        ITeamRepository repo;
        // Outgoing change sets are read from this query's repository. Any other flow type reads
        // from the remote repository, or from this one when no remote is given.
        if(type == FlowType.Outgoing) {
            repo = getRepository();
        } else {
            repo = remote == null ? getRepository() : remote;
        }
        return createChangeSetNodes(repo, syncReport.getChangeSets(), type, namespace, needsRefresh, progress.newChild(95));
    }

    public static List<StructuralChangesChangeSetNode> createChangeSetNodes(ITeamRepository repo, List<ItemId<IChangeSet>> changeSets, FlowType type, ItemNamespace namespace, boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // reorderValues restores the order of the id list, so node numbers follow that order
        // rather than the order in which items were fetched.
        List<IChangeSet> fetchedChangeSets = CollectionUtil.reorderValues(RepoFetcher.fetchCurrents(repo, changeSets, needsRefresh, monitor), changeSets);
        List<StructuralChangesChangeSetNode> result = NewCollection.arrayList();
        // Numbers count down from size minus one and drop only when a node is added. Three change
        // sets get 2, 1, 0, but if one of the three was not fetched, the two remaining nodes get 2
        // and 1.
        int counter = fetchedChangeSets.size() - 1;
        for (IChangeSet next : fetchedChangeSets) {
            // Change sets that were not fetched get no node and use up no number.
            if(next == null) continue;
            
            ChangeSetWrapper nextWrapper = null;
            // With a namespace, the wrapper carries it as context. Without one, the wrapper is
            // bound only to the repository that was fetched from.
            if(namespace != null) {
                nextWrapper = new ChangeSetInContextWrapper(namespace, next);
            } else {
                nextWrapper = new ChangeSetWrapper(repo, next);
            }            
            result.add(new StructuralChangesChangeSetNode(counter--, type, namespace, nextWrapper));
        }
        return result;
    } 

    @Override
    public String getName() {
        return Messages.ChangeSetsInSyncReportQuery_queryName;
    }

}
