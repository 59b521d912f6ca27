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
import com.ibm.team.process.internal.common.IProcessProviderCacheItem;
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

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * Migration handler for the process data in the database.
 */
public class ProcessMigrationHandlerTo23 extends AbstractMigrationHandler
{
  // our current supported export versions. Add any additional versions to this list that we can support migration from.
  private static final String[] fgSupportedExportVersions = new String[]
  { "13", "21", "21", "21", "23", "23" };

  // the current supported import version -- must only import into this version
  private static final String fgSupportedCurrentVersion = "23";

  private static final String PROCESS_SPECIFICATION_KEY_301 = "com.ibm.team.internal.process.compiled.xml";

  private static final int QUERY_PAGE_SIZE = 100;

  private void checkVersions(String exportVersion, String targetVersion) throws TeamRepositoryException
  {
    // the current version is required on target
    if (!fgSupportedCurrentVersion.equals(targetVersion))
    {
      throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessMigrationHandler.2"), targetVersion, //$NON-NLS-1$
          fgSupportedCurrentVersion));
    }

    // make sure we support the export version
    boolean supported = false;
    for (int i = 0; i < fgSupportedExportVersions.length; i++)
    {
      // Version strings are compared exactly. A null export version is never matched and is
      // reported as unsupported.
      if (fgSupportedExportVersions[i].equals(exportVersion))
      {
        supported = true;
        break;
      }
    }

    if (!supported)
    {
      throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessMigrationHandler.1"), exportVersion)); //$NON-NLS-1$
    }
  }

  /**
   * @see com.ibm.team.repository.migration.IMigrationHandler#preSave(com.ibm.team.repository.common.IItem, boolean,
   *      com.ibm.team.repository.migration.blackboard.IUnknownProperties)
   */
  @Override
  public IItem preSave(IItem item, boolean itemAlreadyCheckedInWithHandler, IUnknownProperties unknownProps)
      throws TeamRepositoryException
  {
    // ensure we support this version as an export format and import format
    String exportVersion = getVersionOfExportedData();
    // Every item save is checked, so an unsupported version stops the import before the first item
    // is saved.
    checkVersions(exportVersion, getCurrentVersion());

    return super.preSave(item, itemAlreadyCheckedInWithHandler, unknownProps);
  }

  /**
   * @see com.ibm.team.repository.migration.IMigrationHandler#postImport()
   */
  @Override
  public IStatus postImport() throws TeamRepositoryException
  {
    // ensure we support this version as an export format and import format
    String exportVersion = getVersionOfExportedData();
    checkVersions(exportVersion, getCurrentVersion());

    return super.postImport();
  }

  /**
   * Migrate the role assignments on the process sharing settings
   * 
   * @param processProjectAreas
   *          the project areas to migrate
   * @throws TeamRepositoryException
   */
  private void migrateProcessSharingRoleAssignments(List<IProjectArea> processProjectAreas,
      ItemHandleAwareHashSet changedItems) throws TeamRepositoryException
  {
    String version = getVersionOfExportedData();
    // Only 1.3 exports need role assignments copied. For any other version this method changes
    // nothing.
    if (version.equals("13")) //$NON-NLS-1$
    {
      // first, map the consumer project areas by their provider
      Map<String, List<IProjectArea>> providerToConsumers = new HashMap<String, List<IProjectArea>>();
      // Consumers are grouped by their provider's UUID string, because a provider handle on a
      // consumer is compared by value rather than by object identity.
      for (Iterator<IProjectArea> it = processProjectAreas.iterator(); it.hasNext();)
      {
        ProjectArea projectArea = (ProjectArea) it.next();
        IProjectAreaHandle processProvider = projectArea.getProcessProvider();
        if (processProvider != null)
        {
          // get the uuid
          String guid = processProvider.getItemId().getUuidValue();
          List<IProjectArea> consumers = providerToConsumers.get(guid);
          if (consumers == null)
          {
            consumers = new ArrayList<IProjectArea>();
            providerToConsumers.put(guid, consumers);
          }
          consumers.add(projectArea);
        }
      }

      // cycle through the project areas
      for (Iterator<IProjectArea> it = processProjectAreas.iterator(); it.hasNext();)
      {
        ProjectArea projectArea = (ProjectArea) it.next();
        if (projectArea.isProcessProvider())
        {
          List<IProjectArea> consumers = providerToConsumers.get(projectArea.getItemId().getUuidValue());
          // A provider that no area names as its provider is skipped.
          if (consumers == null) // no consumers
          {
            continue;
          }

          // save off the current role assignments in a map 1st
          ItemHandleAwareHashMap roleAssignments = new ItemHandleAwareHashMap();
          IContributorHandle[] contributors = projectArea.getMembers();
          for (int i = 0; i < contributors.length; i++)
          {
            IContributorHandle contributor = contributors[i];
            String[] roleIds = projectArea.getRoleAssignmentIds(contributor);
            // Contributors without roles are left out, so they are never added as members of any
            // consumer.
            if (roleIds.length > 0)
            {
              roleAssignments.put(contributor, roleIds);
            }
          }

          if (roleAssignments.size() > 0)
          {
            // cycle through the consumer project areas
            for (Iterator<IProjectArea> it2 = consumers.iterator(); it2.hasNext();)
            {
              ProjectArea consumerPA = (ProjectArea) it2.next();
              Set<IContributorHandle> keys = roleAssignments.keySet();
              for (Iterator<IContributorHandle> it3 = keys.iterator(); it3.hasNext();)
              {
                IContributorHandle contributor = it3.next();

                // validate they have READ access
                if (userHasReadAccess(consumerPA, contributor))
                {
                  // copy the provider's role assignments to the consumer and make the contributor a member
                  String[] roleIds = (String[]) roleAssignments.get(contributor);
                  IRole[] roles = createPersistableRoles(roleIds);

                  consumerPA.addRoleAssignments(contributor, roles);
                  consumerPA.addMember(contributor);

                  // A consumer can be added once per qualifying contributor. changedItems is a
                  // set, so it is saved once per pass.
                  changedItems.add(consumerPA);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Create an array of persistable roles from an array of roles ids.
   * 
   * @param roles
   *          ids of roles
   * @return array of IRole objects with the roleId set.
   */
  private IRole[] createPersistableRoles(String[] roles)
  {
    // The returned array has one entry per id, in the same order. An empty input gives an empty
    // array.
    IRole[] newRoles = new IRole[roles.length];

    for (int i = 0; i < roles.length; i++)
    {
      final String roleId = roles[i];
      // create an IRole implementation that only carries the role id
      newRoles[i] = new IRole()
      {
        public String getId()
        {
          return roleId;
        }

        public String getDescription()
        {
          return null;
        }

        public int getCardinality()
        {
          return 0;
        }
      };
    }

    return newRoles;
  }

  /**
   * Validate if the specified contributor has READ permission to the specified project area
   * 
   * @param contributor
   *          may not be <code>null</code>
   * @param ctx
   *          the context. may not be <code>null</code>
   * @return true if the contributor has READ permission, false otherwise
   * @throws TeamRepositoryException
   */
  private boolean userHasReadAccess(ProjectArea ctx, IContributorHandle contributor) throws TeamRepositoryException
  {
    // Internally public project areas are readable by everyone, so no permission or membership
    // lookup is needed.
    if (ctx.isInternalPublic())
    {
      return true;
    }

    // first check if they are an administrator, in which case, they can access to all contexts
    try
    {
      // The permission check runs while impersonating the contributor, so it tests the
      // contributor's permissions rather than those of the migration's caller.
      Boolean isAdmin = (Boolean) ((IImpersonationService) getService(IImpersonationService.class)).callAs(contributor,
          new Callable<Boolean>()
      {
        @Override
        public Boolean call() throws Exception
        {
          IPermissionService service = (IPermissionService) getService(IPermissionService.class);
          try
          {
            // The assertion throws for non-members of "JazzAdmins". That exception is turned into
            // FALSE instead of propagating.
            service.assertPermission("JazzAdmins"); //$NON-NLS-1$
          }
          catch (PermissionDeniedException e)
          {
            return Boolean.FALSE;
          }
          return Boolean.TRUE;
        }
      });

      // Jazz admins have access to everything
      if (isAdmin)
      {
        return true;
      }
    }
    catch (LoginFailureException e)
    {
      // return false -- just a check
      return false;
    }
    catch (ExecutionException e)
    {
      // unwrap and re-throw
      throw new TeamRepositoryException(e.getCause());
    }

    // check to see if they are a project area context member and if they aren't, return false
    IInternalContextManagerService srv = (IInternalContextManagerService) getService(IInternalContextManagerService.class);
    return srv.isMemberInContext(new ContextMember(contributor.getItemId(),
        ContextMember.CONTEXT_MEMBER_TYPE.CONTRIBUTOR), ctx.getItemId(), true);
  }

  /**
   * Migrate relevant content using provided service references
   */
  public void migrateContent(List processContainers, ItemHandleAwareHashSet changedItems) throws TeamRepositoryException
  {
    IMigrationDataStore dataStore = (IMigrationDataStore) getService(IMigrationDataStore.class);
    IMigrationInfoService migrationInfoService = (IMigrationInfoService) getService(IMigrationInfoService.class);
    IRepositoryItemService itemService = doGetService(IRepositoryItemService.class);
    IQueryService queryService = doGetService(IQueryService.class);

    ProcessSettingsMigrationUtil util = new ProcessSettingsMigrationUtil(dataStore, migrationInfoService, itemService,
        queryService);
    for (Iterator it = processContainers.iterator(); it.hasNext();)
    {
      IProcessContainer container = (IProcessContainer) it.next();
      boolean isTeamArea = container instanceof ITeamArea;
      String key = isTeamArea ? "com.ibm.team.internal.process.settings.xml" //$NON-NLS-1$
          : "com.ibm.team.internal.process.40.compiled.xml"; //$NON-NLS-1$

      Map data = container.getProcessData();
      IContent oldContent = (IContent) data.get(key);
      boolean duplicate40SpecFor301 = false;
      // A project area or definition without a 4.0 spec falls back to its 3.0.1 spec. Team areas
      // never do, because their settings key has no older form.
      if (oldContent == null && !isTeamArea)
      {
        oldContent = (IContent) data.get(PROCESS_SPECIFICATION_KEY_301);
        if (oldContent != null)
          duplicate40SpecFor301 = true; // only duplicate the process spec for contexts that have a 3.0.1 spec
      }
      
      if (oldContent != null)
      {
        // read in content string
        try
        {
          String oldSpecification = createStringFromContent(oldContent);

          // compute new XML
          String newSpecification = util.migrateProcessSettings(container, oldSpecification, !isTeamArea);

          // store the migrated specification if it changed or the 3.0.1 spec must be duplicated
          if (!oldSpecification.equals(newSpecification) || duplicate40SpecFor301)
          {
            // copy content over if it changed
            IContent newContent = createXMLContentFromString(newSpecification, oldContent);
            // This is always the 4.0 or settings key. When the text came from the 3.0.1 key, this
            // put is what duplicates it under the 4.0 key, even if migration left the text
            // unchanged.
            data.put(key, newContent);
            
            if (!isTeamArea)
            {
              // for project areas, also update the 3.0.1 process specification with the merge of the consumer and
              // provider's process specs
              ProcessSpecificationMerger merger = new ProcessSpecificationMerger(
                  ((IProcessInternalServerService) getService(IProcessInternalServerService.class)).getServiceContext());
              String newProcessSpecification = merger.mergeConsumerWithProvider(container);
              // If the merge gives no result, the 3.0.1 entry gets the migrated 4.0 text
              // unchanged.
              if (newProcessSpecification == null)
                newProcessSpecification = newSpecification;
              data.put(PROCESS_SPECIFICATION_KEY_301, createXMLContentFromString(newProcessSpecification, oldContent));
            }
            
            changedItems.add(container);
          }

        }
        catch (UnsupportedEncodingException e)
        {
          throw new TeamRepositoryException(e);
        }
      }
      
      if (container instanceof IProcessDefinition)
      {
        // migrate process definition state
        data = container.getProcessData();
        oldContent = (IContent) data.get("com.ibm.team.internal.process.state.xml"); //$NON-NLS-1$
        if (oldContent != null)
        {
          try
          {
            String oldStateString = createStringFromContent(oldContent);
            String newSpecification = util.migrateProcessState(oldStateString);
            // Unchanged state is not rewritten, so the container is only marked changed when
            // something actually differs.
            if (!oldStateString.equals(newSpecification))
            {
              IContent newContent = createXMLContentFromString(newSpecification, oldContent);
              data.put("com.ibm.team.internal.process.state.xml", newContent); //$NON-NLS-1$

              changedItems.add(container);
            }

          }
          catch (UnsupportedEncodingException e)
          {
            throw new TeamRepositoryException(e);
          }
        }
      }
    }
  }

  /**
   * Repair any content where the predecessor points to a broken content id by replacing all the content with a "full"
   * text content where the predecessorUUID will be null (not set).
   * 
   * @param processContainers
   *          the list of process containers we need to check
   * @param changedItems
   *          set of items that were found to be changed
   * @throws TeamRepositoryException
   *           on failure
   */
  private void repairBrokenContentPredecessors(List processContainers, ItemHandleAwareHashSet changedItems)
      throws TeamRepositoryException
  {
    // loop through each container
    for (Iterator it = processContainers.iterator(); it.hasNext();)
    {
      IProcessContainer container = (IProcessContainer) it.next();

      // loop through all process data items
      Map data = container.getProcessData();
      // Only values of keys already in the map are replaced. The key set is therefore not
      // structurally changed while it is being iterated.
      Set keys = data.keySet();
      for (Iterator it2 = keys.iterator(); it2.hasNext();)
      {
        String key = (String) it2.next();
        IContent content = (IContent) data.get(key);
        IContent newContent = computeRepairedContent(content);

        // replace the content with our new full content and add this item to the list of items that must be saved
        if (newContent != null)
        {
          data.put(key, newContent);
          changedItems.add(container);
        }
      }

      // do the same for the description, if set
      IDescription desc = container.getDescription();
      // Containers without a description only have their process data checked.
      if (desc != null)
      {
        IContent content = desc.getDetails();
        IContent newContent = computeRepairedContent(content);

        if (newContent != null)
        {
          desc.setDetails(newContent);
          changedItems.add(container);
        }
      }
    }
  }

  /**
   * Compute a repaired content, which is simply the content with a delta predecessor that is non-existent in the
   * database. Basically the content has a content predecessor id set to a UUID which does not exist in the database.
   * To repair it, we will convert the content into a "full" configuration and the predecessor id will be set to null.
   * 
   * @param iContent
   *          the content to repair
   * @return a repaired full copy of the content if there is no match in the content database, otherwise
   *         <code>null</code> if the current content is the same as the old content and does not need to be repaired.
   * @throws TeamRepositoryException
   *           if unable to retrieve or set the content
   */
  private IContent computeRepairedContent(IContent iContent) throws TeamRepositoryException
  {
    Content content = (Content) iContent;

    // Content that is null, or that has no delta predecessor, is already full content and is left
    // as is.
    if (content != null)
    {
      UUID predId = content.getDeltaPredecessor();
      if (predId != null)
      {
        // Content is rebuilt only when its predecessor is not in the repository. A delta whose
        // predecessor exists stays a delta.
        if (!contentExists(predId))
        {
          // the content predecessor is broken since it is not in the repository, copy the content to a new element
          // of full type and copy the old content over to the full element
          try
          {
            String fullContent = createStringFromContent(content);
            // A null old content gives a null predecessor, so the stored copy is full content and
            // not another delta.
            IContent newContent = createXMLContentFromString(fullContent, null);
            return newContent;
          }
          catch (UnsupportedEncodingException e)
          {
            throw new TeamRepositoryException(e);
          }
        }
      }
    }

    // no update needed
    return null;
  }

  /**
   * Does this content exist for the specified uuid
   * 
   * @param uuid
   *          the uuid
   * @return whether content with this uuid exists
   * @throws TeamRepositoryException
   */
  private boolean contentExists(UUID uuid) throws TeamRepositoryException
  {
    return ((IInternalContentService) getService(IInternalContentService.class)).contentExists(uuid);
  }

  /**
   * @see com.ibm.team.repository.migration.AbstractMigrationHandler#postAddTables()
   */
  @Override
  public IStatus postAddTables() throws TeamRepositoryException
  {
    // ensure we support this version as an export format and import format
    String exportVersion = getVersionOfExportedData();
    // The version check comes before any fetch or save. An unsupported export or target version
    // therefore leaves the data unmodified.
    checkVersions(exportVersion, getCurrentVersion());

    // Migrate process definitions
    ItemHandleAwareHashSet changedItems = new ItemHandleAwareHashSet();
    BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel qmodel = BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT;
    List<IProcessDefinition> containers = fetchAllWorkingCopies(qmodel, null);

    // migrate legacy owning app, etc.
    migrateOwningApplicationKey(containers, changedItems);

    // Repair runs after content migration, so it also checks any content stored there and any
    // content it left untouched.
    migrateContent(containers, changedItems);
    repairBrokenContentPredecessors(containers, changedItems);
    // Definitions are saved before provider cache items and project areas are fetched, so those
    // later queries see the saved definitions.
    save((IProcessItem[]) changedItems.toArray(new IProcessItem[changedItems.size()]));

    // migrate process provider cache items
    changedItems = new ItemHandleAwareHashSet();
    BaseProcessProviderCacheItemQueryModel.ProcessProviderCacheItemQueryModel qmodel2 = BaseProcessProviderCacheItemQueryModel.ProcessProviderCacheItemQueryModel.ROOT;
    List<IProcessProviderCacheItem> containers2 = fetchAllWorkingCopies(qmodel2, null);
    migrateContent(containers2, changedItems);
    save((IProcessItem[]) changedItems.toArray(new IProcessItem[changedItems.size()]));

    // Migrate project areas
    BaseProjectAreaQueryModel.ProjectAreaQueryModel qmodel3 = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
    List<IProjectArea> containers3 = fetchAllWorkingCopies(qmodel3, null);

    // migrate and save the process providers first, followed by everything else
    List<IProjectArea> providers = new ArrayList<IProjectArea>();
    // Providers are split from the rest so they are migrated and saved first. Consumer project
    // areas are then merged with their provider while the provider is already migrated and saved.
    // An area that is not a ProjectArea is never treated as a provider.
    List<IProjectArea> others = new ArrayList<IProjectArea>(containers3.size());
    for (IProjectArea container : containers3)
      if (container instanceof ProjectArea && ((ProjectArea) container).isProcessProvider())
        providers.add(container);
      else
        others.add(container);

    migrateProjectAreas(providers); // save only process providers
    migrateProjectAreas(others); // then migrate and save the remaining project areas

    // migrate Team areas:
    changedItems = new ItemHandleAwareHashSet();
    BaseTeamAreaQueryModel.TeamAreaQueryModel qmodel4 = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
    List<ITeamArea> containers4 = fetchAllWorkingCopies(qmodel4, null);
    // Members contexts are created before sub-hierarchy contexts for team areas. Both steps only
    // act for "13" or "18" exports.
    migrateProcessAreaMembersContexts(containers4, changedItems);
    migrateContextTeamAreasContexts(containers4, changedItems);
    migrateContent(containers4, changedItems);
    repairBrokenContentPredecessors(containers4, changedItems);
    save((IProcessItem[]) changedItems.toArray(new IProcessItem[changedItems.size()]));

    /*
     * At this point all project areas and team areas are migrated. Now, we can persist the new migrated process data
     * provider versions.
     */
    persistProcessDataProviderVersions();

    return super.postAddTables();
  }

  /**
   * Persists the migrated process data providers version in the repository.
   */
  private void persistProcessDataProviderVersions() throws TeamRepositoryException
  {
    IRepositoryItemService itemService = doGetService(IRepositoryItemService.class);
    IQueryService queryService = doGetService(IQueryService.class);
    ProcessDataProviderPersistanceManager fPersistanceManager = new ProcessDataProviderPersistanceManager(itemService,
        queryService);
    Map<String, String> newProcessDataProvidersVersions = ProcessDataProvidersRegistry.INSTANCE.getAllProcessDataProvidersVersions();
    for (Map.Entry<String, String> entry : newProcessDataProvidersVersions.entrySet())
      fPersistanceManager.setComponentVersion(entry.getKey(), entry.getValue());
  }

  private void migrateProjectAreas(List<IProjectArea> containers) throws TeamRepositoryException
  {
    // migrate Project areas
    ItemHandleAwareHashSet changedItems = new ItemHandleAwareHashSet();

    // migrates the user contexts of process providers and their clients
    migrateEnterpriseProcessProjectAreaContexts(containers);

    migrateOwningApplicationKey(containers, changedItems);
    migrateProcessAreaMembersContexts(containers, changedItems);
    migrateProcessSharingRoleAssignments(containers, changedItems);
    migrateContent(containers, changedItems);
    repairBrokenContentPredecessors(containers, changedItems);
    save((IProcessItem[]) changedItems.toArray(new IProcessItem[changedItems.size()]));
  }

  /**
   * Fetch all the relevant items
   * 
   * @param model
   *          the query model of the items to fetch
   * @param pred
   *          an optional filter, may be <code>null</code>
   * @return a new list of matching items, fetched through the query service
   * @throws TeamRepositoryException
   */
  private List fetchAllWorkingCopies(IItemQueryModel model, IPredicate pred) throws TeamRepositoryException
  {
    List items = new ArrayList();
    IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
    if (pred != null)
    {
      query.filter(pred);
    }
    IQueryService queryService = doGetService(IQueryService.class);
    // Items are fetched 100 handles at a time. Each page's handles are resolved in one fetch
    // iterator.
    IItemQueryPage page = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);

    // An empty result returns an empty list without fetching any items.
    if (page.getResultSize() > 0)
    {
      addAllWorkingCopies(page, items, queryService);
    }
    return items;
  }

  /**
   * Add all working copies to the result and continue until we get all values
   * 
   * @param page
   *          the query page
   * @param result
   *          the result list
   * @param queryService
   *          the query service to use for the next page
   * @throws TeamRepositoryException
   *           on failure
   */
  private void addAllWorkingCopies(IItemQueryPage page, List result, IQueryService queryService)
      throws TeamRepositoryException
  {
    IRepositoryItemService itemService = doGetService(IRepositoryItemService.class);
    List itemHandles = page.getItemHandles();
    IItemServiceIterator it = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService,
        (IItemHandle[]) itemHandles.toArray(new IItemHandle[itemHandles.size()]), IRepositoryItemService.COMPLETE);

    while (it.hasNext())
    {
      IItem item = (IItem) it.next();
      // Working copies are collected so the migration steps can modify them and pass them to save.
      result.add(item.getWorkingCopy());
    }

    while (page.hasNext())
    {
      // Each further page is fetched by the query's token and the next start position until the
      // query reports no more pages.
      page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), QUERY_PAGE_SIZE);
      itemHandles = page.getItemHandles();
      it = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService,
          (IItemHandle[]) itemHandles.toArray(new IItemHandle[itemHandles.size()]), IRepositoryItemService.COMPLETE);

      while (it.hasNext())
      {
        IItem item = (IItem) it.next();
        result.add(item.getWorkingCopy());
      }
    }
  }
  
  /**
   * Create an IContent from a String using the content service
   * 
   * @param str
   *          the string to convert to an IContent object
   * @param oldContent
   *          the content that this content is replacing
   * @return an IContent object representing the passed in string
   * @throws TeamRepositoryException
   *           if unable to store the content, or failed to compute the content's hash.
   * @throws UnsupportedEncodingException
   *           if unable to retrieve the UTF8 encoder.
   */
  protected IContent createXMLContentFromString(String str, IContent oldContent) throws TeamRepositoryException,
      UnsupportedEncodingException
  {
    // "UTF8" is Java's name for the UTF-8 charset, so these bytes match the "UTF-8" encoding
    // declared to the content service below.
    byte[] xmlbytes = str.getBytes("UTF8"); //$NON-NLS-1$
    InputStream xmlstream = new ByteArrayInputStream(xmlbytes);

    // The replaced content's id becomes the predecessor of the new content. A null oldContent
    // gives a null predecessor, which is how computeRepairedContent gets a full content with no
    // predecessor.
    UUID predUuid = null;
    if (oldContent != null)
    {
      predUuid = oldContent.getContentId();
    }

    // get the hash code
    HashCode hashcode;
    try
    {
      hashcode = HashCode.createHashCode(xmlstream);
      // Hashing reads the stream to its end. A ByteArrayInputStream with no mark resets to
      // position 0, so this rewinds it before the same stream is stored. Without the reset,
      // storeContent3 would get no bytes while being told the length is xmlbytes.length.
      xmlstream.reset();
    }
    catch (IOException e)
    {
      throw new TeamRepositoryException(e);
    }

    return doGetService(IContentService.class).storeContent3("text/xml", "UTF-8", //$NON-NLS-1$ //$NON-NLS-2$
        LineDelimiter.LINE_DELIMITER_NONE, xmlstream, xmlbytes.length, predUuid, hashcode);
  }

  /**
   * Create a string from contents using the content service.
   * 
   * @param content
   *          the content to convert
   * @return the content as a string
   * @throws TeamRepositoryException
   *           on failure
   * @throws UnsupportedEncodingException
   *           if the character encoding in unsupported
   */
  protected String createStringFromContent(IContent content) throws TeamRepositoryException,
      UnsupportedEncodingException
  {
    ByteArrayOutputStream istream = new ByteArrayOutputStream();
    doGetService(IContentService.class).retrieveContent(content, istream);
    // The bytes are decoded with the charset recorded on the content itself, not a fixed one. An
    // unknown charset name raises UnsupportedEncodingException, which callers rethrow as
    // TeamRepositoryException.
    return new String(istream.toByteArray(), (String) content.getCharacterEncoding());
  }

  /**
   * Save an array of items using the repository item service
   * 
   * @param items
   *          the items to save
   * @throws TeamRepositoryException
   *           on failure
   */
  private void save(IProcessItem[] items) throws TeamRepositoryException
  {
    IRepositoryItemService itemService = doGetService(IRepositoryItemService.class);
    for (IProcessItem item : items)
    {
      itemService.saveItem(item);
    }
  }

  /**
   * Retrieve a service needed by the migration.
   * 
   * @param clazz
   *          the class of the service to retrieve
   * @return the service
   */
  public <T> T doGetService(Class<T> clazz)
  {
    // This is an unchecked cast. A service registered under clazz is assumed to be of that type.
    return (T) getService(clazz);
  }

  protected void initializeMapping()
  {
    // no mapping to do
  }

  private void migrateEnterpriseProcessProjectAreaContexts(List<IProjectArea> processProjectAreas)
      throws TeamRepositoryException
  {
    // only needed when migrating from 1.3 or prior
    if (!getVersionOfExportedData().equals("13")) //$NON-NLS-1$
    {
      return;
    }

    // update the user contexts of every process provider and client project area
    ProcessAreaContextUpdater updater = doGetService(IProcessInternalServerService.class).getContextUpdater();
    for (IProjectArea projectArea : processProjectAreas)
    {
      ProjectArea project = (ProjectArea) projectArea;
      // A provider, or a client of either a local or a remote provider, gets its contexts updated.
      // Other project areas are skipped.
      if (project.isProcessProvider() || (
          project.getProcessProvider() != null ||
          project.getRemoteProcessProvider() != null)) // must be a provider or a client
      {
        // update the user access group mapping without the user access context (which has no users)
        updater.updateProjectAreaUserContexts(projectArea, new ArrayList<IContributorHandle>(), new ItemHandleAwareHashSet());
      }
    }
  }

  /**
   * Update the process area member contexts when migrating from export version 13 or 18
   */
  private void migrateProcessAreaMembersContexts(List<? extends IProcessArea> processProjectAreas,
      ItemHandleAwareHashSet changedItems) throws TeamRepositoryException
  {
    if (!getVersionOfExportedData().equals("13") && //$NON-NLS-1$
        !getVersionOfExportedData().equals("18")) //$NON-NLS-1$
    {
      return;
    }

    // verify that each process area has a non-null process members context id
    ProcessAreaContextUpdater updater = doGetService(IProcessInternalServerService.class).getContextUpdater();
    for (IProcessArea area : processProjectAreas)
    {
      // Only areas still lacking a members context get one. Areas that already have an id are
      // neither regenerated nor saved.
      if (area.getContextId(IAccessGroup.ReadAccessContextType.MEMBERS) == null)
      {
        // this process area has no members context -- generate one
        ((ProcessArea) area).setContextId(IAccessGroup.ReadAccessContextType.MEMBERS, UUID.generate());
        updater.updateProcessAreaMemberContext((ProcessArea) area, new ArrayList<IContributorHandle>());
        changedItems.add(area);
      }
    }
  }

  /**
   * Update the context team areas sub hierarchy contexts when migrating from export version 13 or 18
   */
  @SuppressWarnings("deprecation")
  private void migrateContextTeamAreasContexts(List<ITeamArea> teamAreas, ItemHandleAwareHashSet changedItems)
      throws TeamRepositoryException
  {
    if (!getVersionOfExportedData().equals("13") && //$NON-NLS-1$
        !getVersionOfExportedData().equals("18")) //$NON-NLS-1$

    {
      return;
    }

    // give each team area marked as a context its own sub hierarchy context
    ProcessAreaContextUpdater updater = doGetService(IProcessInternalServerService.class).getContextUpdater();
    for (ITeamArea area : teamAreas)
    {
      final String KEY_ISACONTEXT = "ISACONTEXT";//$NON-NLS-1$
      if(((IExtensibleItem)area).getBooleanExtension(KEY_ISACONTEXT))
      {
        // the team area's own id becomes its sub hierarchy context id
        ((ProcessArea) area).setContextId(IAccessGroup.ReadAccessContextType.SUB_HIERARCHY, area.getItemId());
        // Every fetched team area is passed along, so the updater can see the whole list of team
        // areas and not only this one.
        final IItem[] items = teamAreas.toArray(new ITeamArea[teamAreas.size()]);
        updater.updateProcessAreaSubHierarchyContext(area, null, items, new ItemHandleAwareHashSet());
        // unset the isacontext boolean
        ((IExtensibleItem)area).unsetBooleanExtension(KEY_ISACONTEXT);
        changedItems.add(area);
      }
    }
  }

  /**
   * Update all project areas and process definitions with an appropriate owning application key.
   * 
   * @param containers
   *          the containers to update
   * @param changedItems
   *          the set of changed items
   */
  private void migrateOwningApplicationKey(final List containers, ItemHandleAwareHashSet changedItems)
  {
    // The sentinel owning application key is only set for 1.3 exports on a hybrid application. All
    // other cases leave owning keys untouched.
    if (!getVersionOfExportedData().equals("13") || !isHybridApplication()) //$NON-NLS-1$
    {
      return;
    }

    // set the sentinel owning application key on all existing project areas and process definitions
    for (Object container : containers)
    {
      // Only project areas and process definitions have the key set. Other containers in the list
      // are ignored.
      if (container instanceof IProjectArea)
      {
        ((IProjectArea) container).setOwningApplicationKey("JTS-Sentinel-Id"); //$NON-NLS-1$
        changedItems.add(container);
      }
      else if (container instanceof IProcessDefinition)
      {
        ((IProcessDefinition) container).setOwningApplicationKey("JTS-Sentinel-Id"); //$NON-NLS-1$
        changedItems.add(container);
      }
    }
  }
}
