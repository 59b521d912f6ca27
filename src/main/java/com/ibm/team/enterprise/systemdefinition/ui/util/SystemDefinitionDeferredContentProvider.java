package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.util.ItemHandleAwareHashMap;
import com.ibm.team.enterprise.systemdefinition.common.util.SysDefArrayList;
import com.ibm.team.enterprise.systemdefinition.ui.Activator;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;
import org.eclipse.ui.progress.PendingUpdateAdapter;

/**
 * Tree content provider that is also its own deferred adapter. Repositories expand to the project
 * areas holding system definitions of the given type, and project areas expand to those
 * definitions. Results are cached per parent until dispose.
 */
public class SystemDefinitionDeferredContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter {

    protected IItemType type;

    protected ITeamRepository repository;
    
    protected String[] propertiesToFetch;

    //this is used to signal a system definition fetch as started
    //set to true if fetch is in progress
    private final ConcurrentMap<Object, AtomicBoolean> fObjectFetchMap = new ConcurrentHashMap<Object, AtomicBoolean>();

    //this is used to keep a list of all projectAreas associated with a particular repository.
    //this map will be populated once and is then read only
    private final ItemHandleAwareHashMap<ITeamRepository, List<IProjectArea>> fFetchedProjectAreasPerRepository = new ItemHandleAwareHashMap<ITeamRepository, List<IProjectArea>>();

    //this is used to keep a list of all of the project areas plus the associated system definitions found for it
    //this map will be populated once and is then read only
    private final ItemHandleAwareHashMap<IProjectArea, SysDefArrayList<ISystemDefinition>> fFetchedDefinitionsPerProject = new ItemHandleAwareHashMap<IProjectArea, SysDefArrayList<ISystemDefinition>>();

    /**
     * fFetchTotal counts every element handed to a collector, including elements replayed from the
     * cache. fAddTotal is not changed by this class.
     */
    private final AtomicInteger fFetchTotal = new AtomicInteger(0);
    private final AtomicInteger fAddTotal = new AtomicInteger(0);

    protected DeferredTreeContentManager deferredTreeManager;

    protected TreeViewer treeViewer;



    public static final String[] MINIMUM_PROPERTIES = new String[] { ISystemDefinition.NAME_PROPERTY,
            ISystemDefinition.DESCRIPTION_PROPERTY, ISystemDefinition.PROJECT_AREA_PROPERTY };
    
    
    public SystemDefinitionDeferredContentProvider(ITeamRepository repository, IItemType type) {
        // Partial resolution means only MINIMUM_PROPERTIES are requested.
        this(repository, type, false); // do partial
    }

    public SystemDefinitionDeferredContentProvider(ITeamRepository repository, IItemType type, boolean doFullResolution) {
        // Full resolution is expressed as a null property list, which reaches
        // findSystemDefinitions as null.
        this(repository, type, (doFullResolution) ? null : MINIMUM_PROPERTIES);
    }
    
    public SystemDefinitionDeferredContentProvider(ITeamRepository repository, IItemType type,
            String[] propertiesToFetch) {
        this.repository = repository;
        this.type = type;
        this.propertiesToFetch = propertiesToFetch;
    }

    public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
        // The flag object for a given parent is created once and kept until dispose; see
        // getObjectFetched.
        AtomicBoolean fetchInProgress = getObjectFetched(object);
        // The lock on this provider serializes fetches for all parents, so the caches below are
        // written by one fetch at a time.
        synchronized (this) {
            // set fetchInProgress to true if it wasn't already in progress
            if (fetchInProgress.compareAndSet(false, true)) {
                try {
                    if (object instanceof ITeamRepository) {
                        fetchRepositoryChildren((ITeamRepository) object, collector, monitor);
                    } else if (object instanceof IProjectAreaHandle) {
                        fetchProjectAreaChildren((IProjectAreaHandle) object, collector, monitor);
                    }
                } catch (TeamRepositoryException e) {
                    Activator.log(e);
                } finally {
                    // This runs even after a logged TeamRepositoryException or a runtime
                    // exception, so the deferred manager and the monitor always learn that the
                    // fetch ended. An object that is neither a repository nor a project area
                    // handle is completed with no children.
                    fetchInProgress.set(false); // reset to false
                    collector.done(); // notify the DefferedTreeContentManager
                    monitor.done(); // propagate up if anything is watching this progress
                }
            }
        }
    }

    protected void fetchRepositoryChildren(ITeamRepository repository, IElementCollector collector,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Project areas are computed once per repository. Later expansions replay the cached list.
        if (!(fFetchedProjectAreasPerRepository.containsKey(repository))) {
            //we only want to fetch the project areas and what not if we actually need to
            //i.e. we haven't fetched them already
            //we'll grab the system definitions once this one has been expanded/revealed
            
            List<IProjectArea> rawProjectAreas = repository
                    .itemManager()
                    .fetchCompleteItems(repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE), 2, null);


            List<IProjectArea> projectAreas = new ArrayList<IProjectArea>(rawProjectAreas.size());
            
            //only keep the project areas that have system definitions in them
            //the catch here is that if there are none we will never get any children and the node will not be expandable
            ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
            for (IProjectArea p : rawProjectAreas) {
                // Null and archived project areas are dropped, as are those without a definition
                // of this type. A repository where none remain shows as an expandable node that
                // has no children.
                if (p != null && !p.isArchived() && client.hasSystemDefinitions(p, type, -1, false, monitor)) {
                    projectAreas.add(p);
                }
            }
            // sort the project areas
            
            Collections.sort(projectAreas, new Comparator<IProjectArea>(){ 
                // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha". A null name
                // throws NullPointerException.
                public int compare(IProjectArea o1, IProjectArea o2) {
                    String label1 = o1.getName();
                    String label2 = o2.getName();
                    return label1.compareTo(label2);
                }
            });
            
            // The cache is written only after the items are delivered. If the fetch throws
            // earlier, nothing is cached and the next expansion retries.
            addCollectorByArray(collector, projectAreas.toArray(), monitor);
            fFetchedProjectAreasPerRepository.put(repository, projectAreas);
        } else {
            addCollectorByArray(collector, fFetchedProjectAreasPerRepository.get(repository).toArray(), monitor);
        }
    }

    protected void fetchProjectAreaChildren(IProjectAreaHandle projectArea, IElementCollector collector, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (fFetchedDefinitionsPerProject.containsKey(projectArea)) {
            //add them to the collector if we already looked them up
            addCollectorByArray(collector, fFetchedDefinitionsPerProject.get(projectArea).toArray(), monitor);
        } else {
            // The monitor has 100 units of work, and 80 of them are given to the definition
            // search.
            SubMonitor smonitor = SubMonitor.convert(monitor, 100);
            
            // The client comes from the provider's own repository, not from the project area
            // passed in.
            ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
            // With no client, nothing is added and nothing is cached, so a later expansion tries
            // again.
            if (client != null){
                IProjectArea fullProjectArea = (IProjectArea) repository.itemManager().fetchCompleteItem(projectArea, 0, smonitor);
                SysDefArrayList<ISystemDefinition> sysDefs = new SysDefArrayList<ISystemDefinition>(client.findSystemDefinitions(type, projectArea,
                        -1, false, (propertiesToFetch == null) ? null : Arrays.asList(propertiesToFetch), smonitor.newChild(80)));
                
                //sort the sysDefs
                Collections.sort(sysDefs, new Comparator<ISystemDefinition>(){
                    public int compare(ISystemDefinition o1, ISystemDefinition o2) {
                        String label1 = o1.getName();
                        String label2 = o2.getName();
                        return label1.compareTo(label2);
                    }
                   
                });
                
                // The cache key is the fully fetched project area, not the handle that was looked
                // up above.
                fFetchedDefinitionsPerProject.put(fullProjectArea, sysDefs);
                addCollectorByArray(collector, sysDefs.toArray(), smonitor);
            }
        }
    }


    /**
     * No scheduling rule is set. Fetches are serialized only by the lock in fetchDeferredChildren.
     */
    public ISchedulingRule getRule(Object object) {
        return null;
    }


    public boolean isContainer() {
        return true;
    }


    public ImageDescriptor getImageDescriptor(Object object) {
        return null;
    }


    public String getLabel(Object o) {
        //gets the label
        //can be a repository or a project area
        if (o instanceof ITeamRepository) {
            return ((ITeamRepository) o).getName();
        } else if (o instanceof IProjectArea) {
            return ((IProjectArea) o).getName();
        } else if (o != null) {
            return o.toString();
        }

        return null;
    }


    public Object[] getChildren(Object parentElement) {
        // don't default to attempting to get the children if we are a pending element
        if (parentElement instanceof PendingUpdateAdapter) {
            // The pending placeholder itself has no children.
            return new Object[0];
        }
        // check to see if we already fetched children for the parent
        // project areas for the repository
        else if (parentElement instanceof ITeamRepository
                && fFetchedProjectAreasPerRepository.containsKey(parentElement)) {
            return fFetchedProjectAreasPerRepository.get(parentElement).toArray();
        }
        // system definitions for a project area
        else if (parentElement instanceof IProjectArea
                && fFetchedDefinitionsPerProject.containsKey(parentElement)) {
            return fFetchedDefinitionsPerProject.get(parentElement).toArray();
        }
        // otherwise defer for the time being
        else if (deferredTreeManager != null) {
            // Uncached parents are handed to the deferred manager, which calls back into
            // fetchDeferredChildren.
            return deferredTreeManager.getChildren(parentElement);
        }
        // we are still loading the list, display a pending message
        return new String[] { Messages.SystemDefinitionDeferredContentProvider_Pending };

    }


    public Object getParent(Object element) {
        // Parents are not tracked.
        return null;
    }


    public boolean hasChildren(Object element) {
        // Repositories and project area handles are reported expandable without fetching anything,
        // so an empty result still shows an expander.
        if (!(element instanceof ITeamRepository) && !(element instanceof IProjectAreaHandle)) {
            return false;
        }
        // Otherwise return true.
        // We will fetch the children if needed.
        return true;
    }


    public Object[] getElements(Object inputElement) {
        if (inputElement instanceof ITeamRepository || inputElement instanceof IProjectAreaHandle) {
            return getChildren(inputElement);
        }
        
        return new Object[] {};
        
        
    }


    public void dispose() {
        // release resources
        deferredTreeManager = null;
        // All caches and fetch flags are emptied, so a later fetch starts from the repository
        // again.
        fObjectFetchMap.clear();
        fFetchedDefinitionsPerProject.clear();
        fFetchedProjectAreasPerRepository.clear();
    }


    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        if (viewer instanceof TreeViewer) {
            treeViewer = (TreeViewer) viewer;
        }
        if (deferredTreeManager == null) {
            // The manager is built only for the first viewer, and later input changes reuse it. A
            // viewer that is not an AbstractTreeViewer throws ClassCastException here.
            deferredTreeManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer) {
                //wrap the adapter so that if he has children but is not an IDefferedElement
                //we still fetch the children if needed
                @Override
                protected IDeferredWorkbenchAdapter getAdapter(Object element) {
                    // Repositories and project area handles get this provider as their deferred
                    // adapter, so they need not adapt to one themselves.
                    if (SystemDefinitionDeferredContentProvider.this.hasChildren(element)) {
                        return SystemDefinitionDeferredContentProvider.this;
                    }
                    return super.getAdapter(element);
                }
            };
        }
    }

    // maps object that should get their children to booleans
    private AtomicBoolean getObjectFetched(Object obj) {
        AtomicBoolean result = new AtomicBoolean(false);

        // putIfAbsent makes concurrent callers for the same object share one flag. The new flag is
        // discarded when another was stored first. Entries are removed only by dispose.
        AtomicBoolean tempResult = fObjectFetchMap.putIfAbsent(obj, result);
        if (tempResult != null) {
            result = tempResult;
        }

        return result;
    }

    /*
     * Adds the array of objects to the collector and counts them in the fetch total.
     */
    private void addCollectorByArray(IElementCollector collector, final Object[] objArray, IProgressMonitor monitor) {
        // A null array adds nothing and leaves the total unchanged.
        if (objArray != null) {
            collector.add(objArray, monitor);
            fFetchTotal.addAndGet(objArray.length);
        }
    }


    public AtomicInteger getFetchTotal() {
        return fFetchTotal;
    }


    public AtomicInteger getAddTotal() {
        return fAddTotal;
    }
   
}
