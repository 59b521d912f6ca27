/*
 * Lists one service descriptor for each usable project area, to be rendered as an XML service
 * catalog. getServiceDescriptors queries all project areas and resolves them in full. It keeps
 * those that are initialized and not archived, and obtains each one's descriptor resource from the
 * handler registry by path. getRepresentation builds the XML catalog representation over this
 * resource and the repository's public URI.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.internal.service.oslc.representations.BuildXMLServiceCatalogRepresentation;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IDynamicItemQueryModel;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.internal.oslc.IPath;
import com.ibm.team.workitem.service.internal.oslc.IResourceRepresentation;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.UnacceptableMediaTypeException;
import com.ibm.team.workitem.service.internal.oslc.resources.Resource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A build service catalog
 *
 */
public class BuildServiceCatalogResource extends Resource {

    /**
     * Used both to resolve project area handles into full items and to supply the public
     * repository URI.
     */
    private final IAuditableCommon fAuditableCommon;
    private final IServerQueryService fServerQueryService;
    
    /**
     * Create a new build service catalog
     * 
     * @param context
     * @param auditableCommon
     * @param serverQueryService
     */
    public BuildServiceCatalogResource(ResourceContext context, IAuditableCommon auditableCommon, IServerQueryService serverQueryService) {
        super(context, "serviceCatalog"); //$NON-NLS-1$
        fAuditableCommon = auditableCommon;
        fServerQueryService = serverQueryService;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.workitem.service.internal.oslc.resources.Resource#getRepresentation()
     */
    public IResourceRepresentation getRepresentation(IResourceRequest request) throws UnacceptableMediaTypeException {
        // The requested content types are not checked here; every request gets the XML catalog
        // representation.
        return new BuildXMLServiceCatalogRepresentation(this, request, fAuditableCommon.getPublicRepositoryURI());
    }

    /**
     * @return The service descriptors located by this catalog resource
     * @throws TeamRepositoryException
     */
    public List<BuildServiceDescriptorResource> getServiceDescriptors() throws TeamRepositoryException {
        List<BuildServiceDescriptorResource> BuildServiceDescriptorResources = new ArrayList<BuildServiceDescriptorResource>();
        IDynamicItemQueryModel queryModel = IProjectArea.ITEM_TYPE.getQueryModel();
        // The query is created from the bare project area query model with no filter, so it
        // matches every project area in the repository.
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

        IItemQueryResult queryResult = fServerQueryService.queryItems(query, IServerQueryService.EMPTY_PARAMETERS);
        List<IProjectAreaHandle> projectAreaHandles = queryResult.toList();

        ItemProfile<IProjectArea> fullProfile = ItemProfile.createFullProfile(IProjectArea.ITEM_TYPE);
        // The full profile loads every project area property, including the initialized and
        // archived flags tested below.
        List /*IProjectArea*/ projectAreas = fAuditableCommon.resolveAuditables(projectAreaHandles, fullProfile, null);
        for (Iterator iter = projectAreas.iterator(); iter.hasNext();) {
            IProjectArea projectArea = (IProjectArea) iter.next();
            // Uninitialized or archived project areas get no descriptor, so the returned list can
            // be shorter than the query result, or empty.
            if (projectArea.isInitialized() && !projectArea.isArchived()) {
                IPath path = BuildServiceDescriptorResource.createPath(projectArea);
                // The path is bound to the project area's UUID, and the registry resolves it to
                // the descriptor handler; the cast assumes that handler returns a
                // BuildServiceDescriptorResource.
                BuildServiceDescriptorResource resource = (BuildServiceDescriptorResource) ResourceHandlerRegistry.getInstance().getResource(path, RequestParameters.EMPTY);
                BuildServiceDescriptorResources.add(resource);
            }
        }
        
        return BuildServiceDescriptorResources;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.service.internal.oslc.resources.Resource#getTitle()
     */
    public String getTitle() {
        // The title is a localized string looked up by key, not built from any project area.
        return Messages.getClientString("BuildServiceCatalogResource.0"); //$NON-NLS-1$
    }

}
