package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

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
 * This class provides the content for the System Definition selection dialog. 
 * It does deferred client side filtering, i.e. we need to fetch System Definitions 
 * that belong to a given Project Area to know which we want to show the user.
 */
@SuppressWarnings("restriction")
public class SystemDefinitionDeferredContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter {
	
	//
	// Used for deferred fetching of content
 
	/** 
	 * Used for tracking which tree objects have been fetched.
	 * Used by the {@code getObjectFetched} method. 
	 */
	private final ConcurrentMap<Object, AtomicBoolean> fObjectFetchMap = new ConcurrentHashMap<Object, AtomicBoolean>();

	/**
	 * Which Project Areas have we fetched for each repository?
	 */
	private final ItemHandleAwareHashMap<ITeamRepository, List<IProjectArea>> fFetchedProjectAreasPerRepository = new ItemHandleAwareHashMap<ITeamRepository, List<IProjectArea>>();

	/**
	 * Which definitions we have fetched for each Project Area we have fetched.
	 */
	private final ItemHandleAwareHashMap<IProjectArea, SysDefArrayList<ISystemDefinition>> fFetchedDefinitionsPerProject = new ItemHandleAwareHashMap<IProjectArea, SysDefArrayList<ISystemDefinition>>();

	private final AtomicInteger fFetchTotal = new AtomicInteger(0);
	private final AtomicInteger fAddTotal =  new AtomicInteger(0);

	protected DeferredTreeContentManager deferredTreeManager;
	protected TreeViewer treeViewer;
	
	protected IItemType type;
	protected ITeamRepository repository;
	protected String[] propertiesToFetch;
		
	/**
	 * Constructor. Only the minimum properties required for display are fetched.
	 * @param repository  If not-null, the repository to be used for all fetches
	 * @param type Item type used to fetch child elements.
	 */
	public SystemDefinitionDeferredContentProvider(ITeamRepository repository, IItemType type) {
		this(repository, type, false);
	}

	/**
	 * Constructor.
	 * @param repository  If not-null, the repository to be used for all operations.
	 * @param type Item type used to fetch child elements.
	 * @param doFullResolution If the value if {@code true}, all properties are fetched. If the value is 
	 *              {@code false}, we only fetch the properties that are required for proper display.
	 */
	public SystemDefinitionDeferredContentProvider(ITeamRepository repository, IItemType type, boolean doFullResolution) {
		// Passing true gives a null property list, which means all properties are fetched.
		this(repository, type, doFullResolution ? null : MINIMUM_PROPERTIES);
	}

	/**
	 * Constructor.
	 * @param repository  If not-null, the repository to be used for all operations.
	 * @param type Item type used to fetch child elements.
	 * @param propertiesToFetch Names of the Properties to fetch. If this is null, 
	 *            all properties are fetched and processed.
	 */
	public SystemDefinitionDeferredContentProvider(ITeamRepository repository, IItemType type, String[] propertiesToFetch) {
		this.repository = repository;
		this.type = type;
		this.propertiesToFetch = propertiesToFetch;
	}

	/**
	 * This is where we do the actual fetch of the tree items, when requested via an expansion.
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor) {
		// Every request for the same tree object gets the same flag, so the flag and the provider
		// lock together let only one fetch run at a time.
		AtomicBoolean fetchInProgress = getObjectFetched(object);

		// All fetches, for any object, run one after another under the provider lock, so the
		// caches are never filled by two jobs at once.
		synchronized (this) {
			if (fetchInProgress.compareAndSet(false, true)) {
				try {
					if (object instanceof ITeamRepository) {
						fetchRepositoryChildren((ITeamRepository)object, collector, monitor);
					} else if (object instanceof IProjectAreaHandle) {
						fetchProjectAreaChildren((IProjectAreaHandle)object, collector, monitor);
					}
				} catch (TeamRepositoryException e) {
					// A repository error is logged, not rethrown. The node then shows whatever was
					// added before the failure, which may be nothing.
					Activator.log(e);
				} finally {
					// This runs on success and on failure. Resetting the flag lets a later
					// expansion fetch again. Calling done on the collector and monitor clears the
					// pending node.
					fetchInProgress.set(false);
					collector.done();
					monitor.done();
				}
			}
		}
	}
	
	/**
	 * Fetch the children of a repository, i.e. the Project Areas in that repository.
	 * @param repository 
	 * @param collector
	 * @param monitor
	 */
	protected void fetchRepositoryChildren(ITeamRepository repository, IElementCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		// Project Areas are filtered and sorted once per repository. Later expansions reuse the
		// cached list without a server round trip.
		if (!fFetchedProjectAreasPerRepository.containsKey(repository)) {
			List<IProjectArea> rawProjectAreas = repository.itemManager().fetchCompleteItems(
					repository.itemManager().getKnownSharedItems(IProjectArea.ITEM_TYPE), 
				2, null); 
			// Filter out the null and archived ones
			List<IProjectArea> projectAreas = new ArrayList<IProjectArea>(rawProjectAreas.size());
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
			for (IProjectArea p : rawProjectAreas) { 
				// Only collect those that have definitions to show
				if (p != null && !p.isArchived() && client.hasSystemDefinitions(p, type, -1, false, monitor)) {
					projectAreas.add(p);
				}
			}
			// Names must be non-null. The order is case-sensitive, so "Zeta" sorts before "alpha".
			Collections.sort(projectAreas, new Comparator<IProjectArea>() { 
				public int compare(IProjectArea o1, IProjectArea o2) {
					String label1 = o1.getName();
					String label2 = o2.getName();
					return label1.compareTo(label2);
				}
			});
			// Items go to the collector before the list is cached. If the add fails, the next
			// expansion fetches again.
			addCollectorByArray(collector, projectAreas.toArray(), monitor);
			
			// We cache the fetched ones.
			fFetchedProjectAreasPerRepository.put(repository, projectAreas);
		} else {
			// We don't need to fetch again
			addCollectorByArray(collector, fFetchedProjectAreasPerRepository.get(repository).toArray(), monitor);
		}
	}

	/**
	 * Fetch the children of a Project Area, i.e. the System Definitions 
	 * belonging to that Project Area.
	 * @param projectArea the Project Area whose children will fetched.
	 * @param collector a ElementCollector
	 * @param monitor an IProgressMonitor, which might be null
	 * @throws TeamRepositoryException 
	 */
	protected void fetchProjectAreaChildren(IProjectAreaHandle projectArea, IElementCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		// We only need to do the fetch once per Project Area
		if (fFetchedDefinitionsPerProject.containsKey(projectArea)) {   // Already did it
			addCollectorByArray(collector, fFetchedDefinitionsPerProject.get(projectArea).toArray(), monitor);
		} 
		else {
			// Progress uses 100 ticks, and 80 of them go to the definition search.
			SubMonitor smonitor = SubMonitor.convert(monitor, 100);
			// This uses the provider's repository field, not the element's. It must be non-null
			// before any Project Area is expanded.
			ISystemDefinitionModelClient client = ClientFactory.getSystemDefinitionModelClient(repository);
			// With no client, nothing is added and nothing is cached, so the next expansion tries
			// again.
			if (client != null) {
				// We want a full Project Area object for main cache
				IProjectArea fullProjectArea = (IProjectArea)repository.itemManager().fetchCompleteItem(projectArea, 0, smonitor);				
				
				// A null property list asks for all properties, as chosen in the constructor.
				SysDefArrayList<ISystemDefinition> sysDefs = new SysDefArrayList<ISystemDefinition>(client.findSystemDefinitions(type, projectArea, -1, false, propertiesToFetch == null ? null : Arrays.asList(propertiesToFetch), smonitor.newChild(80)));
				Collections.sort(sysDefs, new Comparator<ISystemDefinition>() {
					public int compare(ISystemDefinition o1, ISystemDefinition o2) {
						String label1 = o1.getName();
						String label2 = o2.getName();
						return label1.compareTo(label2);
					}
				});
				
				// The list is cached before it is added, so a failure while adding still leaves
				// the list cached.
				fFetchedDefinitionsPerProject.put(fullProjectArea, sysDefs);				
				addCollectorByArray(collector, sysDefs.toArray(), smonitor);	
			}
		}
	}

	/**
	 * There is no scheduling rule, so the job manager does not order fetch jobs. Ordering comes
	 * only from the lock in fetchDeferredChildren.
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
		if (o instanceof ITeamRepository)
			return ((ITeamRepository) o).getName();
		else if (o instanceof IProjectArea)
			return ((IProjectArea) o).getName();
		else if (o != null) 
			return o.toString();
		else
			return null;
	}

	/**
	 * A cache hit is answered at once. Anything else goes to the deferred manager, which shows a
	 * placeholder while the fetch runs.
	 */
	public Object[] getChildren(Object parentElement) {
		// An object that is in progress of being fetched needs to ignore this call
		if (parentElement instanceof PendingUpdateAdapter) {
			return new Object[0];
		}

		// If we can find values in the cache, we return those
		else if (parentElement instanceof ITeamRepository && fFetchedProjectAreasPerRepository.containsKey(parentElement)) {
			return fFetchedProjectAreasPerRepository.get(parentElement).toArray();
		}
		else if (parentElement instanceof IProjectArea && fFetchedDefinitionsPerProject.containsKey(parentElement)) {
			return fFetchedDefinitionsPerProject.get(parentElement).toArray();
		}
		else if (deferredTreeManager != null) {
			// The deferred manager returns a pending placeholder and runs fetchDeferredChildren in
			// a background job.
			return deferredTreeManager.getChildren(parentElement);
		}
		else {
			// This is reached only before inputChanged has created the deferred manager.
			return new String[] { Messages.SystemDefinitionDeferredContentProvider_Pending };
		}
	}

	public Object getParent(Object element) {
		return null;
	}

	/**
	 * This returns true before any fetch, so a node may expand to no children.
	 */
	public boolean hasChildren(Object element) {
		// Only repositories and Project Areas have children
		if (element instanceof ITeamRepository || element instanceof IProjectAreaHandle)
			return true;
		
		return false;
	}

	/**
	 * Any other input gives an empty tree.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ITeamRepository || inputElement instanceof IProjectAreaHandle) {
			return getChildren(inputElement);
		}
		return new Object[0];
	}

	/**
	 * All caches and flags are dropped. The next inputChanged builds a new deferred manager.
	 */
	public void dispose() {
		deferredTreeManager = null;
		fObjectFetchMap.clear();
		fFetchedDefinitionsPerProject.clear();		
		fFetchedProjectAreasPerRepository.clear();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (viewer instanceof TreeViewer) {
			treeViewer = (TreeViewer)viewer;
		}

		// The manager is built only once. A later inputChanged with a different viewer keeps the
		// first viewer's manager.
		if (deferredTreeManager == null) {
			deferredTreeManager = new DeferredTreeContentManager((AbstractTreeViewer) viewer) {
				protected IDeferredWorkbenchAdapter getAdapter(Object element) {
					// Repositories and Project Area handles are sent to this provider instead of
					// the platform adapter lookup.
					if (SystemDefinitionDeferredContentProvider.this.hasChildren(element)) {
						return SystemDefinitionDeferredContentProvider.this;
					}
					return super.getAdapter(element);
				}
			};
		}
	}

	/**
	 * Returns the flag tracking whether a fetch of the children of the given object
	 * is in progress, creating and registering a new one if none exists yet.
	 * 
	 * @param obj Object to be checked.
	 * @return the in-progress flag shared by all requests for that object.
	 */
	private AtomicBoolean getObjectFetched(Object obj) {
		// putIfAbsent makes concurrent callers get one shared flag. Entries stay until dispose.
		AtomicBoolean result = new AtomicBoolean(false);
		AtomicBoolean tempResult = fObjectFetchMap.putIfAbsent(obj, result);
		if (tempResult != null) {
			result = tempResult;
		}
		return result;
	}

	/**
	 * Adds objects to the collector only if the object array is not null.
	 * @param collector - ElementCollector object.
	 * @param objArray - Tree objects.
	 * @param monitor  - monitor for progress
	 */
	private void addCollectorByArray(IElementCollector collector, Object[] objArray, IProgressMonitor monitor) {
		if (objArray != null) {
			collector.add(objArray, monitor);
			// This counts every element handed to the collector, cache hits included.
			fFetchTotal.addAndGet(objArray.length);
		}
	}

	/**
	 * List of properties we fetch in the absence of any other knowledge.
	 */
	public static final String[] MINIMUM_PROPERTIES = new String[] {
		ISystemDefinition.NAME_PROPERTY,
		ISystemDefinition.DESCRIPTION_PROPERTY,
		ISystemDefinition.PROJECT_AREA_PROPERTY
	};
	
	/**
	 * The returned value is the live counter, not a snapshot.
	 */
	public AtomicInteger getFetchTotal() {
		return fFetchTotal;
	}
	
	public AtomicInteger getAddTotal() {
		return fAddTotal;
	}
}
