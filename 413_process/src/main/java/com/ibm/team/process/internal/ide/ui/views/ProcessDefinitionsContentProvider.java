/*
 * Supplies the explorer tree of repositories, their process definitions and each definition's
 * specification and state items. Children are served from a cache keyed by strings built from
 * repository and item ids. On a cache miss the request goes to a deferred tree content manager,
 * which calls fetchDeferredChildren in a background job to query the server and fill the cache.
 * The add, remove and clear methods keep the cache in step with changes and refresh the viewer,
 * and the process-details preference decides whether definitions expand.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.TeamRepositoryExceptionNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.DeferredTreeContentManager;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class ProcessDefinitionsContentProvider implements ITreeContentProvider, IDeferredWorkbenchAdapter
{
	/**
	 * Sends deferred fetches back to the enclosing provider for any element that hasChildren
	 * accepts, so repositories and, when details are shown, definitions are fetched by
	 * fetchDeferredChildren; other elements use the default adapter lookup.
	 */
	private class DeferredProcessDefinitionsManager extends DeferredTreeContentManager
	{
		public DeferredProcessDefinitionsManager(AbstractTreeViewer viewer)
		{
			super(viewer);
		}

		protected IDeferredWorkbenchAdapter getAdapter(Object element)
		{
			if (hasChildren(element))
				return ProcessDefinitionsContentProvider.this;
			return super.getAdapter(element);
		}
	}

	/**
	 * Read from the preference store once, when the provider is built; toggleShowingProcessDetails
	 * writes changes back.
	 */
	private boolean fFilterProcessDetails = ProcessIdeUIPlugin.getDefault().getPreferenceStore().getBoolean(
			"projectDefinitionExplorer.filterProcessDetails"); //$NON-NLS-1$
	/**
	 * A key mapped to null, as addRepository stores it, means the repository is known but its
	 * children are not fetched yet; an absent key means nothing is cached.
	 */
	private Map/* <String uniqueKey,Object[] children> */fChildrenMap = new HashMap();
	private DeferredTreeContentManager fContentManager;
	private TreeViewer fTreeViewer;
	private final ProcessDefinitionsExplorer fView;

	public ProcessDefinitionsContentProvider(ProcessDefinitionsExplorer view)
	{
		fView = view;
		// The view must already have its viewer, because this one reference is used by every later
		// refresh.
		fTreeViewer = view.getViewer();
	}

	public Object[] getChildren(Object parentElement)
	{
		Object[] children = getCachedChildren(parentElement);
		if (children != null) {
			return children;
		}
		// On a miss the deferred manager returns its pending placeholder and schedules the fetch
		// that later fills the cache.
		return getContentManager().getChildren(parentElement);
	}

	private Object[] getCachedChildren(Object element)
	{
		// Only repositories and definitions are cached; a null key, such as from a repository
		// without an id, always counts as a miss.
		if (element instanceof ITeamRepository || element instanceof IProcessDefinition) {
			String uniqueKey = getUniqueKey(element);
			if (uniqueKey != null) {
				return (Object[]) fChildrenMap.get(uniqueKey);
			}
		}
		return null;
	}

	private DeferredTreeContentManager getContentManager()
	{
		if (fContentManager == null) {
			fContentManager = new DeferredProcessDefinitionsManager(fTreeViewer);
		}
		return fContentManager;
	}

	public Object getParent(Object element)
	{
		if (element instanceof IProcessDefinitionHandle) {
			// A definition's parent is its origin repository; specification and state items report
			// their container.
			return ((IProcessDefinitionHandle)element).getOrigin();
		} else if (element instanceof AbstractProcessContainerDerivedItem) {
			return ((AbstractProcessContainerDerivedItem)element).getProcessContainer();
		} 
			
		return null;
	}

	public boolean hasChildren(Object element)
	{
        // A repository with a key shows an expander only while logged in, and only if its
        // definitions are unfetched or non-empty. For example, a fetch that returned zero
        // definitions caches an empty array and hides the expander. A repository without an id
        // always shows one.
        if (element instanceof ITeamRepository) {
			String uniqueKey = getUniqueKey(element);
			if (uniqueKey != null) {
				Object[] children = (Object[]) fChildrenMap.get(uniqueKey);
				return (((ITeamRepository) element).loggedIn() && (children == null || children.length > 0));
			} else
				return true;
		} else if (element instanceof IProcessDefinition) { 
			// Definitions expand to their specification and state items only while details are not
			// filtered.
			if (!isFilteringProcessDetails()) {
				return true;
			}
		} 
		return false;
	}

	public boolean isFilteringProcessDetails()
	{
		return fFilterProcessDetails;
	}

	public void toggleShowingProcessDetails()
	{
		fFilterProcessDetails = !fFilterProcessDetails;
		IPreferenceStore store = ProcessIdeUIPlugin.getDefault().getPreferenceStore();
		// The value is persisted so a later provider starts with it; the full refresh then redraws
		// every expander.
		store.setValue("projectDefinitionExplorer.filterProcessDetails", fFilterProcessDetails); //$NON-NLS-1$
		fTreeViewer.refresh();
	}

	public Object[] getElements(Object inputElement)
	{
		// Until anything is cached, the roots come straight from the repository service; after
		// that, roots are resolved through getChildren on the input element.
		if (fChildrenMap.isEmpty()) {
			ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			return repositories;
		}
		return getChildren(inputElement);
	}

	public void dispose()
	{
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}

	/**
	 * Each branch stores its result in the cache before passing it to the collector, so later
	 * getChildren calls hit the cache.
	 */
	public void fetchDeferredChildren(Object object, IElementCollector collector, IProgressMonitor monitor)
	{
		if (object instanceof ITeamRepository) {
			ITeamRepository repository = (ITeamRepository) object;
			IProcessItemService processItemService = (IProcessItemService) repository
					.getClientLibrary(IProcessItemService.class);
			try {
				Object[] result;
				// Of the 1000 units, 800 go to the server query and 200 to adding the results.
				monitor.beginTask(Messages.ProcessDefinitionsContentProvider_0, 1000);
				List processDefinitions = processItemService.findAllProcessDefinitions(
						IProcessClientService.ALL_PROPERTIES, new SubProgressMonitor(monitor, 800));
				result = processDefinitions.toArray();
				fChildrenMap.put(getUniqueKey(repository), result);
				collector.add(result, new SubProgressMonitor(monitor, 200));
			} catch (TeamRepositoryException x) {
				// A not-logged-in repository gets no children. Any other failure is logged and
				// shown as an exception node. Nothing is cached on failure, so the next expansion
				// tries again.
				if (!(x instanceof NotLoggedInException)) {
					ProcessIdeUIPlugin.getDefault().log(x);
					collector.add(new TeamRepositoryExceptionNode(x), monitor);
				}
				return;
			} finally {
				// Runs on the early return from the catch as well.
				monitor.done();
			}
		} else if (object instanceof IProcessDefinition) {
			// Each definition gets exactly two children, built here and cached so repeated
			// expansions reuse the same instances.
			Object[] result = new Object[] { new ProcessSpecificationItem((IProcessDefinition) object), new ProcessStateItem((IProcessDefinition) object) };
			fChildrenMap.put(getUniqueKey(object), result); 
			collector.add(result, monitor);
		} else if (object == this) {
			// The provider itself stands for the root and is keyed by its toString value.
			ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
			Object[] result = repositories;
			fChildrenMap.put(getUniqueKey(object), result);
			collector.add(result, monitor); 
		}
	}

	public ISchedulingRule getRule(Object object)
	{
		return null;
	}

	public boolean isContainer()
	{
		return true;
	}

	public ImageDescriptor getImageDescriptor(Object object)
	{
		return null;
	}

	public String getLabel(Object o)
	{
		return fView.getPartName();
	}

	public void clearChildren(ITeamRepository repository)
	{
		// Dropping the key makes the refreshed repository miss the cache and fetch again.
		String uniqueKey = getUniqueKey(repository);
		if (uniqueKey != null)
			fChildrenMap.remove(uniqueKey);
		fTreeViewer.refresh(repository);
	}

	public void clearAll()
	{
		// An empty map also makes getElements fall back to the repository service list.
		fChildrenMap.clear(); 
		fTreeViewer.refresh();
	}

	public void addChild(IProcessDefinition processDefinition)
	{
		// Relies on the definition's origin being a repository.
		ITeamRepository repository = (ITeamRepository) processDefinition.getOrigin();
		String uniqueKey = getUniqueKey(repository);
		// Only a repository whose definitions are already fetched is updated; a missing key or a
		// null entry is left for the next fetch. A definition whose item id is already cached is
		// ignored, so adding it twice keeps one entry.
		if (uniqueKey != null && fChildrenMap.containsKey(uniqueKey)) {
			Object[] children = (Object[]) fChildrenMap.get(uniqueKey);
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					IProcessDefinition child = (IProcessDefinition) children[i];
					if (child.sameItemId(processDefinition))
						return;
				}
				// Appends at the end, so three cached children become four, with the new
				// definition last.
				Object[] extendedChildren = new Object[children.length + 1];
				System.arraycopy(children, 0, extendedChildren, 0, children.length);
				extendedChildren[children.length] = processDefinition;
				fChildrenMap.put(uniqueKey, extendedChildren);
				fTreeViewer.refresh(repository);
			}
		}
	}

	public void removeChild(IProcessDefinition processDefinition)
	{
		ITeamRepository repository = (ITeamRepository) processDefinition.getOrigin();
		String uniqueKey = getUniqueKey(repository);
		if (uniqueKey != null && fChildrenMap.containsKey(uniqueKey)) {
			Object[] children = (Object[]) fChildrenMap.get(uniqueKey);
			if (children != null && children.length > 0) {
				// Keeps every child whose item id differs. Removing B from [A, B, C] stores [A, C]
				// and refreshes. An id that matches nothing leaves the cache and the tree
				// untouched.
				List decimatedChildren = new ArrayList(children.length);
				for (int i = 0; i < children.length; i++) {
					IProcessDefinition child = (IProcessDefinition) children[i];
					if (!child.sameItemId(processDefinition))
						decimatedChildren.add(children[i]);
				}
				int size = decimatedChildren.size();
				if (size < children.length) {
					fChildrenMap.put(uniqueKey, decimatedChildren.toArray(new IProcessDefinition[size]));
					fTreeViewer.refresh(repository);
				}
			}
		}
	}

	public void addRepository(ITeamRepository repository)
	{ 
		String uniqueKey = getUniqueKey(repository);
		if (uniqueKey != null) {
			// Null marks the repository as known but unfetched and also makes the map non-empty,
			// which switches getElements away from the direct repository list.
			fChildrenMap.put(uniqueKey, null);
		}
		fTreeViewer.refresh();
	}

	public void removeRepository(ITeamRepository repository)
	{  
		String uniqueKey = getUniqueKey(repository);
		if (uniqueKey != null) {
			fChildrenMap.remove(uniqueKey);
		}
		fTreeViewer.refresh();
	}

	/**
	 * A repository is keyed by its UUID string, or null when it has no id. A definition handle is
	 * keyed by its origin repository's id followed by its own item UUID, so one item id in two
	 * repositories gives two keys. Any other element except the provider itself gets null.
	 */
	private String getUniqueKey(Object element)
	{
		String uniqueKey = null;
		if (element instanceof ITeamRepository) {
		    ITeamRepository repository = (ITeamRepository) element; 
			UUID uuid = repository.getId();
			uniqueKey = (uuid != null) ? uuid.getUuidValue() : null;
		} else if (element instanceof IProcessDefinitionHandle) {
			IProcessDefinitionHandle definitionHandle = (IProcessDefinitionHandle) element;
			ITeamRepository repository = (ITeamRepository) definitionHandle.getOrigin();
			uniqueKey = repository.getId() + definitionHandle.getItemId().getUuidValue();
		} else if (element == this) {
			uniqueKey = toString();
		}
		return uniqueKey;
	}
}
