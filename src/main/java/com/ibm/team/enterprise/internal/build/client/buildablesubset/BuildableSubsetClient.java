/*
 * Gives client code access to buildable subsets by forwarding each request to the remote subset
 * service, which it gets from the client library context. Most methods wrap the service call in a
 * runnable and run it through the context's cancelable-service call. Deletes and saves go through
 * the process client service instead, using DeleteSubsetRunnable or UpdateSubsetRunnable; each
 * runnable calls the service and keeps a timestamp, which is read back afterwards. The class also
 * maps the criteria references stored on a subset file to work item numbers. It does this by
 * walking nested subset criteria and fetching work item IDs through the item manager, with a
 * static cache of UUID to number shared by every instance.
 */
package com.ibm.team.enterprise.internal.build.client.buildablesubset;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.build.client.buildablesubset.IBuildableSubsetClient;
import com.ibm.team.enterprise.buildablesubset.common.BuildSubsetRuleParserFactory;
import com.ibm.team.enterprise.buildablesubset.common.IBuildSubsetRule;
import com.ibm.team.enterprise.buildablesubset.common.ISubsetService;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Criteria;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.StringHelper;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.Visibility;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaSubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ICriteriaWorkItem;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubset;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetCriteria;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetHandle;
import com.ibm.team.enterprise.internal.build.client.buildablesubset.nls.Messages;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildableSubsetClient extends EventSource implements IBuildableSubsetClient {
	/**
	 * Supplies the repository and the service proxies used by every call; set once in the
	 * constructor.
	 */
	private final IClientLibraryContext fContext;

	// Cache of the work item UUID to work item number mapping
	private static Map<UUID, Integer> workItemNumberCache = null;

	/**
	 * BuildableSubsetClientFactory calls this with the context of the repository the library
	 * serves.
	 */
	public BuildableSubsetClient(IClientLibraryContext context) {
		fContext = context;
	}

	/**
	 * Returns the ClientLibraryContext
	 * @return ClientLibraryContext
	 */
	protected IClientLibraryContext getContext() {
		return fContext;
	}

	/**
	 * Returns the TeamRepository
	 * @return ITeamRepository
	 */
	protected ITeamRepository getRepository() {
		return fContext.teamRepository();
	}

	/**
	 * Pass through to the context
	 */
	protected <T> T getService(Class<T> clazz) {
		// The cast is unchecked, so the returned object is only assumed to match clazz.
		return (T) getContext().getServiceInterface(clazz);
	}

	/**
	 * Pass through to the context call
	 * @throws TeamRepositoryException
	 */
	protected Object callCancelableService(IProgressMonitor progressMonitor, IServiceRunnable serviceRunnable) throws TeamRepositoryException {
		// The context takes the runnable first and the monitor second, the reverse of this
		// method's parameters; most callers here pass a null monitor.
		return getContext().callCancelableService(serviceRunnable, progressMonitor);
	}

	@Override
	public boolean exists(final String buildableSubsetSlug) throws TeamRepositoryException {
		// The service's Boolean is unboxed by the return, so a null answer throws a
		// NullPointerException.
		return (Boolean) callCancelableService(null, new IServiceRunnable() {		
			@Override
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
				return getService(ISubsetService.class).exists(buildableSubsetSlug);
			}
		});
	}

	@Override
	public ISubset createNewSubset() throws TeamRepositoryException {
		// The service builds the new subset; nothing is stored on the client.
		return (ISubset)callCancelableService(null, m -> getService(ISubsetService.class).createSubset());
	}

	@Override
	public ISubset createSubsetFromWorkItems(String name, IContributorHandle owner, Visibility visibility, IBuildDefinitionHandle buildDefinitionHandle,
			IWorkItemHandle[] workItemHandles, boolean includeWorkItemChildren, boolean includeImpacts, IProgressMonitor monitor) throws TeamRepositoryException {
		// Delegates to the full overload with an empty array of dynamic work item handles.
		return createSubsetFromWorkItems(name, owner, visibility, buildDefinitionHandle, workItemHandles, new IWorkItemHandle[0], includeWorkItemChildren, includeImpacts, monitor);
	}

	@Override
	public ISubset createSubsetFromWorkItems(String name, IContributorHandle owner, Visibility visibility, IBuildDefinitionHandle buildDefinitionHandle,
			IWorkItemHandle[] workItemHandles, IWorkItemHandle[] dynamicWorkItemHandles, boolean includeWorkItemChildren, boolean includeImpacts,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// The service builds and returns the new subset from the fixed and dynamic work items and
		// the two include flags.
		return (ISubset)callCancelableService(monitor, m -> getService(ISubsetService.class).createSubsetFromWorkItems(name, owner, visibility,
		        buildDefinitionHandle, workItemHandles, dynamicWorkItemHandles, includeWorkItemChildren, includeImpacts, monitor));
	}

	@Override
	public String deleteBuildableSubset(ISubset subset) throws TeamRepositoryException {
		// The delete runs as a process operation identified by the localized delete operation
		// name.
		return internalDelete(subset, Messages.BuildableSubsetsClient_DELETE_SUBSET_OPERATION_NAME, null);
	}
	
	private String internalDelete(final ISubset subset, final String operationId, IProgressMonitor progressMonitor) throws TeamRepositoryException{
		return (String) callCancelableService(null, new IServiceRunnable() {
			@Override
			public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
		        // Built inside run so the delete happens under the process service's execute, with
		        // the monitor of the cancelable call.
		        DeleteSubsetRunnable runnable = new DeleteSubsetRunnable(BuildableSubsetClient.this, subset);
			    IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(IProcessClientService.class);
			    processService.execute(runnable, operationId, monitor);
			    // Read only after execute returns, because DeleteSubsetRunnable.run is what
			    // assigns it.
			    return runnable.fDeleteTimestamp;
			}
		});
	}

	@Override
	public String saveSubset(ISubset subset, ISubset previousSubset) throws TeamRepositoryException {
		return (String) callCancelableService(null, monitor -> {
			// The runnable keeps both subsets so the service can save the new state against the
			// previous one.
			UpdateSubsetRunnable runnable = new UpdateSubsetRunnable(this, subset, previousSubset);
			IProcessClientService processService = (IProcessClientService) getRepository().getClientLibrary(IProcessClientService.class);
			// The literal is the process operation id; unlike delete, it is not a localized
			// message.
			processService.execute(runnable, "SAVE SUBSET", monitor); //$NON-NLS-1$
			// Read only after execute returns, since UpdateSubsetRunnable.run fills it.
			return runnable.fModifyTimestamp;
		});
	}

	@Override
	public ISubset evaluateSubset(ISubset subset) throws TeamRepositoryException {
		return (ISubset) callCancelableService(null, new IServiceRunnable() {
			@Override
			public ISubset run(IProgressMonitor monitor) throws TeamRepositoryException {
                try {
                	// Any exception, a TeamRepositoryException included, is wrapped in a new
                	// TeamRepositoryException, so callers find the service's failure as its cause.
                	return getService(ISubsetService.class).evaluateSubset(subset);
                } catch (Exception e) {
                	throw new TeamRepositoryException(e);
                }
			}

		});
	}

	@Override
	public List<ISubset> getAllBuildableSubsets(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		// The shorter overloads pass null for the omitted owner and modified-since arguments.
		return getAllBuildableSubsets(buildDefinitionHandle, null, null);
	}

	@Override
	public List<ISubset> getAllBuildableSubsets(IBuildDefinitionHandle buildDefinitionHandle, String ownerId)
			throws TeamRepositoryException {
		return getAllBuildableSubsets(buildDefinitionHandle, ownerId, null);
	}

	@Override
	public List<ISubset> getAllBuildableSubsets(IBuildDefinitionHandle buildDefinitionHandle, String ownerId, String ifModifiedSince)
			throws TeamRepositoryException {
		// Called directly rather than through callCancelableService; the service takes the build
		// definition's UUID as a string. Arrays.asList gives a fixed-size list backed by the
		// service's array.
		List<ISubset> handles = Arrays.asList(getService(ISubsetService.class).getAllSubsets(buildDefinitionHandle.getItemId().getUuidValue(), ownerId));
		return handles;
	}

	@Override
	public List<ISubset> getMyBuildableSubsets(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		return getMyBuildableSubsets(buildDefinitionHandle, null);
	}

	@Override
	public List<ISubset> getMyBuildableSubsets(IBuildDefinitionHandle buildDefinitionHandle, String ifModifiedSince) throws TeamRepositoryException {
		// The owner is the contributor logged in to this repository, passed on as its UUID string.
		IContributor contributor = getContext().teamRepository().loggedInContributor();
		UUID owner = (UUID) contributor.getItemId();
		String ownerUUID = owner.getUuidValue();
		// Looked up by the build definition's UUID and the logged-in owner's UUID; the result is
		// again a fixed-size list.
		List<ISubset> handles = Arrays.asList(getService(ISubsetService.class).getSubsetItemByBuildDefAndLabel(buildDefinitionHandle.getItemId().getUuidValue(), ownerUUID));
		return handles;
	}

	@Override
	public List<ISubset> getMySharedBuildableSubsets(IBuildDefinitionHandle buildDefinitionHandle) throws TeamRepositoryException {
		return getMySharedBuildableSubsets(buildDefinitionHandle, null);
	}

	@Override
	public List<ISubset> getMySharedBuildableSubsets(IBuildDefinitionHandle buildDefinitionHandle, String ifModifiedSince) throws TeamRepositoryException {
		IContributor contributor = getContext().teamRepository().loggedInContributor();
		UUID owner = (UUID) contributor.getItemId();
		String ownerUUID = owner.getUuidValue();
		// Shared subsets are looked up with the same build definition and logged-in owner UUIDs.
		List<ISubset> handles = Arrays.asList(getService(ISubsetService.class).getSharedSubsetItems(buildDefinitionHandle.getItemId().getUuidValue(), ownerUUID));
		return handles;
	}

	@Override
	public List<ISubset> searchBuildableSubsetsByOwner(final IProjectAreaHandle paHandle, final IContributorHandle[] owners, final String ifModifiedSince)
			throws TeamRepositoryException {
		return (List<ISubset>) callCancelableService(null, new IServiceRunnable() {
			@Override
			public List<ISubset> run(IProgressMonitor monitor) throws TeamRepositoryException {
				IContributor contributor = getContext().teamRepository().loggedInContributor();
				UUID owner = (UUID) contributor.getItemId();
				// Keeps only subsets whose owner's item ID equals the logged-in contributor's, or
				// whose visibility value is 0.
				return Arrays.stream(getService(ISubsetService.class).getSubsetItemsByOwner(paHandle, owners, ifModifiedSince))
						.filter(subset -> subset.getOwner().getItemId().equals(owner) || subset.getVisibility().getValue() == 0)
						.collect(Collectors.toList());
			}
		});
	}

	@Override
	public ISubset getSubsetItem(String buildableSubsetSlug) throws TeamRepositoryException {
		// Any exception from the lookup by slug is swallowed and null is returned instead.
		return (ISubset) callCancelableService(null, monitor -> {
			try {
				ISubsetService service = getService(ISubsetService.class);
				return service.retrieveSubset(buildableSubsetSlug);
			} catch (Exception e) {
				return null;
			}
		}); 
	}

	@Override
	public ISubset getSubsetItem(final ISubsetHandle subsetHandle, final ITeamRepository repository) throws TeamRepositoryException {
		return (ISubset) callCancelableService(null, new IServiceRunnable<ISubset>() {
			@Override
			public ISubset run(IProgressMonitor monitor) throws TeamRepositoryException {
				try {
					ISubsetService service = getService(ISubsetService.class);
					// Looks the subset up by the handle's UUID string with null as the second
					// argument; only a TeamRepositoryException becomes null, other exceptions
					// propagate.
					return (ISubset) service.getSubsetItem(subsetHandle.getItemId().getUuidValue(), null);
				} catch (TeamRepositoryException e) {
					return null;
				}
			}
		}); 
	}

	@Override
	public ISubset processRule(IBuildSubsetRule rule, IBuildDefinitionHandle buildDefinitionHandle, ISubset currentSubset) throws TeamRepositoryException {
		// Defaults includeImpacts to false.
		return processRule(rule, buildDefinitionHandle, currentSubset, false);
	}

	@Override
	public ISubset processRule(final IBuildSubsetRule rule, final IBuildDefinitionHandle buildDefinitionHandle, final ISubset currentSubset,
			final boolean includeImpacts) throws TeamRepositoryException {
		return (ISubset)callCancelableService(null, new IServiceRunnable() {			
			@Override
			public ISubset run(IProgressMonitor monitor) throws TeamRepositoryException {
				// The parser the factory picks for this rule serializes it to JSON, so the service
				// receives text, not the rule object.
				String ruleContent = BuildSubsetRuleParserFactory.getInstance().getParser(rule).toJSON(rule);
				return getService(ISubsetService.class).processRule(ruleContent, buildDefinitionHandle, currentSubset, includeImpacts);
			}
		});
	}

	/**
	 * Returns the work item numbers that the criteria references of the given SubsetFileDesc point to within the given
	 * list of subset criteria. Returns null if the file or the criteria are null.
	 * @param file
	 * @param criteria
	 * @param repository
	 * @return List of work item numbers
	 * @throws TeamRepositoryException 
	 */
	@Override
	public List<Object> getReferencedCriterion(ISubsetFileDesc file, List<ISubsetCriteria> criteria, ITeamRepository repository) throws TeamRepositoryException {
		// Stays null when file or criteria is null; otherwise it becomes a list that is empty when
		// nothing matches.
		List<Object> result = null;
		if (file != null && criteria != null) {
			result = new ArrayList<>();
			// get the references
			List<String> references = new ArrayList<>();
			// Only StringHelper entries count, and their second value is taken as the reference
			// string; other entry types are skipped.
			for (Object o : file.getCriteriaRefs()) {
				if (o instanceof StringHelper) {
					references.add(((StringHelper) o).getValue_2());
				}
			}
			// check each reference if it references an existing criterion
			for (String reference : references) {
				// Example: the reference "X/42" gives "X", which is compared with each top-level
				// criterion's internal ID; every criterion with that ID can add a number.
				String uuid = getReferencedCriterionUUID(reference);
				for (ISubsetCriteria criterion : criteria) {
					if (uuid.equals(criterion.getInternalId().getUuidValue())) {
						Object o = deref(criterion, reference, repository);
						if (o != null) {
							result.add(o);
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the part of the reference before the first '/', or the whole reference if it contains no '/'.
	 * @param reference
	 * @return the UUID of the referenced criterion
	 */
	private String getReferencedCriterionUUID(String reference) {
		// indexOf finds the first '/', so "X/Y/42" gives "X".
		int slash = reference.indexOf('/');
		if (slash != -1) {
			return reference.substring(0, slash);
		}
		return reference;
	}

	/**
	 * Returns the work item number the reference points to within the given criterion, or null if there is none.
	 * @param reference
	 * @return work item number or null
	 * @throws TeamRepositoryException 
	 */
	private Integer deref(ISubsetCriteria criterion, String reference, ITeamRepository repository) throws TeamRepositoryException {
		String uuidAsString = criterion.getInternalId().getUuidValue();
		// the reference must start with the UUID of the criterion
		if (uuidAsString == null || reference == null || !reference.startsWith(uuidAsString)) {
			return null;
		}
		int start = uuidAsString.length();
		// Skips one '/' after the UUID, so for UUID "X" both "X/42" and "X42" leave "42".
		if (reference.length() > start && reference.charAt(start) == '/') {
			start++;
		}
		String subReference = reference.substring(start);
		// a reference to the criterion itself points to no work item
		if (subReference.isEmpty()) {
			return null;
		}
		// it is a nested criterion
		if (criterion instanceof ICriteriaSubset) {
			ICriteriaSubset subsetCriterion = (ICriteriaSubset) criterion;
			for (ISubsetCriteria c : subsetCriterion.getChildCriteria().getReferences()) {
				// Each child is tried with the whole reference, so a child matches only if the
				// reference also starts with that child's UUID; the first non-null number found is
				// returned.
				Integer o = deref(c, reference, repository);
				if (o != null) {
					return o; // work item number
				}
			}
		} else if (criterion instanceof ICriteriaWorkItem) {
			ICriteriaWorkItem wiCriterion = (ICriteriaWorkItem) criterion;
			List<IWorkItemHandle> wis = wiCriterion.getWorkItems();
			List<IWorkItemHandle> additionalWis = wiCriterion.getAdditionalWorkItems();
			// get the work item numbers
			Collection<Integer> wiIDs = getWorkItemNumbers(wis, repository).values();
			for (Integer wiID : wiIDs) {
				// Matching is by string suffix of the whole reference: for "X/42", number 42
				// matches, and so would 2; the first match wins.
				if (reference.endsWith(Integer.toString(wiID))) {
					return wiID;
				}
			}
			// Additional work items are consulted only when no primary work item matched.
			Collection<Integer> additionalWiIDs = getWorkItemNumbers(additionalWis, repository).values();
			for (Integer wiID : additionalWiIDs) {
				if (reference.endsWith(Integer.toString(wiID))) {
					return wiID;
				}
			}
		}
		return null;
	}

	@Override
	public Map<UUID, Integer> getWorkItemNumbers(List<IWorkItemHandle> wis, ITeamRepository repository) throws TeamRepositoryException {
		// Created on first use and kept for the life of the class.
		if (workItemNumberCache == null) {
			workItemNumberCache = new HashMap<>();
		}
		
		// Find the work items that we need to resolve
		Map<UUID, IWorkItemHandle> newWis = wis.stream()
						.filter(wi -> !workItemNumberCache.containsKey(wi.getItemId()))
						.collect(Collectors.toMap(wi -> wi.getItemId(), Function.identity(), (wi1, wi2) -> wi1));

		// Resolve just the work items that we need into the 'Id' (a.k.a. number)
		Map<UUID, Integer> newEntries = (Map<UUID, Integer>) callCancelableService(null, monitor -> {
			try {
				// Fetches partial items carrying just the work item ID property, which is the
				// number returned.
				List<String> properties = Arrays.asList(IWorkItem.ID_PROPERTY);
				List<IItem> itemsFetched = repository.itemManager().fetchPartialItems(new ArrayList<>(newWis.values()),
						0, properties, monitor);
				// Fetched items that are not IWorkItem are dropped, so their handles get no cache
				// entry.
				return itemsFetched.stream()
						.filter(IWorkItem.class::isInstance)
						.map(IWorkItem.class::cast)
						.collect(Collectors.toMap(wi -> wi.getItemId(), IWorkItem::getId));
			} catch (TeamRepositoryException e) {
				// A failed fetch makes the runnable return null instead of throwing.
				return null;
			}
		});

		// Update the cache with the newly fetched entries
		workItemNumberCache.putAll(newEntries);

		// return the final map of work items and numbers based on the cache and newly resolved elements
		return wis.stream().collect(Collectors.toMap(wi -> wi.getItemId(), wi -> workItemNumberCache.get(wi.getItemId()), (wi1, wi2) -> wi1));
	}

	@Override
	public Criteria createNewCriteria(final List<ISubsetCriteria> criteria) throws TeamRepositoryException {
		// The list is copied into an array for the service, which creates and returns the new
		// criteria object.
		return (Criteria) callCancelableService(null, monitor -> getService(ISubsetService.class).createNewCriteria(criteria.toArray(new ISubsetCriteria[criteria.size()])));
	}

	@Override
	public ICriteria updateCriteria(final ICriteria currCriteria, final List<ISubsetCriteria> newCriteria) throws TeamRepositoryException {
		// The current criteria and the new list, as an array, go to the service, which returns the
		// updated criteria.
		return (ICriteria) callCancelableService(null, monitor -> 
			getService(ISubsetService.class).updateCriteria(currCriteria, newCriteria.toArray(new ISubsetCriteria[newCriteria.size()])));
	}

}
