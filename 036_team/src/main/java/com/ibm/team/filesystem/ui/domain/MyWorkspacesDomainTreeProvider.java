/*
 * Supplies the children of each Team Navigator node in this domain, mapping each parent type to a
 * live query set over the repositories the platform has connected. The root is a RootNodeQuery
 * that switches between one repository's fixed root content and a set of repository nodes,
 * depending on how many repositories are connected. It forwards changes from whichever inner query
 * is active through RootNodeQuerySetChangeListener. Queries for repository nodes and workspaces
 * nodes are cached per repository in two maps so repeat expansions reuse them; other parents get a
 * new query on each call. dispose and refresh both dereference rootNode, so they expect
 * getChildren to have built the root first.
 */
package com.ibm.team.filesystem.ui.domain;

import com.ibm.team.filesystem.ui.queries.ComponentsDomainNode;
import com.ibm.team.filesystem.ui.queries.FolderNode;
import com.ibm.team.filesystem.ui.queries.HierarchicalRootBaselineQuery;
import com.ibm.team.filesystem.ui.queries.HierarchicalRootComponentQuery;
import com.ibm.team.filesystem.ui.queries.HierarchicalSubBaselineQuery;
import com.ibm.team.filesystem.ui.queries.HierarchicalSubComponentQuery;
import com.ibm.team.filesystem.ui.queries.ItemContainerQuery;
import com.ibm.team.filesystem.ui.queries.RepositoryNode;
import com.ibm.team.filesystem.ui.queries.RepositorySpanningQuery;
import com.ibm.team.filesystem.ui.queries.ScmQueryItemsNode;
import com.ibm.team.filesystem.ui.queries.SuspendedChangeSetsNode;
import com.ibm.team.filesystem.ui.queries.WorkspacesDomainNode;
import com.ibm.team.filesystem.ui.views.AbstractRepositoryTreeProvider;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.filesystem.ui.wrapper.BaselineHierarchyData;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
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
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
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
import org.eclipse.core.runtime.AssertionFailedException;

/**
 * The content provider for the Team Navigator MyWorkspaces Domain
 * 
 * @see MyWorkspacesDomain
 */
public class MyWorkspacesDomainTreeProvider extends AbstractRepositoryTreeProvider {
	
	/**
	 * Handed to every root content list and to the repository set, which refreshes it when a
	 * repository is renamed.
	 */
	private MyWorkspacesDomain workspacesDomain;

	/**
	 * Passed to every query this provider creates.
	 */
	private IOperationRunner runner;

	/**
	 * Built lazily on the first getChildren call for a DomainSubtreeRoot and reused afterwards.
	 */
	private RootNodeQuery rootNode;

	/**
	 * One ItemContainerQuery per repository node, kept so expanding the same repository again
	 * returns the same query; disposed and cleared in dispose.
	 */
	private Map<ITeamRepository, ItemContainerQuery> repoNodeQueries;

	/**
	 * One workspaces search per repository, built the first time that repository's
	 * WorkspacesDomainNode is expanded.
	 */
	private Map<ITeamRepository, PlaceSearchQuery> workspaceNodeQueries;
	
	/**
	 * Query and manage the root node contents
	 * This ensures that when we change from 1 to many repositories connected, the root query is switched over
	 * accordingly (without having to refresh the whole TN)
	 * If we have only 1 repository connected, the workspaces and components show in the root
	 * If we have more than 1 repository connected, only the repositories themselves show in the root node children
	 */
	static final class RootNodeQuery extends AbstractSetWithListeners<Object> implements IRefreshable {
		
		private MyWorkspacesDomain workspacesDomain;
		/**
		 * Repository the current single query was built for; compared by repository URI so a
		 * different sole repository forces a rebuild.
		 */
		private ITeamRepository singleRepo;
		
		/**
		 * Non-null only after computeElements has run while exactly one repository is connected.
		 */
		ItemContainerQuery singleRepositoryQuery;
		
		/**
		 * Created once in the constructor and kept across mode switches until dispose.
		 */
		KnownWrappedTeamRepositoryQuery multipleRepositoryQuery;
		
		private IOperationRunner runner;
		
		/**
		 * Records whether the last computeElements chose the single-repository branch, so that
		 * switching back to several repositories triggers one update of the repository set.
		 */
		private boolean isShowingSingleRepo = false;

		/**
		 * Set change listener response to contents being added, updated or removed
		 */
		private RootNodeQuerySetChangeListener singleRepoSetChangeListener;

		/**
		 * Set change listener response to contents being added, updated or removed
		 */
		private RootNodeQuerySetChangeListener multipleRepoSetChangeListener;

		/**
		 * The repository set listener is attached here, so its changes reach this set's listeners
		 * even before computeElements first chooses a mode.
		 */
		public RootNodeQuery(MyWorkspacesDomain workspacesDomain, IOperationRunner runner) {
			this.workspacesDomain = workspacesDomain;
			this.runner = runner;
			multipleRepositoryQuery = new KnownWrappedTeamRepositoryQuery(workspacesDomain);
			multipleRepoSetChangeListener = new RootNodeQuerySetChangeListener(this);
			multipleRepositoryQuery.addSetChangeListener(multipleRepoSetChangeListener);
		}
		
		/**
		 * Removes the listener before disposing so the disposed query no longer forwards changes,
		 * and nulls both fields so the next computeElements builds fresh ones. Nothing happens if
		 * the query is null or already disposed.
		 */
		private void clearSingleRepositoryQuery() {
			if (singleRepositoryQuery != null) {
				if (!singleRepositoryQuery.isDisposed()) {
					if (singleRepoSetChangeListener != null) {
						singleRepositoryQuery.removeSetChangeListener(singleRepoSetChangeListener);
						singleRepoSetChangeListener = null;
						singleRepositoryQuery.dispose();
						singleRepositoryQuery = null;
					}
				}
			}			
		}

		/**
		 * Chooses, on each call, the inner query whose contents make up the root, based on the
		 * current repository count. Example: with one repository connected, the first call builds
		 * an ItemContainerQuery with getRootContent's four nodes. When a second repository
		 * connects, the next call disposes that query, updates the repository set once because
		 * isShowingSingleRepo was true, and returns the two-node repository set.
		 */
		protected Collection<Object> computeElements() {
			if (shouldUseSingleRepositoryQuery()) {
				isShowingSingleRepo = true;
				ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepositories()[0];
				// Rebuild when there was no earlier repository or the sole repository now has a
				// different URI.
				if (singleRepo == null || !repo.getRepositoryURI().equals(singleRepo.getRepositoryURI())) {
					singleRepo = repo;
					clearSingleRepositoryQuery();
				}
				if (singleRepositoryQuery == null) {
					// Owner is the logged-in contributor and the parent item is null, so the query
					// starts at the repository's top level with the fixed root content.
					singleRepositoryQuery = new ItemContainerQuery(repo, repo.loggedInContributor(), null, runner, getRootContent(repo, workspacesDomain), false);
					// Recreated here because clearSingleRepositoryQuery nulls the listener.
					if (singleRepoSetChangeListener == null) {
						singleRepoSetChangeListener = new RootNodeQuerySetChangeListener(this);
					}
					singleRepositoryQuery.addSetChangeListener(singleRepoSetChangeListener);
				}
				return singleRepositoryQuery;
			}
			
			// Leaving single mode: the per-repository query is dropped, and the repository set is
			// updated only on the transition, not on every call.
			clearSingleRepositoryQuery();
			if (isShowingSingleRepo) {
				multipleRepositoryQuery.update();
			}
			isShowingSingleRepo = false;
			return multipleRepositoryQuery;
		}

		/**
		 * Runs asynchronously on the realm. It first passes each element of the query that is
		 * about to stop showing to fireRemoved, then lets computeElements switch mode, then
		 * updates whichever queries are still undisposed so their contents are re-read.
		 */
		public void refresh() {
			final Realm realm = getRealm();
			synchronized (realm) {
				realm.asyncExec(new Runnable() {
					public void run() {
						try {
							// In single mode the repository nodes leave the root; otherwise the
							// earlier single-repository children do.
							if (shouldUseSingleRepositoryQuery()) {
								if (!multipleRepositoryQuery.isDisposed()) {
									for (Object o : multipleRepositoryQuery.getElements()) {
										fireRemoved(o);
									}
								}
							} else {
								if (singleRepositoryQuery != null) {
									if (!singleRepositoryQuery.isDisposed()) {
										for (Object o : singleRepositoryQuery) {
											fireRemoved(o);
										}
									}
								}
							}
							computeElements();
							if (singleRepositoryQuery != null) {
								if (!singleRepositoryQuery.isDisposed()) {
									singleRepositoryQuery.update();
								}
							}
							if (multipleRepositoryQuery != null) {
								if (!multipleRepositoryQuery.isDisposed()) {
									multipleRepositoryQuery.update();
								}
							}
						} catch (AssertionFailedException e) {
							// Only the assertion about a disposed observable is swallowed, since
							// either query may be disposed by the time the runnable runs; any
							// other assertion is rethrown.
							if (!e.getMessage().contains("Getter called on disposed observable")) {
								throw e;
							}
						}
					}
				});
			}
		}

		/**
		 * Clears singleRepo, then detaches and disposes both inner queries before the base set
		 * itself.
		 */
		public synchronized void dispose() {
			singleRepo = null;
			clearSingleRepositoryQuery();
			
			if (multipleRepositoryQuery != null) {
				if (!multipleRepositoryQuery.isDisposed()) {
					if (multipleRepoSetChangeListener != null) {
						multipleRepositoryQuery.removeSetChangeListener(multipleRepoSetChangeListener);
						multipleRepoSetChangeListener = null;
						multipleRepositoryQuery.dispose();
						multipleRepositoryQuery = null;
					}
				}
			}
			super.dispose();
		}

		public boolean canRefresh() {
			return true;
		}
		
		/**
		 * Lets the listener relay an inner query's diff as this set's own change.
		 */
		private void fireSetChange(SetChangeEvent event) {
			fireSetChange(event.diff);
		}

		/**
		 * True only when exactly one repository is connected; zero or several repositories both
		 * select the repository-set mode.
		 */
		final boolean shouldUseSingleRepositoryQuery() {
			ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			if (repositories.length == 1) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Forwards every set change from an inner query to the owning RootNodeQuery, which fires the
	 * same diff to its own listeners.
	 */
	private final static class RootNodeQuerySetChangeListener implements ISetChangeListener {
		private RootNodeQuery query;
		
		public RootNodeQuerySetChangeListener(RootNodeQuery query) {
			this.query = query;
		}
		
		public void handleSetChange(SetChangeEvent event) {
			query.fireSetChange(event);
		}
	}

	/**
	 * Set of one RepositoryNode per connected repository, rebuilt from the platform on each
	 * getElements call. It also listens to each repository's property set and refreshes the
	 * domain, if it is not disposed, when a name property changes.
	 */
	static class KnownWrappedTeamRepositoryQuery extends CachingSet<RepositoryNode> {
		MyWorkspacesDomain workspacesDomain;

		public KnownWrappedTeamRepositoryQuery(MyWorkspacesDomain workspacesDomain) {
			this.workspacesDomain = workspacesDomain;
			// Both listener fields are initialised before this constructor body runs, so they are
			// non-null here. Repositories connected later get the rename listener through the
			// service listener.
			TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(repoAddRemoveListener);
			Set<RepositoryNode> initialRepos = getElements();
			for (RepositoryNode repoNode : initialRepos) {
				repoNode.getRepository().addGenericListener("com.ibm.team.repository.PropertySet", repoRenameListener);
			}
			// Seeds the cached contents with a freshly built node set.
			setContents(getElements());
		}

		/**
		 * Attaches the rename listener to each repository the service adds and detaches it when
		 * that repository is removed.
		 */
		private ITeamRepositoryService.IRepositoryServiceListener repoAddRemoveListener = new ITeamRepositoryService.IRepositoryServiceListener() {
			public void addedRepository(ITeamRepository repo) {
				repo.addGenericListener("com.ibm.team.repository.PropertySet", repoRenameListener);
			}

			public void removedRepository(ITeamRepository repo) {
				repo.removeGenericListener("com.ibm.team.repository.PropertySet", repoRenameListener);
			}
		};

		/**
		 * Reacts only to PropertyChangeEvent entries whose property is name; other events in the
		 * batch are ignored. Several name changes in one batch refresh the domain once per event.
		 */
		IListener repoRenameListener = new IListener() {

			public void handleEvents(List events) {
				for (Object event : events) {
					if (event instanceof PropertyChangeEvent) {
						PropertyChangeEvent propertyChangeEvent = (PropertyChangeEvent) event;
						if (propertyChangeEvent.getProperty().equals("name")) {
							if (workspacesDomain != null && !workspacesDomain.isDisposed()) {
								workspacesDomain.refresh();
							}
						}
					}
				}
			}

		};

		/**
		 * Replaces the contents asynchronously with a newly built node set; RootNodeQuery calls
		 * this on mode switches and refreshes.
		 */
		protected void update() {
			asyncSetContents(getElements());
		}

		public Set<RepositoryNode> getElements() {
			ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();

			Set<RepositoryNode> result = new HashSet<RepositoryNode>();
			for (int i = 0; i < repositories.length; i++) {
				result.add(new RepositoryNode(repositories[i]));
			}
			return result;
		}

		@Override
		public void dispose() {
			// Detaches the rename listener from the repositories connected at the time of
			// disposal.
			ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(repoAddRemoveListener);
			for (int i = 0; i < repositories.length; i++) {
				repositories[i].removeGenericListener("com.ibm.team.repository.PropertySet", repoRenameListener);
			}
		}
	}

	/**
	 * Only the two caches are created here; the root query waits for getChildren.
	 */
	public MyWorkspacesDomainTreeProvider(MyWorkspacesDomain workspacesDomain, IOperationRunner runner) {
		this.workspacesDomain = workspacesDomain;
		this.runner = runner;
		repoNodeQueries = new HashMap<ITeamRepository, ItemContainerQuery>();
		workspaceNodeQueries = new HashMap<ITeamRepository, PlaceSearchQuery>();
	}

	/**
	 * Disposes the root first, then every cached repository query and workspaces query.
	 */
	public void dispose() {
		rootNode.dispose();
		Iterator<ItemContainerQuery> repoNodeQueryIter = repoNodeQueries.values().iterator();
		while (repoNodeQueryIter.hasNext()) {
			repoNodeQueryIter.next().dispose();
		}
		Iterator<PlaceSearchQuery> workspaceNodeQueryIter = workspaceNodeQueries.values().iterator();
		while (workspaceNodeQueryIter.hasNext()) {
			workspaceNodeQueryIter.next().dispose();
		}
		repoNodeQueries.clear();
	}
	
	/**
	 * Same workspace search as the two-argument overload, with no root node.
	 */
	public static ISetWithListeners<AbstractPlaceWrapper> getAllMyWorkspacesQuery(final IOperationRunner runner) {
		return getAllMyWorkspacesQuery(runner, null);
	}
	
	/**
	 * Through RepositorySpanningQuery's conversion, builds one search per connected repository for
	 * workspaces owned by the current user. Each search has no size cap and has dynamic updates,
	 * automatic updates and folder actions enabled.
	 */
	public static ISetWithListeners<AbstractPlaceWrapper> getAllMyWorkspacesQuery(final IOperationRunner runner, Object rootNode) {
		RepositorySpanningQuery<AbstractPlaceWrapper> query = new RepositorySpanningQuery<AbstractPlaceWrapper>(new IConversion<ITeamRepository, ISetWithListeners<AbstractPlaceWrapper>>() {

			public ISetWithListeners<AbstractPlaceWrapper> createAdapter(ITeamRepository repo) {
				PlaceSearchCriteria criteria = new PlaceSearchCriteria(repo).withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR).withType(PlaceSearchCriteria.TYPE_WORKSPACE);
				criteria.setMaxResults(Integer.MAX_VALUE);
				PlaceSearchQuery query = new PlaceSearchQuery(repo, runner, criteria);
				query.setSupportDynamicUpdate(true);
				query.setAutoUpdate(true);
				query.setAllowFolderActions(true);
				return query;
			}			
		}, rootNode);
		return query;
	}
	
	/**
	 * A null repository widens the result to the spanning query over all connected repositories;
	 * otherwise this is a single search, with no result cap, for components the current user owns.
	 */
	public ISetWithListeners<ComponentWrapper> getComponentsFor(final IOperationRunner runner, final ITeamRepository repository) {
		if (repository == null) {
			return getComponentsFor(runner);
		}
		
		ComponentSearchCriteria criteria = new ComponentSearchCriteria(repository).withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR);
		criteria.setMaxResults(Integer.MAX_VALUE);
		return criteria.getQuery(runner);
	}
	
	public ISetWithListeners<ComponentWrapper> getComponentsFor(final IOperationRunner runner) {
		RepositorySpanningQuery<ComponentWrapper> query = new RepositorySpanningQuery<ComponentWrapper>(new IConversion<ITeamRepository, ISetWithListeners<ComponentWrapper>>() {
			public ISetWithListeners<ComponentWrapper> createAdapter(ITeamRepository repo) {
				ComponentSearchCriteria criteria = new ComponentSearchCriteria(repo).withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR);
				criteria.setMaxResults(Integer.MAX_VALUE);
				return criteria.getQuery(runner);
			}
		}, null);
		return query;
	}

	/**
	 * Maps a parent node to the query for its children by testing types in order, and the first
	 * match wins. If one wrapper type extends another, moving its check changes which branch it
	 * reaches. Returns null when no branch applies, including when a conditional branch's
	 * condition fails.
	 */
	public ISetWithListeners getChildren(Object parent) {
		if (parent instanceof DomainSubtreeRoot) {
			if (rootNode == null) {
				rootNode = new RootNodeQuery(workspacesDomain, runner);
			}
			return rootNode;
		}
		if (parent instanceof RepositoryNode) {
			RepositoryNode repoNode = (RepositoryNode) parent;
			ITeamRepository repo = repoNode.getRepository();
			ItemContainerQuery query = repoNodeQueries.get(repo);
			// Cached per repository, so expanding the same repository again returns the same
			// query.
			if (query == null) {
				query = new ItemContainerQuery(repo, repo.loggedInContributor(), null, runner, getRootContent(repo, workspacesDomain), false);
				repoNodeQueries.put(repo, query);
			}
			return query;
		}
		if (parent instanceof FolderNode) {
			FolderNode node = (FolderNode) parent;
			// Folder children are not cached: each call builds a new query for the folder item
			// with no fixed extra content.
			ItemContainerQuery query = new ItemContainerQuery(node.getRepo(), node.getOwner(), node.getItem(), runner, Collections.<Object> emptyList(), false);
			return query;
		}
		if (parent instanceof WorkspacesDomainNode) {
			WorkspacesDomainNode node = (WorkspacesDomainNode) parent;
			ITeamRepository repo = node.getRepository();
			PlaceSearchQuery query = workspaceNodeQueries.get(repo);
			// Unlike getAllMyWorkspacesQuery, this search is cached per repository and does not
			// call setAutoUpdate.
			if (query == null) {
				PlaceSearchCriteria searchCriteria = new PlaceSearchCriteria(repo);
				searchCriteria = searchCriteria.withOwnedBy(OwnerSearchQuery.CURRENT_CONTRIBUTOR);
				searchCriteria = searchCriteria.withType(PlaceSearchCriteria.TYPE_WORKSPACE);
				searchCriteria.setMaxResults(java.lang.Integer.MAX_VALUE);
				query = new PlaceSearchQuery(repo, runner, searchCriteria);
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
			// Components that do not allow suspended change set children fall through to the
			// remaining checks and may end with null.
			if (node.shouldAllowSuspendedChangeSetChildren()) {
				ITeamRepository repo = node.getRepository();
				SuspendedChangeSetsQuery query = new SuspendedChangeSetsQuery(repo, node.getComponent(), runner);
				return query;
			}
		}
		if (parent instanceof ScmQueryItemsNode) {
			ScmQueryItemsNode node = (ScmQueryItemsNode) parent;
            ScmQueryItemSearchCriteria criteria =
                    new ScmQueryItemSearchCriteria(node.getRepository(), null).withOwner(OwnerSearchQuery.CURRENT_CONTRIBUTOR); 
            criteria.setMaxResults(java.lang.Integer.MAX_VALUE);
            return criteria.getQuery(runner);
		}
		if (parent instanceof ComponentsDomainNode){
			ComponentsDomainNode componentsFolderNode = (ComponentsDomainNode) parent;
			return getComponentsFor(runner, componentsFolderNode.getRepo());
		}
		if (parent instanceof AbstractPlaceWrapper) {
			AbstractPlaceWrapper workspaceNode = (AbstractPlaceWrapper)  parent;
			ITeamRepository repo = workspaceNode.getRepository();
			return new HierarchicalRootComponentQuery(repo, workspaceNode.getWorkspace(), runner);
		}
		if (parent instanceof WorkspaceComponentWrapper) {
			WorkspaceComponentWrapper componentNode = (WorkspaceComponentWrapper)  parent;
			ComponentHierarchyData data = componentNode.getHierarchyData();
			// A component without hierarchy data gets no child query here.
			if (data != null) {
				return new HierarchicalSubComponentQuery(componentNode, runner);	
			}
		}
		
		if (parent instanceof QueryItemWrapper) {
			return ((QueryItemWrapper)parent).getQuery(null, runner);
		}
		
		if (parent instanceof RawSnapshotWrapper) {
			RawSnapshotWrapper wrapper = (RawSnapshotWrapper)parent;
			return new HierarchicalRootBaselineQuery(wrapper.getRepository(), wrapper.getSnapshot(), runner);
		}
		
		if (parent instanceof BaselineWrapper) {
			BaselineWrapper baselineWrapper = (BaselineWrapper)parent;
			BaselineHierarchyData data = baselineWrapper.getHierarchyData();
			// Only baselines whose hierarchy node has children get a child query, so leaf
			// baselines return null.
			if (data != null && !data.getHierarchyNode().getChildren().isEmpty()) {
				return new HierarchicalSubBaselineQuery(baselineWrapper, runner);	
			}
		}
		
		return null;
	}

	/**
	 * Delegates to the root query, which rebuilds asynchronously on the realm.
	 */
	public void refresh() {
		rootNode.refresh();
	}
	
	/**
	 * Fixed children shown under one repository: workspaces, components, queries and suspended
	 * change sets, in that order, each bound to the given repository.
	 */
	private static List<Object> getRootContent(ITeamRepository repo, MyWorkspacesDomain domain) {
		List<Object> result = new ArrayList<Object>();
		result.add(new WorkspacesDomainNode(Messages.MyWorkspacesDomainTreeProvider_MyWorkspacesNodeTitle, repo, domain));
		result.add(new ComponentsDomainNode(Messages.MyWorkspacesDomainTreeProvider_MyComponentsNodeTitle, repo));
		result.add(new ScmQueryItemsNode(Messages.MyWorkspacesDomainTreeProvider_MyQueriesNodeTitle , repo));
		result.add(new SuspendedChangeSetsNode(Messages.MyWorkspacesDomainTreeProvider_MySuspendedChangeSets, repo));
		return result;
	}

}
