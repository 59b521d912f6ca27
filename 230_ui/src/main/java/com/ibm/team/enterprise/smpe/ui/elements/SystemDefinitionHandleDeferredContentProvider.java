package com.ibm.team.enterprise.smpe.ui.elements;

import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.client.cache.ICacheItem;
import com.ibm.team.enterprise.systemdefinition.client.cache.ICachePlatform;
import com.ibm.team.enterprise.systemdefinition.client.cache.ICacheType;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionCache;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.FilteredSystemDefinitionTree;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionErrorNode;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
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

/**
 * A deferred tree content provider that lists project areas of a repository
 * and the system definitions contained in them.
 */
public class SystemDefinitionHandleDeferredContentProvider implements
		ITreeContentProvider, IDeferredWorkbenchAdapter {

	/**
	 * An immutable empty array of objects
	 */
	private static final Object[] EMPTY_ARRAY = new Object[0];
	/**
	 * If true, all properties will be resolved for returned objects
	 */
	protected boolean doFullResolution;
	/**
	 * The type of system definition to resolve
	 */
	protected IItemType type;

	/**
	 * A handle to a local cache, if one is available
	 */
	protected ISystemDefinitionCache cache;

	/**
	 * A connected repository - should never be null.
	 */
	protected ITeamRepository repository;

	/**
	 * A platform definition to filter by or null for all
	 */
	protected Platform platform;

	/*
	 * A manager for creating elements asynchronously
	 */
	protected DeferredTreeContentManager deferredTreeManager;

	/**
	 * The tree viewer this provider is attached to.
	 */
	protected TreeViewer treeViewer;

	/**
	 * A list of Integers to filter by or null for all
	 */
	protected List<Integer> usages;

	/*
	 * A cache of objects we have already fetched so we don't need to do it
	 * again. A brute force solution - with such limited tree depth and usual
	 * size of results it seems reasonable - but if we open this up to large
	 * numbers of results and or additional levels of the tree will need a
	 * better cache
	 */
	protected Map<Object, Object[]> fetched;

	/**
	 * Creates a new SystemDefinitionHandleDeferredContentProvider which will
	 * include all usages
	 * 
	 * @param repository
	 *            a connected repository - should never be null.
	 * @param platform
	 *            a platform definition to filter by or null for all
	 * @param type
	 *            the type of system definition to resolve or null for all
	 */
	public SystemDefinitionHandleDeferredContentProvider(
			ITeamRepository repository, Platform platform, IItemType type) {
		this(repository, platform, type, null, false, null);
	}

	/**
	 * Creates a new SystemDefinitionHandleDeferredContentProvider which will
	 * include all usages
	 * 
	 * @param repository
	 *            a connected repository - should never be null.
	 * @param platform
	 *            a platform definition to filter by or null for all
	 * @param type
	 *            the type of system definition to resolve or null for all
	 * @param doFullResolution
	 *            if true, all properties will be resolved for returned objects
	 */
	public SystemDefinitionHandleDeferredContentProvider(
			ITeamRepository repository, Platform platform, IItemType type,
			boolean doFullResolution) {
		this(repository, platform, type, null, doFullResolution, null);
	}

	/**
	 * Creates a new SystemDefinitionHandleDeferredContentProvider
	 * 
	 * @param repository
	 *            a connected repository - should never be null.
	 * @param platform
	 *            a platform definition to filter by or null for all
	 * @param type
	 *            the type of system definition to resolve or null for all
	 * @param usages
	 *            a list of Integers to filter by or null for all
	 */
	public SystemDefinitionHandleDeferredContentProvider(
			ITeamRepository repository, Platform platform, IItemType type,
			List<Integer> usages) {
		this(repository, platform, type, usages, false, null);
	}

	/**
	 * Creates a new SystemDefinitionHandleDeferredContentProvider
	 * 
	 * @param repository
	 *            a connected repository - should never be null.
	 * @param platform
	 *            a platform definition to filter by or null for all
	 * @param type
	 *            the type of system definition to resolve or null for all
	 * @param usages
	 *            a list of Integers to filter by or null for all
	 * @param doFullResolution
	 *            if true, all properties will be resolved for returned objects
	 */
	public SystemDefinitionHandleDeferredContentProvider(
			ITeamRepository repository, Platform platform, IItemType type,
			List<Integer> usages, boolean doFullResolution) {
		this(repository, platform, type, usages, doFullResolution, null);
	}

	/**
	 * Creates a new SystemDefinitionHandleDeferredContentProvider
	 * 
	 * @param repository
	 *            a connected repository - should never be null.
	 * @param platform
	 *            a platform definition to filter by or null for all
	 * @param type
	 *            the type of system definition to resolve or null for all
	 * @param usages
	 *            a list of Integers to filter by or null for all
	 * @param doFullResolution
	 *            if true, all properties will be resolved for returned objects
	 * @param cache
	 *            a handle to a local cache, if one is available or null
	 */
	public SystemDefinitionHandleDeferredContentProvider(
			ITeamRepository repository, Platform platform, IItemType type,
			List<Integer> usages, boolean doFullResolution,
			ISystemDefinitionCache cache) {
		// Every public constructor delegates here; usages, platform, type and cache may each be
		// null, and repository is used for every project-area fetch.
		super();
		this.repository = repository;
		this.platform = platform;
		this.type = type;
		this.usages = usages;
		this.doFullResolution = doFullResolution;
		this.cache = cache;
		// Keyed by the parent element itself, so its equals and hashCode decide whether a later
		// request is served from this map.
		fetched = new HashMap<Object, Object[]>();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public final void dispose() {
		// Only the manager is dropped; the fetched map is kept, and a new manager is created on
		// the next getChildren if a TreeViewer is still set.
		deferredTreeManager = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#fetchDeferredChildren(java.lang.Object,
	 * org.eclipse.ui.progress.IElementCollector,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	public final void fetchDeferredChildren(Object object,
			IElementCollector collector, IProgressMonitor monitor) {
		// Fetch jobs run with no scheduling rule, so jobs for different elements may run at once;
		// locking on the element stops two jobs for one parent from adding its children twice.
		synchronized (object) {
			if (fetched.containsKey(object)) {
				return;
			}
			try {
				if (object instanceof ITeamRepository) {
					ITeamRepository repository = (ITeamRepository) object;
					fetchRepositoryChildren(repository, collector, monitor);
				} else if (object instanceof IProjectAreaHandle) {
					IProjectAreaHandle projectArea = (IProjectAreaHandle) object;
					fetchProjectAreaChildren(projectArea, collector, monitor);
				}
			} catch (Exception e) {
				SmpeUIPlugin.log(e);
				StringWriter writer = new StringWriter();
				e.printStackTrace(new PrintWriter(writer));
				Object[] error = new Object[] { new SystemDefinitionErrorNode(
						writer.toString()) };
				collector.add(error, monitor);
				fetched.put(object, error);
			} finally {
				// Runs whether the fetch succeeded or failed.
				monitor.done();
			}
		}
	}

	/**
	 * Finds the SystemDefinitions associated with a ProjectArea and adds them
	 * to the collector. Note: the SystemDefinitions may or may not be fully
	 * resolved based on the value of doFullResolution
	 * 
	 * @param projectArea
	 *            the ProjectArea to fetch SystemDefinitions for
	 * @param collector
	 *            the collector used to add the SystemDefinitions to the parent
	 * @param monitor
	 *            UI Progress monitor
	 */
	private void fetchProjectAreaChildren(final IProjectAreaHandle projectArea,
			final IElementCollector collector, final IProgressMonitor monitor)
			throws TeamRepositoryException {
		ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository
				.getClientLibrary(ISystemDefinitionModelClient.class);

		List<ISystemDefinitionHandle> systemDefinitionHandles = null;
		// Without a platform, the model client is queried directly. A usage value of -1 is passed
		// where no usage list is given.
		if (platform == null) {
			if (usages != null) {
				List<ISystemDefinitionHandle> tmpSystemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
				// One query per usage. A handle matching several usages is added once per match,
				// because nothing removes duplicates.
				for (Integer usage : usages) {
					tmpSystemDefinitionHandles.addAll(client
							.findSystemDefinitionHandles(type, projectArea,
									usage, false, null));
				}
				systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>(
						tmpSystemDefinitionHandles);
			} else {
				systemDefinitionHandles = client
						.findSystemDefinitionHandles(type, projectArea, -1,
								false, null);
			}
		} else {
			ICacheItem<ISystemDefinitionHandle> tempCacheItem = null;
			ICachePlatform<ISystemDefinitionHandle> icp = null;
			// The cache kind depends on both platform and type. Each branch reads the
			// per-project-area cache first and, when that has no entry, calls the matching
			// ItemCacheFactory add method. Only DATASET and LIBRARY honour usages; the other kinds
			// always look up with -1. The default branch ignores the platform.
			switch (ICacheType.CacheType.get(this.platform, this.type)) {
			case DATASET:
				tempCacheItem = ItemCacheFactory
						.getDatasetHandle(repository, projectArea);
				// If the cache item is null, icp is null too; each lookup below tests
				// tempCacheItem first so icp is not dereferenced.
				icp = (ICachePlatform<ISystemDefinitionHandle>) tempCacheItem;
				systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
				if (usages != null) {
					for (Integer usage : usages) {
						if ((tempCacheItem != null && icp.getPlatformEntry(
								this.platform, usage) != null)) {
							systemDefinitionHandles.addAll(icp
									.getPlatformEntry(this.platform, usage));
						}

						else {
							systemDefinitionHandles
									.addAll(ItemCacheFactory.addDatasetHandle(
											repository, projectArea,
											this.platform, usage,
											new Debugger(getClass())));
						}
					}
				} else {
					if ((tempCacheItem != null && icp.getPlatformEntry(
							this.platform, -1) != null)) {
						systemDefinitionHandles.addAll(icp.getPlatformEntry(
								this.platform, -1));
					}

					else {
						systemDefinitionHandles.addAll(ItemCacheFactory
								.addDatasetHandle(repository, projectArea,
										this.platform, -1, new Debugger(
												getClass())));
					}
				}
				break;

			case FUNCTION:
				tempCacheItem = ItemCacheFactory
						.getFunctionHandle(repository, projectArea);
				icp = (ICachePlatform<ISystemDefinitionHandle>) tempCacheItem;
				systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
				if ((tempCacheItem != null && icp.getPlatformEntry(
						this.platform, -1) != null)) {
					systemDefinitionHandles.addAll(icp.getPlatformEntry(
							this.platform, -1));
				}

				else {
					systemDefinitionHandles.addAll(ItemCacheFactory
							.addFunctionHandle(repository, projectArea,
									this.platform, new Debugger(getClass())));
				}
				break;

			case LANGUAGE:
				tempCacheItem = ItemCacheFactory
						.getLanguageHandle(repository, projectArea);
				icp = (ICachePlatform<ISystemDefinitionHandle>) tempCacheItem;
				systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
				if ((tempCacheItem != null && icp.getPlatformEntry(
						this.platform, -1) != null)) {
					systemDefinitionHandles.addAll(icp.getPlatformEntry(
							this.platform, -1));
				}

				else {
					systemDefinitionHandles.addAll(ItemCacheFactory
							.addLanguageHandle(repository, projectArea,
									this.platform, new Debugger(getClass())));
				}
				break;

			case LIBRARY:
				tempCacheItem = ItemCacheFactory
						.getLibraryHandle(repository, projectArea);
				icp = (ICachePlatform<ISystemDefinitionHandle>) tempCacheItem;
				systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
				if (usages != null) {
					for (Integer usage : usages) {
						if ((tempCacheItem != null && icp.getPlatformEntry(
								this.platform, usage) != null)) {
							systemDefinitionHandles.addAll(icp
									.getPlatformEntry(this.platform, usage));
						}

						else {
							systemDefinitionHandles
									.addAll(ItemCacheFactory.addLibraryHandle(
											repository, projectArea,
											this.platform, usage, new Debugger(
													getClass())));
						}
					}
				} else {
					if ((tempCacheItem != null && icp.getPlatformEntry(
							this.platform, -1) != null)) {
						systemDefinitionHandles.addAll(icp.getPlatformEntry(
								this.platform, -1));
					}

					else {
						systemDefinitionHandles.addAll(ItemCacheFactory
								.addLibraryHandle(repository, projectArea,
										this.platform, -1, new Debugger(
												getClass())));
					}
				}
				break;

			case SEARCHPATH:
				tempCacheItem = ItemCacheFactory
						.getSearchPathHandle(repository, projectArea);
				icp = (ICachePlatform<ISystemDefinitionHandle>) tempCacheItem;
				systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
				if ((tempCacheItem != null && icp.getPlatformEntry(
						this.platform, -1) != null)) {
					systemDefinitionHandles.addAll(icp.getPlatformEntry(
							this.platform, -1));
				}

				else {
					systemDefinitionHandles.addAll(ItemCacheFactory
							.addSearchPathHandle(repository, projectArea,
									this.platform, new Debugger(getClass())));
				}
				break;

			case TRANSLATOR:
				tempCacheItem = ItemCacheFactory
						.getTranslatorHandle(repository, projectArea);
				icp = (ICachePlatform<ISystemDefinitionHandle>) tempCacheItem;
				systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
				if ((tempCacheItem != null && icp.getPlatformEntry(
						this.platform, -1) != null)) {
					systemDefinitionHandles.addAll(icp.getPlatformEntry(
							this.platform, -1));
				}

				else {
					systemDefinitionHandles.addAll(ItemCacheFactory
							.addTranslatorHandle(repository, projectArea,
									this.platform, new Debugger(getClass())));
				}
				break;

			case VERSION:
				tempCacheItem = ItemCacheFactory
						.getVersionHandle(repository, projectArea);
				icp = (ICachePlatform<ISystemDefinitionHandle>) tempCacheItem;
				systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
				if ((tempCacheItem != null && icp.getPlatformEntry(
						this.platform, -1) != null)) {
					systemDefinitionHandles.addAll(icp.getPlatformEntry(
							this.platform, -1));
				}

				else {
					systemDefinitionHandles.addAll(ItemCacheFactory
							.addVersionHandle(repository, projectArea,
									this.platform, new Debugger(getClass())));
				}
				break;

			default:
				systemDefinitionHandles = client
						.findSystemDefinitionHandles(type, projectArea, -1,
								false, null);
				break;
			}
		}

		// Only this branch drops archived definitions; the handle-only branch keeps every handle
		// returned.
		if (doFullResolution) {
			ArrayList<ISystemDefinition> fullyResolvedDefinitions = new ArrayList<ISystemDefinition>(
					systemDefinitionHandles.size());
			for (ISystemDefinitionHandle handle : systemDefinitionHandles) {
				ISystemDefinition systemDefinition = resolveHandle(handle,
						client);
				if (!systemDefinition.isArchived()) {
					fullyResolvedDefinitions.add(systemDefinition);
				}
			}
			// Sorted by name with case-sensitive String.compareTo, so "Zeta" sorts before "alpha".
			// A null name throws, and the catch in fetchDeferredChildren turns that into an error
			// node.
			Collections.sort(fullyResolvedDefinitions,
					new Comparator<ISystemDefinition>() {
						public int compare(ISystemDefinition o1,
								ISystemDefinition o2) {
							String label1 = o1.getName();
							String label2 = o2.getName();
							return label1.compareTo(label2);
						}

					});
			Object[] added = fullyResolvedDefinitions.toArray();
			collector.add(added, monitor);
			// Stored so that getChildren answers later requests for this project area without
			// scheduling another job.
			fetched.put(projectArea, added);
		} else {
			Collections.sort(systemDefinitionHandles,
					new Comparator<ISystemDefinitionHandle>() {
						public int compare(ISystemDefinitionHandle o1,
								ISystemDefinitionHandle o2) {
							// This cast requires every returned handle to also be an
							// ISystemDefinition. Any other handle fails here, and the project area
							// then shows an error node.
							String label1 = ((ISystemDefinition) o1).getName();
							String label2 = ((ISystemDefinition) o2).getName();
							return label1.compareTo(label2);
						}

					});
			Object[] added = systemDefinitionHandles.toArray();
			collector.add(added, monitor);
			fetched.put(projectArea, added);
		}
	}

	/*
	 * Adds the non-archived project areas of the repository that contain
	 * system definitions of the configured type to the collector.
	 */
	private void fetchRepositoryChildren(ITeamRepository repository,
			IElementCollector collector, IProgressMonitor monitor)
			throws TeamRepositoryException {
		ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository
				.getClientLibrary(ISystemDefinitionModelClient.class);
		// Only project areas already known to the item manager are fetched. Entries may come back
		// null and are skipped below.
		List<IProjectArea> rawProjectAreas = repository.itemManager()
				.fetchCompleteItems(
						repository.itemManager().getKnownSharedItems(
								IProjectArea.ITEM_TYPE), 2,
						null);
		List<IProjectArea> projectAreas = new ArrayList<IProjectArea>(
				rawProjectAreas.size());
		for (IProjectArea projectArea : rawProjectAreas) {
			if (projectArea != null && !projectArea.isArchived()) {
				// One server call per project area. It checks only the type, with usage -1;
				// platform and usages are not considered here.
				if (client.hasSystemDefinitions(projectArea, type, -1, false,
						null)) {
					projectAreas.add(projectArea);
				}
			}
		}

		Collections.sort(projectAreas, new Comparator<IProjectArea>() {

			public int compare(IProjectArea o1, IProjectArea o2) {
				String label1 = o1.getName();
				String label2 = o2.getName();
				return label1.compareTo(label2);
			}

		});
		Object[] added = projectAreas.toArray();
		collector.add(added, monitor);
		fetched.put(repository, added);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.
	 * Object)
	 */
	public final Object[] getChildren(Object parentElement) {
		// Only repositories and project area handles are expandable; everything else is a leaf.
		if (!(parentElement instanceof ITeamRepository)
				&& !(parentElement instanceof IProjectAreaHandle)) {
			return EMPTY_ARRAY;
		}

		// A cached array is returned synchronously, with no job.
		if (fetched.containsKey(parentElement)) {
			return fetched.get(parentElement);
		}

		// The manager schedules a background fetch and returns a placeholder for the viewer to
		// show until the results arrive.
		if (getContentManager() != null) {
			return getContentManager().getChildren(parentElement);
		}
		// With no TreeViewer yet, no fetch is started and a single empty-string child is shown.
		return new Object[] { "" };
	}

	/*
	 * Creates (if necessary) and returns a deferred tree view content manager.
	 */
	private DeferredTreeContentManager getContentManager() {
		// Created lazily because treeViewer is only set once inputChanged receives a TreeViewer.
		if (deferredTreeManager == null && treeViewer != null) {
			deferredTreeManager = new DeferredTreeContentManager(treeViewer) {
				@Override
				protected IDeferredWorkbenchAdapter getAdapter(Object element) {
					// This provider serves as the deferred adapter for its own expandable
					// elements, so no platform adapter is needed for repositories or project
					// areas.
					if (SystemDefinitionHandleDeferredContentProvider.this.hasChildren(element)) {
						return SystemDefinitionHandleDeferredContentProvider.this;
					}
					return super.getAdapter(element);
				}
			};
			deferredTreeManager
					.addUpdateCompleteListener(new JobChangeAdapter() {

						@Override
						public void done(IJobChangeEvent event) {
							IStatus result = event.getResult();
							// No refresh after a failed or cancelled job, or once the tree control
							// is gone.
							if (!result.isOK()
									|| treeViewer.getTree().isDisposed()) {
								return;
							}
							// The tree's grandparent composite decides the refresh path. If it is
							// a FilteredSystemDefinitionTree, the refresh goes through that
							// wrapper; otherwise the viewer is refreshed directly.
							Object parent = treeViewer.getTree().getParent()
									.getParent();
							if (parent instanceof FilteredSystemDefinitionTree) {
								((FilteredSystemDefinitionTree) parent)
										.refresh();
							} else {
								treeViewer.refresh();
							}
						}
					});
		}
		return deferredTreeManager;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.
	 * Object)
	 */
	public final Object[] getElements(Object inputElement) {
		// Top-level elements follow the same rules as children, so the input should be a
		// repository or project area handle.
		return getChildren(inputElement);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getImageDescriptor(java.lang.Object)
	 */
	public final ImageDescriptor getImageDescriptor(Object object) {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.model.IWorkbenchAdapter#getLabel(java.lang.
	 * Object)
	 */
	public final String getLabel(Object o) {
		if (o instanceof ITeamRepository) {
			return ((ITeamRepository) o).getName();
		}
		if (o instanceof IProjectArea) {
			return ((IProjectArea) o).getName();
		}
		// Null yields a null label; other elements use toString.
		return (o == null) ? null : o.toString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.
	 * Object)
	 */
	public final Object getParent(Object o) {
		// Parents are not tracked, so the viewer cannot walk from a child back up to its
		// ancestors.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#getRule(java.lang.
	 * Object)
	 */
	public final ISchedulingRule getRule(Object object) {
		// No rule, so deferred jobs are not serialized by the job manager.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public final boolean hasChildren(Object element) {
		if (element instanceof ITeamRepository
				|| element instanceof IProjectAreaHandle) {
			// True even when a later fetch finds nothing to show.
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
	 * .viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public final void inputChanged(Viewer viewer, Object oldInput,
			Object newInput) {
		if (viewer instanceof TreeViewer) {
			// Any other viewer kind is ignored, so no deferred manager is ever created for it.
			treeViewer = (TreeViewer) viewer;
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.progress.IDeferredWorkbenchAdapter#isContainer()
	 */
	public final boolean isContainer() {
		return true;
	}

	/**
	 * refresh results
	 */
	public final void refresh() {
		// Only clears the results map; the viewer is not refreshed here. The next getChildren for
		// each parent fetches again.
		fetched.clear();
	}

	/**
	 * Resolves a SystemDefinition handle optionally using a provided cache.
	 * 
	 * @param handle
	 *            the handle to resolve
	 * @param client
	 *            the system definition client to resolve the SystemDefinition if
	 *            no cache is provided (or cache is set to null)
	 * @return the resolved SystemDefinition
	 * @throws TeamRepositoryException
	 */
	private ISystemDefinition resolveHandle(ISystemDefinitionHandle handle,
			ISystemDefinitionModelClient client) throws TeamRepositoryException {
		// With a cache, doFullResolution is not passed to the lookup.
		if (cache != null) {
			return cache.getSystemDefinition(handle, null);
		} else {
			// This is only reached from the full-resolution branch, so doFullResolution is always
			// true here.
			return client.fetchSystemDefinitionComplete(handle,
					doFullResolution, new NullProgressMonitor());
		}
	}

}
