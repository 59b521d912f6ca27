/*
 * Supplies the children for each node of the personal SCM navigator tree. getChildren dispatches
 * on the parent's type to a query set. The domain root gets one lazily created RootNodeQuery,
 * repository and workspaces-category nodes get queries cached per repository, and other node kinds
 * get a query built on each call and not cached here. RootNodeQuery shows either the four category
 * nodes of the only repository directly, or one RepositoryNode per known repository. It switches
 * on refresh by emitting removals for the old content and forwarding the chosen query's set
 * changes as its own. dispose releases the root and the cached queries.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.ui.queries.BaselinesInSnapshotQuery;
import com.ibm.team.filesystem.ui.queries.ComponentsDomainNode;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.HierarchicalRootComponentQuery;
import com.ibm.team.filesystem.ui.queries.HierarchicalSubComponentQuery;
import com.ibm.team.filesystem.ui.queries.ItemContainerQuery;
import com.ibm.team.filesystem.ui.queries.KnownTeamRepositoryQuery;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.queries.RepositorySpanningQuery;
import com.ibm.team.filesystem.ui.queries.ScmQueryItemsNode;
import com.ibm.team.filesystem.ui.queries.SuspendedChangeSetsNode;
import com.ibm.team.filesystem.ui.queries.WorkspacesDomainNode;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentHierarchyData;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.ComponentsWithSuspendedChangeSetsQuery;
import com.ibm.team.internal.filesystem.ui.views.search.changeset.SuspendedChangeSetsQuery;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.query.ScmQueryItemSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.OwnerSearchQuery;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchQuery;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.CachingSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;

public class MyWorkspacesDomainTreeProvider extends AbstractRepositoryTreeProvider {

    /**
     * Passed into the category nodes and root queries so the workspaces node can refer back to its
     * domain.
     */
    private MyWorkspacesDomain workspacesDomain;
    private IOperationRunner runner;

    /**
     * Created on the first getChildren call for a DomainSubtreeRoot and reused after that; refresh
     * and dispose go through it.
     */
    private RootNodeQuery rootNode;
    /**
     * Keyed by the repository object, so each RepositoryNode for the same repository shares one
     * ItemContainerQuery.
     */
    private Map<ITeamRepository, ItemContainerQuery> repoNodeQueries;
    /**
     * One workspace search per repository, reused whenever a WorkspacesDomainNode for that
     * repository is expanded.
     */
    private Map<ITeamRepository, PlaceSearchQuery> workspaceNodeQueries;

    /**
     * Root set whose listeners see the elements of whichever inner query is active, because each
     * inner query's set changes are re-fired through this object.
     */
    static final class RootNodeQuery extends AbstractSetWithListeners<Object> implements IRefreshable {
        private MyWorkspacesDomain workspacesDomain;
        /**
         * Remembers which repository the single-repository query was built for, so a different
         * repository forces a rebuild.
         */
        private ITeamRepository singleRepo;
        ItemContainerQuery singleRepositoryQuery;
        KnownWrappedTeamRepositoryQuery multipleRepositoryQuery;
        private IOperationRunner runner;
        /**
         * Records the previous mode so that leaving single-repository mode can force the
         * multi-repository query to reload.
         */
        private boolean isShowingSingleRepo = false;
        private RootNodeQuerySetChangeListener singleRepoSetChangeListener;
        private RootNodeQuerySetChangeListener multipleRepoSetChangeListener;

        public RootNodeQuery(MyWorkspacesDomain workspacesDomain, IOperationRunner runner) {
            this.workspacesDomain = workspacesDomain;
            this.runner = runner;
            multipleRepositoryQuery = new KnownWrappedTeamRepositoryQuery();
            multipleRepoSetChangeListener = new RootNodeQuerySetChangeListener(this);
            multipleRepositoryQuery.addSetChangeListener(multipleRepoSetChangeListener);
        }
        
        /**
         * Detaches, disposes and nulls the single-repository query only when it is live and still
         * has its listener; otherwise it leaves the fields unchanged.
         */
        private void clearSingleRepositoryQuery() {
            if (singleRepositoryQuery != null && !singleRepositoryQuery.isDisposed() && singleRepoSetChangeListener != null) {
                singleRepositoryQuery.removeSetChangeListener(singleRepoSetChangeListener);
                singleRepoSetChangeListener = null;
                singleRepositoryQuery.dispose();
                singleRepositoryQuery = null;
            }
        }

        /*
         * @see com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners#computeElements()
         */
        protected Collection<Object> computeElements() {
            // Called by the base set to obtain contents and also by refresh for its side effects.
            // It returns an inner query, so its live contents become the root's elements.
            if(shouldUseSingleRepositoryQuery()) {
                isShowingSingleRepo = true;
                ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
                // Safe to index because shouldUseSingleRepositoryQuery returned true only when
                // exactly one repository is known.
                ITeamRepository repo = repositories[0];
                // Repositories are matched by URI, not identity, so a new repository object with
                // the same URI keeps the existing query and listener.
                if(singleRepo == null || !repo.getRepositoryURI().equals(singleRepo.getRepositoryURI())) {
                    singleRepo = repo;
                    clearSingleRepositoryQuery();
                }
                // The query is built with the four category nodes as static content, so a lone
                // repository shows them at the top level without a RepositoryNode.
                if (singleRepositoryQuery == null) {
                    singleRepositoryQuery = new ItemContainerQuery(repo, repo.loggedInContributor(), null, runner,
                            MyWorkspacesDomainTreeProvider.getRootContent(repo, workspacesDomain), false);
                    if (singleRepoSetChangeListener == null) {
                        singleRepoSetChangeListener = new RootNodeQuerySetChangeListener(this);
                    }
                    singleRepositoryQuery.addSetChangeListener(singleRepoSetChangeListener);
                }
                return singleRepositoryQuery;
            } else {
                // Zero or two or more repositories: the single-repository query is released and
                // the RepositoryNode list is used instead.
                clearSingleRepositoryQuery();
                if(isShowingSingleRepo) {
                    // If we were previously in single repository mode, then force an update so that
                    // we get the knownwrappedteamrepositorynodes
                    multipleRepositoryQuery.update();
                }
                isShowingSingleRepo = false;
                return multipleRepositoryQuery;
            }
        }

        /**
         * There are two potential root queries that could be shown:<br>
         * <ul>
         * <li>The ItemContainerQuery for the last repository</li>
         * <li>A KnownWrappedTeamRepositoryQuery with multiple repositories</li>
         * </ul>
         * To handle this, we must switch the listeners attached to the underlying query so it always
         * delegates to the proper query.
         * 
         * @see com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable#refresh()
         */
        @Override
        public void refresh() {
            // Work is queued on the set's realm, so the switch and the updates run later on that
            // realm rather than on the calling thread.
            Realm realm = getRealm();
            synchronized(realm) {
                realm.asyncExec(new Runnable() {
                    public void run() {
                        // Before switching, removals are fired for every element of the query that
                        // is about to stop being shown. This keeps viewers from holding stale rows
                        // from the other mode.
                        if(shouldUseSingleRepositoryQuery()) {
                            if(!multipleRepositoryQuery.isDisposed()) {
                                for (Object o : multipleRepositoryQuery.getElements()) {
                                    fireRemoved(o);
                                }
                            }
                        } else {
                            if(singleRepositoryQuery != null && !singleRepositoryQuery.isDisposed()) {
                                for (Object o : singleRepositoryQuery) {
                                    fireRemoved(o);
                                }
                            }
                        }
                        // The returned collection is ignored; the call is made to switch modes and
                        // to create or dispose the single-repository query.
                        computeElements();
                        // Both queries are updated if still live, so the active one reloads and
                        // its changes arrive through the forwarding listener.
                        if(singleRepositoryQuery != null && !singleRepositoryQuery.isDisposed()) {
                            singleRepositoryQuery.update();
                        }
                        if(multipleRepositoryQuery != null && !multipleRepositoryQuery.isDisposed()) {
                            multipleRepositoryQuery.update();
                        }
                    }
                });
            }
        }
        
        /*
         * @see AbstractSetWithListeners#dispose()
         */
        @Override
        public synchronized void dispose() {
            // Clearing singleRepo first means a later computeElements would rebuild rather than
            // reuse state.
            singleRepo = null;
            clearSingleRepositoryQuery();

            // The multi-repository query is released only if live and still listened to, mirroring
            // clearSingleRepositoryQuery, before the base set is disposed.
            if (multipleRepositoryQuery != null && !multipleRepositoryQuery.isDisposed() && multipleRepoSetChangeListener != null) {
                multipleRepositoryQuery.removeSetChangeListener(multipleRepoSetChangeListener);
                multipleRepoSetChangeListener = null;
                multipleRepositoryQuery.dispose();
                multipleRepositoryQuery = null;
            }
            super.dispose();
        }

        /*
         * @see IRefreshable#canRefresh()
         */
        @Override
        public boolean canRefresh() {
            // Always refreshable, since refresh rebuilds from the repository service each time.
            return true;
        }

        /**
         * Re-emits an inner query's diff unchanged as this root's own change, so viewers of the
         * root see the inner query's additions and removals.
         */
        private void fireSetChange(SetChangeEvent event) {
            fireSetChange(event.diff);
        }
        
        /**
         * True only when exactly one repository is known. For example, zero repositories or three
         * repositories both give false and select the RepositoryNode list.
         */
        final boolean shouldUseSingleRepositoryQuery() {
            ITeamRepository[] repositories= TeamPlatform.getTeamRepositoryService().getTeamRepositories();
            if (repositories.length == 1) 
                return true;
            return false;
        }
    }

    /**
     * Bridges inner query events to RootNodeQuery.fireSetChange. RootNodeQuery keeps a separate
     * listener for each inner query so each can be removed on its own.
     */
    private static final class RootNodeQuerySetChangeListener implements ISetChangeListener {
        private RootNodeQuery query;
        public RootNodeQuerySetChangeListener(RootNodeQuery query) {
            this.query = query;
        }
        public void handleSetChange(SetChangeEvent event) {
            query.fireSetChange(event);
        }
    }
    
    /**
    * A query that chains a KnownTeamRepositoryQuery so that the result is of type RepositoryNode
    */
    static class KnownWrappedTeamRepositoryQuery extends CachingSet<RepositoryNode>{

       private KnownTeamRepositoryQuery query;

       public KnownWrappedTeamRepositoryQuery() {
           this.query = new KnownTeamRepositoryQuery();
           // Filled synchronously at construction so the first read already has the repository
           // nodes.
           setContents(getElements());
       }

       protected void update() {
           asyncSetContents(getElements());
       }

       /**
        * Builds new RepositoryNode objects on every call; no repositories yields an empty set.
        */
       public Set<RepositoryNode> getElements() {
           Set<RepositoryNode> result = new HashSet<RepositoryNode> ();
           Set<ITeamRepository> repositories = query.getElements();
           Iterator<ITeamRepository> i = repositories.iterator();
           while (i.hasNext()) {
               ITeamRepository teamRepository = i.next();
               result.add(new RepositoryNode (teamRepository));
           }
           return result;
       }
    }

    /**
     * Only the per-repository maps are created here; the root query waits for the first
     * getChildren call.
     */
    public MyWorkspacesDomainTreeProvider(MyWorkspacesDomain workspacesDomain, IOperationRunner runner) {
        this.workspacesDomain = workspacesDomain;
        this.runner = runner;

        repoNodeQueries = new HashMap<ITeamRepository, ItemContainerQuery>();
        workspaceNodeQueries = new HashMap<ITeamRepository, PlaceSearchQuery>();
    }

    /**
     * Disposes the root query and every cached per-repository query. rootNode is set only by
     * getChildren, so this runs after the root was requested.
     */
    public void dispose() {
        rootNode.dispose();
        for (ItemContainerQuery query : repoNodeQueries.values()) {
            query.dispose();
        }
        for (PlaceSearchQuery query : workspaceNodeQueries.values()) {
            query.dispose();
        }
        repoNodeQueries.clear();
    }

    /**
     * Returns a set of the workspaces owned by the current contributor, spanning all known repositories.
     * @param runner
     * @return a set != null containing the workspaces of each repository
     */
    public static ISetWithListeners<AbstractPlaceWrapper> getAllMyWorkspacesQuery(final IOperationRunner runner) {
        // Same as the two-argument form with no root node passed to the spanning query.
        return getAllMyWorkspacesQuery(runner, null);
    }

    /**
     * Returns a set of the workspaces owned by the current contributor, spanning all known repositories.
     * @param runner
     * @param rootNode an optional root node passed on to the repository spanning query
     * 
     * @return a set != null containing the workspaces of each repository
     */
    public static ISetWithListeners<AbstractPlaceWrapper> getAllMyWorkspacesQuery(final IOperationRunner runner, Object rootNode) {
        // The spanning query calls createAdapter once per repository and combines the
        // per-repository workspace searches into one set.
        return new RepositorySpanningQuery<AbstractPlaceWrapper>(
            new IConversion<ITeamRepository, ISetWithListeners<AbstractPlaceWrapper>>() {
                @Override
                public ISetWithListeners<AbstractPlaceWrapper> createAdapter(ITeamRepository repo) {
                    PlaceSearchCriteria criteria= new PlaceSearchCriteria(repo)
                        .withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR)
                        .withType(PlaceSearchCriteria.TYPE_WORKSPACE);
                    // Integer.MAX_VALUE removes any result cap, so every owned workspace is
                    // returned.
                    criteria.setMaxResults(Integer.MAX_VALUE);
                    PlaceSearchQuery query = new PlaceSearchQuery(repo, runner, criteria);
                    query.setSupportDynamicUpdate(true);
                    // Unlike the cached per-repository search in getChildren, this one also turns
                    // on automatic updates.
                    query.setAutoUpdate(true);
                    query.setAllowFolderActions(true);
                    return query;
                }
                
            },
        rootNode);
    }
    
    /**
     * Returns a set of the components owned by the current contributor in the given repository,
     * or in all known repositories if the repository is null.
     * @param runner
     * @param repository
     * @return a set != null containing the components
     */
    public ISetWithListeners<ComponentWrapper> getComponentsFor(IOperationRunner runner, ITeamRepository repository) {
        // A null repository widens the search to every known repository through the spanning
        // overload.
        if (repository == null) 
            return getComponentsFor(runner);
        ComponentSearchCriteria criteria= new ComponentSearchCriteria(repository)
                .withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR);
        criteria.setMaxResults(Integer.MAX_VALUE);
        return criteria.getQuery(runner);
    }
    
    /**
     * Returns a set of the components owned by the current contributor. The multiple repositories are resolved by the outer set.
     * @param runner
     * @return a set != null containing the components of each repository
     */
    public ISetWithListeners<ComponentWrapper> getComponentsFor(IOperationRunner runner) {
        // Each repository gets its own owned-component search; the spanning query merges them, and
        // no root node is passed.
        return new RepositorySpanningQuery<ComponentWrapper>(new IConversion<ITeamRepository, ISetWithListeners<ComponentWrapper>>() {
            @Override
            public ISetWithListeners<ComponentWrapper> createAdapter(ITeamRepository source) {
                ComponentSearchCriteria criteria= new ComponentSearchCriteria(source)
                        .withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR);
                criteria.setMaxResults(Integer.MAX_VALUE);
                return criteria.getQuery(runner);
            }
            
        }, null);
    }
    
    @Override
    public ISetWithListeners getChildren(Object parent) {
        // Checks run in this order and the first match returns. A ComponentWrapper without
        // suspended-set children and a WorkspaceComponentWrapper without hierarchy data fall
        // through to later checks, and an unmatched parent gets null.
        if (parent instanceof DomainSubtreeRoot) {
            if (rootNode == null) {
                rootNode = new RootNodeQuery(workspacesDomain, runner);
            }
            return rootNode;
        }

        if (parent instanceof RepositoryNode) {
            RepositoryNode repoNode = (RepositoryNode) parent;
            ITeamRepository repo = repoNode.getRepository();
            // Reused per repository so re-expanding a RepositoryNode does not start a new query.
            ItemContainerQuery query = repoNodeQueries.get(repo);
            if (query == null) {
                query = new ItemContainerQuery(repo, repo.loggedInContributor(), null, runner,
                        getRootContent(repo, workspacesDomain), false);
                repoNodeQueries.put(repo, query);
            }
            return query;
        }

        if (parent instanceof FolderNode) {
            FolderNode node = (FolderNode) parent;
            // Folder children are built on every call and not cached, with an empty static content
            // list.
            ItemContainerQuery query = new ItemContainerQuery(node.getRepo(), node.getOwner(), node.getItem(),
                    runner, Collections.emptyList(), false);
            return query;
        }

        if (parent instanceof WorkspacesDomainNode) {
            WorkspacesDomainNode node = (WorkspacesDomainNode) parent;
            ITeamRepository repo = node.getRepository();
            PlaceSearchQuery query = workspaceNodeQueries.get(repo);
            if (query == null) {
                PlaceSearchCriteria searchCriteria = new PlaceSearchCriteria(repo);
                searchCriteria = searchCriteria.withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR);
                searchCriteria = searchCriteria.withType(PlaceSearchCriteria.TYPE_WORKSPACE);
                searchCriteria.setMaxResults(Integer.MAX_VALUE);
                // Same owned-workspace criteria as getAllMyWorkspacesQuery, but scoped to one
                // repository and cached in workspaceNodeQueries.
                query= new PlaceSearchQuery(repo, runner, searchCriteria);
                query.setSupportDynamicUpdate(true);
                query.setAllowFolderActions(true);
                workspaceNodeQueries.put(repo, query);
            }
            return query;
        }

        if (parent instanceof SuspendedChangeSetsNode) {
            SuspendedChangeSetsNode node = (SuspendedChangeSetsNode) parent;
            ComponentsWithSuspendedChangeSetsQuery query = new ComponentsWithSuspendedChangeSetsQuery(node.getRepository(), runner);
            return query;
        }

        if (parent instanceof ComponentWrapper) {
            ComponentWrapper node = (ComponentWrapper) parent;
            // Only components that allow it expose their suspended change sets as children.
            if (node.shouldAllowSuspendedChangeSetChildren()) {
                ITeamRepository repo = node.getRepository();
                SuspendedChangeSetsQuery query = new SuspendedChangeSetsQuery(repo, node.getComponent(), runner);
                return query;
            }
        }

        if (parent instanceof ScmQueryItemsNode) {
            ScmQueryItemsNode node = (ScmQueryItemsNode) parent;
            // The second constructor argument is null, and results are limited to queries owned by
            // the current contributor without a cap.
            ScmQueryItemSearchCriteria criteria = new ScmQueryItemSearchCriteria(node.getRepository(), null)
              .withOwner(OwnerSearchQuery.CURRENT_CONTRIBUTOR);
            criteria.setMaxResults(Integer.MAX_VALUE);
            return criteria.getQuery(runner);
        }

        if (parent instanceof ComponentsDomainNode) {
            ComponentsDomainNode componentsFolderNode = (ComponentsDomainNode)parent;
            // The category node's repository is passed on; a null repository would make this span
            // all repositories.
            return getComponentsFor(runner, componentsFolderNode.getRepo());
        }

        if (parent instanceof AbstractPlaceWrapper) {
            AbstractPlaceWrapper workspaceNode= (AbstractPlaceWrapper) parent;
            ITeamRepository repo = workspaceNode.getRepository();
            return new HierarchicalRootComponentQuery(repo, workspaceNode.getWorkspace(), runner);
        }

        if (parent instanceof WorkspaceComponentWrapper) {
            WorkspaceComponentWrapper componentNode= (WorkspaceComponentWrapper) parent;
            ComponentHierarchyData data = componentNode.getHierarchyData();
            // Without hierarchy data the component has no subcomponent query and falls through to
            // the remaining checks.
            if (data != null) {
                return new HierarchicalSubComponentQuery(componentNode, runner);
            }
        }
        if(parent instanceof QueryItemWrapper) {
            return ((QueryItemWrapper)parent).getQuery(null, runner);
        }
        if(parent instanceof RawSnapshotWrapper) {
            RawSnapshotWrapper wrapper = (RawSnapshotWrapper)parent;
            return new BaselinesInSnapshotQuery(wrapper.getRepository(), wrapper.getSnapshot(),
                    runner);
        }
        // Null marks a node with no child query.
        return null;
    }

    public void refresh() {
        // Delegates to the root query, which reschedules the mode check and the updates on its
        // realm.
        rootNode.refresh();
    }

    /**
     * Builds the same four category nodes in a fixed order: workspaces, components, queries, then
     * suspended change sets. It is used both for the single-repository root and under each
     * RepositoryNode.
     */
    private static List<Object> getRootContent(ITeamRepository repo, MyWorkspacesDomain domain) {
        List<Object> result = new ArrayList<Object>();
        result.add(new WorkspacesDomainNode(Messages.MyWorkspacesDomainTreeProvider_MyWorkspacesNodeTitle, repo, domain));
        result.add(new ComponentsDomainNode(Messages.MyWorkspacesDomainTreeProvider_MyComponentsNodeTitle, repo));
        result.add(new ScmQueryItemsNode(Messages.MyWorkspacesDomainTreeProvider_MyQueriesNodeTitle, repo));
        result.add(new SuspendedChangeSetsNode(Messages.MyWorkspacesDomainTreeProvider_MySuspendedChangeSets, repo));
        return result;
    }
}
