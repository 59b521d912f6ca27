/*
 * Lists the baselines of one component across a set of workspaces, building on the paged baseline
 * query of its base class. Each page of baselines is turned into BaselineWrapper objects and
 * merged into a sorted set. Each step returns the whole accumulated set as a new list. A
 * shared-item listener calls update() when a baseline of this component appears or disappears.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.query.PagedQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;

public class ComponentScopedBaselinesQuery extends
        AbstractBaselineQuery<BaselineWrapper> {

    /**
     * Only events with a missing before or after state count, which means creations and deletions;
     * a modified baseline has both states and is skipped. The first baseline whose component id
     * equals this query's component triggers one update() and ends the loop.
     */
    private ISharedItemChangeListener itemListener = new ISharedItemChangeListener() {
        public void itemsChanged(List events) {
            Iterator i = events.iterator();
            while (i.hasNext()) {
                ISharedItemChangeEvent event = (ISharedItemChangeEvent) i.next();
                if (event.getAfterState() != null && event.getBeforeState() != null)
                    continue;

                IItem item = event.getSharedItem();
                if (!(item instanceof IBaseline))
                    continue;

                IBaseline baseline = (IBaseline) item;
                if (!ItemUtil.getComponent(baseline).equals(component))
                    continue;

                update();
                break;
            }
        }
    };
    /**
     * Taken from the locator's item id and compared with ItemUtil.getComponent of each changed
     * baseline.
     */
    private ItemId<IComponent> component;

    public ComponentScopedBaselinesQuery(ITeamRepository repoHandle,
            IWorkspaceHandle sourceWorkspace, IComponentHandle component,
            IOperationRunner runner) {
        // Wraps a single workspace in a one-element collection, so this form covers one workspace
        // while the other constructor takes many.
        this(new ItemLocator<IComponent>(repoHandle, component), Collections.singleton(new ItemId<IWorkspace>(sourceWorkspace)), runner);
    }

    public ComponentScopedBaselinesQuery(ItemLocator<IComponent> component,
            Collection<ItemId<IWorkspace>> collection, IOperationRunner runner) {
        super(component, collection, runner);
        this.component = component.getItemId();
    }

    public String getName() {
        return Messages.ComponentBaselinesQuery_0;
    }

    protected void attachListeners() {
    }

    protected void detachListeners() {
        getRepository().itemManager().removeItemChangeListener(IBaseline.ITEM_TYPE,
                itemListener);
    }

    protected ItemId<IComponent> getComponent() {
        return component;
    }

    protected Collection processPage(List<IBaseline> baselines,
            WorkspaceRecord wr, Collection result) {
        // A null result starts a TreeSet, so wrappers are kept in their natural order. Any
        // wrappers that compare equal are stored once, both across pages and within one page.
        if (result == null)
            result = new TreeSet<BaselineWrapper>();
        Iterator<IBaseline> i = baselines.iterator();
        while (i.hasNext()) {
            result.add(new BaselineWrapper(wr.teamRepository(), i.next(),
                    wr.getComponent()));
        }
        return result;
    }

    protected List<BaselineWrapper> addPage(List<BaselineWrapper> baselines,
            Collection result) {
        // result must be non-null. The returned list is a fresh copy of every wrapper collected so
        // far, not just this page.
        result.addAll(baselines);
        return new ArrayList(result);
    }

    protected PagedQuery.QueryResult<BaselineWrapper> fetchNextPage(final int pageSize,
            final IProgressMonitor monitor) throws TeamRepositoryException {
        try {
            return super.fetchNextPage(pageSize, monitor);
        } finally {
            getRepository().itemManager().removeItemChangeListener(
                    IBaseline.ITEM_TYPE, itemListener);
        }
    }
}
