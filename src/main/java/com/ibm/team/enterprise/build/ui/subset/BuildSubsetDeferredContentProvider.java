/*
 * Supplies a JFace tree with two levels below a repository or project area: dependency-build
 * definitions wrapped as BuildDefinitionEntry, then each definition's buildable subsets. Children
 * load in background jobs. getChildren returns a cached array when there is one, and otherwise
 * asks a lazily built DeferredTreeContentManager, which calls back into fetchDeferredChildren with
 * this class as the adapter for every element. The fetch methods push their sorted results to the
 * collector and store them in one of three caches chosen by the display type, so each node is
 * fetched once per mode. inputChanged must run before any deferred fetch, because the manager is
 * only created once a TreeViewer is known.
 */
package com.ibm.team.enterprise.build.ui.subset;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.client.buildablesubset.ClientFactory;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.build.common.IBuildUtility;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.subset.BuildSubsetSelectionDialog.BuildDefinitionEntry;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class BuildSubsetDeferredContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter
{
    /**
     * Display modes accepted by setDisplayType. In DISPLAY_BUILDDEF_SUBSETS, hasChildren reports
     * false for every node. Only DISPLAY_FILTERED_SUBSETS applies the per-project-area preference
     * filter.
     */
    public static final int DISPLAY_BUILDDEF_SUBSETS = 0;
    public static final int DISPLAY_FILTERED_SUBSETS = 1;
    public static final int DISPLAY_ALL_SUBSETS = 2;
    
    /**
     * Created lazily by getContentManager and dropped by dispose; it stays null until a TreeViewer
     * has arrived through inputChanged.
     */
    protected DeferredTreeContentManager deferredTreeManager;
    protected TreeViewer treeViewer;
    private ITeamRepository repository;
	/**
	 * The current build definition, which may be null; when set, the preference filter keeps it
	 * even if its UUID is not in the stored list.
	 */
	private IBuildDefinition buildDefinition= null;
    /**
     * Starts at 0, which is DISPLAY_BUILDDEF_SUBSETS, until setDisplayType changes it.
     */
    private int displayType;

    /**
     * Children already fetched, keyed by parent node. Repository and project area nodes use the
     * map for the current display mode. BuildDefinitionEntry nodes and failed fetches always use
     * fetched.
     */
    protected Map<Object, Object[]> fetched;
    protected Map<Object, Object[]> fetchedfiltered;
    protected Map<Object, Object[]> fetchedAll;

    public BuildSubsetDeferredContentProvider(ITeamRepository repository, IBuildDefinition buildDefinition)
    {
        this.repository = repository;
        this.buildDefinition = buildDefinition;
        fetched = new HashMap<Object, Object[]>();
        fetchedfiltered = new HashMap<Object, Object[]>();
        fetchedAll = new HashMap<Object, Object[]>();
    }

    /**
     * Values other than the three constants are ignored and the previous mode is kept. The caches
     * are not cleared, so each mode keeps its own results for repository and project area nodes.
     */
    public void setDisplayType(int type)
    {
        switch (type)
        {
        case DISPLAY_BUILDDEF_SUBSETS:
        case DISPLAY_FILTERED_SUBSETS:
        case DISPLAY_ALL_SUBSETS:
            displayType = type;
            break;
        default:
            // do nothing
            break;
        }
    }

    /**
     * Only the manager reference is dropped; the caches and the viewer remain. If the viewer is
     * still set, getContentManager builds a new manager on its next use.
     */
    public void dispose()
    {
        deferredTreeManager= null;
    }

    /**
     * Records the viewer that getContentManager needs; a viewer that is not a TreeViewer leaves
     * the previous one in place.
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
    {
        if (viewer instanceof TreeViewer)
        {
            this.treeViewer = (TreeViewer) viewer;
        }
    }

    public ImageDescriptor getImageDescriptor(Object object)
    {
        return null;
    }

    /**
     * Repositories and project areas show their names and entries show the definition ID. Anything
     * else, such as a subset or an exception added on failure, shows its toString, and null yields
     * null.
     */
    public String getLabel(Object o)
    {
        if (o instanceof ITeamRepository)
        {
            return ((ITeamRepository)o).getName();
        }
        else if (o instanceof IProjectArea)
        {
            return ((IProjectArea)o).getName();
        }
        else if (o instanceof BuildDefinitionEntry)
        {
            return ((BuildDefinitionEntry)o).buildDefinition.getId();
        }
        else if (o != null)
        {
            return o.toString();
        }
        return null;
    }

    /**
     * Runs in a background job started by the DeferredTreeContentManager. Locking on the node
     * makes concurrent fetches for the same node run one after another, so the later one finds the
     * cached result and returns without adding the children twice.
     */
    public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor)
    {
        synchronized (object)
        {
            // Check if we already have retrieved the children. This
            // situation could arise if the user collapses the
            // node and expands it again.
            Map<Object, Object[]> cacheToCheck;
            // This cache choice must match the one in getChildren; otherwise a node could be
            // fetched again, or its results would never be found.
            if (object instanceof ITeamRepository || object instanceof IProjectArea)
            {
                if (displayType == DISPLAY_FILTERED_SUBSETS )
                {
                    cacheToCheck = fetchedfiltered;
                }
                else if (displayType == DISPLAY_ALL_SUBSETS)
                {
                    cacheToCheck = fetchedAll;
                }
                else
                {
                    cacheToCheck = fetched;
                }
            }
            else
            {
                cacheToCheck = fetched;
            }
            
            // This return comes before the try, so the monitor.done call in the finally block is
            // not reached on a cache hit.
            if (cacheToCheck.containsKey(object))
            {
                return;
            }

            try
            {
                // Elements of any other type get no children, and nothing is cached for them.
                if (object instanceof ITeamRepository)
                {
                    fetchRepositoryChildren((ITeamRepository) object, collector, monitor);
                }
                else if (object instanceof IProjectArea)
                {
                    fetchProjectAreaChildren((IProjectArea) object, collector, monitor);
                }
                else if (object instanceof BuildDefinitionEntry)
                {
                    fetchBuildDefinitionChildren(((BuildDefinitionEntry) object), collector, monitor);
                }
            }
            catch (Exception e)
            {
                // The exception itself becomes the node's single child, so the failure is shown in
                // the tree. It is stored in fetched whatever the display mode.
                Activator.getDefault().logError(e);
                Object[] error = new Object[] { e };
                collector.add(error, monitor);
  		        fetched.put(object, error);
            }
            finally
            {
                monitor.done();
            }
        }
    }

    /**
     * Lists the dependency-build definitions of every non-archived project area known to the
     * repository passed in; this parameter shadows the repository field. Each area's handles may
     * be cut down by the filter, then partially fetched and tested with IBuildUtility. The
     * combined entries are sorted by ID and cached for the repository under the current mode.
     */
    protected void fetchRepositoryChildren(ITeamRepository repository, IElementCollector collector,
        IProgressMonitor monitor) throws TeamRepositoryException
    {
        List<IProjectArea> rawProjectAreas= repository.itemManager().fetchCompleteItems(repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE), 2, null);
        List<BuildDefinitionEntry> buildDefinitions = new ArrayList<BuildDefinitionEntry>(rawProjectAreas.size());
        for (IProjectArea projectArea : rawProjectAreas)
        {
            // Null entries from the fetch and archived areas are skipped.
            if (projectArea != null && !projectArea.isArchived())
            {
                List<IBuildDefinitionHandle> handles = BuildableSubsetUtils.getBuildDefinitions(projectArea);
                if (displayType == DISPLAY_FILTERED_SUBSETS )
                {
                    // Per Project Area, we should check if filter should be applied.
                    // if filter is applied, then only display the build definition in filter list.
                    boolean filterEnabled = Activator.getDefault().getPreferenceStore().getBoolean("team.enterprise.build.subsets.filtered.enabled." + projectArea.getItemId().getUuidValue());
                    if (filterEnabled)
                    {
                        String filterList= Activator.getDefault().getPreferenceStore().getString("team.enterprise.build.subsets.filtered.list." + projectArea.getItemId().getUuidValue());
                        // For example, a stored list "u1,u2" splits into [u1, u2], and a handle
                        // whose UUID is u3 is removed unless it is the current build definition.
                        // Items are compared as whole strings, so spaces around commas prevent a
                        // match.
                        List<String> uuidsToKeep = Arrays.asList(filterList.split(","));
                        Iterator<IBuildDefinitionHandle> it= handles.iterator();
                        while (it.hasNext())
                        {
                            UUID nextUUID= it.next().getItemId();
                            if ((buildDefinition != null && buildDefinition.getItemId().equals(nextUUID)) || uuidsToKeep.contains(nextUUID.getUuidValue()))
                                continue;
                            
                            // Removal goes through the iterator, so the list returned by
                            // getBuildDefinitions must support remove.
                            it.remove();
                        }
                    }
                }
                
                // Only the configuration elements and the ID are requested; the ID is what the
                // label and the sort read.
                List defs = repository.itemManager().fetchPartialItems(handles, 0,
                    Arrays.asList(new String[] { IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS,
                        IBuildDefinition.PROPERTY_ID }), new NullProgressMonitor());
                for (Object def : defs)
                {
                    IBuildDefinition bd = ((IBuildDefinition) def);
                    // Definitions that neither IBuildUtility check accepts are left out of the
                    // tree.
                    if (IBuildUtility.isDependencyBuild(bd) || IBuildUtility.isOldDependencyBuild(bd))
                    {
                        buildDefinitions.add(new BuildDefinitionEntry(bd, projectArea));
                    }
                }
            }
        }
        
        // String.compareTo orders IDs by character value, so the sort is case-sensitive: "Zeta"
        // sorts before "alpha".
        Collections.sort(buildDefinitions, new Comparator<BuildDefinitionEntry>()
        {
            public int compare(BuildDefinitionEntry o1, BuildDefinitionEntry o2)
            {
                String label1 = o1.buildDefinition.getId();
                String label2 = o2.buildDefinition.getId();

                return label1.compareTo(label2);
            }
        });

        // The array passed to the collector is the same one that is cached, so getChildren later
        // returns the same elements.
        Object[] added = buildDefinitions.toArray();
        collector.add(added, monitor);
        if (displayType == DISPLAY_FILTERED_SUBSETS )
        {
            this.fetchedfiltered.put(repository, added);
        }
        else if (displayType == DISPLAY_ALL_SUBSETS)
        {
            this.fetchedAll.put(repository, added);
        }
        else
        {
            this.fetched.put(repository, added);
        }
    }

    /**
     * Runs the same pipeline as fetchRepositoryChildren, but for the one given area and through
     * the repository field. A null or archived area yields an empty child array, which is still
     * cached.
     */
    protected void fetchProjectAreaChildren(IProjectArea projectArea, IElementCollector collector,
        IProgressMonitor monitor) throws TeamRepositoryException
    {
        List<IProjectArea> rawProjectAreas= repository.itemManager().fetchCompleteItems(repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE), 2, null);
        List<BuildDefinitionEntry> buildDefinitions = new ArrayList<BuildDefinitionEntry>(rawProjectAreas.size());
        if (projectArea != null && !projectArea.isArchived())
        {
            List<IBuildDefinitionHandle> handles = BuildableSubsetUtils.getBuildDefinitions(projectArea);
            if (displayType == DISPLAY_FILTERED_SUBSETS )
            {
                // Per Project Area, we should check if filter should be applied.
                // if filter is applied, then only display the build definition in filter list.
                boolean filterEnabled = Activator.getDefault().getPreferenceStore().getBoolean("team.enterprise.build.subsets.filtered.enabled." + projectArea.getItemId().getUuidValue());
                if (filterEnabled)
                {
                    String filterList= Activator.getDefault().getPreferenceStore().getString("team.enterprise.build.subsets.filtered.list." + projectArea.getItemId().getUuidValue());
                    List<String> uuidsToKeep = Arrays.asList(filterList.split(","));
                    Iterator<IBuildDefinitionHandle> it= handles.iterator();
                    while (it.hasNext())
                    {
                        UUID nextUUID= it.next().getItemId();
                        if ((buildDefinition != null && buildDefinition.getItemId().equals(nextUUID)) || uuidsToKeep.contains(nextUUID.getUuidValue()))
                            continue;
                        
                        it.remove();
                    }
                }
            }
            
            List defs = repository.itemManager().fetchPartialItems(handles, 0,
                Arrays.asList(new String[] { IBuildDefinition.PROPERTY_CONFIGURATION_ELEMENTS,
                    IBuildDefinition.PROPERTY_ID }), new NullProgressMonitor());
            for (Object def : defs)
            {
                IBuildDefinition bd = ((IBuildDefinition) def);
                if (IBuildUtility.isDependencyBuild(bd) || IBuildUtility.isOldDependencyBuild(bd))
                {
                    buildDefinitions.add(new BuildDefinitionEntry(bd, projectArea));
                }
            }
        }

        Collections.sort(buildDefinitions, new Comparator<BuildDefinitionEntry>()
        {
            public int compare(BuildDefinitionEntry o1, BuildDefinitionEntry o2)
            {
                String label1 = o1.buildDefinition.getId();
                String label2 = o2.buildDefinition.getId();

                return label1.compareTo(label2);
            }
        });

        Object[] added = buildDefinitions.toArray();
        collector.add(added, monitor);
        if (displayType == DISPLAY_FILTERED_SUBSETS )
        {
            this.fetchedfiltered.put(projectArea, added);
        }
        else if (displayType == DISPLAY_ALL_SUBSETS)
        {
            this.fetchedAll.put(projectArea, added);
        }
        else
        {
            this.fetched.put(projectArea, added);
        }
    }

    /**
     * Fetches every buildable subset of the entry's definition, passing the logged-in
     * contributor's UUID as the owner ID. The results are sorted by label and always cached under
     * fetched, whatever the display mode.
     */
    protected void fetchBuildDefinitionChildren(BuildDefinitionEntry buildDefinitionEntry, IElementCollector collector,
        IProgressMonitor monitor) throws TeamRepositoryException
    {
        IBuildableSubsetClient client = ClientFactory.getBuildableSubsetClient(repository);
        String ownerId = repository.loggedInContributor().getItemId().getUuidValue();

        List<ISubset> handles= client.getAllBuildableSubsets(buildDefinitionEntry.buildDefinition, ownerId);

        // Sorts the client's list in place; labels compare case-sensitively, as the definition IDs
        // do.
        Collections.sort(handles, new Comparator<ISubset>()
        {
            public int compare(ISubset o1, ISubset o2)
            {
                String label1 = o1.getLabel();
                String label2 = o2.getLabel();

                return label1.compareTo(label2);
            }
        });

        Object[] added = handles.toArray();
        collector.add(added, monitor);
        this.fetched.put(buildDefinitionEntry, added);
    }

    /**
     * Every element counts as a container, so the manager always schedules a fetch;
     * fetchDeferredChildren adds nothing for types it does not know.
     */
    public boolean isContainer()
    {
        return true;
    }

    /**
     * With no scheduling rule, fetch jobs for different nodes can run at the same time; the
     * per-node lock in fetchDeferredChildren is the only thing that orders them.
     */
    public ISchedulingRule getRule(Object object)
    {
        return null;
    }

    /**
     * The input element is treated as a parent node, so a repository or project area given as
     * input shows its definitions at the top level.
     */
    public Object[] getElements(Object inputElement)
    {
        return getChildren(inputElement);
    }

    private static final Object[] EMPTY_ARRAY = new Object[0];

    /**
     * Returns the cached array when the node is loaded. Otherwise the content manager returns its
     * pending placeholder and starts a fetch. Without a viewer there is no manager, and a
     * one-element placeholder array is returned instead.
     */
    public Object[] getChildren(Object parentElement)
    {
        // For the  Repositories and Project Area Node, 
        // there will be filtered list of Build Definitions to be displayed.
        // return child depending upon the content display.
        if (!(parentElement instanceof ITeamRepository) && ! (parentElement instanceof IProjectArea) && !(parentElement instanceof BuildDefinitionEntry))
        {
            return EMPTY_ARRAY;
        }
        
        Map<Object, Object[]> cacheToCheck;
        if (parentElement instanceof ITeamRepository || parentElement instanceof IProjectArea)
        {
            if (displayType == DISPLAY_FILTERED_SUBSETS )
            {
                cacheToCheck = fetchedfiltered;
            }
            else if (displayType == DISPLAY_ALL_SUBSETS)
            {
                cacheToCheck = fetchedAll;
            }
            else
            {
                cacheToCheck = fetched;
            }
        }
        else
        {
            cacheToCheck = fetched;
        }

        // The cache is checked first so that a node collapsed and expanded again is not fetched
        // twice.
        if (cacheToCheck.containsKey(parentElement))
        {
            return cacheToCheck.get(parentElement);
        }
        else if(getContentManager() != null)
        {
            return getContentManager().getChildren(parentElement);
        }
        
        return new Object[] {""};
    }

    public Object getParent(Object element)
    {
        return null;
    }

    /**
     * Outside DISPLAY_BUILDDEF_SUBSETS this answers true for repositories, project areas and
     * entries without fetching anything, so an expand arrow can appear on a node that turns out to
     * be empty.
     */
    public boolean hasChildren(Object element)
    {
        // to get rid of arrow for expand/collapse node, always return false for the build definition display type.
        if (displayType == DISPLAY_BUILDDEF_SUBSETS)
        {
            return false;
        }
        
        if (!(element instanceof ITeamRepository) && ! (element instanceof IProjectArea) && !(element instanceof BuildDefinitionEntry))
        {
            return false;
        }
        return true;
    }

    /**
     * Needs treeViewer, which inputChanged sets; until then it returns null and getChildren falls
     * back to its placeholder.
     */
    private DeferredTreeContentManager getContentManager()
    {
        if (deferredTreeManager == null && treeViewer != null)
        {
            deferredTreeManager= new DeferredTreeContentManager(this.treeViewer)
            {
                // Every element is adapted to this provider, so all deferred fetches go through
                // fetchDeferredChildren.
                protected IDeferredWorkbenchAdapter getAdapter(Object element)
                {
                    return BuildSubsetDeferredContentProvider.this;
                }
            };
            deferredTreeManager.addUpdateCompleteListener(new JobChangeAdapter()
            {
                public void done(IJobChangeEvent event)
                {
                    // Runs when a fetch job ends; a job that did not finish OK, or a disposed
                    // tree, skips the refresh.
                    if (event.getResult().isOK())
                    {
                        if (!treeViewer.getTree().isDisposed())
                        {
                            // force the tree to re-layout
                            Object filteredTree= treeViewer.getTree().getParent().getParent();
                            if (filteredTree instanceof FilteredBuildSubsetTree)
                            {
                            	((FilteredBuildSubsetTree)filteredTree).refresh();
                            }
                            else
                            {
                            	treeViewer.refresh();
                            }
                        }
                    }
                }
            });
        }
        return deferredTreeManager;
    }    
}
