/*
 * Finalizes process-authoring data after an application migration, in two ways.
 * finalizeApplicationMigration finds eight named process-description storage areas and deletes
 * their history. finalizeHybridApplicationMigrationOnJTS finds the project areas and process
 * templates owned by the application, then rewrites owner links in the descriptions storage area
 * that point to those items on this server so they use the new public URL. Each method records
 * matching area names with a local collector while accepting every name. A failed area search ends
 * the method. Per-area and per-resource errors are logged or ignored, and the loop moves on.
 */
package com.ibm.team.process.internal.authoring.service.migration;

import com.ibm.team.jfs.sdk.common.JfsException;
import com.ibm.team.jfs.sdk.common.ResourceGoneException;
import com.ibm.team.jfs.sdk.common.ResourceNotFoundException;
import com.ibm.team.jfs.sdk.common.StorageAreaNotFoundException;
import com.ibm.team.jfs.sdk.storage.IResource;
import com.ibm.team.jfs.sdk.storage.IResourceCollector;
import com.ibm.team.jfs.sdk.storage.IStorageArea;
import com.ibm.team.jfs.sdk.storage.IStorageService;
import com.ibm.team.jfs.sdk.storage.ResourceFilter;
import com.ibm.team.process.internal.authoring.service.representations.storage.ProcessDescriptionModelRepresentation;
import com.ibm.team.process.internal.common.query.BaseProcessDefinitionQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.internal.service.migration.IFinalizeApplicationMigrationHandler;
import com.ibm.team.process.internal.service.migration.MigrationUtils;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessAuthoringFinalizeApplicationMigrationHandler extends AbstractService implements
        IFinalizeApplicationMigrationHandler {
    
    protected static final Log logger = LogFactory.getLog(ProcessAuthoringFinalizeApplicationMigrationHandler.class);

    /**
     * Path markers that classify an owner link as a project-area link or a template link and
     * locate the item id in it.
     */
    private static final String PROJECT_AREAS_URI_SEGEMENTS = "/process/project-areas/"; //$NON-NLS-1$
    private static final String PROCESS_TEMPLATES_URI_SEGEMENTS = "/process/templates/"; //$NON-NLS-1$

    /**
     * Returned by getHandlerId.
     */
    public static final String HANDLER_ID = "com.ibm.team.process.migration.handler.authoring"; //$NON-NLS-1$

    public void finalizeApplicationMigration(String applicationId) throws TeamRepositoryException {
        // Archived areas are included along with live ones, so those are found and cleaned too.
        ResourceFilter storageFilter = new ResourceFilter();
        storageFilter.setLiveResourceIncluded(true);
        storageFilter.setArchivedResourceIncluded(true);

        // search storage areas to find the process description storage areas
        logger.debug("searching the name of the process description storage areas"); //$NON-NLS-1$
        IStorageService storageService = (IStorageService) getService(IStorageService.class);
        // acceptResource returns true for every name so the search continues. Only names in the
        // fixed set are recorded, in the order the search reports them.
        class StorageCollector implements IResourceCollector {
            private ArrayList<String> processDescriptionStorageAreas = new ArrayList<String>();

            public boolean acceptResource(String name) {
                if (name.equals("com.ibm.team.process.practice.libraries") //$NON-NLS-1$
                        || name.equals("com.ibm.team.process.practices") //$NON-NLS-1$
                        || name.equals("com.ibm.team.process.practice.elements") //$NON-NLS-1$
                        || name.equals("com.ibm.team.process.textcontents") //$NON-NLS-1$
                        || name.equals("com.ibm.team.process.descriptions") //$NON-NLS-1$
                        || name.equals("com.ibm.team.process.attachments") //$NON-NLS-1$
                        || name.equals("com.ibm.team.process.associations") //$NON-NLS-1$
                        || name.equals("com.ibm.team.process.contents")) { //$NON-NLS-1$
                    logger.debug("found process description storage area " + name); //$NON-NLS-1$
                    processDescriptionStorageAreas.add(name);
                }
                return true;
            }

            public ArrayList<String> getProcessDescriptionStorageAreas() {
                return processDescriptionStorageAreas;
            }
        }

        StorageCollector storageCollector = new StorageCollector();
        try {
            // If the search throws JfsException, the error is logged and nothing is deleted.
            storageService.findStorageAreas(storageFilter, storageCollector);
        } catch (JfsException e) {
            logger.error(e.getMessage(), e);
            return;
        }

        // delete the storage area
        List<String> processDescriptionStorageAreas = storageCollector.getProcessDescriptionStorageAreas();
        for (String storageAreaName : processDescriptionStorageAreas) {
            try {
                logger.debug("Begin deleting the storage area " + storageAreaName); //$NON-NLS-1$
                // The area is fetched by name with a null first argument. Its history is then
                // deleted.
                IStorageArea storageArea = (IStorageArea) storageService.fetch(null, storageAreaName);
                storageService.deleteHistory(storageArea);
                logger.debug("End deleting the storage area " + storageAreaName); //$NON-NLS-1$
            } catch (ResourceNotFoundException e) {
                // this is an expected exception
                // do nothing here
            } catch (StorageAreaNotFoundException e) {
                // this is an expected exception
                // do nothing here
            } catch (ResourceGoneException e) {
                // this is an expected exception
                // do nothing here
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Rewrites owner links that point to items of applicationId on this server so they start with
     * newPublicUrl. Item handles are queried first, then every resource in the descriptions area
     * is parsed. Only resources whose link changed are saved back.
     */
    public void finalizeHybridApplicationMigrationOnJTS(String applicationId, String newPublicUrl) throws TeamRepositoryException {
        logger.debug("Begin updating project area links in process descriptions"); //$NON-NLS-1$

        logger.debug("the passed in application id is " + applicationId); //$NON-NLS-1$
        logger.debug("the passed in new public url is " + newPublicUrl); //$NON-NLS-1$

        // search project areas that are applied to the application we
        // are finalizing migration on
        logger.debug("searching project areas that belong to this application"); //$NON-NLS-1$

        BaseProjectAreaQueryModel.ProjectAreaQueryModel projectAreaQuery = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
        // Selects items whose owning application key equals applicationId. The same pattern is
        // reused for templates below.
        IPredicate predicate = projectAreaQuery.owningApplicationKey()._eq(applicationId);
        IQueryService queryService = (IQueryService) getService(IQueryService.class);
        // These handles are the lists that extracted item ids are checked against with
        // isIncludedInList.
        List projectAreaHandles = MigrationUtils.fetchAllItemHandles(queryService, projectAreaQuery, predicate);
        logger.debug(projectAreaHandles.size() + " project areas were found in this application"); //$NON-NLS-1$

        // search process templates that are applied to this application
        logger.debug("searching process templates that belong to this application"); //$NON-NLS-1$

        BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel processDefQuery = BaseProcessDefinitionQueryModel.ProcessDefinitionQueryModel.ROOT;
        predicate = processDefQuery.owningApplicationKey()._eq(applicationId);
        List processDefinitionHandles = MigrationUtils.fetchAllItemHandles(queryService, processDefQuery, predicate);
        logger.debug(processDefinitionHandles.size() + " process templates were found in this application"); //$NON-NLS-1$

        ResourceFilter storageFilter = new ResourceFilter();
        storageFilter.setLiveResourceIncluded(true);
        storageFilter.setArchivedResourceIncluded(true);

        // search storage areas to find process description storage areas
        logger.debug("searching the name of the process description storage areas"); //$NON-NLS-1$
        IStorageService storageService = (IStorageService) getService(IStorageService.class);
        class StorageCollector implements IResourceCollector {
            private ArrayList<String> processDescriptionStorageAreas = new ArrayList<String>();

            public boolean acceptResource(String name) {
                // Unlike the collector above, this one records only the descriptions area.
                if (name.equals("com.ibm.team.process.descriptions")) { //$NON-NLS-1$
                    logger.debug("found process description storage area " + name); //$NON-NLS-1$
                    processDescriptionStorageAreas.add(name);
                }
                return true;
            }

            public ArrayList<String> getProcessDescriptionStorageAreas() {
                return processDescriptionStorageAreas;
            }
        }

        StorageCollector storageCollector = new StorageCollector();
        try {
            storageService.findStorageAreas(storageFilter, storageCollector);
        } catch (JfsException e) {
            logger.error(e.getMessage(), e);
            return;
        }

        logger.debug("updating process description storage area"); //$NON-NLS-1$
        List<String> processDescriptionStorageAreas = storageCollector.getProcessDescriptionStorageAreas();
        for (String storageAreaName : processDescriptionStorageAreas) {
            try {
                IStorageService dummyParameter = (IStorageService) getService(IStorageService.class);
                // dummyParameter is a fresh lookup of the same service type. It is used to list
                // every resource name in the area.
                ArrayList<String> resources = MigrationUtils.getAllResourcesInStorageArea(dummyParameter, storageAreaName);
                logger.debug("found " + resources.size() + " resources in storage area " + storageAreaName); //$NON-NLS-1$ //$NON-NLS-2$
                for (String resourceName : resources) {
                    // The resource is saved only when this becomes true.
                    boolean isChanged = false;
                    try {
                        IResource resource = storageService.fetch(storageAreaName, resourceName);
                        logger.debug("processing the resource " + resourceName); //$NON-NLS-1$
                        // The content is decoded with the resource's own encoding, but a changed
                        // resource is written back as UTF-8.
                        String xmlString = MigrationUtils.getStringFromInputStream(resource.getContent(), resource.getCharacterEncoding());
                        logger.debug("the resource content is \n" + xmlString); //$NON-NLS-1$

                        ProcessDescriptionModelRepresentation modelRepresentation = new ProcessDescriptionModelRepresentation();
                        modelRepresentation.fromXml(xmlString);

                        // only update the link if the owner has a resource
                        if (modelRepresentation.owner == null || modelRepresentation.owner.resource == null) {
                        } else {
                            String ownerUrl = modelRepresentation.owner.resource;

                            // handle situation if reverse mapping is set
                            IJPIMappingService mappingService = (IJPIMappingService) getService(IJPIMappingService.class);
                            // With mappings present, the stored JPI form is converted to a URL for
                            // matching. The new URL is converted back before storing, so the
                            // stored form stays the same kind.
                            if (mappingService.hasMappings())
                                ownerUrl = mappingService.jpiToUrl(ownerUrl);

                            // is this a link to an item on this server?
                            IServerDescriptionService serverDescriptionService = (IServerDescriptionService) getService(IServerDescriptionService.class);
                            // Only links to this server are considered. The braceless else-if
                            // belongs to the inner if, so both branches require a this-server URL.
                            if (MigrationUtils.isThisServerUrl(serverDescriptionService, ownerUrl))
                                if (ownerUrl.contains(PROJECT_AREAS_URI_SEGEMENTS)) {
                                    // For ".../process/project-areas/_abc/members", the part after
                                    // the marker is "_abc/members" and the item id is "_abc".
                                    String ownerUrlPart = ownerUrl.substring(ownerUrl.indexOf(PROJECT_AREAS_URI_SEGEMENTS) + PROJECT_AREAS_URI_SEGEMENTS.length());
                                    String[] uriSegements = ownerUrlPart.split("/"); //$NON-NLS-1$
                                    String projectAreaItemId = uriSegements[0];

                                    if (MigrationUtils.isIncludedInList(projectAreaItemId, projectAreaHandles)) {
                                        // this resource has a link on this
                                        // server to an item that is migrated to
                                        // different application instance
                                        // replace the old url to the new one
                                        isChanged = true;
                                        // Everything from the marker onward is kept, so the
                                        // example becomes newPublicUrl +
                                        // "/process/project-areas/_abc/members".
                                        String newOwnerUrl = newPublicUrl + ownerUrl.substring(ownerUrl.indexOf(PROJECT_AREAS_URI_SEGEMENTS));

                                        // use reverse mapping to convert the url back to JPI
                                        if (mappingService.hasMappings())
                                            newOwnerUrl = mappingService.urlToJpi(newOwnerUrl);
                                        modelRepresentation.owner.resource = newOwnerUrl;
                                    }
                                } else if (ownerUrl.contains(PROCESS_TEMPLATES_URI_SEGEMENTS)) {
                                    String[] uriSegements = ownerUrl.split("/"); //$NON-NLS-1$
                                    // The template id is the last path segment:
                                    // ".../process/templates/_t1" gives "_t1". String.split drops
                                    // trailing empty strings, so a trailing slash yields the same
                                    // id.
                                    String processTemplateItemId = uriSegements[uriSegements.length - 1];

                                    if (MigrationUtils.isIncludedInList(processTemplateItemId, processDefinitionHandles)) {
                                        // this resource has a link on this
                                        // server to an item that is migrated to
                                        // different application instance
                                        // replace the old url to the new one
                                        isChanged = true;
                                        // Unlike project-area links, the new template URL keeps
                                        // nothing but the marker and the id.
                                        String newOwnerUrl = newPublicUrl + PROCESS_TEMPLATES_URI_SEGEMENTS + processTemplateItemId;
                                        // use reverse mapping to convert the url back to JPI
                                        if (mappingService.hasMappings())
                                            newOwnerUrl = mappingService.urlToJpi(newOwnerUrl);
                                        modelRepresentation.owner.resource = newOwnerUrl;
                                    }
                                }
                        }

                        if (isChanged) {
                            // save information about this process description
                            // to Jfs
                            String newContent = modelRepresentation.toXmlString();
                            logger.debug("the resource content will be updated to \n" + newContent); //$NON-NLS-1$
                            // The content length is set from the UTF-8 byte count rather than the
                            // string length, because they differ for non-ASCII text.
                            byte[] bytes = newContent.getBytes("UTF-8"); //$NON-NLS-1$
                            resource.setContent(new ByteArrayInputStream(bytes));
                            resource.setContentLength((int) bytes.length);
                            // The changed representation is persisted back to the same resource.
                            storageService.save(resource);
                        } else {
                            logger.debug("no need to update this resource"); //$NON-NLS-1$
                        }
                    } catch (ResourceGoneException e) {
                        // this is an expected exception
                        // do nothing here
                    } catch (Exception e) {
                        logger.error(e.getMessage(), e);
                    }
                }
            } catch (ResourceGoneException e) {
                // this is an expected exception
                // do nothing here
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
            }
        }

        logger.debug("End updating project area links in process descriptions"); //$NON-NLS-1$
    }

    public String getHandlerId() {
        return HANDLER_ID;
    }
}
