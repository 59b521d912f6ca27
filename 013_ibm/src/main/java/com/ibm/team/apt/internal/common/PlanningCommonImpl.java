/*
 * Resolves planning configuration elements (plan types, the complexity attribute, attribute
 * descriptors, backlog iterations) for a project area and works out iteration context and plan
 * types for plans. Lookups first check a ConfigurationElementCache held per locale and per project
 * area item id; on a miss they combine reference attributes, the process configuration and the
 * static registry into a CompositeNodeProvider and run ConfigurationElementFactory through a
 * cancelable service call. fetchContextIterations2 builds a small iteration tree around the
 * timeline's current iteration, which fetchRelatedPlans2 flattens into a query for other plans of
 * the same owner. The public IPlanningCommon methods delegate to the matching *2 methods using the
 * default item store. validateCache drops cached entries whose recorded project area or registry
 * state no longer matches, at most once per validation interval.
 */
package com.ibm.team.apt.internal.common;

import com.ibm.team.apt.common.APTCommonPlugin;
import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.duration.IComplexityAttribute;
import com.ibm.team.apt.internal.common.nucleus.query.BaseIterationPlanRecordQueryModel;
import com.ibm.team.apt.internal.common.plantype.DefaultPlanType;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IBacklogIteration;
import com.ibm.team.apt.internal.common.plantype.IConfigurationElement;
import com.ibm.team.apt.internal.common.plantype.IPlanType;
import com.ibm.team.apt.internal.common.process.AuditablePlanningItemStore;
import com.ibm.team.apt.internal.common.process.CompositeNodeProvider;
import com.ibm.team.apt.internal.common.process.ConfigurationElementCache;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.common.process.ICacheEntryState;
import com.ibm.team.apt.internal.common.process.IConfigurationElementMassage;
import com.ibm.team.apt.internal.common.process.INode;
import com.ibm.team.apt.internal.common.process.INodeProvider;
import com.ibm.team.apt.internal.common.process.ProcessConfigurationNodeProvider;
import com.ibm.team.apt.internal.common.process.StaticConfigurationDataRegistry;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore.IPlanningProcessStore;
import com.ibm.team.apt.internal.common.util.IFilter;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IAuditableCommonProcess;
import com.ibm.team.workitem.common.internal.ICommonServiceContext;
import com.ibm.team.workitem.common.internal.ServiceRunnable;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("unchecked")
public class PlanningCommonImpl implements IPlanningCommon {

	/**
	 * Accepts an element when it is the same reference as the stored handle or has the same item
	 * id; used to find the tree node for a given iteration. A null element is rejected unless the
	 * stored handle is also null.
	 */
	public class IItemFilter<E extends IItemHandle> implements IFilter<E> {

		private E fItemHandle;

		public IItemFilter(E itemHandle) {
			fItemHandle = itemHandle;
		}

		/* (non-Javadoc)
		 * @see com.ibm.team.apt.internal.common.util.IFilter#accept(java.lang.Object)
		 */
		@Override
		public boolean accept(E element) {
			// Example: a freshly fetched IIteration and a handle for the same iteration are
			// different objects, so the sameItemId check is what makes them match.
			if (fItemHandle != element && !(element != null && element.sameItemId(fItemHandle))) {
				return false;
			}
			return true;
		}

	}

	
	/**
	 * Plan type ids chosen by fetchPlanType2 and findPlanType2; the sprint backlog id doubles as
	 * the fallback when a requested plan type is not found.
	 */
	private static final String ID_SPRINT_BACKLOG = "com.ibm.team.apt.plantype.default";; //$NON-NLS-1$
	private static final String ID_TEAM_RELEASE_BACKLOG = "com.ibm.team.apt.plantype.release"; //$NON-NLS-1$
	private static final String ID_PROJECT_RELEASE_BACKLOG = "com.ibm.team.apt.plantype.release.project"; //$NON-NLS-1$
	private static final String ID_PRODUCT_BACKLOG = "com.ibm.team.apt.plantype.product.backlog"; //$NON-NLS-1$
	
	private StaticConfigurationDataRegistry fRegistry = StaticConfigurationDataRegistry.getInstance();
	
	/**
	 * Outer key is the locale, inner key the project area item id. Because removeEldestEntry runs
	 * after each insertion and fires at a size of 8, the map keeps at most 7 locales, dropping the
	 * earliest inserted locale with all its project area caches.
	 */
	private Map<Locale, Map<UUID,ConfigurationElementCache>> fLocale2ProjectArea2Cache = 
		new LinkedHashMap<Locale, Map<UUID,ConfigurationElementCache>>() {
			@Override
			protected boolean removeEldestEntry(
					Map.Entry<Locale, Map<UUID, ConfigurationElementCache>> eldest) {
				if (size() >= 8) {
					return true;
				}
				return false;
			};
	};

	/**
	 * Passed to every ConfigurationElementFactory call; getConfigurationElementMassages hands out
	 * this same list, so anything a caller adds affects all later lookups.
	 */
	private List<IConfigurationElementMassage<?>> fMassages = new ArrayList<IConfigurationElementMassage<?>>();

	/**
	 * Built from the auditable common in the constructor and used by every public IPlanningCommon
	 * method that takes no item store.
	 */
	private final IPlanningItemStore fDefaultItemStore;

	private final IAuditableCommon fAuditableCommon;

	private ICommonServiceContext fServiceContext;
	
	public PlanningCommonImpl(ICommonServiceContext serviceContext, IAuditableCommon auditableCommon, ILicenseService licenseServer) {
		this.fServiceContext = serviceContext;
		this.fAuditableCommon = auditableCommon;
		this.fDefaultItemStore = new AuditablePlanningItemStore(auditableCommon);
	}

	/**
	 * Reads only the given process area's configuration and skips the per-project-area cache, so
	 * each call goes back to the process store.
	 */
	public IComplexityAttribute findComplexityAttribute2(
			final IProcessAreaHandle processArea,
			IPlanningItemStore itemStore,
			IProgressMonitor monitor) throws TeamRepositoryException {
				return ConfigurationElementFactory.singleInstance(IComplexityAttribute.class, 
					new ProcessConfigurationNodeProvider(itemStore.getProcessStore(processArea, monitor)), monitor);
			}
	
	public List<IPlanType> findPlanTypes2(IPlanningProcessStore process, IProgressMonitor monitor)
			throws TeamRepositoryException {
				return findConfigurationElements2(IPlanType.class, process, monitor);
			}
	
	/**
	 * Returns all elements of a type, caching the full list under the type's class name. On a miss
	 * the list is built once, registered as unmodifiable, and every call returns a fresh ArrayList
	 * copy so callers can change their result without touching the cached list.
	 */
	public <T extends IConfigurationElement> List<T> findConfigurationElements2(Class<T> type,
			final IPlanningProcessStore process, final IProgressMonitor monitor)
			throws TeamRepositoryException {
				List<T> result = null;
				String identifier = type.getName();
				result = (List<T>) getConfigurationElementCache(process.getProjectArea()).getCollection(identifier, type);
				if (result == null) {
					// The filter is created per miss, so uniqueness holds within one build:
					// HashSet.add returns false for an id already seen, which drops every later
					// node with the same id attribute.
					IFilter<INode> ensureUnique = new IFilter<INode>() {
						private HashSet<String> fIds = new HashSet<String>();
						@Override
						public boolean accept(INode element) {
							return fIds.add(element.getAttribute("id")); //$NON-NLS-1$
						}};
						ServiceRunnable<List<T>> runnable = new ServiceRunnable<List<T>>() {
							@Override
							public List<T> run() throws TeamRepositoryException {
								// Nodes come from the project area's cache, reference attributes,
								// the process configuration and the static registry, in that
								// listed order.
								INodeProvider provider = new CompositeNodeProvider(
										getConfigurationElementCache(process.getProjectArea()),
										new INodeProvider[] { 
												new ReferenceAttributeProvider(process, monitor),
												new ProcessConfigurationNodeProvider(process), 
												fRegistry});
								return ConfigurationElementFactory.allInstances(
																type,
																ensureUnique,
																provider,
																getConfigurationElementMassages(), 
																monitor);
							}
						};
						// Running through the service context lets the progress monitor cancel the
						// factory work.
						result = fServiceContext.callCancelableService(runnable, monitor);
						ConfigurationElementCache cache = getConfigurationElementCache(process.getProjectArea());
						// Attribute descriptors also include reference attributes: each is cached
						// individually under a key holding the project area ETag, so validateCache
						// can later invalidate it, and the whole set is appended to the result.
						if (IAttributeDefinitionDescriptor.class.equals(type)) {
							Collection<IAttributeDefinitionDescriptor> referenceAttributes = new ReferenceAttributeProvider(process, monitor).getAllReferenceAttributes();
							for (IAttributeDefinitionDescriptor descriptor : referenceAttributes) {
								cache.add(createCachingKey(process), descriptor.getId(), descriptor);
							}
							result.addAll((Collection<? extends T>) referenceAttributes);
						}
						// Registering the list makes the next call for the same type return at the
						// cache lookup above.
						cache.registerCollection(identifier, Collections.unmodifiableList(result));
					}

					return new ArrayList<T>(result);
				}
		
	/**
	 * Falls back in two steps: an unknown id is logged and replaced by the sprint backlog type,
	 * and if that is missing too, DefaultPlanType.INSTANCE is returned with a second log entry.
	 * Example: id "x" not configured and sprint backlog not configured gives
	 * DefaultPlanType.INSTANCE after two log calls. The default type's own id is first mapped to
	 * the sprint backlog id. A null id throws at the first equals.
	 */
	public IPlanType findPlanType2(IPlanningProcessStore process, String planTypeId,
			IProgressMonitor monitor) throws TeamRepositoryException {
				if (planTypeId.equals(DefaultPlanType.INSTANCE.getId()))
					planTypeId = ID_SPRINT_BACKLOG;
				Object planType = findConfigurationElement2(IPlanType.class, planTypeId, process, monitor);
				if (planType == null && !planTypeId.equals(ID_SPRINT_BACKLOG)) {
					APTCommonPlugin.log(NLS.bind(Messages.getString("PlanningCommonImpl.ERROR_PLAN_TYPE_NOT_FOUND"), planTypeId, ID_SPRINT_BACKLOG), null); //$NON-NLS-1$
					planType = findConfigurationElement2(IPlanType.class, ID_SPRINT_BACKLOG, process, monitor);
				}
				if (planType == null) {
					planType = DefaultPlanType.INSTANCE;
					APTCommonPlugin.log(NLS.bind(Messages.getString("PlanningCommonImpl.ERROR_USING_DEFAULT_PLAN_TYPE"), planTypeId), null); //$NON-NLS-1$
				}
				return (IPlanType) planType;
			}

	/**
	 * Returns one element by id: a cache hit wins; attribute descriptors are next tried as
	 * reference attributes and cached with an ETag key; otherwise the factory picks a single
	 * instance whose id attribute matches, and that result is returned as the factory gives it.
	 */
	public <T extends IConfigurationElement> T findConfigurationElement2(final Class<T> type, final String identifier,
			final IPlanningProcessStore process, final IProgressMonitor monitor)
			throws TeamRepositoryException {
		T result = (T) getConfigurationElementCache(process.getProjectArea()).get(identifier, type);
		if (result != null)
			return result;
		if (IAttributeDefinitionDescriptor.class.equals(type)) {
			result = (T) new ReferenceAttributeProvider(process, monitor).getReferenceAttribute(identifier);
			if (result != null) {
				getConfigurationElementCache(process.getProjectArea()).add(createCachingKey(process), identifier, result);
				return result;
			}
		}
		final INodeProvider provider = new CompositeNodeProvider(
						getConfigurationElementCache(process.getProjectArea()),
						new INodeProvider[] { 
							new ReferenceAttributeProvider(process, monitor),
							new ProcessConfigurationNodeProvider(process),
							fRegistry}); 
		final IFilter<INode> filter = new IFilter<INode>() {
								@Override
								public boolean accept(INode element) {
									// A null identifier matches no node.
									if (identifier != null && identifier.equals(element.getAttribute("id"))) { //$NON-NLS-1$
										return true;
									}
									return false;
								}
							};
		ServiceRunnable<T> runnable = new ServiceRunnable<T>() {
								@Override
								public T run() throws TeamRepositoryException {
									return (T) ConfigurationElementFactory.singleInstance(
														type,
														filter,
														provider,
														getConfigurationElementMassages(), monitor);
								}
							};
		return fServiceContext.callCancelableService(runnable, monitor);
	}
	
	/**
	 * Captures the project area ETag at the moment the entry is cached; validateCache later
	 * compares this snapshot with the current ETag for entries whose origin is this project area.
	 * Fetching the ETag can throw, in which case nothing is cached.
	 */
	private static ICacheEntryState createCachingKey(final IPlanningProcessStore process)
			throws TeamRepositoryException {
		final Object projectAreaETag = ProcessConfigurationNodeProvider.getProjectAreaETag(process, null);
		return new ICacheEntryState() {
			@Override
			public Object getState() {
				return projectAreaETag;
			}
			@Override
			public UUID getOrigin() {
				return process.getProjectArea().getItemId();
			}
		};
	}

	public List<IConfigurationElementMassage<?>> getConfigurationElementMassages() {
		return fMassages;
	}
	
	/**
	 * Looks up only; unlike getConfigurationElementCache it never creates a map or cache, so it
	 * can return null.
	 */
	public synchronized ConfigurationElementCache getConfigurationElementCacheIfExists(IProjectAreaHandle projectArea) {
		return getConfigurationElementCacheIfExists(projectArea, Arrays.asList(new Locale[] {Locale.getDefault() }));
	}
	
	protected synchronized ConfigurationElementCache getConfigurationElementCacheIfExists(IProjectAreaHandle projectArea, List<Locale>locales) {
		Map<UUID, ConfigurationElementCache> map = fLocale2ProjectArea2Cache.get(getLocale(locales));
		if (map != null) {
			return map.get(projectArea.getItemId());
		}
		return null;
	}

	/**
	 * Public lookups always use the JVM default locale as the first-level key.
	 */
	public synchronized ConfigurationElementCache getConfigurationElementCache(IProjectAreaHandle projectArea) {
		return getConfigurationElementCache(projectArea, Arrays.asList(new Locale[] {Locale.getDefault() }));
	}
	
	/**
	 * Removes the project area's cache from every locale map. Clearing the removed cache as well
	 * empties it for callers that still hold a reference obtained earlier.
	 */
	public synchronized void clearCaches(IProjectAreaHandle projectArea) {
		UUID key = projectArea.getItemId();
		Iterator<Map<UUID, ConfigurationElementCache>> iter = fLocale2ProjectArea2Cache.values().iterator();
		while (iter.hasNext()) {
			Map<UUID, ConfigurationElementCache> next = iter.next();
			ConfigurationElementCache cache = next.remove(key);
			if (cache != null) {
				cache.clear();
			}
		}
	}
	
	/**
	 * Creates the locale map and the project area cache on demand, so this never returns null;
	 * adding a new locale can evict the eldest locale's caches.
	 */
	protected synchronized ConfigurationElementCache getConfigurationElementCache(IProjectAreaHandle projectArea, List<Locale>locales) {
		Locale locale = getLocale(locales);
		Map<UUID, ConfigurationElementCache> map = fLocale2ProjectArea2Cache.get(locale);
		if (map == null) {
			map = new HashMap<UUID, ConfigurationElementCache>();
			fLocale2ProjectArea2Cache.put(locale, map);
		}
		ConfigurationElementCache result = map.get(projectArea.getItemId());
		if (result == null) {
			result = new ConfigurationElementCache();
			map.put(projectArea.getItemId(), result);
		}
		return result;
	}

	/**
	 * Only the first locale is used; an empty list falls back to the default locale.
	 */
	private static Locale getLocale(List<Locale> locales) {
		if (locales.isEmpty()) {
			return Locale.getDefault();
		}
		return locales.get(0);
	}

	/**
	 * Lists the other plans of the same owner whose iteration lies in the plan's context tree, or
	 * returns null when that tree is empty. With the context tree root -> [R1 -> [C -> [C, S1, S2,
	 * S3], S1], R2, B] the collected iterations are B (last root child), then R1 and C along the
	 * first-child chain.
	 */
	public IItemQueryPage fetchRelatedPlans2(IIterationPlanRecordHandle planHandle,
			IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException {
				SubMonitor progress = SubMonitor.convert(monitor);
				Node<IIteration> contextIterations = fetchContextIterations2(planHandle,itemStore, progress.newChild(1));
				List<IIteration> iterations = new ArrayList<IIteration>();
				if (!contextIterations.getChildren().isEmpty()) {
					int size = contextIterations.getChildren().size();
					iterations.add(contextIterations.getChildren().get(size-1).getElement());
				}
				// The walk stops at a node without children, so that leaf's element is not added;
				// the root's null element is skipped.
				while(!contextIterations.getChildren().isEmpty()) {
					if (contextIterations.getElement() != null) {
						iterations.add(contextIterations.getElement());
					}
					contextIterations = contextIterations.getChildren().get(0);
				}
				if (iterations.isEmpty())
					return null;
				IIterationPlanRecord plan = (IIterationPlanRecord) itemStore.fetchItem(planHandle, 
						IIterationPlanRecord.MEDIUM_PROFILE.getPropertiesArray(), progress.newChild(1));
				IProcessAreaHandle owner = plan.getOwner();
				BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel model = BaseIterationPlanRecordQueryModel.IterationPlanRecordQueryModel.ROOT;
				IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
				// Parameters hold one entry per iteration, then the owner id, then the plan id.
				// Example: 3 iterations give 5 params [i0, i1, i2, ownerId, planId], matching the
				// order in which the handle args and the two UUID args are created.
				Object[] params = new Object[iterations.size()+1+1];
				IItemHandleInputArg[] args = new IItemHandleInputArg[iterations.size()];
				ListIterator<IIteration> iter = iterations.listIterator();
				while (iter.hasNext()) {
					int index = iter.nextIndex();
					args[index] = query.newItemHandleArg();
					params[index] = iter.next();
				}
				params[params.length-1-1] = owner.getItemId();
				params[params.length-1] = plan.getItemId();
				// Same owner, iteration in the collected set, and not the plan itself.
				IPredicate predicate = model.owner().itemId()._eq(query.newUUIDArg())
							._and(model.iteration()._in(args))
							._and(query.not(model.itemId()._eq(query.newUUIDArg())));
				query.distinct();
				query.filter(predicate);
				// Ordered by iteration end date, start date, name and archived flag, then by plan
				// name.
				query.orderByAsc(model.iteration().internalEndDate());
				query.orderByAsc(model.iteration().internalStartDate());
				query.orderByAsc(model.iteration().name());
				query.orderByAsc(model.iteration().archived());
				query.orderByAsc(model.name());
				return fAuditableCommon.queryItems(query, params, 512, progress.newChild(1));
			}
	
	/**
	 * Builds a tree around the current iteration of the plan's timeline, not the plan's own
	 * iteration: the root has a null element; its first branch is the chain of ancestors down to
	 * the current iteration, the current node lists itself and up to three following siblings,
	 * each ancestor level gets its next sibling, and the backlog iteration, if configured, is the
	 * root's last child.
	 */
	public Node<IIteration> fetchContextIterations2(IIterationPlanRecordHandle planHandle,
			IPlanningItemStore itemStore, IProgressMonitor monitor) throws TeamRepositoryException {
				SubMonitor progress = SubMonitor.convert(monitor);
				IIterationPlanRecord plan = (IIterationPlanRecord) itemStore.fetchItem(planHandle, 
						IIterationPlanRecord.MEDIUM_PROFILE.getPropertiesArray(), progress.newChild(1));
				IIteration iteration = (IIteration) itemStore.fetchItem(plan.getIteration(), 
						ItemProfile.ITERATION_DEFAULT.getPropertiesArray(), progress.newChild(1));
				IDevelopmentLine timeline = (IDevelopmentLine) itemStore.fetchItem(iteration.getDevelopmentLine(), 
						ItemProfile.DEVELOPMENT_LINE_DEFAULT.getPropertiesArray(), progress.newChild(1));
				Node<IIteration> iterations = Iterations.fetchIterationTree(timeline, itemStore, progress.newChild(1));
				IIteration currentIteration = Iterations.fetchCurrentIteration(timeline, itemStore, progress.newChild(1));
				Node<IIteration> nodeCurrentIteration = null;
				if (currentIteration != null) {
					// With no current iteration the result holds at most the backlog iteration.
					nodeCurrentIteration = iterations.depthFirstIterator(new IItemFilter<IIteration>(currentIteration)).next();
				}
				IIteration backlogIteration = fetchBacklogIteration(timeline, itemStore, progress.newChild(1));
				Node<IIteration> result = new Node<IIteration>(null,null);
				if (nodeCurrentIteration != null) {
					Node<IIteration> parent = result;
					List<IIteration> releaseIterations = new ArrayList<IIteration>();
					Node<IIteration> subtree = nodeCurrentIteration;
					// Collects the current iteration and its ancestors, top-most first, by
					// prepending while climbing toward the tree root.
					while (!subtree.isRoot() && subtree.getElement() != null) {
						releaseIterations.add(0, subtree.getElement());
						subtree = subtree.getParent();
					}
					for (IIteration releaseIteration: releaseIterations) {
						Node<IIteration> node = new Node<IIteration>(parent,releaseIteration);
						parent.getChildren().add(node);
						parent = node;
					}
					// Caps the children under the current node at 4: the current iteration plus up
					// to three next siblings.
					int c = 4;
					Node<IIteration> sibling = nodeCurrentIteration;
					while (sibling != null && c > 0) {
						parent.getChildren().add(new Node<IIteration>(parent, sibling.getElement()));
						sibling = sibling.nextSibling();
						c--;
					}
					// Climbs back to the result root; at each step the next sibling of the level
					// just left, looked up in the full tree by item id, is added to the level
					// above.
					while (!parent.isRoot()) {
						Node<IIteration> parentNode = iterations.depthFirstIterator(new IItemFilter<IIteration>(parent.getElement())).next();
						Node<IIteration> parentSibling = parentNode.nextSibling();
						parent = parent.getParent();
						if (parentSibling != null) {
							parent.getChildren().add(new Node<IIteration>(parent, parentSibling.getElement()));
						}
					}
				}
				if (backlogIteration != null) {
					result.getChildren().add(new Node<IIteration>(result,backlogIteration));
				}
				return result;
			}

	/**
	 * Chooses the plan type from the iteration's place: the timeline's backlog iteration gives the
	 * product backlog, an iteration without child iterations gives the sprint backlog, and a
	 * parent iteration gives the project release backlog when the owner is a project area and the
	 * team release backlog otherwise.
	 */
	public IPlanType fetchPlanType2(final IProcessAreaHandle processAreaHandle, final IIterationHandle iterationHandle,
			final IPlanningItemStore itemStore,
			IProgressMonitor monitor) throws TeamRepositoryException {
				SubMonitor progress = SubMonitor.convert(monitor);
				IPlanningProcessStore process = itemStore.getProcessStore(processAreaHandle, progress.newChild(1));
				IIteration iteration = (IIteration) itemStore.fetchItem(iterationHandle, 
						ItemProfile.ITERATION_DEFAULT.getPropertiesArray(), progress.newChild(1));
				IIteration backlogIteration = fetchBacklogIteration(iteration.getDevelopmentLine(), itemStore, progress.newChild(1));
				if (iteration.sameItemId(backlogIteration)) {
					return findPlanType2(process, ID_PRODUCT_BACKLOG, progress.newChild(1));
				}
				Node<IIteration> tree = Iterations.fetchIterationTree(iteration, itemStore, progress.newChild(1));
				if (tree.getChildren().isEmpty()) {
					return findPlanType2(process, ID_SPRINT_BACKLOG, progress.newChild(1));
				}
				IProcessArea owner = (IProcessArea) itemStore.fetchItem(processAreaHandle, new String[] {IItem.ITEM_ID_PROPERTY},monitor);
				if (owner instanceof IProjectAreaHandle) {
					return findPlanType2(process, ID_PROJECT_RELEASE_BACKLOG, progress.newChild(1));
				}
				return findPlanType2(process, ID_TEAM_RELEASE_BACKLOG, progress.newChild(1));
			}
	
	/**
	 * The backlog iteration is configured as an IBacklogIteration element whose id is the timeline
	 * id; its path is resolved within the timeline's project area. Returns null when no such
	 * element is configured.
	 */
	protected IIteration fetchBacklogIteration(IDevelopmentLineHandle timelineHandle, IPlanningItemStore itemStore,
			IProgressMonitor monitor) throws TeamRepositoryException {
				SubMonitor progress = SubMonitor.convert(monitor, 3);
				IDevelopmentLine timeline = (IDevelopmentLine) itemStore.fetchItem(timelineHandle, 
						ItemProfile.DEVELOPMENT_LINE_DEFAULT.getPropertiesArray(), progress.newChild(1));
				IPlanningProcessStore process = itemStore.getProcessStore(timeline.getProjectArea(), progress.newChild(1));
				IBacklogIteration backlogIteration = findConfigurationElement2(IBacklogIteration.class, timeline.getId(), 
								process, progress.newChild(1));
				return backlogIteration != null ? Iterations.resolveIterationFromPath(timeline.getProjectArea(),
						backlogIteration.getPath(), itemStore, progress.newChild(1)) : null;	
			}

	/**
	 * Each public method wraps the process in a process store backed by the default item store and
	 * delegates to the matching *2 method.
	 */
	@Override
	public List<IPlanType> findPlanTypes(IAuditableCommonProcess process,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return findPlanTypes2(
				new AuditablePlanningItemStore.AuditablePlanningProcessStore(fDefaultItemStore, process), monitor);
	}

	@Override
	public IPlanType findPlanType(IAuditableCommonProcess process,
			String planTypeId, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return findPlanType2(
				new AuditablePlanningItemStore.AuditablePlanningProcessStore(fDefaultItemStore, process), planTypeId,
				monitor);
	}

	@Override
	public <T extends IConfigurationElement> List<T> findConfigurationElements(
			Class<T> type, IAuditableCommonProcess process,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return findConfigurationElements2(type,
				new AuditablePlanningItemStore.AuditablePlanningProcessStore(fDefaultItemStore, process), monitor);
	}

	@Override
	public <T extends IConfigurationElement> T findConfigurationElement(
			Class<T> type, String identifier, IAuditableCommonProcess process,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return findConfigurationElement2(type, identifier,
				new AuditablePlanningItemStore.AuditablePlanningProcessStore(fDefaultItemStore, process), monitor);
	}

	@Override
	public IComplexityAttribute findComplexityAttribute(
			IProcessAreaHandle processArea, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return findComplexityAttribute2(processArea, fDefaultItemStore, monitor);
	}

	@Override
	public Node<IIteration> fetchContextIterations(IIterationPlanRecordHandle planHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return fetchContextIterations2(planHandle, fDefaultItemStore, monitor);
	}

	@Override
	public IPlanType fetchPlanType(IProcessAreaHandle processAreaHandle,
			IIterationHandle iterationHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return fetchPlanType2(processAreaHandle, iterationHandle, fDefaultItemStore, monitor);
	}

	@Override
	public IItemQueryPage fetchRelatedPlans(IIterationPlanRecordHandle planHandle, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return fetchRelatedPlans2(planHandle, fDefaultItemStore, monitor);
	}
	
	/**
	 * Validates only an existing cache and only when the last validation is older than
	 * validationInterval milliseconds. Example: interval 60000 and last validation 20000 ms ago
	 * returns without any server call; a cache never validated is always checked.
	 */
	@Override
	public void validateCache(IProcessAreaHandle processAreaHandle, IPlanningItemStore itemStore, long validationInterval) throws TeamRepositoryException {
		
		IPlanningProcessStore processStore = itemStore.getProcessStore(processAreaHandle, null);
		
		// a cache entry should always exist, and if it doesn't, we don't want to create one just yet
		final IProjectArea projectArea = processStore.getProjectArea();
		final ConfigurationElementCache cache = getConfigurationElementCacheIfExists(projectArea);
		if (cache == null)
			return;
		
		// to avoid the costs of performing a server call each time the cache is queried, server calls are throttled
		// by a simple timeout mechanism
		Long timestamp = cache.getLastValidationTime();
		if (timestamp != null && (System.currentTimeMillis() - timestamp) < validationInterval)
			return;
		
		// validate any cached entries that are related to the given process area
		final boolean[] projectAreaValid = new boolean[] { true };
		final Object state = ProcessConfigurationNodeProvider.getProjectAreaETag(processStore, new NullProgressMonitor());

		cache.validate(projectArea.getItemId(), new ConfigurationElementCache.IInvalidationStrategy() {
			public boolean validate(Object cachedState) {
				boolean valid = state.equals(cachedState);
				// The flag stays false once any project-area entry's stored ETag differs from the
				// current one.
				projectAreaValid[0] = projectAreaValid[0] & valid;
				return valid;
			}
		});
		
		// validate the state of the backing repository
		final boolean[] registryValid = new boolean[] { true };
		
		// The project area state id is stored under its UUID string; a changed state id since the
		// last stored one marks the registry-origin entries invalid, while the first stored value
		// leaves them valid.
		if (!cache.knownOrigin(projectArea.getItemId())) {
			String identifier = projectArea.getItemId().getUuidValue();
			UUID lastState = cache.get(identifier, UUID.class);
			UUID currentState = projectArea.getStateId();
			if (lastState != null)
				registryValid[0] = currentState.equals(lastState);
			cache.add(ICacheEntryState.DEFAULT, identifier, currentState);
		}
		
		final StaticConfigurationDataRegistry staticRegistry = StaticConfigurationDataRegistry.getInstance();
		// Registry-origin entries are dropped when either earlier check failed or the static
		// registry's state differs from the cached state.
		cache.validate(staticRegistry.getOrigin(), new ConfigurationElementCache.IInvalidationStrategy() {
			public boolean validate(Object cachedState) {
				if (!registryValid[0] || !projectAreaValid[0])
					return false;
				return staticRegistry.getState().equals(cachedState);
			}
		});
		
		// Recorded only after a full pass, so the throttle counts from the last completed
		// validation.
		cache.setLastValidationTime(System.currentTimeMillis());
	}
	
}
