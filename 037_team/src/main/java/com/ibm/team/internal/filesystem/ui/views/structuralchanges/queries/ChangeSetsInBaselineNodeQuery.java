/*
 * Lists the change sets covered by one baseline node: those that differ between the node's current
 * and previous baselines, limited to the change sets the node permits. It turns them into
 * change-set nodes through the static helper in ChangeSetsInSyncReportQuery. The repository comes
 * from the node's baseline wrapper and the flow type from the node itself.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesBaselineNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesChangeSetNode;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ChangeSetsInBaselineNodeQuery extends RepositoryQuery<StructuralChangesChangeSetNode> {

    private StructuralChangesBaselineNode baseline;
    private ItemNamespace namespace;
    
    public ChangeSetsInBaselineNodeQuery(StructuralChangesBaselineNode baseline, ItemNamespace namespace, IOperationRunner runner) {
        // All fetches run against the repository of the node's wrapper.
        super(baseline.getWrapper().getRepository(), runner);
        this.baseline = baseline;
        // A null namespace makes createChangeSetNodes use plain change-set wrappers instead of
        // in-context ones.
        this.namespace = namespace;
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
        
        ItemId<IBaseline> current = baseline.getCurrentBaseline();
        ItemId<IBaseline> previous = baseline.getPreviousBaseline();
        Set<ItemId<IChangeSet>> permittedChangeSets = baseline.getPermittedChangeSets();
        // The ids come back as a list, and createChangeSetNodes keeps that order when it numbers
        // the nodes.
        List<ItemId<IChangeSet>> changeSets = SyncViewDTOUtil.fetchDifferentChangeSets(getRepository(), current, previous, permittedChangeSets, progress);
        return ChangeSetsInSyncReportQuery.createChangeSetNodes(getRepository(), changeSets, baseline.getType(), namespace, needsRefresh, progress.newChild(20));
    }

    @Override
    public String getName() {
        return Messages.ChangeSetsInBaselineNodeQuery_queryName;
    }

}
