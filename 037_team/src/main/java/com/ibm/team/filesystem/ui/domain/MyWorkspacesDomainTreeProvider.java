/*
 * Supplies the children for a tree of the current contributor's workspaces and owned components,
 * picking a query by the type of the parent node. Under the domain root it keeps one
 * RootNodeQuery: with exactly one connected repository it shows the workspaces directly, and
 * otherwise it shows one node per repository. Under a repository node it caches a per-repository
 * set made of a components folder node followed by that repository's workspaces. The folder
 * expands to owned components, and workspaces and components expand through hierarchical component
 * queries. refresh goes through the root query, and dispose releases the root query and every
 * cached per-repository set.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.ui.queries.ComponentsDomainNode;
import com.ibm.team.filesystem.ui.queries.HierarchicalRootComponentQuery;
import com.ibm.team.filesystem.ui.queries.HierarchicalSubComponentQuery;
import com.ibm.team.filesystem.ui.queries.KnownTeamRepositoryQuery;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.queries.RepositorySpanningQuery;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentHierarchyData;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.component.ComponentSearchCriteria;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.OwnerSearchQuery;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.PlaceSearchCriteria;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.rcp.ui.internal.viewers.AbstractSetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.CachingSet;
import com.ibm.team.repository.rcp.ui.internal.viewers.IConversion;
import com.ibm.team.repository.rcp.ui.internal.viewers.IRefreshable;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.internal.viewers.LeafNodesSet;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.ChangeEvent;
import org.eclipse.core.databinding.observable.IChangeListener;
import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.set.ISetChangeListener;
import org.eclipse.core.databinding.observable.set.SetChangeEvent;

public class MyWorkspacesDomainTreeProvider extends AbstractRepositoryTreeProvider {
	
	private IOperationRunner runner;
	/**
	 * Created lazily by getChildren on the first DomainSubtreeRoot and reused after that.
	 */
	private RootNodeQuery rootNode;
	/**
	 * Filled by getChildren, so expanding the same repository node again returns the same set
	 * instead of a new query.
	 */
	private Map<ITeamRepository, ComponentsDomainNodeAndWorkspacesQuery> repoNodeQueries;
    
    /**
     * Caching set for one repository, holding a fixed folder node followed by the workspaces owned
     * by the current contributor. A plain change on the workspace query rebuilds the cached
     * contents, while set-change diffs from it are forwarded unchanged.
     */
    static class ComponentsDomainNodeAndWorkspacesQuery extends CachingSet<Object> implements
            ISetChangeListener, IRefreshable {
        
        private ISetWithListeners<AbstractPlaceWrapper> query;
        private final Object rootNode;
        private ITeamRepository source;
        private IOperationRunner runner;
        private IChangeListener listener;
        
        public ComponentsDomainNodeAndWorkspacesQuery(Object rootNode, ITeamRepository source, IOperationRunner runner) {
            this.rootNode = rootNode;
            this.source = source; 
            this.runner = runner;
            // refresh rebuilds this query with the same owner and type criteria, so the two must
            // stay in step.
            this.query = new PlaceSearchCriteria(source).withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR)
                .withType(PlaceSearchCriteria.TYPE_WORKSPACE)
                .getQuery(runner);
            // Kept in a field so refresh can detach it from the old query and attach it to the new
            // one.
            this.listener = new IChangeListener() {
                public void handleChange(ChangeEvent event) {
                    MyWorkspacesDomainTreeProvider.ComponentsDomainNodeAndWorkspacesQuery.this.setContents(getElements());
                }
            };
            this.query.addChangeListener(this.listener);
            // Filled once right away, so the set holds the folder node before any change arrives.
            this.setContents(getElements());
        }
        
        @Override
        protected void allocate() {
            super.allocate();
            // Diffs are forwarded only between allocate and deallocate, while the plain change
            // listener stays attached for the query's whole life.
            query.addSetChangeListener(this);
        }
        
        @Override
        protected void deallocate() {
            super.deallocate();
            query.removeSetChangeListener(this);
        }
        
        @Override
        public synchronized void dispose() {
            super.dispose();
            query.dispose();
        }
        
        /**
         * The folder node always comes first, then the query's current workspaces; with two
         * workspaces the list has three entries.
         */
        public List getElements() {
            ArrayList<Object> list = new ArrayList();
            list.add(rootNode);
            list.addAll(query);
            return list;
        }
        
        public void handleSetChange(SetChangeEvent event) {
            fireSetChange(event.diff);
        }
        
        /**
         * Swaps in a fresh workspace query: both listeners are moved from the old query to the new
         * one, the set is allocated again and its contents are recomputed from the new query.
         */
        public void refresh() {
            deallocate();
            query.removeSetChangeListener(this);
            query.removeChangeListener(this.listener);
            this.query = new PlaceSearchCriteria(source).withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR)
            .withType(PlaceSearchCriteria.TYPE_WORKSPACE)
            .getQuery(runner);
            query.addChangeListener(this.listener);
            query.addSetChangeListener(this);
            allocate();
            setContents(getElements());
        }
        
        public boolean canRefresh() {
            return true;
        }
        
    }

    /**
     * Top-level set whose elements depend on the repository count: with exactly one, the spanning
     * workspace query is shown directly, and otherwise one RepositoryNode per known repository.
     */
    static final class RootNodeQuery extends AbstractSetWithListeners<Object> implements IRefreshable, ISetChangeListener {

        ISetWithListeners<AbstractPlaceWrapper> allMyWorkspacesQuery;
        KnownWrappedTeamRepositoryQuery repositoryQuery;

        public RootNodeQuery(IOperationRunner runner) {
            ComponentsDomainNode rootNode = new ComponentsDomainNode(Messages.CombinedWorkspacesAndOwnedComponentsQuery_0, null, null);
            allMyWorkspacesQuery = getAllMyWorkspacesQuery(runner, rootNode);
            // Listening lets handleSetChange pass workspace diffs upward when only one repository
            // is connected.
            allMyWorkspacesQuery.addSetChangeListener(this);
            repositoryQuery = new KnownWrappedTeamRepositoryQuery();
        }
    	
        /**
         * With one repository the result is the workspace query itself; with three it is the set
         * of three repository nodes.
         */
        protected Collection<Object> computeElements() {
            final ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService()
                .getTeamRepositories();
            //Compute the contents of the set or set-fetching jobs
            if (repositories.length == 1) { //Only one repository so bypass the repository node
                return allMyWorkspacesQuery;
            }
            return repositoryQuery;
        }
        
		/**
		 * Runs asynchronously in the realm, updates the repository nodes, then fires events that
		 * switch the tree between its single-repository and multi-repository shapes.
		 */
		public void refresh() {
			Realm realm= getRealm();
			synchronized (realm) {
				realm.asyncExec(new Runnable() {
					public void run() {
			            ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService()
			                .getTeamRepositories();
			            repositoryQuery.update();
			            if (repositories.length == 1) { //Only one repository so bypass the repository node
							// The cast throws ClassCastException unless the query from
							// getAllMyWorkspacesQuery is a LeafNodesSet.
							LeafNodesSet leafNodesSetQuery = (LeafNodesSet) allMyWorkspacesQuery;
							leafNodesSetQuery.refresh();
			                fireRemoved(repositoryQuery.getElements());
			            }
			            else {
			                // The repository nodes are reported as added and the workspaces as
			                // removed, so the tree swaps to its per-repository shape.
			                fireAdded(repositoryQuery.getElements());
			                fireRemoved(allMyWorkspacesQuery);
			            }
					}						
				});
			}
		}
		
		   /**
		    * Both child queries are disposed before the superclass, and their references are
		    * dropped.
		    */
		   public synchronized void dispose() {
		        allMyWorkspacesQuery.dispose();
		        allMyWorkspacesQuery = null;
		        repositoryQuery.dispose();
		        repositoryQuery = null;
		        super.dispose();
		    }
		public boolean canRefresh() {
			return true;
		}

		public void handleSetChange(SetChangeEvent event) {
            ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService()
                .getTeamRepositories();
			// Bubble the change on up if there's only one repository. Other wise we're showing only
			// repository nodes and the contents underneath will be ignored.
            if (repositories.length == 1) {
            	fireSetChange(event.diff);
            }
		}

    }

    /**
     * Wraps each repository from KnownTeamRepositoryQuery in a new RepositoryNode. The contents
     * are set at construction and recomputed only through update, which sets them asynchronously.
     */
    static class KnownWrappedTeamRepositoryQuery extends CachingSet<RepositoryNode> {

        private KnownTeamRepositoryQuery query;

        public KnownWrappedTeamRepositoryQuery() {
            query = new KnownTeamRepositoryQuery();
            setContents(getElements());
        }

        protected void update() {
            asyncSetContents(getElements());
        }
        
        public Set<RepositoryNode> getElements() {
            HashSet result = new HashSet();
            Set repositories = query.getElements();
            for (Iterator i = repositories.iterator(); i.hasNext();) {
                ITeamRepository teamRepository = (ITeamRepository) i.next();
                result.add(new RepositoryNode(teamRepository));
            }
            return result;
        }
    }
	
	public MyWorkspacesDomainTreeProvider(IOperationRunner runner) {
		this.runner = runner;
		this.repoNodeQueries = new HashMap<ITeamRepository, MyWorkspacesDomainTreeProvider.ComponentsDomainNodeAndWorkspacesQuery>();
	}
	
	public void dispose() {
	    rootNode.dispose();
	    // Each cached set is deallocated before it is disposed, which removes its set-change
	    // listener from its workspace query; the map is then cleared.
	    for (ComponentsDomainNodeAndWorkspacesQuery query : repoNodeQueries.values()) {
	        query.deallocate();
	        query.dispose();
        }
	    repoNodeQueries.clear();
	}
	
	public static ISetWithListeners<AbstractPlaceWrapper> getAllMyWorkspacesQuery(final IOperationRunner runner) {
	    return getAllMyWorkspacesQuery(runner, null);
	}
	
    /**
     * The conversion builds one owned-workspace query per repository, and rootNode is handed to
     * the spanning query.
     */
    public static ISetWithListeners<AbstractPlaceWrapper> getAllMyWorkspacesQuery(final IOperationRunner runner, Object rootNode) {
        return new RepositorySpanningQuery<AbstractPlaceWrapper>(new IConversion<ITeamRepository, ISetWithListeners<AbstractPlaceWrapper>>() {
            
            public ISetWithListeners<AbstractPlaceWrapper> createAdapter(ITeamRepository source) {
                return new PlaceSearchCriteria(source).withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR)
                    .withType(PlaceSearchCriteria.TYPE_WORKSPACE)
                    .getQuery(runner);
            }
        }, rootNode);
    }
	
	/**
	 * A null repository falls back to a query that spans all repositories. Otherwise only the
	 * components in that repository that the current contributor owns are listed.
	 */
	public ISetWithListeners<ComponentWrapper> getComponentsFor(IOperationRunner runner, final ITeamRepository repository) {
		if (repository == null) {
			return getComponentsFor(runner);
		}
		return new ComponentSearchCriteria(repository).withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR).getQuery(runner);
	}
    
    public ISetWithListeners<ComponentWrapper> getComponentsFor(IOperationRunner runner) {
        return new RepositorySpanningQuery<ComponentWrapper>(new IConversion<ITeamRepository, ISetWithListeners<ComponentWrapper>>() {
            public ISetWithListeners<ComponentWrapper> createAdapter(ITeamRepository source) {
                return new ComponentSearchCriteria(source).withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR).getQuery(runner);
            }
        }, null);
    }

	/**
	 * Only the root and repository branches reuse queries; every other branch builds a new query
	 * on each call. An unknown parent, or a component without hierarchy data, yields null.
	 */
	@Override
	public ISetWithListeners getChildren(Object parent) {
		if (parent instanceof DomainSubtreeRoot) {
		    if (this.rootNode == null)
		        this.rootNode = new RootNodeQuery(runner);
		    return this.rootNode;
		}
		else if (parent instanceof RepositoryNode) {
            RepositoryNode repoNode = (RepositoryNode)parent;
            ITeamRepository repo = repoNode.getRepository();
            // A folder node is built on every call but used only when no set is cached yet, so a
            // cached set keeps its first node.
            ComponentsDomainNode rootNode = new ComponentsDomainNode(Messages.CombinedWorkspacesAndOwnedComponentsQuery_0, null, repo);
            ComponentsDomainNodeAndWorkspacesQuery query = repoNodeQueries.get(repo);
            if (query == null) {
                query = new ComponentsDomainNodeAndWorkspacesQuery(rootNode, repo, runner);
                repoNodeQueries.put(repo, query);
            }
            return query;
        }
		else if (parent instanceof ComponentsDomainNode) {
            ComponentsDomainNode componentsFolderNode = (ComponentsDomainNode) parent;
            return getComponentsFor(runner, componentsFolderNode.getRepo());
        }
		else if (parent instanceof ContributorPlaceWrapper) {
			ContributorPlaceWrapper workspaceNode = (ContributorPlaceWrapper) parent;
			ITeamRepository repo = workspaceNode.getRepository();
			return new HierarchicalRootComponentQuery(repo, workspaceNode.getWorkspace(), runner);
		}
		else if (parent instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper componentNode = (WorkspaceComponentWrapper) parent;
            ComponentHierarchyData data = componentNode.getHierarchyData();
            if (data != null)
                return new HierarchicalSubComponentQuery(componentNode, runner);
		}
		return null;
	}
	
	/**
	 * Only the root query is refreshed here; the cached per-repository sets refresh on their own.
	 */
	public void refresh() {
		rootNode.refresh();
	}
	
}
