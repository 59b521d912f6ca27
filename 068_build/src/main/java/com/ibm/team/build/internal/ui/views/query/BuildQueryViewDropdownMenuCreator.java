/*
 * Builds the drop-down menus of the build query view's toolbar actions, each action being its own
 * menu creator. Each time the menu opens, a fresh SWT menu is filled by the subclass's
 * createMenuItems. Choosing an item sets the action's tooltip, records the item's query as the
 * most recently run one and asks the view to run it. History lists the view's history entries,
 * MyBuilds lists queries for the build definitions selected in preferences plus one aggregate
 * query per repository, and BuildQueue lists one queue query per connected project area. Each
 * subclass's getBuildQuery supplies the query to use, falling back to a default when nothing has
 * been chosen.
 */
package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.domain.ConnectedProjectAreaRegistryHelper;
import com.ibm.team.build.internal.ui.helper.BuildDefinitionHandleHelper;
import com.ibm.team.build.internal.ui.helper.BuildUIPreferencesHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.build.internal.ui.query.BuildQueryForBuildQueue;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Acts both as the action and as its own menu creator; fDropdownMenu holds the menu built by the
 * latest getMenu(Control) call, and the item helpers below add to that menu.
 */
public abstract class BuildQueryViewDropdownMenuCreator extends RunBuildQueryAction implements IMenuCreator {
    private Menu fDropdownMenu;
    /**
     * Null until an item is selected or setMostRecentlyRunQuery is called; MyBuilds and BuildQueue
     * return it from getBuildQuery in preference to computing a default.
     */
    private BuildQuery fMostRecentlyRunQuery;

    public BuildQueryViewDropdownMenuCreator(BuildQueryView buildQueryView, String toolTipText,
            ImageDescriptor imageDescriptor) {
        super(buildQueryView);
        // Registering this object as the menu creator gives the action a drop-down, which JFace
        // fills by calling getMenu.
        setMenuCreator(this);
        setToolTipText(toolTipText);
        setImageDescriptor(imageDescriptor);
    }

    public Menu getMenu(Control parent) {
        // The previous menu and its items are disposed so every opening rebuilds the items from
        // the current state instead of piling up SWT widgets.
        if (fDropdownMenu != null)
            fDropdownMenu.dispose();
        fDropdownMenu = new Menu(parent);
        // create the menu items
        createMenuItems();
        return fDropdownMenu;
    }

    /**
     * Creates the items of the menu. Sub classes should override this to add
     * menu items to the menu.
     */
    protected abstract void createMenuItems();

    /**
     * Precondition for this and the two helpers below: fDropdownMenu is non-null, so they may only
     * run while getMenu is building the menu.
     */
    protected void createMenuSeparator() {
        new MenuItem(fDropdownMenu, SWT.SEPARATOR);
    }

    protected void createMenuItem(String actionName, SelectionListener listener) {
        MenuItem actionItem = new MenuItem(fDropdownMenu, SWT.PUSH);
        actionItem.setText(actionName);
        actionItem.addSelectionListener(listener);
    }

    /**
     * The item is returned so callers can change it afterwards, as MyBuilds does to disable items
     * for repositories that are not logged in.
     */
    protected MenuItem createQueryMenuItem(String actionName, BuildQuery buildQuery) {
        MenuItem actionItem = new MenuItem(fDropdownMenu, SWT.PUSH);
        actionItem.setText(actionName);
        actionItem.addSelectionListener(createMenuItemSelectionListener(actionName, buildQuery));
        return actionItem;
    }

    /**
     * Creation goes through this method so subclasses can return a listener that reacts
     * differently to a selection.
     */
    protected MenuItemSelectionListener createMenuItemSelectionListener(String actionName, BuildQuery buildQuery) {
        return new MenuItemSelectionListener(actionName, buildQuery);
    }

    /**
     * One listener per item, holding that item's label and query, so a selection knows what to
     * show and what to run.
     */
    protected class MenuItemSelectionListener extends SelectionAdapter {
        private final String fActionName;
        private final BuildQuery fBuildQuery;

        protected MenuItemSelectionListener(String actionName, BuildQuery buildQuery) {
            fActionName = actionName;
            fBuildQuery = buildQuery;
        }

        public void widgetSelected(SelectionEvent e) {
            // update the tooltip, most recent query and run the query itself
            BuildQueryViewDropdownMenuCreator.this.setToolTipText(fActionName);
            // The outer field is set directly here, so unlike setMostRecentlyRunQuery this does
            // not touch the tooltip a second time.
            fMostRecentlyRunQuery = fBuildQuery;
            getBuildQueryView().runQuery(fBuildQuery);
        }

        /**
         * A default selection (for example pressing Enter on the item) behaves exactly like a
         * normal selection.
         */
        public void widgetDefaultSelected(SelectionEvent e) {
            widgetSelected(e);
        }
    }

    /**
     * @return the most recently run query (may be null)
     */
    protected BuildQuery getMostRecentlyRunQuery() {
        return fMostRecentlyRunQuery;
    }

    /**
     * Sets the most recently run query
     * 
     * @param mostRecentlyRunQuery
     */
    protected void setMostRecentlyRunQuery(BuildQuery mostRecentlyRunQuery) {
        fMostRecentlyRunQuery = mostRecentlyRunQuery;
        // The query must be non-null because its name becomes the tooltip.
        setToolTipText(mostRecentlyRunQuery.getName());
    }

    /**
     * No cascading variant is offered when the action is placed inside another menu.
     */
    public Menu getMenu(Menu parent) {
        return null;
    }

    /**
     * Clearing the field after disposing means a second dispose call does nothing and the next
     * getMenu starts from an empty state.
     */
    public void dispose() {
        if (fDropdownMenu != null) {
            fDropdownMenu.dispose();
            fDropdownMenu = null;
        }
    }

    /**
     * Menu which creates queries from the most recently run queries
     * 
     */
    public static class History extends BuildQueryViewDropdownMenuCreator {

        public History(BuildQueryView buildQueryView) {
            super(buildQueryView, BuildUIQueryMessages.BuildQueryView_QUERY_HISTORY,
                    BuildUIPlugin.getImageDescriptor("icons/elcl16/recntsrch.gif")); //$NON-NLS-1$
        }

        /**
         * Items follow the order of the history list, so the newest query is first; getEntries
         * returns a copy, so the history can change without affecting this loop.
         */
        protected void createMenuItems() {
            // get the history from the view
            BuildQueryViewHistory history = getBuildQueryView().getBuildQueryViewHistory();
            Iterator iter = history.getEntries().iterator();
            while (iter.hasNext()) {
                BuildQuery buildQuery = (BuildQuery) iter.next();
                createQueryMenuItem(buildQuery.getName(), buildQuery);
            }
        }

        /**
         * Reads the history rather than fMostRecentlyRunQuery, so it returns null when the history
         * is empty.
         */
        public BuildQuery getBuildQuery() {
            BuildQueryViewHistory history = getBuildQueryView().getBuildQueryViewHistory();
            // just return the most recent, doesn't matter if they ask for
            // the query twice
            return history.getMostRecent();
        }
    }

    /**
     * Keeps itself registered as a build-definition change listener on every repository the
     * service knows, including ones added later, so it can learn about deleted definitions.
     */
    public static class MyBuilds extends BuildQueryViewDropdownMenuCreator implements
			ITeamRepositoryService.IRepositoryServiceListener, ISharedItemChangeListener {

		/**
		 * Preference entries as loaded by the last createQueries call, with invalid entries
		 * already removed; the configuration dialog starts from this list.
		 */
		protected List<BuildDefinitionHandleHelper> fSelectedDefinitions;
		protected boolean fMultipleRepositories;
		/**
		 * Ids of definitions seen deleted since the last createQueries; the list is synchronized,
		 * and createQueries uses it to prune the preferences and then clears it.
		 */
		protected final List<UUID> fDeletedBuildDefinitions = Collections.synchronizedList(new ArrayList<UUID>());

		public MyBuilds(BuildQueryView buildQueryView) {
			super(buildQueryView, BuildUIQueryMessages.BuildQueryView_MY_BUILDS, BuildUIPlugin
					.getImageDescriptor("icons/elcl16/mybuild.gif")); //$NON-NLS-1$
			ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
			teamRepositoryService.addRepositoryServiceListener(this);
			for (ITeamRepository teamRepository : teamRepositoryService.getTeamRepositories()) {
				// Only repositories present now are covered here; addedRepository attaches the
				// listener to ones added later.
				teamRepository.itemManager().addItemChangeListener(IBuildDefinition.ITEM_TYPE, this);
			}
		}

		/**
		 * Mirrors the constructor, detaching from the service and from each repository it
		 * currently reports.
		 */
		public void dispose() {
			ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
			teamRepositoryService.removeRepositoryServiceListener(this);
			for (ITeamRepository teamRepository : teamRepositoryService.getTeamRepositories()) {
				teamRepository.itemManager().removeItemChangeListener(IBuildDefinition.ITEM_TYPE, this);
			}
		}

		public void itemsChanged(List events) {
			Iterator itr = events.iterator();
			while (itr.hasNext()) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) itr.next();
				// A missing after-state marks the item as deleted; other changes are ignored here
				// and handled by the id check in createQueries.
				if (event.getAfterState() == null) {
					fDeletedBuildDefinitions.add(event.getSharedItem().getItemId());
				}
			}
		}

		public void addedRepository(ITeamRepository repository) {
			repository.itemManager().addItemChangeListener(IBuildDefinition.ITEM_TYPE, this);
		}

		public void removedRepository(ITeamRepository repository) {
			repository.itemManager().removeItemChangeListener(IBuildDefinition.ITEM_TYPE, this);
		}

		protected ITeamRepository[] getRepositories() {
			// the repositories currently known to the repository service
			ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
			return teamRepositoryService.getTeamRepositories();
		}

		protected List<BuildDefinitionHandleHelper> getBuildDefinitionPreferences() {
			return BuildUIPreferencesHelper.getBuildDefinitionPreferences("build.query.view.build.definitions"); //$NON-NLS-1$
		}

		protected void createMenuItems() {
			createQueries(true);
		}

		/**
		 * With createMenuItems true this fills the open menu; with false it only prunes and saves
		 * the preferences and picks a default query, so it is safe to call when no menu exists.
		 */
		protected void createQueries(boolean createMenuItems) {
			ITeamRepository[] repositories = getRepositories();
			// Drives the labels: with more than one repository each label also carries a
			// repository name.
			fMultipleRepositories = repositories.length > 1;

			List<UUID> repositoryIds = new ArrayList<UUID>();
			for (int i = 0; i < repositories.length; i++) {
				repositoryIds.add(repositories[i].getId());
			}

			// sort definitions by repository, so we can have custom labels
			fSelectedDefinitions = getBuildDefinitionPreferences();
			Map<ITeamRepository, List<IBuildDefinitionHandle>> buildDefinitionsByRepository = new Hashtable<ITeamRepository, List<IBuildDefinitionHandle>>();
			boolean detectedDefinitionChange = false;
			for (Iterator iterator = fSelectedDefinitions.iterator(); iterator.hasNext();) {
				BuildDefinitionHandleHelper helper = (BuildDefinitionHandleHelper) iterator.next();
				IBuildDefinitionHandle handle = helper.getBuildDefinitionHandle();
				ITeamRepository teamRepository = (ITeamRepository) handle.getOrigin();
				// check if this handle is invalid - either the repository no
				// longer exists or it has been deleted
				if (teamRepository == null || fDeletedBuildDefinitions.contains(handle.getItemId())
						|| !repositoryIds.contains(teamRepository.getId())) {
					detectedDefinitionChange = true;
					iterator.remove();
					continue;
				}

				IBuildDefinition buildDefinition = (IBuildDefinition) teamRepository.itemManager()
						.getSharedItemIfKnown(handle);
				// Only a definition already held by the item manager's cache is compared, so a
				// renamed definition that is not cached keeps its stored id until a later pass.
				if (buildDefinition != null && !buildDefinition.getId().equals(helper.getBuildDefinitionId())) {
					// Build Definition ID has changed. Update the ID on the
					// helper object so that we use that in creating the query
					// and so that the change is persisted
					detectedDefinitionChange = true;
					helper.setBuildDefinitionId(buildDefinition.getId());
				}

				if (createMenuItems) {
					// always create menu items even if the repository is
					// disconnected
					String queryName = helper.getBuildDefinitionId();
					// With two repositories, a definition id is shown together with the repository
					// name, for example "nightly" plus the name of the repository it belongs to.
					if (fMultipleRepositories) {
						queryName = NLS.bind(BuildUIMessages.BUILD_DEFINITION_LABEL_WITH_REPOSITORY, queryName,
								teamRepository.getName());
					}
					BuildQueryByDefinition query = new BuildQueryByDefinition(queryName, null,
							AdaptableBuildQueryRow.Factory, handle, teamRepository);
					MenuItem menuItem = createQueryMenuItem(queryName, query);
					// Items are created even for repositories that are not logged in, but they are
					// disabled.
					menuItem.setEnabled(teamRepository.loggedIn());
				}
				// Handles are grouped by repository so each repository's aggregate query below
				// covers only its own selected definitions.
				List<IBuildDefinitionHandle> definitions = buildDefinitionsByRepository.get(teamRepository);
				if (definitions == null) {
					definitions = new ArrayList<IBuildDefinitionHandle>();
					buildDefinitionsByRepository.put(teamRepository, definitions);
				}
				definitions.add(handle);
			}
			// Writes the pruned and updated list back, so removed or renamed definitions are not
			// loaded again next time.
			if (detectedDefinitionChange) {
				// persist the changes
				BuildUIPreferencesHelper.storeBuildDefinitionPreferences(fSelectedDefinitions
						.toArray(new BuildDefinitionHandleHelper[fSelectedDefinitions.size()]),
						"build.query.view.build.definitions"); //$NON-NLS-1$
			}

			// The separator divides per-definition items from the per-repository items and appears
			// only when some definitions remain.
			if (fSelectedDefinitions.size() > 0 && createMenuItems) {
				createMenuSeparator();
			}

			// create menu items for all repositories
			boolean mostRecentlyRunQuerySet = createMenuItems;
			for (int i = 0; i < repositories.length; i++) {
				ITeamRepository repository = repositories[i];
				List<IBuildDefinitionHandle> definitions = buildDefinitionsByRepository.get(repository);
				if (definitions == null) {
					// A repository with no selected definitions still gets an aggregate query,
					// labelled with a count of zero.
					definitions = Collections.emptyList();
				}

				String queryName = null;
				if (fMultipleRepositories) {
					queryName = getMultipleRepoQueryName(repository, definitions.size());
				} else {
					// With a single repository the label shows only how many definitions are
					// selected.
					queryName = NLS.bind(BuildUIQueryMessages.BuildQueryView_MY_BUILDS_X_SELECTED, Integer
							.valueOf(definitions.size()));
				}
				BuildQueryByDefinition query = new BuildQueryByDefinition(queryName, null,
						AdaptableBuildQueryRow.Factory, definitions, repository);
				if (createMenuItems) {
					MenuItem menuItem = createQueryMenuItem(queryName, query);
					menuItem.setEnabled(repository.loggedIn());
				}
				if (!mostRecentlyRunQuerySet && (repository.loggedIn() || i == repositories.length - 1)) {
					mostRecentlyRunQuerySet = true;
					setMostRecentlyRunQuery(query);
				}
			}

			if (createMenuItems) {
				createMenuSeparator();
				createMenuItem(BuildUIQueryMessages.BuildQueryView_CONFIGURE, getConfigurationListener());
			}

			// Deletions are only needed until they have been pruned from the preferences, which
			// has just happened.
			fDeletedBuildDefinitions.clear();
		}

		protected String getMultipleRepoQueryName(ITeamRepository repo, int size) {
			// get repository name, if any
			String repoId = repo.getName();
			// The repository URI is used when the repository has no name or an empty one.
			if (repoId == null || repoId.length() == 0)
				repoId = repo.getRepositoryURI();
			return NLS.bind(BuildUIQueryMessages.BuildQueryView_MY_BUILDS_FOR_REPOSITORY, repoId, Integer.valueOf(size));
		}

		/**
		 * Opens the dialog on the current selection and returns the chosen definitions, or null
		 * when the dialog is closed with anything other than OK.
		 */
		protected BuildDefinitionHandleHelper[] promptUserForBuildDefinitionPreferences() {
			MyBuildsMenuConfigurationDialog dialog = new MyBuildsMenuConfigurationDialog(fSelectedDefinitions,
					fMultipleRepositories, null);
			int result = dialog.open();
			if (result == Window.OK) {
				List<BuildDefinitionHandleHelper> buildDefinitions = dialog.getBuildDefinitions();
				return buildDefinitions.toArray(new BuildDefinitionHandleHelper[buildDefinitions.size()]);
			} else {
				return null;
			}
		}

		/**
		 * Returns a listener that opens a dialog to configure the build
		 * definitions shown in this menu and stores the chosen ones.
		 */
		protected SelectionListener getConfigurationListener() {
			return new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					BuildDefinitionHandleHelper[] definitions = promptUserForBuildDefinitionPreferences();
					if (definitions != null) {
						BuildUIPreferencesHelper.storeBuildDefinitionPreferences(definitions,
								"build.query.view.build.definitions"); //$NON-NLS-1$
					}
					// Runs after both OK and cancel, re-reading the preferences and replacing the
					// default query with the first logged-in repository's aggregate query.
					createQueries(false);
				}
			};
		}

		public BuildQuery getBuildQuery() {
			BuildQuery mostRecentlyRunQuery = getMostRecentlyRunQuery();
			if (mostRecentlyRunQuery != null) {
				return mostRecentlyRunQuery;
			}

			// Computing the default without menu items sets it through setMostRecentlyRunQuery, so
			// later calls return it directly; it stays null when there are no repositories.
			createQueries(false);
			return getMostRecentlyRunQuery();
		}

	}

    /**
     * Menu which creates build queue queries for the project areas connected
     * to the view
     * 
     */
    public static class BuildQueue extends BuildQueryViewDropdownMenuCreator {

        public BuildQueue(BuildQueryView buildQueryView) {
            super(buildQueryView, BuildUIQueryMessages.BuildQueryView_BUILD_QUEUE,
                    BuildUIPlugin.getImageDescriptor("icons/elcl16/buildque.gif")); //$NON-NLS-1$
        }

        /**
         * Labels use the same pattern as getBuildQueueQueryForProjectArea, so an item's label
         * matches its query's name.
         */
        protected void createMenuItems() {

            // create menu items for all connected project areas
            List<IProjectAreaHandle> projectAreas = getBuildQueryView().getConnectedProjectAreas();
            for (IProjectAreaHandle projectArea : projectAreas) {
                String projectAreaName = ConnectedProjectAreaRegistryHelper.getProjectAreaName(projectArea);
                String actionName = NLS.bind(BuildUIQueryMessages.BuildQueryView_BUILD_QUEUE_FOR_PROJECT, projectAreaName);
                BuildQuery query = getBuildQueueQueryForProjectArea(projectArea);
                createQueryMenuItem(actionName, query);
            }
        }

        /**
         * Falls back to the queue query of the first connected project area and remembers it,
         * which also sets the tooltip; returns null when no project area is connected.
         */
        public BuildQuery getBuildQuery() {
            BuildQuery mostRecentlyRunQuery = getMostRecentlyRunQuery();
            if (mostRecentlyRunQuery != null) {
                return mostRecentlyRunQuery;
            }

            // grab the first project area and return the build queue query for
            // that
            List<IProjectAreaHandle> projectAreas = getBuildQueryView().getConnectedProjectAreas();
            if (projectAreas.isEmpty())
                return null;

            mostRecentlyRunQuery = getBuildQueueQueryForProjectArea(projectAreas.get(0));
            setMostRecentlyRunQuery(mostRecentlyRunQuery);
            return mostRecentlyRunQuery;
        }

        protected BuildQuery getBuildQueueQueryForProjectArea(IProjectAreaHandle projectAreaHandle) {
            String projectAreaName = ConnectedProjectAreaRegistryHelper.getProjectAreaName(projectAreaHandle);
            String queryName = NLS.bind(BuildUIQueryMessages.BuildQueryView_BUILD_QUEUE_FOR_PROJECT, projectAreaName);
            // The repository is taken from the handle's origin and passed on with the handle to
            // the queue query.
            ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
            return new BuildQueryForBuildQueue(queryName, null, AdaptableBuildQueryRow.Factory, projectAreaHandle,
                    teamRepository);
        }
    }
}
