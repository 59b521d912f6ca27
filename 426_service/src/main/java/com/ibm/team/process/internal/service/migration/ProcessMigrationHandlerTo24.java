/*
 * Migrates process items that came from an older repository export, rewriting their stored XML
 * content, access contexts, role assignments and owning application key as the export version
 * requires. Every entry point first checks that the export and current version strings are ones
 * this handler accepts. postAddTables fetches complete working copies of process definitions,
 * provider cache items, project areas and team areas page by page, migrates each group and saves
 * only the items collected in that group's ItemHandleAwareHashSet. Project areas that provide
 * their process are migrated and saved in their own pass before all other project areas. Content
 * is read into strings through the content service and written back as new UTF-8 XML content that
 * names the content it replaces as its delta predecessor.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.IProcessProviderCacheItem;
import com.ibm.team.process.internal.common.ItemHandleAwareHashMap;
import com.ibm.team.process.internal.common.ItemHandleAwareHashSet;
import com.ibm.team.process.internal.common.ProcessArea;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.query.BaseDevelopmentLineQueryModel;
import com.ibm.team.process.internal.common.query.BaseIterationQueryModel;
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

public class ProcessMigrationHandlerTo24 extends AbstractMigrationHandler {

	/**
	 * Page size used for the first query and for every following fetchPage, so items are fetched
	 * in batches of at most 100 handles.
	 */
	private static final int QUERY_PAGE_SIZE = 100;
	/**
	 * The only current version checkVersions accepts; any other value throws before any migration
	 * step runs.
	 */
	private final static String fgSupportedCurrentVersion = "24";
	/**
	 * Process-data key where non-team containers keep the specification merged with their
	 * provider; migrateContent also reads it when the 4.0 key is absent.
	 */
	private final static String PROCESS_SPECIFICATION_KEY_301 = "com.ibm.team.internal.process.compiled.xml";
	/**
	 * Export versions accepted by checkVersions, compared by exact string equality, so "13" passes
	 * and "13.0" does not.
	 */
	private final static String[] fgSupportedExportVersions = new String[] { "13", "21", "21", "21", "23", "24"}; 
	protected final static Log logger = LogFactory.getLog(ProcessMigrationHandlerTo24.class);

	/**
	 * The current version is checked first, so an export of "99" against a current "23" reports
	 * the current-version message. The scan returns on the first exact match; no match, or a null
	 * version, ends in a TeamRepositoryException.
	 */
	private void checkVersions(String exportVer, String curVer) throws TeamRepositoryException {
		if (!fgSupportedCurrentVersion.equals(curVer)) {
			throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessMigrationHandler.2"), curVer, fgSupportedCurrentVersion)); //$NON-NLS-1$
		}
		for (int i = 0; i < fgSupportedExportVersions.length; i++) {
			if (fgSupportedExportVersions[i].equals(exportVer)) {
				return;
			}
		}

		throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessMigrationHandler.1"), exportVer)); //$NON-NLS-1$
	}

	/**
	 * Runs the version check before each item is saved, so an unsupported version pair stops the
	 * import at the first item.
	 */
	@Override
	public IItem preSave(IItem entity, boolean isPersisted, IUnknownProperties props) throws TeamRepositoryException {
		String versionOfExportedData = getVersionOfExportedData();
		String currentVersion = getCurrentVersion();
		checkVersions(versionOfExportedData,currentVersion);

		return super.preSave(entity, isPersisted, props);
	}

	/**
	 * The same version check guards postImport before the superclass runs.
	 */
	@Override
	public IStatus postImport() throws TeamRepositoryException {
		String versionOfExportedData = getVersionOfExportedData();
		String currentVersion = getCurrentVersion();
		checkVersions(versionOfExportedData, currentVersion);
		return super.postImport();
	}
	
	/**
	 * Only for export "13": copies each process provider's role assignments into every project
	 * area that consumes its process. A first pass groups consumers by the provider's UUID string,
	 * and a second pass handles each provider that has consumers. Changed consumers are added to
	 * changedProcessItems, and the caller saves them.
	 */
	private void migrateProcessSharingRoleAssignments(List<IProjectArea> allProjectAreas,
			ItemHandleAwareHashSet changedProcessItems) throws TeamRepositoryException {
		String exportVer = getVersionOfExportedData();
		if (exportVer.equals("13")) {
			
			// collect project areas that share their process (i.e. have the processProvider attribute set
			// and register the consuming project areas relative to the providers
			Map<String,List> sharers = new HashMap<String,List>();
			// Every element is cast to ProjectArea, so the list must hold only that implementation
			// class.
			for (Iterator iter = allProjectAreas.iterator(); iter.hasNext();) {
				ProjectArea projectArea = (ProjectArea)iter.next();
				IProjectAreaHandle provider = projectArea.getProcessProvider();
				if (provider != null) {
					// Consumers are keyed by UUID string so that the consumer's provider handle
					// and the provider's own item id meet under the same key.
					String uuidValue = provider.getItemId().getUuidValue();
					List consumers = (List)sharers.get(uuidValue);
					if (consumers == null) {
						consumers = new ArrayList();
						sharers.put(uuidValue, consumers);
					}
					consumers.add(projectArea);
				}
			}
			
			// Process the project areas that provide their processes to other project areas separately
			for (Iterator iter = allProjectAreas.iterator(); iter.hasNext();) {
				ProjectArea projectArea = (ProjectArea)iter.next();
				if (projectArea.isProcessProvider()) {
					// Providers that no project area consumes get null here and are skipped.
					List consumers = (List)sharers.get(projectArea.getItemId().getUuidValue());
					if (consumers != null) {
						// fetch the role assignments for the project area and store them in a map
						ItemHandleAwareHashMap roleAssignmentMap = new ItemHandleAwareHashMap();
						IContributorHandle[] members = projectArea.getMembers();
						for (int i = 0; i < members.length; i++) {
							IContributorHandle member = members[i];
							String[] roleAssignmentIds = projectArea.getRoleAssignmentIds(member);
							// Members without any role are left out and are therefore never added
							// to consumers.
							if (roleAssignmentIds.length > 0) {
								roleAssignmentMap.put(member,roleAssignmentIds);
							}
						}
						
						// A provider with no role-holding members changes nothing in its
						// consumers.
						if (roleAssignmentMap.size() > 0) {
							// assign the roles of the current provider project area to the consumers
							// and add them to the membership of the consumers . Since we don't check here,
							// the same role will apply in potentially multiple different consumers, but
							// this is fine for providing a sensible behavior
							for (Iterator iterator = consumers.iterator(); iterator.hasNext();) {
								ProjectArea consumingProjectArea = (ProjectArea)iterator.next();
								for (Iterator file = roleAssignmentMap.keySet().iterator(); file.hasNext();) {
									IContributorHandle member = (IContributorHandle)file.next(); 
									// A member who cannot read the consuming project area gets
									// neither the roles nor membership there.
									if(userHasReadAccess(consumingProjectArea,member)) {
										String[] roleids = (String[])roleAssignmentMap.get(member); 
										IRole[] iroles = createPersistableRoles(roleids);

										consumingProjectArea.addRoleAssignments(member, iroles);
										consumingProjectArea.addMember(member);
										// The consumer is recorded as changed once per granted
										// member; the set's handle-based type keeps the item
										// reference for the later save.
										changedProcessItems.add(consumingProjectArea);
									}
								}
							}
						}
					}
				}
			}
		} 
	}

	/**
	 * Wraps each role id in an anonymous IRole that carries only the id, with a null description
	 * and cardinality 0. The result has the same length and order as the input, so an empty array
	 * gives an empty array.
	 */
	private IRole[] createPersistableRoles(String[] roles) {
		IRole[] roleObjects = new IRole[roles.length];
		for (int i = 0; i < roles.length; i++) {
			final String id = roles[i];
			IRole role = new IRole() {
	
				public String getId() {
					return id;
				}
	
				public String getDescription() {
					return null;
				}
				
				public int getCardinality() {
					return 0;
				}
			};
			roleObjects[i] = role;
		}
		return roleObjects;
	}

	/**
	 * Read access is decided in up to three steps: a public project area returns true with no
	 * service calls. Otherwise the permission check runs as the user, and passing it returns true.
	 * Failing that, the context manager is asked whether the user is a member of the project
	 * area's context. A login failure for the user counts as no access.
	 */
	private boolean userHasReadAccess(final ProjectArea projectArea, final IContributorHandle user) throws TeamRepositoryException {
		if(projectArea.isInternalPublic())
			return true;
		
		try {
			// callAs runs the Callable as the given user, so the permission check applies to that
			// user and not to the account running the migration.
			boolean jazzAdmin = (Boolean) ((IImpersonationService) getService(IImpersonationService.class))
					.callAs(user, new Callable<Boolean>() {
						@Override
						public Boolean call() throws Exception {
							IPermissionService permissionService = (IPermissionService) getService(IPermissionService.class);
							try {
								// Only PermissionDeniedException becomes false; any other
								// exception reaches the caller wrapped in an ExecutionException.
								permissionService.assertPermission("JazzAdmins");
							} catch(PermissionDeniedException e) {
								return false;
							}
							return true;
						}
					});
			if(jazzAdmin)
				return true;
		} catch (LoginFailureException e) {
			return false;
		} catch (ExecutionException e) {
			// The cause is unwrapped so the caller sees the original failure inside a
			// TeamRepositoryException.
			throw new TeamRepositoryException(e.getCause());
		}
		IInternalContextManagerService managerService = (IInternalContextManagerService) getService(IInternalContextManagerService.class);
		// The membership check is made against the project area's item id for the user as a
		// contributor.
		Boolean isMemberInContext = managerService.isMemberInContext(new ContextMember(user.getItemId(), ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR), projectArea.getItemId(), true);
		return isMemberInContext;
	}

	/**
	 * For each container, reads its settings XML, passes it through ProcessSettingsMigrationUtil
	 * and stores new content only when the text changed or had to be moved to the 4.0 key. Every
	 * non-team container also gets the provider-merged specification rewritten, and process
	 * definitions additionally have their state XML migrated. Changed containers go into
	 * changedProcessItems for the caller to save.
	 */
	public void migrateContent(List processContainers, ItemHandleAwareHashSet changedProcessItems) throws TeamRepositoryException {
		IMigrationDataStore dataStore = (IMigrationDataStore) getService(IMigrationDataStore.class);
		IMigrationInfoService migrationInfoService = (IMigrationInfoService) getService(IMigrationInfoService.class);
		IRepositoryItemService repositoryItemService = doGetService(IRepositoryItemService.class);
		IQueryService queryService = doGetService(IQueryService.class);
		ProcessSettingsMigrationUtil migrationUtil =  new ProcessSettingsMigrationUtil(dataStore, migrationInfoService, repositoryItemService, queryService);
		for (Iterator iter = processContainers.iterator(); iter.hasNext();) {
			IProcessContainer processContainer = (IProcessContainer)iter.next();
			boolean isTeamArea = processContainer instanceof ITeamArea;
			// Example: a team area reads the settings key, while a process definition, project
			// area or provider cache item reads the 4.0 compiled key.
			String dataKey = isTeamArea ? "com.ibm.team.internal.process.settings.xml" : "com.ibm.team.internal.process.40.compiled.xml";
			Map data = processContainer.getProcessData();
			IContent content = (IContent)data.get(dataKey);
			boolean setProcessSpecificationFor40 = false;
			// Only non-team containers fall back to the 3.0.1 key; a team area without settings
			// content is skipped.
			if (content == null) {
				// If we are processing a project area, and the 4.0 settings were not found,
				// try to fetch the 3.0 settings instead
				if (!isTeamArea) {
					content = (IContent)data.get(PROCESS_SPECIFICATION_KEY_301);
					// Content found only under the 3.0.1 key forces a rewrite even when migration
					// leaves the text unchanged, so it ends up under the 4.0 key.
					setProcessSpecificationFor40 = content != null;
				}
			}
			
			if (content != null) {
				try {
					String processSettings = createStringFromContent(content);
		
					// The third argument is true for every container that is not a team area.
					String migratedSettings = migrationUtil.migrateProcessSettings(processContainer, processSettings, !isTeamArea);
					// only create a new one if the migrationUtil actually changed anything
					if (!processSettings.equals(migratedSettings) || setProcessSpecificationFor40) {
						// The new content records the content it was read from as its delta
						// predecessor.
						IContent newContent = createXMLContentFromString(migratedSettings,content);
						data.put(dataKey, newContent);
						
						// project areas also store the specification merged with their provider under the 3.0.1 key
						if (!isTeamArea) {
							IProcessInternalServerService processService = (IProcessInternalServerService) getService(IProcessInternalServerService.class);
							ProcessSpecificationMerger merger = new ProcessSpecificationMerger(processService.getServiceContext());
							String mergedSettings = merger.mergeConsumerWithProvider(processContainer);
							if (mergedSettings == null) {
								mergedSettings = migratedSettings;
							}
							content = createXMLContentFromString(mergedSettings, content);
							data.put(PROCESS_SPECIFICATION_KEY_301, content);
						}
						
						changedProcessItems.add(processContainer);
					}
				} catch (UnsupportedEncodingException e) {
					// Encoding failures from reading or writing content are reported as
					// TeamRepositoryException.
					throw new TeamRepositoryException(e);
				}
			}

			// State migration is independent of the settings step, so a definition may be marked
			// changed by either one or by both.
			if (processContainer instanceof IProcessDefinition) {
				data = processContainer.getProcessData();
				content = (IContent)data.get("com.ibm.team.internal.process.state.xml");
				if (content != null) {
					try {
						String processState = createStringFromContent(content);
						String migratedState = migrationUtil.migrateProcessState(processState);
						// only create a new one if the migrationUtil actually changed anything
						if (!processState.equals(migratedState)) {
							IContent newContent = createXMLContentFromString(migratedState,content);
							data.put("com.ibm.team.internal.process.state.xml", newContent);
							changedProcessItems.add(processContainer);
						}
					} catch (UnsupportedEncodingException e) {
						throw new TeamRepositoryException(e);
					}
				}
			}
		}
	}
	
	
	/**
	 * Stores again, in full, every process data and description content whose
	 * delta predecessor no longer exists.
	 */ 
	private void repairBrokenContentPredecessors(List processContainers, ItemHandleAwareHashSet changedProcessItems) throws TeamRepositoryException {
		for (Iterator iter = processContainers.iterator(); iter.hasNext();) {
			IProcessContainer processContainer = (IProcessContainer)iter.next();
			Map data = processContainer.getProcessData();
			// Only the values of existing keys are replaced; the set of keys stays the same.
			for (Iterator iterator = data.keySet().iterator(); iterator.hasNext();) {
				String key = (String) iterator.next();
				IContent content = (IContent)data.get(key);
				IContent newContent = computeRepairedContent(content);
				
				if (newContent != null) {
					data.put(key, newContent);
					changedProcessItems.add(processContainer);
				}
			}
				
			// Description details live outside the process data map, so they are checked
			// separately.
			IDescription description = processContainer.getDescription();
			if (description != null) {
				IContent content = description.getDetails();
				IContent newContent = computeRepairedContent(content);
				if (newContent != null) {
					description.setDetails(newContent);
					changedProcessItems.add(processContainer);
				}	
			}
		}		
	}

	/**
	 * Returns null when there is nothing to repair: null content, content without a delta
	 * predecessor, or a predecessor that still exists. Otherwise it reads the full text and stores
	 * it as new content with no predecessor. For example, content A whose predecessor B has been
	 * removed becomes a new whole content A' with the same text.
	 */
	private IContent computeRepairedContent(IContent content)
			throws TeamRepositoryException {
		if (content != null) {
			// The cast assumes the Content implementation class, which exposes the delta
			// predecessor.
			UUID deltaPredecessor = ((Content)content).getDeltaPredecessor();
			// delta content with a missing predecessor is stored again without predecessor
			if (deltaPredecessor != null) {
				boolean deltaPredecessorExists = contentExists(deltaPredecessor);
				if (!deltaPredecessorExists) {
					try {
						String string = createStringFromContent(content);
						// A null predecessor makes createXMLContentFromString store the bytes
						// whole.
						IContent newContent = createXMLContentFromString(string,null);
						return newContent;
					} catch (UnsupportedEncodingException e) {
						throw new TeamRepositoryException(e);
					}
				}
			}
		}
		return null;
	}

	private boolean contentExists(UUID uuid) throws TeamRepositoryException {
		// The content service is looked up again on every call.
		IInternalContentService contentService = (IInternalContentService) getService(IInternalContentService.class);
		boolean contentExists = contentService.contentExists(uuid);
		return contentExists;
	}

	@Override
	public IStatus postAddTables() throws TeamRepositoryException {
		String exportVer = getVersionOfExportedData();
		String currentVersion = getCurrentVersion();
		checkVersions(exportVer,currentVersion);

		// A fresh set is created for each group, so one group's save never includes another
		// group's items.
		ItemHandleAwareHashSet changedProcessItems = new ItemHandleAwareHashSet();
		
		// Migrate process definitions
		BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel processDefinitionQueryModel = BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT;
		List<IProcessDefinition> processDefinitions = fetchAllWorkingCopies(processDefinitionQueryModel, null);
		// The owning application key is set before content migration, and broken predecessors are
		// repaired after it.
		migrateOwningApplicationKey(processDefinitions,changedProcessItems);
		migrateContent(processDefinitions,changedProcessItems);
		repairBrokenContentPredecessors(processDefinitions,changedProcessItems);
		save((IProcessItem[]) changedProcessItems.toArray(new IProcessItem[changedProcessItems.size()]));
		
		// Migrate process provider cache items
		changedProcessItems = new ItemHandleAwareHashSet();
		BaseProcessProviderCacheItemQueryModel.ProcessProviderCacheItemQueryModel processProviderCacheItemQueryModel = BaseProcessProviderCacheItemQueryModel.ProcessProviderCacheItemQueryModel.ROOT;
		List<IProcessProviderCacheItem> providerCacheItems = fetchAllWorkingCopies(processProviderCacheItemQueryModel, null);
		migrateContent(providerCacheItems, changedProcessItems);
		save((IProcessItem[]) changedProcessItems.toArray(new IProcessItem[changedProcessItems.size()]));
		
		// Migrate project areas
		BaseProjectAreaQueryModel.ProjectAreaQueryModel projectareaQueryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		List<IProjectArea> allProjectAreas = fetchAllWorkingCopies(projectareaQueryModel, null);
		List<IProjectArea> processProviders = new ArrayList<IProjectArea>();
		List<IProjectArea> nonProcessProviders = new ArrayList<IProjectArea>(allProjectAreas.size());
		for(IProjectArea projectArea : allProjectAreas) {
			// Items that are not the ProjectArea implementation class are placed in the
			// non-provider list.
			if(projectArea instanceof ProjectArea && ((ProjectArea)projectArea).isProcessProvider()) {
				processProviders.add(projectArea);
			} else {
				nonProcessProviders.add(projectArea);
			}
		}
		// For each project area process migration in a separate step only for process providers first and then for the rest
		migrateProjectAreas(processProviders);
		migrateProjectAreas(nonProcessProviders);

		// Migrate team areas
		changedProcessItems = new ItemHandleAwareHashSet();
		BaseTeamAreaQueryModel.TeamAreaQueryModel teamAreaQueryModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
		List<ITeamArea> allTeamAreas = fetchAllWorkingCopies(teamAreaQueryModel, null);
		// Member contexts are migrated before sub-hierarchy contexts, and both before content.
		migrateProcessAreaMembersContexts((List<? extends IProcessArea>)allTeamAreas,changedProcessItems);
		migrateContextTeamAreasContexts(allTeamAreas,changedProcessItems);
		migrateContent(allTeamAreas,changedProcessItems);
		repairBrokenContentPredecessors(allTeamAreas,changedProcessItems);
		save((IProcessItem[]) changedProcessItems.toArray(new IProcessItem[changedProcessItems.size()]));

		//create change log artifacts for TRS
		createChangeLogForTRS();
		
		//Now that the change logs have been created resolve the new and unknown List of Process Data Providers 
		persistProcessDataProviderVersions();
		
		// The change-log resave and provider version recording happen only after all four groups
		// have been saved.
		return super.postAddTables();
	}
	
	/**
	 * Reads every provider id and version from the registry singleton and stores each pair through
	 * the persistence manager; an empty map stores nothing.
	 */
	private void persistProcessDataProviderVersions () throws TeamRepositoryException {
		IRepositoryItemService repositoryItemService = doGetService(IRepositoryItemService.class);
		IQueryService queryService = doGetService(IQueryService.class);
	    ProcessDataProviderPersistanceManager fPersistanceManager = new ProcessDataProviderPersistanceManager(repositoryItemService, queryService);
		Map<String, String> newProcessDataProviderVersions = ProcessDataProvidersRegistry.INSTANCE
				.getAllProcessDataProvidersVersions();
		
		for (Map.Entry<String,String> entry : newProcessDataProviderVersions.entrySet())
		{	
			fPersistanceManager.setComponentVersion(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Runs the full project-area migration for one list and saves the changed areas. It then
	 * checks read contexts, using both the saved items and the whole list.
	 */
	private void migrateProjectAreas(List<IProjectArea> allProjectAreas)
			throws TeamRepositoryException {
				//Migrate Enterprise ProcessContextUpdater fields
				ItemHandleAwareHashSet changedProcessItems = new ItemHandleAwareHashSet();
				// Context updates made here are not added to changedProcessItems.
				migrateEnterpriseProcessProjectAreaContexts(allProjectAreas);
				migrateOwningApplicationKey(allProjectAreas, changedProcessItems);
				migrateProcessAreaMembersContexts((List<? extends IProcessArea>)allProjectAreas,changedProcessItems);
				migrateProcessSharingRoleAssignments(allProjectAreas,changedProcessItems);
				migrateContent(allProjectAreas,changedProcessItems);
				repairBrokenContentPredecessors(allProjectAreas,changedProcessItems);
				IProcessItem[] savedItems = save((IProcessItem[]) changedProcessItems.toArray(new IProcessItem[changedProcessItems.size()]));
				// Receives the items returned by save, not the working copies that were passed in.
				fixInvalidContexts(allProjectAreas, savedItems);
			}

	/**
	 * Runs one query over the model, optionally filtered, and returns complete working copies of
	 * every result across all pages. An empty result returns an empty list without fetching
	 * anything.
	 */
	private List fetchAllWorkingCopies(IItemQueryModel model, IPredicate filterPredicate) throws TeamRepositoryException {
		List items = new ArrayList();
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
		if (filterPredicate != null) {
			query.filter(filterPredicate);
		}
		IQueryService queryService = doGetService(IQueryService.class);
		IItemQueryPage page;
		page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);
		if (page.getResultSize() > 0) {
			addAllWorkingCopies(page,items, queryService);
		}
		return items;
	}

	/**
	 * Fetches the first page's handles as complete items, then follows the page token and next
	 * start position until hasNext is false. Working copies are appended in page order.
	 */
	private void addAllWorkingCopies(IItemQueryPage page, List items, IQueryService queryService) throws TeamRepositoryException {
		IRepositoryItemService itemservice = doGetService(IRepositoryItemService.class);
		List itemHandles = page.getItemHandles();
		IItemServiceIterator iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemservice, (IItemHandle[])itemHandles.toArray(new IItemHandle[itemHandles.size()]), IRepositoryItemService.COMPLETE);
		while (iterator.hasNext()) {
			items.add(iterator.next().getWorkingCopy());
		}
		while (page.hasNext()) {
			// Each following page again holds at most QUERY_PAGE_SIZE handles.
			page = (IItemQueryPage)queryService.fetchPage(page.getToken(), page.getNextStartPosition(), QUERY_PAGE_SIZE);
			itemHandles = page.getItemHandles();
			iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemservice, (IItemHandle[])itemHandles.toArray(new IItemHandle[itemHandles.size()]), IRepositoryItemService.COMPLETE);
			while (iterator.hasNext()) {
				items.add(iterator.next().getWorkingCopy());
			}
		}
	}

	/**
	 * Retrieves the whole content into memory and decodes it with the content's own declared
	 * character encoding. An unknown encoding name throws UnsupportedEncodingException.
	 */
	protected String createStringFromContent(IContent content) throws TeamRepositoryException, UnsupportedEncodingException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		doGetService(IContentService.class).retrieveContent(content, output);
		String processSpecStr = new String(output.toByteArray(), content.getCharacterEncoding());
		return processSpecStr;
	}
	
	/**
	 * Encodes the string as UTF-8, hashes the bytes and stores them as text/xml with no line
	 * delimiter. When a predecessor is given, its content id becomes the delta predecessor; null
	 * stores the content whole.
	 */
	protected IContent createXMLContentFromString(String str, IContent predecessor) throws TeamRepositoryException, UnsupportedEncodingException {
		byte[] contentBytes = str.getBytes("UTF8"); 
		InputStream contentStream = new ByteArrayInputStream(contentBytes);
		UUID deltaPredecessor = null;
		if (predecessor != null) {
			deltaPredecessor = predecessor.getContentId();
		}
		
		HashCode hashCode;
		try {
			hashCode = HashCode.createHashCode(contentStream);
			// Hashing consumed the stream; reset returns a ByteArrayInputStream to its start, so
			// storeContent3 receives every byte.
			contentStream.reset();
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
		
		// The length is the byte count, not the string length: "é" is one char but two UTF-8
		// bytes.
		IContent processSpecContent = doGetService(IContentService.class).storeContent3("text/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, contentStream, contentBytes.length, deltaPredecessor, hashCode);
		return processSpecContent;
	}
	
	/**
	 * Saves items one at a time and returns the saved results in input order; an empty input
	 * returns an empty array. A failed save propagates and skips the remaining items.
	 */
	private IProcessItem[] save(IProcessItem[] itemsToBeSaved) throws TeamRepositoryException {
		List<IProcessItem> savedItems = new ArrayList<IProcessItem>();
		IRepositoryItemService repositoryItemService = doGetService(IRepositoryItemService.class);
		for (IProcessItem item : itemsToBeSaved) {
			savedItems.add((IProcessItem) repositoryItemService.saveItem(item));
		}
		return savedItems.toArray(new IProcessItem[0]);
	}

	/**
	 * Intentionally empty: this handler registers no mappings.
	 */
	protected void initializeMapping() {
	}

	/**
	 * Typed wrapper over getService using an unchecked cast to the requested class.
	 */
	public <T> T doGetService(Class<T> clazz) {
			return (T)getService(clazz);
	}
	
	/**
	 * Only for export "13": recomputes user contexts for every project area that provides a
	 * process or has a local or remote process provider. It passes empty collections to
	 * updateProjectAreaUserContexts.
	 */
	private void migrateEnterpriseProcessProjectAreaContexts(List<IProjectArea> allProjectAreas) throws TeamRepositoryException {
		if (getVersionOfExportedData().equals("13")) {
			IProcessInternalServerService processServiceInternal = doGetService(IProcessInternalServerService.class);
			ProcessAreaContextUpdater contextUpdater = processServiceInternal.getContextUpdater();
			for (Iterator iter = allProjectAreas.iterator(); iter.hasNext();) {
				ProjectArea projectArea = (ProjectArea)iter.next();
				if (projectArea.isProcessProvider() || 
					projectArea.getProcessProvider() != null ||
					projectArea.getRemoteProcessProvider() != null) {
					contextUpdater.updateProjectAreaUserContexts(projectArea,new ArrayList(), new ItemHandleAwareHashSet());
				}
			}
		}
	}
	
	/**
	 * For exports "13" or "18": gives each area without a MEMBERS context a newly generated UUID,
	 * updates that member context and marks the area changed. Areas that already have the context
	 * are left alone, so a rerun does not replace it.
	 */
	private void migrateProcessAreaMembersContexts(List<? extends IProcessArea> allProcessAreas, ItemHandleAwareHashSet changedProcessItems) throws TeamRepositoryException {
		if (getVersionOfExportedData().equals("13") || getVersionOfExportedData().equals("18")) {
			IProcessInternalServerService processServiceInternal = doGetService(IProcessInternalServerService.class);
			ProcessAreaContextUpdater contextUpdater = processServiceInternal.getContextUpdater();
			for (Iterator iter = allProcessAreas.iterator(); iter.hasNext();) {
				
				IProcessArea processArea = (IProcessArea) iter.next();
				if (processArea.getContextId(IAccessGroup.ReadAccessContextType.MEMBERS) == null) {
					UUID newUUID = UUID.generate();
					((ProcessArea) processArea).setContextId(IAccessGroup.ReadAccessContextType.MEMBERS, newUUID);
					contextUpdater.updateProcessAreaMemberContext((ProcessArea)processArea, new ArrayList());
					changedProcessItems.add(processArea);
				}			
			}
		}
	}
	
	private void migrateContextTeamAreasContexts(List<ITeamArea> allTeamAreas, ItemHandleAwareHashSet changedProcessItems) throws TeamRepositoryException {
		if (getVersionOfExportedData().equals("13") || getVersionOfExportedData().equals("18")) {
			IProcessInternalServerService processServiceInternal = doGetService(IProcessInternalServerService.class);
			ProcessAreaContextUpdater contextUpdater = processServiceInternal.getContextUpdater();
			
			for (Iterator iter = allTeamAreas.iterator(); iter.hasNext();) {
				
				ITeamArea teamArea = (ITeamArea) iter.next();
				
				/* Cannot access ProcessArea.KEY_ISACONTEXT, because we are running at the server side*/
				String KEY_ISACONTEXT = "ISACONTEXT";
				boolean isContext = ((IExtensibleItem)teamArea).getBooleanExtension(KEY_ISACONTEXT);
				
				// Flagged team areas use their own item id as the sub-hierarchy context. The flag
				// is removed afterwards, so the area is not handled again.
				if (isContext) {
					((ProcessArea) teamArea).setContextId(IAccessGroup.ReadAccessContextType.SUB_HIERARCHY, teamArea.getItemId());
					// The whole team area list is passed, including the area being updated.
					ITeamArea[] teamAreasArray = allTeamAreas.toArray(new ITeamArea[allTeamAreas.size()]);
					contextUpdater.updateProcessAreaSubHierarchyContext(teamArea, null, teamAreasArray, new ItemHandleAwareHashSet());
					((IExtensibleItem)teamArea).unsetBooleanExtension(KEY_ISACONTEXT);
					changedProcessItems.add(teamArea);
				}			
			}
		}
	}
	
	/**
	 * Only for export "13" on a hybrid application. Project areas and process definitions get the
	 * fixed owning application key and are marked changed; other container types are left
	 * untouched.
	 */
	private void migrateOwningApplicationKey(List processContainers, ItemHandleAwareHashSet changedProcessItems) {
		boolean isMigratedToRM = getVersionOfExportedData().equals("13") && isHybridApplication();
		if (isMigratedToRM) {
			String jtsHybridAppKey = "JTS-Sentinel-Id";
			for (Iterator iterator = processContainers.iterator(); iterator.hasNext();) {
				IProcessContainer processContainer = (IProcessContainer) iterator.next();
				if (processContainer instanceof IProjectArea) {
					((IProjectArea)processContainer).setOwningApplicationKey(jtsHybridAppKey);
					changedProcessItems.add(processContainer);
				} else if(processContainer instanceof IProcessDefinition) {
					((IProcessDefinition)processContainer).setOwningApplicationKey(jtsHybridAppKey);
					changedProcessItems.add(processContainer);
				}
			}
		}
	}
	
	/**
	 * Collects project areas whose id is not a valid context, taken from both the saved items and
	 * the full list, and makes the non-public ones private. Public ones are only logged. Any
	 * exception is logged and swallowed, so the migration continues.
	 */
	private void fixInvalidContexts(List<IProjectArea> allProjectAreas, IProcessItem[] changedProcessItems) {
		// Non-public project areas without a valid read context are made private
		try {
			IInternalContextManagerService icmSvc = doGetService(IInternalContextManagerService.class);
			ItemHandleAwareHashSet invalidContextProjectAreas = new ItemHandleAwareHashSet();

			// A null or empty saved array skips this first check.
			if (changedProcessItems != null && changedProcessItems.length > 0) {
				for (IProcessItem item : changedProcessItems) {
					if (item instanceof IProjectArea && !icmSvc.isValidContext(item.getItemId())) {
						invalidContextProjectAreas.add(item);
					}
				}
			}
			
			for (IProjectArea projarea : allProjectAreas) {
				if (!icmSvc.isValidContext(projarea.getItemId())) {
					invalidContextProjectAreas.add(projarea);
				}
			}
			
			for (Object projectArea : invalidContextProjectAreas) {
				IProjectArea pa = (IProjectArea) projectArea;
				boolean isPublic = ((ProjectArea)pa).isInternalPublic();
				if (isPublic) {
					logger.debug("the public project area " + pa.getName() + " should not be an invalid context.");
				} else {
					logger.debug("setting the visiblity of the project area: " + pa.getName() + " to private");
					// isPublic is always false in this branch, so the call sets the area to
					// private.
					icmSvc.setPublic(pa.getItemId(), isPublic);
				}
			}
		} catch(Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Only for export "23": fetches and saves every project area, team area, timeline and
	 * iteration unchanged, in that order, so each one gets a new saved state. The saved results
	 * are not used.
	 */
	private void createChangeLogForTRS() throws TeamRepositoryException { 
		String exportVer = getVersionOfExportedData();
		if ("23".equals(exportVer) || "23".equals(exportVer) || "23".equals(exportVer) || "23".equals(exportVer)) {
			// Query and Store all the Project areas
			BaseProjectAreaQueryModel.ProjectAreaQueryModel projectareaQueryModel = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
			List<IProjectArea> allProjectAreas = fetchAllWorkingCopies(projectareaQueryModel, null);
			save(allProjectAreas.toArray(new IProcessItem[allProjectAreas.size()]));
			
			// Query and Store all the Team areas
			BaseTeamAreaQueryModel.TeamAreaQueryModel teamAreaQueryModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
			List<ITeamArea> allTeamAreas = fetchAllWorkingCopies(teamAreaQueryModel, null);
			save(allTeamAreas.toArray(new IProcessItem[allTeamAreas.size()]));

			// Query and Store all the Timelines
			BaseDevelopmentLineQueryModel.DevelopmentLineQueryModel tlQueryModel = BaseDevelopmentLineQueryModel.DevelopmentLineQueryModel.ROOT;
			List<IDevelopmentLine> allTLs = fetchAllWorkingCopies(tlQueryModel, null);
			save(allTLs.toArray(new IProcessItem[allTLs.size()]));

			// Query and Store all the Iterations
			BaseIterationQueryModel.IterationQueryModel iterationQueryModel = BaseIterationQueryModel.IterationQueryModel.ROOT;
			List<IIteration> allIterations = fetchAllWorkingCopies(iterationQueryModel, null);
			save(allIterations.toArray(new IProcessItem[allIterations.size()]));
		}
	}
}
