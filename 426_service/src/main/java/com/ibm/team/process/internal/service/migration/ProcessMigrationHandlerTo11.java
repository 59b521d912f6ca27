/*
 * Migrates process items (process definitions, project areas, team areas, iterations, attachments
 * and related items) when data exported at repository version 6, 9, 10 or 11 is imported into a
 * version 11 repository. preSave adjusts each item as it is saved and holds back iterations and
 * some attachments when the export is version 6. It also writes context UUIDs and read access list
 * UUIDs to the migration blackboard under keys built from item UUIDs. preDeferredSave reads those
 * context keys back for the items held back. postImport then works on the saved data: it creates
 * the read access lists, renames translation attachments, migrates description and settings
 * content, and saves definitions, project areas and team areas in that order.
 */
package com.ibm.team.process.internal.service.migration;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationType;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAttachment;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessContainerHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessDefinitionHandle;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.IReadAccessList;
import com.ibm.team.process.common.IReadAccessListHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.ProcessArea;
import com.ibm.team.process.internal.common.ProcessChangeEventCheck;
import com.ibm.team.process.internal.common.ProcessFactory;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.internal.common.ProjectArea;
import com.ibm.team.process.internal.common.TeamArea;
import com.ibm.team.process.internal.common.TeamDataRecord;
import com.ibm.team.process.internal.common.query.BaseProcessAttachmentQueryModel;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.IMigrationInfoService;
import com.ibm.team.repository.migration.blackboard.IArbitraryProperties;
import com.ibm.team.repository.migration.blackboard.IDynamicElement;
import com.ibm.team.repository.migration.blackboard.IMigrationDataStore;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;
import com.ibm.team.repository.migration.blackboard.PropertyNotFoundException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

/**
 * The migration framework drives this handler through preSave, preDeferredSave, postImport and
 * initializeMapping. Every branch is selected by the exported data version, compared as a string.
 */
public class ProcessMigrationHandlerTo11 extends AbstractMigrationHandler {

    /**
     * Repository version this handler runs against; checkVersions rejects any other current
     * version.
     */
    private static final String fgSupportedCurrentVersion = "11"; //$NON-NLS-1$
    /**
     * Exported data versions that can be imported; checkVersions throws for any version not in
     * this list.
     */
    private static final String[] fgSupportedExportVersions = new String[] { "6", "9", "10", "11" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    
    /**
     * Page size for every paged query here. fetchAllItems, addAllItems and migrateTranslations
     * fetch later pages in steps of this size.
     */
    private static final int QUERY_PAGE_SIZE = 100;
    /**
     * Blackboard key prefix for the context UUID of a process area or development line.
     * preDeferredSave looks it up later to set the context of items that were held back.
     */
    private static final String CONTEXT_MIGRATION_PREFIX = "com.ibm.team.process.contextMigration"; //$NON-NLS-1$
    private static final String PROP_CONTEXT_UUID = "contextUuid"; //$NON-NLS-1$

    /**
     * Blackboard key prefix for the UUID reserved for a project area's read access list. preSave
     * writes it and createReadAccessList reads it.
     */
    private static final String READ_ACCESS_LIST_PREFIX = "com.ibm.team.process.readAccessList"; //$NON-NLS-1$
    private static final String PROP_ACCESS_LIST_UUID = "accessList"; //$NON-NLS-1$
    
    /**
     * Checks if we are supporting the version of the exported data and if the current repository version
     * is the supported current version.
     * 
     * @param exportedVersion
     * @param currentVersion
     * @throws TeamRepositoryException
     */
    private void checkVersions(String exportedVersion, String currentVersion) throws TeamRepositoryException {
        // The current repository version is checked first. For example, current "12" fails here
        // even when the exported version is allowed.
        if (!fgSupportedCurrentVersion.equals(currentVersion))
            throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessMigrationHandlerTo11.4"), currentVersion, fgSupportedCurrentVersion)); //$NON-NLS-1$
        // Linear scan of the allowed export versions. Current "11" with exported "10" returns at
        // the third entry, while exported "8" falls through to the exception.
        for (int i = 0; i < fgSupportedExportVersions.length; i++) {
            String versionStr = fgSupportedExportVersions[i];
            if (versionStr.equals(exportedVersion))
                return;
        }
        throw new TeamRepositoryException(NLS.bind(Messages.getString("ProcessMigrationHandlerTo11.3"), exportedVersion)); //$NON-NLS-1$
    }

    /**
     * Returns the item to save, or null to keep it from being saved now. The version blocks below
     * are cumulative: exported "9" skips the version 6 block but runs the 6/9, 9-only and 6/9/10
     * blocks. Exported "11" changes nothing.
     */
    public IItem preSave(IItem item, boolean isCurrent, IUnknownProperties unknownProperties) throws TeamRepositoryException {
        // The exported version is read once and used by every block below, after checkVersions has
        // accepted it.
        String exportedVersion = getVersionOfExportedData();
        checkVersions(exportedVersion, getCurrentVersion());

        // Version 6 data has no unique names. A project area takes its display name, and a team
        // area takes its own UUID string, which cannot clash with another team area.
        if ("6".equals(exportedVersion)) { //$NON-NLS-1$
            if (item instanceof IProjectArea) {
                ((ProcessArea) item).setUniqueName(((ProcessArea) item).getName());
            } else if (item instanceof ITeamArea) {
                ((ProcessArea) item).setUniqueName(item.getItemId().getUuidValue());
            }

            // Team data records and process data sit in the unknown properties of version 6 team
            // areas, so they are copied from there into the new model fields.
            if (unknownProperties != null) {
                if (item instanceof ITeamArea) {
                    TeamArea teamArea = (TeamArea) item;

                    // A missing property yields an empty list through getDynamicReferencedHelpers,
                    // so the loop then adds nothing.
                    List teamDataRecords = getDynamicReferencedHelpers(unknownProperties, "teamDataRecords"); //$NON-NLS-1$
                    for (Iterator iter = teamDataRecords.iterator(); iter.hasNext();) {
                        IDynamicElement dynamicTeamDataRecord = (IDynamicElement) iter.next();
                        TeamDataRecord teamDataRecord = ProcessFactory.eINSTANCE.createTeamDataRecord();
                        teamDataRecord.setKey(dynamicTeamDataRecord.getString("key")); //$NON-NLS-1$
                        teamDataRecord.setValue(dynamicTeamDataRecord.getString("value")); //$NON-NLS-1$
                        teamDataRecord.setContributor((IContributorHandle) dynamicTeamDataRecord.getReferencedItem("contributor")); //$NON-NLS-1$
                        teamArea.getTeamDataRecords().add(teamDataRecord);
                    }
                    // Each dynamic entry supplies a string key and a content helper, and these are
                    // merged into the team area's live process data map.
                    List processDataEntries = getDynamicReferencedHelpers(unknownProperties, "processData"); //$NON-NLS-1$
                    Map processData = teamArea.getProcessData();
                    for (Iterator iter = processDataEntries.iterator(); iter.hasNext();) {
                        IDynamicElement processDataEntry = (IDynamicElement) iter.next();
                        String key = processDataEntry.getString("key"); //$NON-NLS-1$
                        IContent content = (IContent) processDataEntry.getReferencedHelper("value"); //$NON-NLS-1$
                        processData.put(key, content);
                    }
                }
            }

            // Version 6 project areas point to themselves as their project area and start out
            // public and visible to members, but not visible by access list.
            if (item instanceof IProjectArea) {
                ProjectArea projectArea = (ProjectArea) item;
                
                projectArea.setProjectArea((IProjectAreaHandle) item);
                ((ProjectArea) item).setInternalPublic(true);
                ((ProjectArea) item).setInternalVisibleToMembers(true);
                ((ProjectArea) item).setInternalVisibleToAccessList(false);
            }

            // Context assignment runs only for current items. Non-current items take only the
            // field changes above.
            if (isCurrent) {

                // The blackboard holds values that must outlive this call, namely the context
                // UUIDs that preDeferredSave reads for deferred items.
                IMigrationDataStore blackboard = (IMigrationDataStore) getService(IMigrationDataStore.class);

                // Definitions are public. Process areas, development lines and iteration types
                // take their project area's UUID as their context.
                if (item instanceof IProcessDefinition) {
                    IProcessDefinition def = (IProcessDefinition) item;
                    def.setContextId(IContext.PUBLIC);
                } else if (item instanceof IProcessArea) {
                    IProcessArea area = (IProcessArea) item;
                    UUID contextId = area.getProjectArea().getItemId();
                    item.setContextId(contextId);
                    IArbitraryProperties arbProps = IArbitraryProperties.FACTORY.createArtitraryProperties();
                    arbProps.setUUID(PROP_CONTEXT_UUID, contextId);
                    blackboard.storeArbitraryProperties(computeContextMigrationKey(item), arbProps);
                } else if (item instanceof IDevelopmentLine) {
                    IDevelopmentLine line = (IDevelopmentLine) item;
                    UUID contextId = line.getProjectArea().getItemId();
                    item.setContextId(contextId);                    
                    IArbitraryProperties arbProps = IArbitraryProperties.FACTORY.createArtitraryProperties();
                    arbProps.setUUID(PROP_CONTEXT_UUID, contextId);
                    blackboard.storeArbitraryProperties(computeContextMigrationKey(item), arbProps);                                        
                } else if (item instanceof IIteration) {
                    blackboard.storeDeferredItem(item, isCurrent, null);
                    return null;
                } else if (item instanceof IIterationType) {
                    IIterationType type = (IIterationType) item;
                    UUID contextId = type.getProjectArea().getItemId();
                    item.setContextId(contextId);
                } else if (item instanceof IProcessAttachment) {
                    IProcessAttachment attachment = (IProcessAttachment) item;
                    IProcessContainerHandle container = attachment.getProcessContainer();
                    if (container instanceof IProcessDefinitionHandle) {
                        attachment.setContextId(IContext.PUBLIC);
                    } else {
                        blackboard.storeDeferredItem(item, isCurrent, null);
                        return null;
                    }
                } else if (item instanceof ProcessChangeEventCheck) {
                    item.setContextId(IContext.PUBLIC);
                }

                // The context manager also records the project area's own UUID as a public
                // context.
                if (item instanceof IProjectArea) {
                    IInternalContextManagerService handler = (IInternalContextManagerService) getService(IInternalContextManagerService.class);
                    handler.setPublic(item.getItemId(), true);
                }
            }
        }
        // Data from versions 6 and 9 can hold team areas without a project area. Returning null
        // drops them instead of saving them.
        if ("6".equals(exportedVersion) || "9".equals(exportedVersion)) { //$NON-NLS-1$ //$NON-NLS-2$
            if (isCurrent && item instanceof ITeamArea) {
                if (((ITeamArea) item).getProjectArea() == null) {
                    // team areas without a project area are not saved
                    return null;
                }
            }
            if (isCurrent && item instanceof IProjectArea) {
                // project areas are now only in terms of themselves
                ((ProjectArea) item).setProjectArea((IProjectAreaHandle) item);
            }
        }
        // In version 9 data, a project area that is not public is made visible to its members.
        if ("9".equals(exportedVersion)) { //$NON-NLS-1$
            if (isCurrent && item instanceof IProjectArea) {
                if (!((ProjectArea) item).isInternalPublic()) {
                    ((ProjectArea) item).setInternalVisibleToMembers(true);
                }
            }
        }
        // Exports up to version 10 have no read access list. A UUID for it is reserved here, and
        // createReadAccessList creates the item in postImport.
        if ("6".equals(exportedVersion) || "9".equals(exportedVersion) || "10".equals(exportedVersion)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            if (item instanceof IProjectArea) {
                IProjectArea area = (IProjectArea) item;
                // Areas that already reference a list are left alone, so createReadAccessList also
                // finds no blackboard key for them.
                if (area.getReadAccessList() == null) {
                    IMigrationDataStore blackboard = (IMigrationDataStore) getService(IMigrationDataStore.class);
                    String key = computeReadAccessListKey(area);
                    UUID accessListItemId = null;
                    // If a UUID is already on the blackboard for this area, it is reused, so every
                    // save of the same project area points at the same list UUID.
                    try {
                        IArbitraryProperties blackboardProperties = blackboard.fetchArbitraryProperties(key);
                        accessListItemId = blackboardProperties.getUUID(PROP_ACCESS_LIST_UUID);
                    } catch (ItemNotFoundException e) {
                        IArbitraryProperties arbProps = IArbitraryProperties.FACTORY.createArtitraryProperties();
                        accessListItemId = UUID.generate();
                        arbProps.setUUID(PROP_ACCESS_LIST_UUID, accessListItemId);
                        blackboard.storeArbitraryProperties(key, arbProps);
                    }
                    // The handle points to a list item that does not exist yet;
                    // createReadAccessList saves it with this same UUID after import.
                    IReadAccessListHandle readAccessList = (IReadAccessListHandle) IReadAccessList.ITEM_TYPE.createItemHandle(accessListItemId, null);
                    ((ProjectArea) area).setReadAccessList(readAccessList);

                    // Current project areas are also reachable by a context URL of the form
                    // /process/project-areas/ followed by the area UUID.
                    if (isCurrent) {
                        StringBuffer path = new StringBuffer();
                        path.append("/process/project-areas/"); //$NON-NLS-1$
                        path.append(item.getItemId().getUuidValue());
                        ((IInternalContextManagerService) getService(IInternalContextManagerService.class)).addContextURLMapping(path.toString(), item.getItemId());
                    }
                }
            }
        }

        return item;
    }
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.repository.migration.AbstractMigrationHandler#preDeferredSave(com.ibm.team.repository.common.IItem,
     *      boolean, com.ibm.team.repository.migration.blackboard.IUnknownProperties)
     */
    public IItem preDeferredSave(IItem item, boolean isCurrent,
            IUnknownProperties unknownProperties) throws TeamRepositoryException {
        // Unlike preSave, no version check runs here. Only version 6 data changes, because only
        // preSave's version 6 branch defers items.
        String exportedVersion = getVersionOfExportedData();
        if ("6".equals(exportedVersion)) { //$NON-NLS-1$
            IMigrationDataStore blackboard = (IMigrationDataStore) getService(IMigrationDataStore.class);

            // The iteration's context is the UUID stored under its development line's key in
            // preSave. A null value leaves the context as it is.
            if (item instanceof IIteration) {
                IIteration iteration = (IIteration) item;
                IDevelopmentLineHandle line = iteration.getDevelopmentLine();
                String key = computeContextMigrationKey(line);
                IArbitraryProperties arbProps = blackboard.fetchArbitraryProperties(key);
                UUID contextId = arbProps.getUUID(PROP_CONTEXT_UUID);
                if (contextId != null)
                    item.setContextId(contextId);
            } else if (item instanceof IProcessAttachment) {
                IProcessAttachment attachment = (IProcessAttachment) item;
                IProcessContainerHandle container = attachment.getProcessContainer();
                String key = computeContextMigrationKey(container);
                IArbitraryProperties arbProps = blackboard.fetchArbitraryProperties(key);
                UUID contextId = arbProps.getUUID(PROP_CONTEXT_UUID);
                if (contextId != null)
                    item.setContextId(contextId);
            }
        }
        return item;
    }

    /**
     * Builds the prefix followed directly by the item's UUID string with no separator. preSave and
     * createReadAccessList must use this same method to match keys.
     */
    private String computeReadAccessListKey(IItemHandle item) {
        StringBuilder buffer = new StringBuilder(READ_ACCESS_LIST_PREFIX);
        buffer.append(item.getItemId().getUuidValue());
        return buffer.toString();
    }

    /**
     * Same pattern as computeReadAccessListKey but with the context prefix. preSave writes these
     * keys and preDeferredSave reads them.
     */
    private String computeContextMigrationKey(IItemHandle item) {
        StringBuilder buffer = new StringBuilder(CONTEXT_MIGRATION_PREFIX);
        buffer.append(item.getItemId().getUuidValue());
        return buffer.toString();
    }
    
    /**
     * Runs after all items are saved. Each of the three item kinds is fetched, migrated on its
     * working copies and saved before the next kind is fetched, in the order definitions, project
     * areas, team areas.
     */
    public IStatus postImport() throws TeamRepositoryException {
        String exportedVersion = getVersionOfExportedData();
        checkVersions(exportedVersion, getCurrentVersion());

        // Loads every process definition with no filter, fully populated.
        List definitions = fetchAllItems(BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT);
        // For exports up to version 10, description content is migrated first. Translation
        // attachments are then renamed on the definitions it returns.
        if ("6".equals(exportedVersion) || "9".equals(exportedVersion) || "10".equals(exportedVersion)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            definitions = migrateProcessDescriptionContent(definitions);
            migrateTranslations(definitions);
        }
        // Settings and state XML are migrated for every version, including 11; migrateContent
        // leaves text that needs no change untouched.
        List migratedProcessSpecs = migrateContent(definitions);
        save(migratedProcessSpecs);

        // The query model is the project area one, so this list holds only project areas, which
        // createReadAccessList casts to IProjectArea.
        List processAreas = fetchAllItems(BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT);
        if ("6".equals(exportedVersion) || "9".equals(exportedVersion) || "10".equals(exportedVersion)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // Must run before the areas are changed further. It relies on the UUIDs preSave
            // reserved and on the project areas already being saved.
            createReadAccessList(processAreas);
            processAreas = migrateProcessDescriptionContentOnProcessAreas(processAreas);
        }
        List migratedProcessAreas = migrateContent(processAreas);
        save(migratedProcessAreas);

        // Team areas come last. Team areas that preSave dropped (those without a project area) are
        // not in the repository, so they are not found here.
        List teamAreas = fetchAllItems(BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT);
        if ("6".equals(exportedVersion) || "9".equals(exportedVersion) || "10".equals(exportedVersion)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            teamAreas = migrateProcessDescriptionContentOnProcessAreas(teamAreas);
        }
        List migratedTeamAreas = migrateContent(teamAreas);
        save(migratedTeamAreas);

        return super.postImport();
    }

    /*
     * Renames the template .properties attachments of the process definitions to .messages.
     */
    private void migrateTranslations(List<IProcessDefinition> definitions) throws TeamRepositoryException {
        // Per definition, finds attachments owned by it whose path matches template%.properties,
        // one page at a time.
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

        for (IProcessDefinition definition : definitions) {
            BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel model = BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel.ROOT;
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            // The LIKE pattern matches any path that starts with template and ends with
            // .properties. The second condition limits results to this definition's attachments.
            query.filter(model.path()._like("template%.properties")._and(model.internalOwningItem().itemId()._eq(definition.getItemId()))); //$NON-NLS-1$

            // A page with zero results ends the loop at once; later pages come from fetchPage
            // using the page token.
            IItemQueryPage initialQueryPage = queryService.queryItems(query, new Object[0], QUERY_PAGE_SIZE);
            IItemQueryPage currentQueryPage = initialQueryPage;
            while (currentQueryPage != null && currentQueryPage.getResultSize() > 0) {
                IItemHandle[] itemHandles = currentQueryPage.handlesAsArray();
                for (int i = 0; i < itemHandles.length; i++) {
                    IItemHandle itemHandle = itemHandles[i];
                    IProcessAttachment item = (IProcessAttachment) repositoryItemService.fetchItem(itemHandle, IRepositoryItemService.COMPLETE);

                    String attachmentPath = item.getPath();
                    // Cuts at the last .properties. For example, template2_de.properties becomes
                    // template2_de.messages, and the prefix before the cut is kept.
                    int dotPropIndex = attachmentPath.lastIndexOf(".properties"); //$NON-NLS-1$
                    // When an attachment already has the .messages path, the old one is left in
                    // place and a warning is logged instead of creating a duplicate path.
                    if (dotPropIndex > 0) {
                        // migrates template[n][_lang].properties to template[n][_lang].messages
                        String newAttachmentPath = new StringBuffer(attachmentPath.substring(0, dotPropIndex)).append(".messages").toString(); //$NON-NLS-1$
                        // an attachment with the new path already exists, so only warn
                        if (attachmentExists(definition, newAttachmentPath, queryService)) {
                            ProcessMigrationPlugin.getDefault().log(
                                    IStatus.WARNING,
                                    NLS.bind(Messages.getString("ProcessMigrationHandlerTo11.1"), new Object[] { definition.getName(), attachmentPath, //$NON-NLS-1$
                                            newAttachmentPath, newAttachmentPath }));
                        } else {
                            ProcessMigrationPlugin.getDefault().log(IStatus.INFO, NLS.bind(Messages.getString("ProcessMigrationHandlerTo11.2"), //$NON-NLS-1$
                                    new Object[] { definition.getName(), attachmentPath, newAttachmentPath }));
                            // Saved items are fetched complete, so a working copy is needed before
                            // the path can change.
                            item = (IProcessAttachment) item.getWorkingCopy();
                            item.setPath(newAttachmentPath);
                            repositoryItemService.saveItem(item);
                        }
                    }
                }

                // Continues from the next start position with the same token until no page
                // remains, then ends the loop by clearing the page.
                if (currentQueryPage.hasNext()) {
                    currentQueryPage = (IItemQueryPage) ((IQueryService) getService(IQueryService.class)).fetchPage(currentQueryPage.getToken(), currentQueryPage.getNextStartPosition(), QUERY_PAGE_SIZE);
                } else {
                    currentQueryPage = null;
                }
            }
        }
    }

    /**
     * Exact path match within one definition's attachments. A page size of 1 is enough, because
     * only whether any result exists matters.
     */
    private boolean attachmentExists(IProcessDefinition definition, String attachmentPath, IQueryService queryService) throws TeamRepositoryException {
        BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel model = BaseProcessAttachmentQueryModel.ProcessAttachmentQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        query.filter(model.path()._eq(attachmentPath)._and(model.internalOwningItem().itemId()._eq(definition.getItemId())));

        IItemQueryPage queryPage = queryService.queryItems(query, new Object[0], 1);
        if (queryPage.getResultSize() > 0)
            return true;

        // No attachment with this path is owned by the definition.
        return false;
    }
    
    /**
     * Builds the description migration helper from the repository, content and query services and
     * passes the process areas through it. The returned list replaces the input in postImport.
     */
    public List migrateProcessDescriptionContentOnProcessAreas(List processAreas) throws TeamRepositoryException {
        IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IContentService contentService = (IContentService) getService(IContentService.class);
        IQueryService storageService = (IQueryService) getService(IQueryService.class);
        ProcessDescriptionContentMigrationUtil migrationHelper = new ProcessDescriptionContentMigrationUtil(repositoryItemService, contentService, storageService);
        return migrationHelper.migrateDescriptionContentOnProcessContainers(processAreas);
    }
    
    /**
     * Same helper as above, but for process definitions; postImport continues with the list it
     * returns.
     */
    public List<IProcessDefinition> migrateProcessDescriptionContent(List<IProcessDefinition> definitions) throws TeamRepositoryException {
        IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IContentService contentService = (IContentService) getService(IContentService.class);
        IQueryService storageService = (IQueryService) getService(IQueryService.class);
        ProcessDescriptionContentMigrationUtil migrationHelper = new ProcessDescriptionContentMigrationUtil(repositoryItemService, contentService, storageService);
        return migrationHelper.migrateDescriptionContent(definitions);
    }

    /**
     * This should only run on the database where the export/import is performed. It is run from the post import
     * because we need project area to be saved already.
     * 
     * @param processAreas
     * @throws TeamRepositoryException
     */
    private void createReadAccessList(List processAreas) throws TeamRepositoryException {
        // For each project area, the list UUID reserved in preSave becomes a new read access list
        // item, saved with the project area as both owner and context.
        IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IMigrationDataStore blackboard = (IMigrationDataStore) getService(IMigrationDataStore.class);

        // Every element is cast to IProjectArea, so the list must hold only project areas.
        for (Iterator iter = processAreas.iterator(); iter.hasNext();) {
            IProjectArea processArea = (IProjectArea) iter.next();
            String key = computeReadAccessListKey(processArea);
            // Areas with no blackboard key, because they already had a list or preSave never ran
            // for them, raise ItemNotFoundException and are skipped.
            try {
                IArbitraryProperties blackboardProperties = blackboard.fetchArbitraryProperties(key);
                UUID accessListItemId = blackboardProperties.getUUID(PROP_ACCESS_LIST_UUID);
                // The new item is given the reserved UUID, so handles set in preSave now resolve
                // to it.
                IReadAccessList accessList = (IReadAccessList) IReadAccessList.ITEM_TYPE.createItem();
                ((Item) accessList).setItemId(accessListItemId);
                accessList.setProjectArea(processArea);
                accessList.setContextId(processArea.getItemId());
                itemService.saveItem(accessList);
            } catch (ItemNotFoundException e) {
                // do nothing;
            }
        }
    }

    /**
     * Returns one working copy per input container, in input order, whether or not it changed, so
     * the caller's save writes every container.
     */
    public List migrateContent(List processContainers) throws TeamRepositoryException {
        List resultItems = new ArrayList();

        IMigrationDataStore blackboard = (IMigrationDataStore) getService(IMigrationDataStore.class);
        IMigrationInfoService migrationService = (IMigrationInfoService) getService(IMigrationInfoService.class);
        ProcessSettingsMigrationUtil processSettingsMigrationHelper = new ProcessSettingsMigrationUtil(blackboard, migrationService);

        for (Iterator iter = processContainers.iterator(); iter.hasNext();) {
            IProcessContainer original = (IProcessContainer) iter.next();
            // Edits go to a working copy; the fetched original stays unchanged.
            IProcessContainer processContainer = (IProcessContainer) original.getWorkingCopy();
            resultItems.add(processContainer);
            Map processData;
            IContent settingsContent;
            String settingsXml;

            boolean isTeamArea = processContainer instanceof ITeamArea;
            // Team areas keep their settings under settings.xml. Project areas and definitions use
            // the compiled XML, which is also why the last argument to migrateProcessSettings is
            // true for them.
            String contentId = isTeamArea ? "com.ibm.team.internal.process.settings.xml" : "com.ibm.team.internal.process.compiled.xml"; //$NON-NLS-1$ //$NON-NLS-2$

            // now fix the process settings
            processData = processContainer.getProcessData();
            // A container without this content entry keeps its data unchanged.
            settingsContent = (IContent) processData.get(contentId);
            if (settingsContent != null) {
                try {
                    settingsXml = createStringFromContent(settingsContent);
                    String migratedXml = processSettingsMigrationHelper.migrateProcessSettings(processContainer, settingsXml, !isTeamArea);
                    // New content is stored only when the migrated text differs, so unchanged XML
                    // keeps its existing content entry.
                    if (!settingsXml.equals(migratedXml)) {
                        IContent xmlContent = createXMLContentFromString(migratedXml, settingsContent);
                        processData.put(contentId, xmlContent);
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new TeamRepositoryException(e);
                }
            }

            // Process definitions also carry a state XML, migrated the same way; other containers
            // have no such step.
            if (processContainer instanceof IProcessDefinition) {
                processData = processContainer.getProcessData();
                settingsContent = (IContent) processData.get("com.ibm.team.internal.process.state.xml"); //$NON-NLS-1$
                if (settingsContent != null) {
                    try {
                        settingsXml = createStringFromContent(settingsContent);
                        String migratedXml = processSettingsMigrationHelper.migrateProcessState(settingsXml);
                        if (!settingsXml.equals(migratedXml)) {
                            IContent xmlContent = createXMLContentFromString(migratedXml, settingsContent);
                            processData.put("com.ibm.team.internal.process.state.xml", xmlContent); //$NON-NLS-1$
                        }
                    } catch (UnsupportedEncodingException e) {
                        throw new TeamRepositoryException(e);
                    }
                }
            }
        }

        return resultItems;
    }

    /**
     * A query with no filter returns all items of the model's type. An empty first page gives an
     * empty list without fetching anything.
     */
    private List fetchAllItems(IItemQueryModel model) throws TeamRepositoryException {
        List result = new ArrayList();
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

        // The generic doGetService avoids the cast that getService needs.
        IQueryService queryService = doGetService(IQueryService.class);
        IItemQueryPage initialQueryPage = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS, QUERY_PAGE_SIZE);
        if (initialQueryPage.getResultSize() > 0) {
            addAllItems(initialQueryPage, result, queryService);
        }
        return result;
    }

    /**
     * Adds the items of the first page, then follows hasNext from page to page. Each page's
     * handles are fetched complete through an iterator, in query order.
     */
    private void addAllItems(IItemQueryPage queryPage, List result, IQueryService queryService) throws TeamRepositoryException {
        IRepositoryItemService itemService = doGetService(IRepositoryItemService.class);

        List handles;
        IItemHandle[] itemHandles;
        IItemServiceIterator currentItems;
        IItemQueryPage currentPage = queryPage;
        handles = currentPage.getItemHandles();
        itemHandles = (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]);
        // Fetching by handle array loads full items, which later steps need to read process data
        // and make working copies.
        currentItems = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, itemHandles, IRepositoryItemService.COMPLETE);
        while (currentItems.hasNext()) {
            result.add(currentItems.next());
        }
        // Each next page is requested with the previous page's token and next start position, in
        // pages of QUERY_PAGE_SIZE.
        while (currentPage.hasNext()) {
            currentPage = (IItemQueryPage) queryService.fetchPage(currentPage.getToken(), currentPage.getNextStartPosition(), QUERY_PAGE_SIZE);
            handles = currentPage.getItemHandles();
            itemHandles = (IItemHandle[]) handles.toArray(new IItemHandle[handles.size()]);
            currentItems = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, itemHandles, IRepositoryItemService.COMPLETE);
            while (currentItems.hasNext()) {
                result.add(currentItems.next());
            }
        }
    }

    /**
     * Reads the whole content into memory and decodes it with the encoding stored on the content,
     * so the result matches the original text.
     */
    protected String createStringFromContent(IContent content) throws TeamRepositoryException, UnsupportedEncodingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doGetService(IContentService.class).retrieveContent(content, out);
        return new String(out.toByteArray(), content.getCharacterEncoding());
    }

    /**
     * Encodes the XML as UTF-8 and stores it under the original content's id when one is given.
     * The charset name passed to storage matches the encoding used here.
     */
    protected IContent createXMLContentFromString(String rawXml, IContent originalContent) throws TeamRepositoryException, UnsupportedEncodingException {
        byte[] rawBytes = rawXml.getBytes("UTF8"); //$NON-NLS-1$
        InputStream in = new ByteArrayInputStream(rawBytes);
        UUID contentId = null;
        if (originalContent != null)
            contentId = originalContent.getContentId();
        HashCode hashCode;

        // the stream is read for the hash code and reset before storing
        try {
            // The hash reads the stream to its end. reset then moves a ByteArrayInputStream back
            // to its start, so storeContent3 gets every byte.
            hashCode = HashCode.createHashCode(in);
            in.reset();
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }

        // The length passed is the byte count, not the character count; the two differ for
        // non-ASCII text.
        IContent result = doGetService(IContentService.class).storeContent3("text/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, //$NON-NLS-1$ //$NON-NLS-2$
                in, rawBytes.length, contentId, hashCode);
        return result;
    }

    /**
     * Unchecked cast of getService's result to the requested type. A mismatch would only show up
     * where the result is used.
     */
    public <T> T doGetService(Class<T> api) {
        T service = (T) getService(api);
        return service;
    }

    /**
     * Maps the exported property processContentURL to the current attribute names, so old values
     * land in the process content path fields.
     */
    protected void initializeMapping() {
        addPropertyMapping(IProcessDefinition.ITEM_TYPE.getName(), "processContentURL", ProcessPackage.eINSTANCE.getProcessDefinition_ProcessContentPath().getName()); //$NON-NLS-1$

        // The type is given by name as a string, while process definitions above use their item
        // type's name.
        addPropertyMapping("ProcessDescription", "processContentURL", ProcessPackage.eINSTANCE.getProcessDescription_ProcessContentPath().getName()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Turns a missing unknown property into an empty list, so callers can loop without checking
     * for absence.
     */
    private List<IDynamicElement> getDynamicReferencedHelpers(IUnknownProperties unknownProperties, String propertyName) throws TeamRepositoryException {
        try {
            return unknownProperties.getDynamicReferencedHelpers(propertyName);
        } catch (PropertyNotFoundException e) {
            return Collections.emptyList();
        }
    }

    /**
     * Saves each item in list order with one call per item; a failure stops the remaining saves.
     */
    private void save(List<? extends IProcessItem> migratedProcessItems) throws TeamRepositoryException {
        IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        for (IProcessItem item : migratedProcessItems) {
            repositoryItemService.saveItem(item);
        }
    }
}
