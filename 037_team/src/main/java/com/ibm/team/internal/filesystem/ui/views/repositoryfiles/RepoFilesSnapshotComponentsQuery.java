/*
 * Lists one node per component context of a snapshot, pairing each context with a wrapper built
 * for its namespace, as children in the repository files tree. While attached, the query listens
 * to the snapshot, and each snapshot change calls the inherited update(). fetchResult refreshes
 * the snapshot only when documentChanged is true, then reads the component contexts. It builds
 * wrappers for their distinct namespaces in one batch and keeps only contexts whose wrapper is an
 * AbstractWrapper.
 */
package com.ibm.team.internal.filesystem.ui.views.repositoryfiles;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.WrapperUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A query which computes the list of top level directories from a set of snapshot contexts
 */
public class RepoFilesSnapshotComponentsQuery extends RepositoryQuery<RepositoryFilesComponentNode> {

    private ISnapshot snapshot;

    /**
     * One listener instance is held so that the same object added in attachListeners is the one
     * removed in detachListeners.
     */
    private IChangeListener changeListener = new IChangeListener() {

        @Override
        public void changed(Object changedObject, Object arg) {
            update();
        }

    };

    public RepoFilesSnapshotComponentsQuery(ISnapshot snapshot, IOperationRunner runner) {
        // The query runs against the snapshot's own repository, so the snapshot must be non-null
        // here.
        super(snapshot.getRepository(), runner);
        this.snapshot = snapshot;
    }

    @Override
    protected void attachListeners() {
        snapshot.addChangeListener(changeListener);
    }

    @Override
    protected void detachListeners() {
        snapshot.removeChangeListener(changeListener);
    }

    @Override
    protected List<RepositoryFilesComponentNode> fetchResult(boolean documentChanged, IProgressMonitor monitor) throws TeamRepositoryException {
        // Total work is 100; a refresh takes 20 when the document changed, and
        // setWorkRemaining(80) then leaves 40 for each of the two later steps whether or not the
        // refresh ran.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (documentChanged) {
            snapshot.refresh(progress.newChild(20));
        }
        progress.setWorkRemaining(80);
        Map<ItemId<IComponent>, IItemContext> contexts = snapshot.getContexts(progress.newChild(40));
        // Several contexts may share a namespace; the set keeps each namespace once, so wrappers
        // are created once per distinct namespace.
        Set<ItemNamespace> namespaces = new HashSet<ItemNamespace>();
        for (IItemContext context: contexts.values()) {
            namespaces.add(context.getNamespace());
        }
        Map<ItemNamespace, Object> wrapperFromNamespace = WrapperUtil.createWrapperFromNamespace(namespaces, progress.newChild(40));
        List<RepositoryFilesComponentNode> result = new ArrayList<RepositoryFilesComponentNode>();
        for (IItemContext context: contexts.values()) {
            ItemNamespace namespace = context.getNamespace();
            Object wrapper = wrapperFromNamespace.get(namespace);
            // Contexts whose namespace has no wrapper, or whose wrapper is not an AbstractWrapper,
            // are left out, so the result may be shorter than the context map.
            if (wrapper instanceof AbstractWrapper) {
                result.add(new RepositoryFilesComponentNode(context, wrapper));
            }
        }
        return result;
    }

    @Override
    public String getName() {
        return NLS.bind(Messages.SnapshotComponentsQuery_queryName, snapshot.getName());
    }

}
