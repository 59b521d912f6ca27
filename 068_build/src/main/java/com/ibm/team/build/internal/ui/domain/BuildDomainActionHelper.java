/*
 * Fills the context menu of the team navigator's build domain with actions chosen from what is
 * selected. The constructor stores the menu, selection and workbench site, and contributeActions
 * is then called once per menu build. It inserts two separator groups and picks at most one
 * type-specific contributor: a single build domain root, a single engines node, all query nodes,
 * or all folder nodes. It then tries to add a move action for the selection. Each action comes
 * from a getter that wraps a delegate or an anonymous Action bound to the site's shell, page or
 * window. The groups passed to appendToGroup must already exist in the menu, apart from the two
 * inserted here.
 */
package com.ibm.team.build.internal.ui.domain;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.actions.EditBuildDefinitionActionDelegate;
import com.ibm.team.build.internal.ui.actions.EditBuildEngineActionDelegate;
import com.ibm.team.build.internal.ui.actions.MoveBuildItemsAction;
import com.ibm.team.build.internal.ui.actions.NewBuildDefinitionActionDelegate;
import com.ibm.team.build.internal.ui.actions.NewBuildEngineActionDelegate;
import com.ibm.team.build.internal.ui.actions.NewBuildFolderActionDelegate;
import com.ibm.team.build.internal.ui.actions.OpenLatestBuildActionDelegate;
import com.ibm.team.build.internal.ui.actions.RequestBuildActionDelegate;
import com.ibm.team.build.internal.ui.actions.ShowBuildResultsActionDelegate;
import com.ibm.team.build.internal.ui.actions.ShowBuildResultsWithTagActionDelegate;
import com.ibm.team.build.internal.ui.actions.SubscribeToFeedAction;
import com.ibm.team.build.internal.ui.dialogs.RequestBuildDialog;
import com.ibm.team.build.internal.ui.helper.BuildUIHelper;
import com.ibm.team.build.internal.ui.query.BuildQuery;
import com.ibm.team.build.internal.ui.query.BuildQueryByDefinition;
import com.ibm.team.build.internal.ui.query.BuildQueryByEngine;
import com.ibm.team.build.internal.ui.query.BuildQueryForBuildQueue;
import com.ibm.team.build.internal.ui.views.query.AdaptableBuildQueryRow;
import com.ibm.team.build.internal.ui.views.query.BuildQueryView;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPartSite;

public class BuildDomainActionHelper {

    /**
     * Read once from the plugin at construction; holds the show_build_folders flag behind the
     * folder toggle.
     */
    private final IPreferenceStore              fPreferenceStore;

    private IMenuManager                        fMenuManager;
    private IStructuredSelection                fSelection;
    private IWorkbenchPartSite                  fPartSite;

    /**
     * Group ids that contributeActions inserts: the actions group comes right after
     * "jazz.navigate.group", and the feeds group right after the actions group.
     */
    public static final String                  CM_FEEDS_GROUP =     "jazz.build.feeds.group";             //$NON-NLS-1$
    public static final String                  CM_ACTIONS_GROUP =   "jazz.build.actions.group";           //$NON-NLS-1$

    /**
     * Stores references only; nothing is added to the menu until contributeActions runs.
     */
    public BuildDomainActionHelper(IMenuManager menuManager, IStructuredSelection selection,
            IWorkbenchPartSite site) {
        this.fPreferenceStore = BuildUIPlugin.getDefault().getPreferenceStore();
        fMenuManager = menuManager;
        fSelection = selection;
        fPartSite = site;
    }

    public void contributeActions() {
        // An empty selection returns before any separator is inserted, so the menu is left
        // untouched.
        if (fSelection.isEmpty())
            return;

        fMenuManager.insertAfter("jazz.navigate.group", new Separator(CM_ACTIONS_GROUP)); //$NON-NLS-1$
        // Inserted after CM_ACTIONS_GROUP so that the order is navigate, actions, feeds; both
        // lines rely on "jazz.navigate.group" already being present.
        fMenuManager.insertAfter(CM_ACTIONS_GROUP, new Separator(CM_FEEDS_GROUP));
        
        Object element = fSelection.getFirstElement();
        // A root belonging to another domain matches this branch but adds nothing, and the later
        // else-if branches are skipped. A mixed selection, such as a folder and a query node,
        // matches none of the branches.
        if(fSelection.size() == 1 && element instanceof DomainSubtreeRoot) {
            DomainSubtreeRoot root = (DomainSubtreeRoot)element;
            if(root.getDomain() instanceof BuildDomain) {
                contributeBuildsNodeActions((DomainSubtreeRoot) element);
            }
        } else if(fSelection.size() == 1 && element instanceof BuildEnginesNode) {
            // Only a single engines node is handled; several engines nodes fall through to the
            // type checks below.
            contributeActivityNodeActions((BuildEnginesNode) element);
        } else if(isAllNodesOfType(fSelection, BuildDomainQueryNode.class)) {
            // handle aggregation cases
            //
            contributeQueryNodeActions(fSelection);
        } else if (isAllNodesOfType(fSelection, BuildFolderNode.class)) {
            contributeFolderNodeActions(fSelection);
        }
        
        // Contribute actions that are likely to be applicable to the selection regardless of the nodes type
        //
        if(fSelection.size() > 0) {
            // Runs for every non-empty selection, after the type-specific actions, so a move
            // action can appear beside them.
            contributeOtherNodeActions(fSelection);
        }
    }

    /**
     * Uses Class.isInstance, so subclasses of type also match. It walks the stored selection and
     * returns false at the first element that does not match.
     */
    private boolean isAllNodesOfType(IStructuredSelection selection, Class type) {
        for (Iterator i = fSelection.iterator(); i.hasNext();) {
            Object item =  i.next();
            if (!type.isInstance(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * An engines node only offers a new build engine in its project area.
     */
    private void contributeActivityNodeActions(final BuildEnginesNode buildEnginesNode) {
        final IProjectAreaHandle projectAreaHandle = buildEnginesNode.getProjectArea();
        fMenuManager.appendToGroup("jazz.new.group", getNewBuildEngineAction(projectAreaHandle)); //$NON-NLS-1$
    }

    /**
     * Chooses actions by node count and query kind. For example, three selected definition query
     * nodes with one definition each give three handles, so 3 == 3 and the aggregated branch runs.
     * With two engine query nodes, the handle count is 0, so the second branch offers "open build
     * engine".
     */
    private void contributeQueryNodeActions(IStructuredSelection selection) {
        List<BuildDomainQueryNode> queryNodes = getQueryNodesFromSelection(selection);
        
        // Attempt to find build definitions for this list of query nodes
        final List<IBuildDefinitionHandle> buildDefinitionHandles = getBuildDefinitionsFromQueryNodes(queryNodes);
        
        // If all query nodes that are selected are queries for build definitions, use 
        // an aggregation action
        // Otherwise we only use single selection actions on an aggregation
        if (queryNodes.size() > 1
                && queryNodes.size() == buildDefinitionHandles.size()) {
            
            // Both aggregated actions act on the whole list: results filtered by tag across all
            // definitions, and one editor per definition node.
            fMenuManager.appendToGroup("jazz.open.group", getShowBuildResultsWithTagAction(queryNodes)); //$NON-NLS-1$
            fMenuManager.appendToGroup("jazz.open.group", getOpenBuildDefinitionAction(queryNodes)); //$NON-NLS-1$
            
        
        } else if (queryNodes.size() > 1) {
            
            if (areAllBuildEngineQueryNodes(queryNodes)) {
                // Nodes of mixed kinds get no open action at all in the multi-node case.
                fMenuManager.appendToGroup("jazz.open.group", getOpenBuildEngineAction(queryNodes)); //$NON-NLS-1$
            }
            
        } else {
            
            // The list is not empty here: the caller was reached only because every element of a
            // non-empty selection is a query node.
            BuildDomainQueryNode queryNode = queryNodes.get(0);
            
            if (queryNode.getQuery() instanceof BuildQueryByDefinition) {
                
                final BuildQueryByDefinition queryByType = (BuildQueryByDefinition) queryNode.getQuery();
                // The repository comes from the origin of the first definition handle. The query
                // must hold at least one handle, otherwise get(0) throws IndexOutOfBoundsException
                // while the menu is being built.
                ITeamRepository teamRepository = (ITeamRepository)((IBuildDefinitionHandle) queryByType.getBuildDefinitionHandles().get(0)).getOrigin();
    
                fMenuManager.appendToGroup("jazz.open.group", //$NON-NLS-1$
                        getOpenLatestBuildAction(queryNodes.get(0).getLabel(), teamRepository));
                fMenuManager.appendToGroup("jazz.open.group", //$NON-NLS-1$
                        getShowBuildResultsWithTagAction(queryNodes));
                fMenuManager.appendToGroup("jazz.open.group", //$NON-NLS-1$
                        getOpenBuildDefinitionAction(Collections.singletonList(queryNode)));
                // Requesting a build goes in the actions group, not the open group, so it is
                // listed after the navigation entries.
                fMenuManager.appendToGroup(CM_ACTIONS_GROUP, getRequestBuildAction((IBuildDefinitionHandle) queryByType.getBuildDefinitionHandles().get(0)));
                // The query's name is used as the feed name for the first definition.
                fMenuManager.appendToGroup(CM_FEEDS_GROUP, getSubscribeToFeedAction(queryByType.getName(), (IBuildDefinitionHandle) queryByType.getBuildDefinitionHandles().get(0)));
                
            } else if (queryNode.getQuery() instanceof BuildQueryByEngine ) {
                
                // The activity action casts the node to BuildEngineQueryNode only when it runs,
                // not while the menu is built.
                fMenuManager.appendToGroup("jazz.open.group", //$NON-NLS-1$
                        getShowBuildActivityAction(queryNode));
                fMenuManager.appendToGroup("jazz.open.group", //$NON-NLS-1$
                        getOpenBuildEngineAction(queryNodes));
                
            } else if (queryNode.getQuery() instanceof BuildQueryForBuildQueue) {
                
                // A build queue query node is cast to BuildDomainProjectAreaQueryNode to get its
                // project area; any other node type throws ClassCastException here.
                fMenuManager.appendToGroup("jazz.open.group", //$NON-NLS-1$
                        getShowBuildQueueAction(((BuildDomainProjectAreaQueryNode)queryNode).getProjectAreaHandle()));
            } 
        }
    }

    /**
     * The root's category element is either a team area or a project area.
     */
    private void contributeBuildsNodeActions(DomainSubtreeRoot node) {
        Object category = node.getCategoryElement();
        if (category instanceof ITeamArea) {
            // A team area is resolved to its project area for the definition, results and tag
            // actions.
            category = ((ITeamArea) category).getProjectArea();
        }
        // Any category that is not a team area must be a project area handle, or this cast fails.
        final IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) category;
        
        fMenuManager.appendToGroup("jazz.new.group", //$NON-NLS-1$
                new NewBuildDefinitionActionDelegate().getAction(projectAreaHandle, fPartSite.getShell()));
        fMenuManager.appendToGroup("jazz.new.group", //$NON-NLS-1$
                new NewBuildFolderActionDelegate().getAction((IProcessAreaHandle)node.getCategoryElement(), fPartSite.getShell()));
        // The separator closes off the new-item entries added just above.
        fMenuManager.appendToGroup("jazz.new.group", new Separator()); //$NON-NLS-1$
        
        fMenuManager.appendToGroup("jazz.open.group", getShowBuildResultsAction(projectAreaHandle)); //$NON-NLS-1$
        fMenuManager.appendToGroup("jazz.open.group", //$NON-NLS-1$
                getShowBuildResultsWithTagAction(projectAreaHandle));

        // Add show folder action
        //
        final boolean value = fPreferenceStore.getBoolean("show_build_folders"); //$NON-NLS-1$
        // The action is created with the stored preference and then checked to match it, so the
        // menu shows the current state.
        final Action showFoldersAction = getShowFoldersToggleAction(value, (BuildDomain) node.getDomain());
        showFoldersAction.setChecked(value);
        // Registers a listener every time this method runs. When show_build_folders changes from
        // elsewhere, it syncs the check mark and runs the action, so the domain's folder view
        // follows the preference.
        fPreferenceStore.addPropertyChangeListener(new IPropertyChangeListener() {
            
            public void propertyChange(PropertyChangeEvent event) {
                if (event.getProperty().equals("show_build_folders")) { //$NON-NLS-1$
                    // The cast assumes the store reports the new value as a Boolean object.
                    showFoldersAction.setChecked((Boolean) event.getNewValue());
                    showFoldersAction.run();
                }
            }
        });
        // The toggle goes in the standard additions group, apart from the build groups.
        fMenuManager.appendToGroup(
                IWorkbenchActionConstants.MB_ADDITIONS,
                showFoldersAction);

    }

    private void contributeFolderNodeActions(IStructuredSelection selection) {
        // Only a single folder offers new items. Several folders get nothing here, and moving them
        // is handled by contributeOtherNodeActions.
        if (selection.size() == 1) {
            BuildFolderNode node = (BuildFolderNode) selection.getFirstElement();
            
            final IProjectAreaHandle projectAreaHandle = node.getProjectArea();
            final IBuildFolderHandle folder = node.getBuildFolder();

            // A new definition is placed inside the selected folder, in the folder's project area.
            fMenuManager.appendToGroup("jazz.new.group", new NewBuildDefinitionActionDelegate() //$NON-NLS-1$
                    .getAction(projectAreaHandle, folder, fPartSite.getShell()));
            // Passing the folder as the parent creates a subfolder.
            fMenuManager.appendToGroup("jazz.new.group", //$NON-NLS-1$
                    new NewBuildFolderActionDelegate().getAction(folder, fPartSite.getShell()));
        }
    }

    /**
     * Adds a move action when every selected tree path ends in a folder or a definition node and
     * all paths start at the same root node. For example, two folders under one root yield handles
     * [f1, f2] and the first folder's project area.
     */
    private void contributeOtherNodeActions(IStructuredSelection selection) {
        // If we are not dealing with a tree selection, then we don't know which container the selection is
        // coming from. For moving the folder contents, the parent folder can be
        // determined from the TreePath. So return
        if (!(selection instanceof TreeSelection)) {
            return;
        }
        
        // The cast is guarded by the instanceof check above. Only a tree selection carries paths,
        // and without paths the parent of each item is unknown.
        TreeSelection treeSelection = (TreeSelection) selection;
        
        // pickup the tree paths
        //
        TreePath[] treePaths = treeSelection.getPaths();
        
        // We can only move items that share the same root level node
        // So get the first segment of the first tree path
        // If the first segment of any other path does not match it, we bail from here
        Object rootLevelElement = treePaths[0].getFirstSegment();

        // The process area is taken from the first movable item found; later items are not
        // compared with it.
        List<IItemHandle> itemHandles = new ArrayList<IItemHandle>();
        IProcessAreaHandle improcessAreaHandle = null;
        for (TreePath treePath : treePaths) {
            // The root nodes are compared by identity, not equals. Any path under a different root
            // cancels the whole move action.
            if (treePath.getFirstSegment() != rootLevelElement) {
                // we have to break out here. Else we do not know
                // which tree path to follow.
                return;
            }

            // The last segment of a path is the selected node itself; earlier segments are its
            // ancestors.
            Object object = treePath.getLastSegment();
            if (object instanceof BuildFolderNode) {
                BuildFolderNode respNode = (BuildFolderNode) object;
                // move type
                //
                itemHandles.add(respNode.getBuildFolder());
                if (improcessAreaHandle == null) {
                    improcessAreaHandle = respNode.getProjectArea();
                }
            } else if (object instanceof BuildDefinitionQueryNode) {
                BuildDefinitionQueryNode respNode = (BuildDefinitionQueryNode) object;
                // move type
                //
                itemHandles.add(respNode.getBuildDefinition());
                if (improcessAreaHandle == null) {
                    // A definition supplies its own process area, which may be a team area,
                    // whereas a folder supplies its project area.
                    improcessAreaHandle = 
                        ((BuildDefinitionQueryNode) respNode).getBuildDefinition().getProcessArea();
                }
            } else  {
                // we have to break out here. Else we do not know
                // which tree path to follow.
                return;
            }
        }
        // The handles are copied into an array in selection order and passed with the chosen
        // process area.
        Action moveAction = getMoveBuildItemsAction(itemHandles.toArray(new IItemHandle[itemHandles.size()]),
                improcessAreaHandle);
        fMenuManager.appendToGroup("jazz.refactoring.group", moveAction); //$NON-NLS-1$
    }
    
    /**
     * Like the other protected getters, this can be overridden in a subclass to return a different
     * action.
     */
    protected Action getMoveBuildItemsAction(IItemHandle[] fSelectedItems, IProcessAreaHandle teamArea) {
        return new MoveBuildItemsAction(fPartSite.getShell(), fSelectedItems, teamArea);
    }

    /**
     * A check-box action whose run writes the check state back to the preference and applies it to
     * the domain.
     */
    private Action getShowFoldersToggleAction(boolean value, final BuildDomain domain) {
        // Fetches the same plugin preference store that fPreferenceStore holds.
        final IPreferenceStore store = BuildUIPlugin.getDefault().getPreferenceStore();
        return new Action(Messages.BuildDomainActionHelper_SHOW_FOLDERS_TOGGLE, IAction.AS_CHECK_BOX) {
            public void run() {
                store.setValue("show_build_folders", isChecked()); //$NON-NLS-1$
                // Applies the setting to the domain immediately; the preference write above only
                // persists it.
                domain.showFolders(isChecked());
            }
            public String getId() {
                // A fixed id lets the menu identify this contribution.
                return "toggle.build.folders"; //$NON-NLS-1$
            }
        };
    }

    protected Action getShowBuildResultsAction(IProjectAreaHandle projectAreaHandle) {
        // The project-area form of the results action, used on the domain root.
        return new ShowBuildResultsActionDelegate().getAction(projectAreaHandle, fPartSite);
    }

    protected Action getNewBuildEngineAction(IProjectAreaHandle projectAreaHandle) {
        // The delegate builds an action that opens a new engine dialog on the site's shell.
        return new NewBuildEngineActionDelegate().getAction(projectAreaHandle, fPartSite.getShell());
    }

    protected Action getRequestBuildAction(IBuildDefinitionHandle buildDefinitionHandle) {
        // Needs the whole site, not just the shell, because the delegate may open workbench parts.
        return new RequestBuildActionDelegate().getAction(buildDefinitionHandle, fPartSite);
    }
    
  protected Action getSubscribeToFeedAction(String name, final IBuildDefinitionHandle buildDefinitionHandle) {
      // Builds a feed subscription for one build definition under the given name.
      return new SubscribeToFeedAction(name, buildDefinitionHandle);
   }

    /**
     * The editor loop runs only when the action is triggered. It opens one editor per definition
     * node in the page that is active at that moment and skips other node types.
     */
    protected Action getOpenBuildDefinitionAction(
            final List<BuildDomainQueryNode> queryNodes) {
        return new Action(Messages.BuildDomainActionHelper_OPEN_BUILD_DEFINITION) {
            public void run() {
                for (BuildDomainQueryNode queryNode : queryNodes) {
                    if (queryNode instanceof BuildDefinitionQueryNode) {
                        EditBuildDefinitionActionDelegate.run(
                                ((BuildDefinitionQueryNode) queryNode).getBuildDefinition(),
                                fPartSite.getWorkbenchWindow().getActivePage());
                    }
                }
            }
            public String getId() {
                return "open.build.definition"; //$NON-NLS-1$
            }
        };
    }

    protected Action getShowBuildActivityAction(
            final BuildDomainQueryNode queryNode) {
        return new Action(Messages.BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILD_ACTIVITY) {
            public void run() {
                // Fetches the engine's active build query at run time and shows it in the build
                // query view of the site's page.
                BuildQuery query = ((BuildEngineQueryNode)queryNode).getActiveBuildQuery();
                BuildQueryView.displayQuery(query, fPartSite.getPage());
            }
            public String getId() {
                return "show.build.activity"; //$NON-NLS-1$
            }
        };
    }

    /**
     * Opens one engine editor per engine query node. The engine is reached through the node's
     * status record, and other node types are skipped.
     */
    protected Action getOpenBuildEngineAction(final List<BuildDomainQueryNode> queryNodes) {
        return new Action(Messages.BuildDomainActionHelper_OPEN_BUILD_ENGINE) {
            public void run() {
                for (BuildDomainQueryNode queryNode : queryNodes) {
                    if (queryNode instanceof BuildEngineQueryNode) {
                        EditBuildEngineActionDelegate.run(
                                ((BuildEngineQueryNode) queryNode).getBuildEngineStatusRecord().getBuildEngine(),
                                fPartSite.getWorkbenchWindow().getActivePage());
                    }
                }
            }
            public String getId() {
                return "open.build.engine"; //$NON-NLS-1$
            }
        };
    }

    /**
     * Pairs the nodes with their flattened definition handles. The handle list can be longer than
     * the node list when a query holds several definitions.
     */
    protected Action getShowBuildResultsAction(final List<BuildDomainQueryNode> buildDefinitionQueryNodes) {
        List<IBuildDefinitionHandle> definitionHandles = getBuildDefinitionsFromQueryNodes(buildDefinitionQueryNodes);
        return new ShowBuildResultsActionDelegate().getAction(buildDefinitionQueryNodes, definitionHandles,fPartSite);
    }
    
    /**
     * Used by both the aggregated and the single-definition branches; the list passed in may hold
     * one node.
     */
    protected Action getShowBuildResultsWithTagAction(final List<BuildDomainQueryNode> buildDefinitionQueryNodes) {
        List<IBuildDefinitionHandle> definitionHandles = getBuildDefinitionsFromQueryNodes(buildDefinitionQueryNodes);
        return new ShowBuildResultsWithTagActionDelegate().getAction(buildDefinitionQueryNodes,definitionHandles,fPartSite);
    }
    
    /**
     * The project-area form offers a tag query across the whole project area and is used on the
     * domain root.
     */
    protected Action getShowBuildResultsWithTagAction(final IProjectAreaHandle projectArea) {
        return new ShowBuildsWithTagAction(Messages.BuildDomainActionHelper_TAG_QUERY_ACTION_NAME, projectArea, fPartSite);
    }
    
    protected Action getShowBuildQueueAction(final IProjectAreaHandle projectAreaHandle) {
        // The repository is resolved once, when the menu is built, and captured by the action.
        final ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
        
        return new Action(Messages.BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILD_QUEUE) {
            public void run() {
                // A new queue query is created on each run, so every run asks for the current
                // queue of the project area.
                BuildQueryForBuildQueue query = new BuildQueryForBuildQueue(Messages.BuildDomainActionHelper_QUERY_NAME_BUILD_QUEUE, 
                        null, AdaptableBuildQueryRow.Factory, projectAreaHandle, teamRepository);
                BuildQueryView.displayQuery(query, fPartSite.getPage());
            }
            public String getId() {
                return "show.build.queue"; //$NON-NLS-1$
            }
        };
    }
    
    protected Action getOpenLatestBuildAction(String label,
            ITeamRepository teamRepository) {
        // The node's label and repository identify which build to open.
        return new OpenLatestBuildActionDelegate().getAction(label, teamRepository, fPartSite);
    }

    /**
     * Returns true for an empty list, and false as soon as one node is not an engine query node.
     */
    private boolean areAllBuildEngineQueryNodes(List<BuildDomainQueryNode> queryNodes) {
        for (BuildDomainQueryNode node : queryNodes) {
            if (!(node instanceof BuildEngineQueryNode)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Flattens the definition handles of every BuildQueryByDefinition node in list order; nodes
     * with other query types add nothing.
     */
    private List<IBuildDefinitionHandle> getBuildDefinitionsFromQueryNodes(
            List<BuildDomainQueryNode> queryNodes) {
        List<IBuildDefinitionHandle> buildDefinitionHandles = new ArrayList<IBuildDefinitionHandle>();
        for (BuildDomainQueryNode node : queryNodes) {
            BuildQuery query = node.getQuery();
            if (query instanceof BuildQueryByDefinition) {
                BuildQueryByDefinition queryByType = (BuildQueryByDefinition) query;
                buildDefinitionHandles.addAll(queryByType.getBuildDefinitionHandles());
            }
        }
        return buildDefinitionHandles;
    }
    
    /**
     * The warning is suppressed because toList returns a raw List. Elements that are not query
     * nodes are dropped, which keeps the typed list consistent.
     */
    @SuppressWarnings("unchecked")
    private List<BuildDomainQueryNode> getQueryNodesFromSelection(IStructuredSelection selection) {
        final List<BuildDomainQueryNode> queryNodes = new ArrayList<BuildDomainQueryNode>();
        List<Object> list = selection.toList();
        for (Object object : list) {
            if (object instanceof BuildDomainQueryNode) {
                queryNodes.add((BuildDomainQueryNode) object);
            }
        }
        return queryNodes;
    }
    
    /**
     * Show the given information.
     */
    protected void showInfoDialog(String title, String message) {
        // The info dialog is parented to the site's shell, while the error dialog below gets no
        // shell from this class.
        BuildUIHelper.showInfoDialog(fPartSite.getShell(), title, message);
    }

    /**
     * Show the given error.
     */
    protected void showErrorDialog(String error) {
        BuildUIHelper.showErrorDialog(error);
    }
    
    protected void openDialog(RequestBuildDialog dlg) {
        // Kept as a protected method so a subclass can replace how the dialog is opened.
        dlg.open();
    }
    
}
