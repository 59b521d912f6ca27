/*
 * Presents the contributions of a build result as an OSLC collection resource typed
 * buildResultLink. The constructor used picks one of two modes: it holds a caller-supplied
 * collection of contributions with no context, or it holds a context whose resultId variable it
 * uses to fetch the build result's contributions from the repository. getChildResources picks the
 * mode by whether the item collection is set, and turns contributions into child resources through
 * the resource handler registry under this resource's type. Creation, update, single-child lookup
 * and location all return null.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.BuildResultContributions;
import com.ibm.team.build.internal.common.model.IBuildResultContributionsHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.ICollectionResource;
import com.ibm.team.workitem.service.internal.oslc.ICollectionResult;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.resources.CollectionResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class BuildResultLinkCollectionResource extends BuildResource implements ICollectionResource {

    /**
     * Path variable holding the build result UUID, read only when querying the repository.
     */
    private static final String RESULT_ID = "resultId"; //$NON-NLS-1$
    private String fTitle;
    private IRepositoryItemService fItemService;
    /**
     * Set only by the item-backed constructor; whether it is set selects the mode in
     * getChildResources.
     */
    private Collection<IBuildResultContribution> fItems;

    public BuildResultLinkCollectionResource(ResourceContext context, String title,
            IServerQueryService queryService, IRepositoryItemService itemService) {

        // Registers buildResultLink as this resource's type with the base class.
        super(context, "buildResultLink"); //$NON-NLS-1$
        fItemService = itemService;
        fTitle = title;
    }

    /**
     * Item-backed constructor: the context and both services are null, so only the supplied items
     * can be used; null items fail the assertion.
     */
    public BuildResultLinkCollectionResource(ResourceContext context, String title,
            Collection<IBuildResultContribution> items) {

        this(context, title, null, null);
        Assert.isNotNull(items);
        fItems = items;

    }

    @Override
    public IResource createResource(List<RequestParameters> updateParameters, boolean allowUnknownFields)
            throws TeamRepositoryException, BadRequestException {
        return null;
    }

    @Override
    public IResource getChildResource(String id) throws TeamRepositoryException, BadRequestException {
        return null;
    }

    @Override
    public ICollectionResult getChildResources(RequestParameters parameters) throws TeamRepositoryException,
            BadRequestException {
        if (fItems != null) {
            return getChildResources();
        }
        return queryChildResources(parameters);
    }

    /**
     * Passes the whole list of fetched contributions as one value to the registry, so the result
     * holds a single resource, whatever the registry returns for that list, rather than one per
     * contribution.
     */
    private ICollectionResult queryChildResources(RequestParameters parameters) throws TeamRepositoryException {
        List<BuildResultContribution> buildResultContributions = getResultContributions();
        List<IResource> contributions = new ArrayList<IResource>();
        ResourceHandlerRegistry resourceRegistry = ResourceHandlerRegistry.getInstance();
        String type = getType();
        IResource linkInfoResource = resourceRegistry.getResource(type, buildResultContributions);
        contributions.add(linkInfoResource);

        return new CollectionResult(contributions);

    }

    /**
     * Makes two complete fetches, first the build result named by resultId and then its
     * contributions item, whose entries are copied in order; returns null when there is no
     * context.
     */
    private List<BuildResultContribution> getResultContributions() throws TeamRepositoryException {
        List<BuildResultContribution> buildResultContributions = new ArrayList<BuildResultContribution>();
        IBuildResultHandle buildResultHandle;
        if (getContext() != null) {
            String buildId = getContext().getPathVariable(RESULT_ID);
            buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildId),
                    null);
            BuildResult buildResult = (BuildResult) fItemService.fetchItem(buildResultHandle,
                    IRepositoryItemService.COMPLETE);
            IBuildResultContributionsHandle buildResultContributionsHandle = buildResult.getBuildResultContributions();
            BuildResultContributions buildResultContributionsImpl = (BuildResultContributions) fItemService.fetchItem(
                    buildResultContributionsHandle, IRepositoryItemService.COMPLETE);
            for (Object elem : buildResultContributionsImpl.getContributions()) {
                BuildResultContribution contribution = (BuildResultContribution) elem;
                buildResultContributions.add(contribution);
            }
            return buildResultContributions;
        }
        return null;
    }

    private ICollectionResult getChildResources() {
        ResourceHandlerRegistry resourceRegistry = ResourceHandlerRegistry.getInstance();
        String type = getType();
        List<IResource> contributions = new ArrayList<IResource>();

        // Indexes fItems by casting it to List, so the supplied collection must be a List;
        // contributions the registry maps to null are left out, e.g. three items with one null
        // mapping give two children.
        for (int i = 0; i < fItems.size(); i++) {
            IResource contribution = resourceRegistry.getResource(type,
                    ((List<IBuildResultContribution>) fItems).get(i));
            if (contribution != null) {
                contributions.add(contribution);
            }
        }

        return new CollectionResult(contributions);
    }

    @Override
    public ICollectionResource update(List<RequestParameters> updateParameters, boolean allowUnknownFields)
            throws TeamRepositoryException, BadRequestException {
        return null;
    }

    @Override
    public String getTitle() throws TeamRepositoryException, BadRequestException {
        return fTitle;
    }

    @Override
    public Location getLocation() throws TeamRepositoryException, BadRequestException {
        return null;
    }
}
