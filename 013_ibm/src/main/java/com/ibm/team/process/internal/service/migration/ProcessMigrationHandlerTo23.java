/*
 * Migrates process data from an older repository export into the form this repository version
 * expects. Each import hook first checks the exported and current versions, and postAddTables then
 * does the work. postAddTables fetches editable working copies of process definitions, process
 * provider cache items, project areas and team areas. It runs version-dependent steps that rewrite
 * contexts, role assignments, owning keys and stored XML content, collecting touched items into a
 * set that is then saved. Project areas that are process providers go through these steps as their
 * own batch before all other project areas, and the recorded process data provider versions are
 * written last.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.common.ProcessArea;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;
import com.ibm.team.process.internal.common.query.BaseProcessProviderCacheItemQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.process.internal.service.IProcessInternalServerService;
import com.ibm.team.process.internal.service.ProcessAreaContextUpdater;
import com.ibm.team.process.internal.service.ProcessDataProvidersRegistry;
import com.ibm.team.process.internal.service.merge.ProcessSpecificationMerger;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IExtensibleItem;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.LoginFailureException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.permission.read.ContextMember;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Overrides the preSave, postImport and postAddTables hooks of the base migration handler, so an
 * unsupported version pair stops each of them before the base behaviour runs.
 */
public class ProcessMigrationHandlerTo23 extends AbstractMigrationHandler {
    // Batch size to use for queries
    private static final int QUERY_PAGE_SIZE = 100;
		
    /**
     * The only repository version accepted. checkVersions throws for any other current version.
     */
    private static final String fgSupportedCurrentVersion = "23";
    /**
     * Process data key of the compiled specification. migrateContent reads it as a fallback source
     * and also rewrites it with the merged result.
     */
    private static final String PROCESS_SPECIFICATION_KEY_301= "com.ibm.team.internal.process.compiled.xml";

    /**
     * Export versions accepted, matched by exact string equality. The individual migration steps
     * then test separately for "13" or "18".
     */
    private static final String[] fgSupportedExportVersions = new String[] {
		"13", "21", "21", "21", "23", "23"
	};
    
    /**
     * Written to only by fixInvalidContexts.
     */
    protected static final Log logger  = LogFactory.getLog(ProcessMigrationHandlerTo23.class);

	/**
	 * Current version must equal "23" exactly, and the exported version must appear in the
	 * accepted list. For example, "13" matches at index 0 and passes, while "22" scans all six
	 * entries, leaves i at 6 and throws.
	 */
	private void checkVersions(String exportedVersion, String currentVersion) throws TeamRepositoryException {
		if (!fgSupportedCurrentVersion.equals(currentVersion)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessMigrationHandler.2"), currentVersion, fgSupportedCurrentVersion)); //$NON-NLS-1$
		}
		// Declared outside the loop so its value afterwards shows whether a match broke out early
		// or the scan ran to the end.
		int i;
		for (i = 0; i < fgSupportedExportVersions.length; i++) {
			if (fgSupportedExportVersions[i].equals(exportedVersion)) {
				break;
			}
		}
		if (i == fgSupportedExportVersions.length) {
			throw new TeamRepositoryException(NLS.bind((Messages.getString("ProcessMigrationHandler.1")), exportedVersion));
		}
	}
	
	/**
	 * Rejects an unsupported version before each imported item is saved, then defers to the base
	 * handler.
	 */
	public IItem preSave(IItem item, boolean isRestore, IUnknownProperties unknownProperties)
			throws TeamRepositoryException {
		String exportVersion = getVersionOfExportedData();
		checkVersions(exportVersion, getCurrentVersion());
		return super.preSave(item, isRestore, unknownProperties);
	}

	/**
	 * Repeats the version check once the import finishes, before the base handler's post-import
	 * work.
	 */
	public IStatus postImport() throws TeamRepositoryException {
		String exportVersion = getVersionOfExportedData();
		checkVersions(exportVersion, getCurrentVersion());
		return super.postImport();
	}
	
	/*
	 * Cause role assignments for the accessible process providers to be added to consumers.
	 */
	private void migrateProcessSharingRoleAssignments(List<IProjectArea> projectAreas, ItemHandleAwareHashSet changedItems) throws TeamRepositoryException {
		// Copies the role assignments of a process provider's members onto the consuming project
		// areas those members can read. This runs only for data exported at version 13 and does
		// nothing for any other version.
		String exportVersion = getVersionOfExportedData();
		if (!exportVersion.equals("13")) {
			return;
		}
		// Key is the UUID of the process provider, value is a list of IProjectArea objects consuming
		// the process provider.
		HashMap<String, List> providers = new HashMap<String, List>();
		
		// Construct map in one pass over projectAreas
		for (Iterator iter = projectAreas.iterator(); iter.hasNext();) {
			// Consumers are looked up only among the project areas in the list passed in, which is
			// one batch from migrateProjectAreas.
			ProjectArea pa = (ProjectArea) iter.next();
			// The map is keyed by the provider's UUID string so it can be matched later against a
			// provider's own item id. For example, if areas A and B both name P as provider, the
			// map holds P's uuid mapped to [A, B].
			IProjectAreaHandle processProvider = pa.getProcessProvider();
			if (processProvider != null) {
				String providerId = processProvider.getItemId().getUuidValue();
				List consumers = providers.get(providerId);
				if (consumers == null) {
					consumers = new ArrayList();
					providers.put(providerId, consumers);
				}
				consumers.add(pa);
			}
		}
		
		// Traverse project areas, found out whether we have role assignments to users who
		// have access to a consuming project area.
		for (Iterator iter = projectAreas.iterator(); iter.hasNext();) {
			ProjectArea pa = (ProjectArea) iter.next();
			// Only provider areas are examined. A null list means no area in this batch consumes
			// this provider.
			if (pa.isProcessProvider()) {
				List consumers = providers.get(pa.getItemId().getUuidValue());
				if (consumers != null) {
					// We have one or more consuming project areas. Find out if this 
					// project area has members with role assignments.
					ItemHandleAwareHashMap roleAssignments = new ItemHandleAwareHashMap();
					// Keeps only members holding at least one role, paired with their role ids.
					IContributorHandle[] members = pa.getMembers();
					for (int i = 0; i < members.length; i++) {
						IContributorHandle member = members[i];
						String[] roleIds = pa.getRoleAssignmentIds(member);
						if (roleIds.length > 0) {
							roleAssignments.put(member, roleIds);
						}
					}
					
					// With no role-holding members there is nothing to copy, so the consumer loop
					// is skipped.
					if (roleAssignments.size() > 0) {
						// We have role-assigned members. For each user, check if it has
						// access to any project area using it as a process provider
						for (Iterator consumerIter = consumers.iterator(); consumerIter.hasNext();) {
							ProjectArea consumer = (ProjectArea) consumerIter.next();
							Set users = roleAssignments.keySet();
							for (Iterator contributorsIter = users.iterator(); contributorsIter.hasNext();) {
								IContributorHandle user = (IContributorHandle) contributorsIter.next();
								// Checked once per consumer and user pair. Each check may call
								// several services, so the cost grows with consumers times
								// members.
								if (userHasReadAccess(consumer, user)) {
									// The user has access, cause it to become a member of the project area
									String[] roleIds = (String[]) roleAssignments.get(user);
									// The consumer receives the same role ids the member holds in
									// the provider.
									IRole[] roles = createPersistableRoles(roleIds);
									consumer.addRoleAssignments(user, roles);
									// The user becomes a member as well as receiving roles, and
									// the consumer is queued for saving.
									consumer.addMember(user);
									changedItems.add(consumer);
								}
							}
						}
					}
				}
			}
		}
	}


	/**
	 * Wraps each id in a minimal IRole that carries only the id, with a null description and a
	 * cardinality of 0. Output order and length match the input, so an empty array gives an empty
	 * array.
	 */
	private IRole[] createPersistableRoles(String[] roleIds) {
		IRole[] roles = new IRole[roleIds.length];
		for (int i = 0; i < roleIds.length; i++) {
			// Copied into a final local so each anonymous role captures its own id rather than the
			// loop variable.
			final String roleId = roleIds[i];
			roles[i] = new IRole() {
				public String getId() {
					return roleId;
				}

				public String getDescription() {
					return null;
				}

				public int getCardinality() {
					return 0;
				}	
			};			
		}
		return roles;
	}

	/**
	 * Decides in order: an internal-public area grants access outright, then a Jazz admin is
	 * granted access, and otherwise the result depends on context membership in the area's
	 * hierarchy.
	 */
	private boolean userHasReadAccess(ProjectArea pa, IContributorHandle user) throws TeamRepositoryException {
		if (pa.isInternalPublic()) {
			return true;
		}
		
		try {
			// Check whether the user is a Jazz admin.
			Boolean isJazzAdmin = ((IImpersonationService) getService(IImpersonationService.class)).callAs(user, new Callable<Boolean>() {

				public Boolean call() throws Exception {
					IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
					try {
						// A denied assertion is turned into false. Any other failure surfaces as
						// an ExecutionException and is handled below.
						permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
					} catch (PermissionDeniedException e) {
						return false;
					}
					return true;
				}
				
			});
			if (isJazzAdmin) {
				return true;
			}
		} catch (LoginFailureException e) {
			// A user who cannot be logged in as is treated as having no read access, rather than
			// failing the migration.
			return false;
		} catch (ExecutionException e) {
			// Rethrows the callable's underlying failure as a repository exception.
			throw new TeamRepositoryException(e.getCause());
		}

		// Check to see if we're part of the project area's hierarchy
		IInternalContextManagerService ctxSvc = (IInternalContextManagerService)
				getService(IInternalContextManagerService.class);
		// Membership is tested for the user as a contributor against the project area's item id,
		// which serves as the context id.
		return ctxSvc.isMemberInContext(
				new ContextMember(user.getItemId(),
						ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR),
						pa.getItemId(), true);
	}

	/**
	 * Migrate content for team areas or project areas.
	 * 
	 * @param processContainers
	 * @param changedItems
	 * @throws TeamRepositoryException
	 */
	public void migrateContent(List processContainers, ItemHandleAwareHashSet changedItems) throws TeamRepositoryException {
		// Services are fetched once and shared by a single migration utility for every container
		// in the list.
		IMigrationDataStore migrationDataStore = (IMigrationDataStore) getService(IMigrationDataStore.class);
		IMigrationInfoService migrationInfoService = (IMigrationInfoService) getService(IMigrationInfoService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) doGetService(IRepositoryItemService.class);
		IQueryService queryService = (IQueryService) doGetService(IQueryService.class);
	
		ProcessSettingsMigrationUtil migrationUtil = new ProcessSettingsMigrationUtil(migrationDataStore, migrationInfoService, itemService, queryService);
		for (Iterator iter = processContainers.iterator(); iter.hasNext();) {
			IProcessContainer pc = (IProcessContainer) iter.next();
			// Team areas keep settings under one key. Project areas, process definitions and
			// provider cache items all take the non-team branch and use the 4.0 compiled
			// specification key.
			boolean isTeamArea = pc instanceof ITeamArea;
			String processSettingsKey = isTeamArea ? "com.ibm.team.internal.process.settings.xml" : "com.ibm.team.internal.process.40.compiled.xml"; //$NON-NLS-1$ //$NON-NLS-2$
			Map data = pc.getProcessData();
			IContent settings = (IContent) data.get(processSettingsKey);
			// Without a 4.0 specification, fall back to the compiled specification and
			// write the migrated result into the 4.0 slot.
			boolean dropInArtificially = false;
			// Team areas have no fallback, so a team area without settings is skipped.
			if (settings == null && !isTeamArea) {
				settings = (IContent) data.get(PROCESS_SPECIFICATION_KEY_301);
				if (settings != null) {
					dropInArtificially = true;
				}
			}
			if (settings != null) {
				try {
				    // Decoded with the content's own recorded encoding.
				    String old = createStringFromContent(settings);
					// The last argument is true for every container that is not a team area.
					String updated = migrationUtil.migrateProcessSettings(pc, old, !isTeamArea);
					// The migrated text is written back when it changed, or always when the
					// fallback was used, so the 4.0 slot gets filled even if migration left the
					// text as it was.
					if (!old.equals(updated) || dropInArtificially) {
						// The old content becomes the delta predecessor of the new content.
						IContent newSettings = createXMLContentFromString(updated, settings);
						data.put(processSettingsKey, newSettings);
						if (!isTeamArea) {
							// merge the original consumer localization with the newly generated process spec from the provider
							ProcessSpecificationMerger specificationMerger = new ProcessSpecificationMerger(((IProcessInternalServerService) getService(IProcessInternalServerService.class)).getServiceContext());
							String mergedResult = specificationMerger.mergeConsumerWithProvider(pc);
							if (mergedResult == null) {
								// nothing merged, use the migrated specification
								mergedResult =  updated;
							}
							data.put(PROCESS_SPECIFICATION_KEY_301, createXMLContentFromString(mergedResult, settings));
						}
						changedItems.add(pc);
					}
				} catch (UnsupportedEncodingException e) {
					throw new TeamRepositoryException(e);
				}
			}
			// Only process definitions also carry a state document. It is migrated separately and
			// stored only if its text changed.
			if (pc instanceof IProcessDefinition) {
				data = pc.getProcessData();
				IContent state = (IContent) data.get("com.ibm.team.internal.process.state.xml"); //$NON-NLS-1$
				if (state != null) {
					try {
					    String old = createStringFromContent(state);
					    String updated = migrationUtil.migrateProcessState(old);
					    
						if (!old.equals(updated)) {
							IContent newState = createXMLContentFromString(updated, state);
							data.put("com.ibm.team.internal.process.state.xml", newState); //$NON-NLS-1$
							changedItems.add(pc);
						}
					} catch (UnsupportedEncodingException e) {
						throw new TeamRepositoryException(e);
					}
				}
			}
		}
	}

	/**
	 * Scans every process data entry and the description details of each container. Content whose
	 * delta predecessor no longer exists is replaced by a fresh copy with no predecessor.
	 */
	private void repairBrokenContentPredecessors(List processContainers, ItemHandleAwareHashSet changedItems) throws TeamRepositoryException {
		for (Iterator iter = processContainers.iterator(); iter.hasNext();) {
			IProcessContainer pc = (IProcessContainer) iter.next();
			Map data = pc.getProcessData();
			Set entries = data.keySet();
			for (Iterator entryIter = entries.iterator(); entryIter.hasNext();) {
				String entryName = (String) entryIter.next();
				IContent content = (IContent) data.get(entryName);
				IContent repaired = computeRepairedContent(content);
				if (repaired != null) {
					// Only values of keys already present are replaced, so the key set being
					// iterated keeps its size.
					data.put(entryName, repaired);
					changedItems.add(pc);
				}
			}
			IDescription desc = pc.getDescription();
			if (desc != null) {
				IContent content = desc.getDetails();
				IContent repaired = computeRepairedContent(content);
				if (repaired != null) {
					desc.setDetails(repaired);
					changedItems.add(pc);
				}
				
			}
		}
	}

	/**
	 * Returns null when content is null, has no predecessor, or its predecessor still exists.
	 * Otherwise it re-stores the same text as new XML content with a null predecessor.
	 */
	private IContent computeRepairedContent(IContent content) throws TeamRepositoryException {
		if (content != null) {
			UUID predecessor = ((Content) content).getDeltaPredecessor();
			if (predecessor != null && !contentExists(predecessor)) {
				try {
					String contentString = createStringFromContent(content);
					return createXMLContentFromString(contentString, null);
				} catch (UnsupportedEncodingException e) {
					throw new TeamRepositoryException(e);
				}
			}
		}
		return null;
	}

	private boolean contentExists(UUID contentId) throws TeamRepositoryException {
		IInternalContentService contentService = (IInternalContentService) getService(IInternalContentService.class);
		return contentService.contentExists(contentId);
	}

	/**
	 * Each item kind gets its own changed set and its own save, in a fixed order: definitions,
	 * cache items, project areas, team areas, then provider versions.
	 */
	public IStatus postAddTables() throws TeamRepositoryException {
		String exportVersion = getVersionOfExportedData();
		checkVersions(exportVersion, getCurrentVersion());
		ItemHandleAwareHashSet updatedStuff;

		// Process Definitions

		IItemQueryModel processDefinitionQuery = BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT;
		updatedStuff = new ItemHandleAwareHashSet();
		// A null predicate fetches every item of the kind.
		List processDefinitions = fetchAllWorkingCopies(processDefinitionQuery, null);
		migrateOwningApplicationKey(processDefinitions, updatedStuff);
		migrateContent(processDefinitions, updatedStuff);
		repairBrokenContentPredecessors(processDefinitions, updatedStuff);
		save((IProcessItem[]) updatedStuff.toArray(new IProcessItem[updatedStuff.size()]));

		// Process Provider Cache Items
		
		updatedStuff = new ItemHandleAwareHashSet();
		// Cache items only go through content migration.
		IItemQueryModel processProviderCacheQuery = BaseProcessProviderCacheItemQueryModel.ProcessProviderCacheItemQueryModel.ROOT;
		List cacheItems = fetchAllWorkingCopies(processProviderCacheQuery, null);
		migrateContent(cacheItems, updatedStuff);
		save((IProcessItem[]) updatedStuff.toArray(new IProcessItem[updatedStuff.size()]));

		// Project Areas
		IItemQueryModel projectAreaQuery = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		List allProjectAreas = fetchAllWorkingCopies(projectAreaQuery, null);
		List processProviders = new ArrayList();
		List consumers = new ArrayList(allProjectAreas.size());
		for (Iterator iter = allProjectAreas.iterator(); iter.hasNext();) {
			IProjectArea pa = (IProjectArea) iter.next();
			// process providers are migrated before all other project areas
			if (pa instanceof ProjectArea && ((ProjectArea) pa).isProcessProvider()) {
				processProviders.add(pa);
			} else {
				consumers.add(pa);
			}
		}

		// Providers are migrated and saved as a full batch before any consumer is touched.
		migrateProjectAreas(processProviders);
		migrateProjectAreas(consumers);

		// Team Areas

		updatedStuff = new ItemHandleAwareHashSet();
		IItemQueryModel teamAreaQuery = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
		List fetchedTeamAreas = fetchAllWorkingCopies(teamAreaQuery, null);
		// Team areas get member contexts first, then sub-hierarchy contexts, then content
		// migration and predecessor repair.
		migrateProcessAreaMembersContexts(fetchedTeamAreas, updatedStuff);
		migrateContextTeamAreasContexts(fetchedTeamAreas, updatedStuff);
		migrateContent(fetchedTeamAreas, updatedStuff);
		repairBrokenContentPredecessors(fetchedTeamAreas, updatedStuff);
		save((IProcessItem[]) updatedStuff.toArray(new IProcessItem[updatedStuff.size()]));

		// Runs only after all four item kinds have been saved.
		persistProcessDataProviderVersions();

		return super.postAddTables();
	}
	
	/**
	 * Makes one setComponentVersion call per registered provider. For example, a map of two
	 * entries gives two calls.
	 */
	private void persistProcessDataProviderVersions() throws TeamRepositoryException {
		IRepositoryItemService itemService = (IRepositoryItemService) doGetService(IRepositoryItemService.class);
		IQueryService queryService = (IQueryService) doGetService(IQueryService.class);
		ProcessDataProviderPersistanceManager fPersistanceManager=new ProcessDataProviderPersistanceManager(itemService,queryService);

		Map<String,String> newProcessDataProviderVersions=ProcessDataProvidersRegistry.INSTANCE.getAllProcessDataProvidersVersions();
		for (Map.Entry<String,String> entry : newProcessDataProviderVersions.entrySet()) {
			fPersistanceManager.setComponentVersion(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Runs the project area steps in a fixed order, saves the collected items, and then checks
	 * contexts on both the saved copies and the input list.
	 */
	private void migrateProjectAreas(List<IProjectArea> projectAreas) throws TeamRepositoryException {
		ItemHandleAwareHashSet updatedStuff = new ItemHandleAwareHashSet();
		// Its changes go to the context updater directly and are not added to the changed set.
		migrateEnterpriseProcessProjectAreaContexts(projectAreas);
		migrateOwningApplicationKey(projectAreas, updatedStuff);
		migrateProcessAreaMembersContexts(projectAreas, updatedStuff);
		migrateProcessSharingRoleAssignments(projectAreas, updatedStuff);
		migrateContent(projectAreas, updatedStuff);
		repairBrokenContentPredecessors(projectAreas, updatedStuff);
		IProcessItem[] updatedItems = save((IProcessItem[]) updatedStuff.toArray(new IProcessItem[updatedStuff.size()]));
		fixInvalidContexts(projectAreas, updatedItems);
	}
    
    /**
     * Builds a query over the given model, with an optional filter, and returns working copies of
     * every match. A first page with zero results returns an empty list.
     */
    private List fetchAllWorkingCopies(IItemQueryModel query, IPredicate predicate) throws TeamRepositoryException {

		List items = new ArrayList();
		IItemQuery tpIQLQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(query);
		if (predicate != null) {
			tpIQLQuery.filter(predicate);
		}
		IQueryService queryServ = (IQueryService) doGetService(IQueryService.class);
		IItemQueryPage queryResultQueryPage = queryServ.queryItems(tpIQLQuery, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE); 
		if (queryResultQueryPage.getResultSize() > 0) {
			addAllWorkingCopies(queryResultQueryPage, items, queryServ);
		}
		return items;
	}

	/**
	 * Handles the first page, then follows the paging token page by page. For example, 250 results
	 * arrive as pages of 100, 100 and 50: the first is handled before the loop, and the loop runs
	 * twice.
	 */
	private void addAllWorkingCopies(IItemQueryPage queryResultQueryPage, List items,
			IQueryService queryServ) throws TeamRepositoryException {
		
		IRepositoryItemService itemService = (IRepositoryItemService) doGetService(IRepositoryItemService.class);
		List itemHandles = queryResultQueryPage.getItemHandles();
		IItemServiceIterator instances = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, 
				(IItemHandle[]) itemHandles.toArray(new IItemHandle[itemHandles.size()]), IRepositoryItemService.COMPLETE);
		for (; instances.hasNext();) {
			// Working copies are collected so the migration steps can modify them and save them
			// afterwards.
			IItem item = ((IItem) instances.next()).getWorkingCopy();
			items.add(item);
		}
		
		while (queryResultQueryPage.hasNext()) {
			queryResultQueryPage = (IItemQueryPage) queryServ.fetchPage(queryResultQueryPage.getToken(),
					queryResultQueryPage.getNextStartPosition(), QUERY_PAGE_SIZE);
			itemHandles = queryResultQueryPage.getItemHandles();
			instances = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, (IItemHandle[]) itemHandles
					.toArray(new IItemHandle[itemHandles.size()]), IRepositoryItemService.COMPLETE);
			for (; instances.hasNext();) {
				IItem item = ((IItem) instances.next()).getWorkingCopy();
				items.add(item);
			}
		}
	}
    
	/**
	 * Reads the whole content into memory and decodes it with its recorded encoding. An unknown
	 * encoding raises UnsupportedEncodingException, which callers wrap.
	 */
	protected String createStringFromContent(IContent content) throws TeamRepositoryException, UnsupportedEncodingException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		IContentService contentService = (IContentService) doGetService(IContentService.class);
		contentService.retrieveContent(content, out);
		return new String(out.toByteArray(), content.getCharacterEncoding());
	}

	/**
	 * Stores the text as UTF-8 XML, taking the predecessor's content id when one is given and
	 * using null otherwise.
	 */
	protected IContent createXMLContentFromString(String contentString, IContent predecessor) throws TeamRepositoryException, UnsupportedEncodingException {
		byte[] utf8Bytes = contentString.getBytes("UTF8"); //$NON-NLS-1$
		InputStream in = new ByteArrayInputStream(utf8Bytes);
		UUID predecessorId = null;
		if (predecessor != null) {
			predecessorId = predecessor.getContentId();
		}
		HashCode hashCode=null;
		try{
			// Hashing consumes the stream, so it is reset to the start for storeContent3 to read
			// all bytes again.
			hashCode=HashCode.createHashCode(in);
			in.reset();
		}catch(IOException e){
			throw new TeamRepositoryException(e);
		}
		IContentService cs = (IContentService) doGetService(IContentService.class);
		IContent newContent;
		// The byte length passed in is that of the encoded bytes, not the string length, since
		// they differ for non-ASCII text.
		newContent = cs.storeContent3("text/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, in, utf8Bytes.length, predecessorId, hashCode);  //$NON-NLS-1$//$NON-NLS-2$
		return newContent;
	}
	
	/**
	 * @param items
	 * @return the list of save items (IProcessItem)
	 * @throws TeamRepositoryException
	 */
	private IProcessItem[] save(IProcessItem[] items) throws TeamRepositoryException {
		// Saves one item at a time and returns the repository's saved copies in input order. An
		// empty input gives an empty array.
		List<IProcessItem> ret = new ArrayList<IProcessItem>();
		IRepositoryItemService repositoryItemService = ((IRepositoryItemService) doGetService(IRepositoryItemService.class));
		for (IProcessItem item : items) {
			ret.add((IProcessItem)repositoryItemService.saveItem(item));
		}
		return ret.toArray(new IProcessItem[0]);
	}
    
	/**
	 * Unchecked generic cast over getService, so callers can skip an explicit cast.
	 */
	public <T> T doGetService(Class<T> serviceClass) {
		return (T) getService(serviceClass);
	}

	/**
	 * This handler registers no mappings.
	 */
	protected void initializeMapping() {
	}
	
	/**
	 * Updates the user contexts of project areas taking part in process sharing
	 * when the exported data has version 13.
	 * 
	 * @param projectAreas
	 * @throws TeamRepositoryException
	 */
	private void migrateEnterpriseProcessProjectAreaContexts(List<IProjectArea> projectAreas) throws TeamRepositoryException {
		// Runs for version 13 exports only, and only for areas that are providers or have a local
		// or remote provider. Fresh empty collections are passed to the updater and then
		// discarded.
		if (getVersionOfExportedData().equals("13")) {
			ProcessAreaContextUpdater contextUpdater = doGetService(IProcessInternalServerService.class).getContextUpdater();
			for (IProjectArea project : projectAreas) {
				ProjectArea impl = (ProjectArea) project;
				if (impl.isProcessProvider() || impl.getProcessProvider() != null || impl.getRemoteProcessProvider() != null) {
					contextUpdater.updateProjectAreaUserContexts(project, new ArrayList(), new ItemHandleAwareHashSet());
				}
			}
		}
	}

	/**
	 * @param fetched
	 * @param modified 
	 * @throws TeamRepositoryException 
	 */
	private void migrateProcessAreaMembersContexts(List<? extends IProcessArea> fetched, ItemHandleAwareHashSet modified) throws TeamRepositoryException {
        // Runs for version 13 or 18 exports. An area lacking a members context gets a newly
        // generated UUID, and the updater then fills that context. Areas that already have one are
        // left alone.
        if (getVersionOfExportedData().equals("13")||getVersionOfExportedData().equals("18") ) {
			ProcessAreaContextUpdater contextUpdater = doGetService(IProcessInternalServerService.class).getContextUpdater();
			for (IProcessArea project : fetched) {
				if (project.getContextId(IAccessGroup.ReadAccessContextType.MEMBERS) == null) {
					((ProcessArea)project).setContextId(IAccessGroup.ReadAccessContextType.MEMBERS, UUID.generate());
					contextUpdater.updateProcessAreaMemberContext((ProcessArea) project, new ArrayList());
					modified.add(project);
				}
			}
		}
	}

	/**
	 * @param teamAreas
	 * @param modified
	 * @throws TeamRepositoryException 
	 */
	private void migrateContextTeamAreasContexts(List<ITeamArea> teamAreas, ItemHandleAwareHashSet modified) throws TeamRepositoryException {
        if (getVersionOfExportedData().equals("13")||getVersionOfExportedData().equals("18")) {
			ProcessAreaContextUpdater contextUpdater = doGetService(IProcessInternalServerService.class).getContextUpdater();
			for (ITeamArea team : teamAreas) {
				// Marker extension whose presence selects which team areas become sub-hierarchy
				// contexts.
				final String KEY_ISACONTEXT = "ISACONTEXT"; //$NON-NLS-1$
				IExtensibleItem extensible = (IExtensibleItem) team;
				if (extensible.getBooleanExtension(KEY_ISACONTEXT)) {
					((ProcessArea)team).setContextId(IAccessGroup.ReadAccessContextType.SUB_HIERARCHY, team.getItemId());
					ITeamArea[] fetchedTeamAreas = teamAreas.toArray(new ITeamArea[teamAreas.size()]);
					contextUpdater.updateProcessAreaSubHierarchyContext(team, null, fetchedTeamAreas, new ItemHandleAwareHashSet());
					extensible.unsetBooleanExtension(KEY_ISACONTEXT);
					modified.add(team);
				}
			}
		}
	}

	/**
	 * @param processContainers
	 */
	private void migrateOwningApplicationKey(List processContainers, ItemHandleAwareHashSet changedItems) {
		// Runs only for version 13 exports in a hybrid application. Only project areas and process
		// definitions get the key, and other items are skipped.
		if (getVersionOfExportedData().equals("13")) {
			if(!isHybridApplication()) {
				return;
			}
			for (Iterator iter = processContainers.iterator(); iter.hasNext();) {
				Object item = iter.next();
				if (item instanceof IProjectArea) {
					((IProjectArea)item).setOwningApplicationKey("JTS-Sentinel-Id"); //$NON-NLS-1$
					changedItems.add(item);
				} else if (item instanceof IProcessDefinition) {
					((IProcessDefinition)item).setOwningApplicationKey("JTS-Sentinel-Id"); //$NON-NLS-1$
					changedItems.add(item);
				}
			}
		}
	}

	/**
	 * @param projectAreas
	 * @param changedItems
	 */
	private void fixInvalidContexts(List<IProjectArea> projectAreas, IProcessItem[] changedItems) {
		// Gathers project areas, from both the saved copies and the input list, whose context is
		// not valid. Each non-public one is set to private. Any exception is logged and swallowed,
		// so migration continues.
		try {
			IInternalContextManagerService contextService = doGetService(IInternalContextManagerService.class);
			ItemHandleAwareHashSet setOfInvalidContextProjectAreas = new ItemHandleAwareHashSet();
			if (changedItems != null && changedItems.length > 0) {
				for (final IProcessItem item : changedItems) {
					if (item instanceof IProjectArea && !contextService.isValidContext(item.getItemId())) {
						setOfInvalidContextProjectAreas.add(item);
					}	
				}
			}
			
			for (final IProjectArea projectArea : projectAreas) {
				if (!contextService.isValidContext(projectArea.getItemId())) {
					setOfInvalidContextProjectAreas.add(projectArea);
				}
			}
			Iterator it = setOfInvalidContextProjectAreas.iterator();
			while (it.hasNext()) {
				IProjectArea projectArea = (IProjectArea) it.next();
				
				final boolean originalInternalPublic = ((ProjectArea)projectArea).isInternalPublic();
				//We don't support public projects being invalid contexts
				if (originalInternalPublic) {
					logger.debug("the public project area " + projectArea.getName() + " should not be an invalid context."); //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				logger.debug("setting the visiblity of the project area: " + projectArea.getName()+ " to private"); //$NON-NLS-1$ //$NON-NLS-2$
				// The flag is always false here, because public areas were skipped above.
				contextService.setPublic(projectArea.getItemId(), originalInternalPublic);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
		
	}
}
