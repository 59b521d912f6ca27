/*
 * Publishes the contributions of one build result as a collection resource in one of two modes,
 * chosen by whether `fItems` is set. In wrapping mode it turns a supplied collection into child
 * resources. In query mode it reads the `resultId` path variable and fetches that build result. It
 * then takes either every contribution or only those whose type matches a
 * `rtc_build:contributionType` term in the where parameter. It cuts that array into a page by
 * limit and offset, and adds next and previous page links. Creating, updating, single-child lookup
 * and location are not provided: those methods return null.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildResult;
import com.ibm.team.build.internal.common.model.BuildResultContributions;
import com.ibm.team.build.internal.common.model.IBuildResultContributionsHandle;
import com.ibm.team.build.internal.service.oslc.OSLCIdentifiers;
import com.ibm.team.build.internal.service.oslc.query.Node;
import com.ibm.team.build.internal.service.oslc.query.Query;
import com.ibm.team.build.internal.service.oslc.query.SimpleQueryParser;
import com.ibm.team.build.internal.service.oslc.query.Term;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.service.internal.oslc.AnnotatedResult;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.ICollectionResource;
import com.ibm.team.workitem.service.internal.oslc.ICollectionResult;
import com.ibm.team.workitem.service.internal.oslc.IRequestParameter;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;
import com.ibm.team.workitem.service.internal.oslc.URLParameter;
import com.ibm.team.workitem.service.internal.oslc.resources.CollectionResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class BuildResultContributionCollectionResource extends BuildResource implements ICollectionResource {

    /**
     * Name of the path variable whose value is parsed as the UUID of the build result whose
     * contributions are listed.
     */
    private static final String RESULT_ID = "resultId"; //$NON-NLS-1$
    
    /**
     * Both services stay null when the collection-wrapping constructor is used, so they are only
     * read in query mode.
     */
    private IRepositoryItemService fItemService;
    private ITeamBuildService fBuildService;
    /**
     * Non-null only after the collection-wrapping constructor, and that is what selects wrapping
     * mode in `getChildResources(RequestParameters)`.
     */
    private Collection<IBuildResultContribution> fItems;
    private String fTitle;

    public BuildResultContributionCollectionResource(ResourceContext context, String title,
            ITeamBuildService buildService, IRepositoryItemService itemService) {
        super(context, "buildResultContribution"); //$NON-NLS-1$
        fItemService = itemService;
        fBuildService = buildService;
        fTitle = title;
    }
    
    /**
     * Passes null services, so an instance built this way must never reach `queryChildResources`;
     * the assertion rejects a null collection, because a null here would silently switch to query
     * mode.
     */
    public BuildResultContributionCollectionResource(ResourceContext context, String title, Collection<IBuildResultContribution> items) {
        this(context, title, null, null);
        Assert.isNotNull(items);
        fItems = items;
    }

    /**
     * Creating contributions and looking up a single child by identifier are not offered by this
     * collection; both return null.
     */
    public IResource createResource(List<RequestParameters> parameters, boolean store)
            throws TeamRepositoryException, BadRequestException {
        return null;
    }

    public IResource getChildResource(String identifier)
            throws TeamRepositoryException, BadRequestException {
        return null;
    }

    /**
     * The request parameters are ignored in wrapping mode, so limit, offset and where have no
     * effect there.
     */
    public ICollectionResult getChildResources(RequestParameters parameters)
            throws TeamRepositoryException, BadRequestException {
        if (fItems != null) {
            return getChildResources();
        }
        return queryChildResources(parameters);
    }

    /**
     * Worked paging example: 35 matches with limit 10 and offset 20 give 10 items (indexes 20 to
     * 29), a next link at offset 30 because 30 < 35, and a previous link at offset 10.
     */
    private ICollectionResult queryChildResources(RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
        IRequestParameter queryParameter = parameters.getParameter(OSLCIdentifiers.PARAM_WHERE);
        
        IBuildResultContribution[] results = getResultContributions(queryParameter);

        // With no limit parameter the page size is effectively unbounded, so everything from the
        // offset on is returned and no page links are built.
        int pageSize = Integer.MAX_VALUE;
        IRequestParameter pageSizeParameter = parameters.getParameter(OSLCIdentifiers.PARAM_LIMIT);
        if (pageSizeParameter != null) {
            pageSize = ResourceUtils.getInteger(pageSizeParameter.getValue());
        }
        int offset = 0;
        IRequestParameter offsetParameter = parameters.getParameter(OSLCIdentifiers.PARAM_OFFSET);
        if (offsetParameter != null) {
            offset = ResourceUtils.getInteger(offsetParameter.getValue());
        }
        
        List<AnnotatedResult> resources = new ArrayList<AnnotatedResult>();
        ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
        String type = getType();
        // Ends at whichever comes first, the end of the array or a full page; an offset past the
        // end yields an empty page.
        for (int count = 0; (count + offset) < results.length && count < pageSize; count++) {
            IBuildResultContribution result = results[count + offset];
            resources.add(new AnnotatedResult(registry.getResource(type, result)));
        }
        
        URI nextPage = null;
        URI previousPage = null;
        // Page links are produced only when the client asked for a limit, so unpaged requests
        // never get navigation URIs.
        if (pageSizeParameter != null && offset + pageSize < results.length) {
            nextPage = createPageURI(offset + pageSize, pageSize, parameters.getParameter(OSLCIdentifiers.PARAM_WHERE), parameters.getParameter(OSLCIdentifiers.PARAM_OSLC_PROPERTIES));
        }
        if (pageSizeParameter != null && offset > 0) {
            // Clamped at zero, so offset 5 with limit 10 links back to offset 0 rather than -5.
            previousPage = createPageURI(Math.max(0, offset - pageSize), pageSize, parameters.getParameter(OSLCIdentifiers.PARAM_WHERE), parameters.getParameter(OSLCIdentifiers.PARAM_OSLC_PROPERTIES));
        }
        // The total passed is the full match count, not the size of this page.
        return new CollectionResult(resources, nextPage, previousPage, results.length,
                true);
    }

    /**
     * Carries the original where and properties parameters into the link, so following it keeps
     * the same filter and property selection, with only limit and offset changed.
     */
    private URI createPageURI(int offset, int pageSize, IRequestParameter whereParameter, IRequestParameter propertiesParameter) throws TeamRepositoryException {
        RequestParameters params = new RequestParameters();
        params.addParameter(OSLCIdentifiers.PARAM_LIMIT, new URLParameter(String.valueOf(pageSize)));
        params.addParameter(OSLCIdentifiers.PARAM_OFFSET, new URLParameter(String.valueOf(offset)));
        if (whereParameter != null) {
            params.addParameter(OSLCIdentifiers.PARAM_WHERE, whereParameter);
        }
        if (propertiesParameter != null) {
            params.addParameter(OSLCIdentifiers.PARAM_OSLC_PROPERTIES, propertiesParameter);
        }
        try {
            // The resource's own URI string becomes the path part of a relative URI; the
            // multi-argument constructor quotes characters that are illegal in path or query, and
            // a syntax failure surfaces as a `TeamRepositoryException`.
            return new URI(null, null, getURI().toString(), params.toQueryString(false), null);
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Resolves the `resultId` path variable into a build result handle and fetches the complete
     * item before choosing between unfiltered and filtered lookup.
     */
    private IBuildResultContribution[] getResultContributions(IRequestParameter queryParameter)
        throws TeamRepositoryException {
        if (getContext() != null) {
            String resultId = getContext().getPathVariable(RESULT_ID);
            IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE
                    .createItemHandle(UUID.valueOf(resultId), null);
            BuildResult result = (BuildResult) fItemService.fetchItem(buildResultHandle,
                    IRepositoryItemService.COMPLETE);
    
            // Without a where clause the separate contributions item is fetched, and all its
            // entries are returned in their stored order.
            if (queryParameter == null) {
                IBuildResultContributionsHandle contributionsHandle = result.getBuildResultContributions();
                BuildResultContributions contributions = (BuildResultContributions) fItemService.fetchItem(
                    contributionsHandle, IRepositoryItemService.COMPLETE);
                List<IBuildResultContribution> resultContributions = contributions.getContributions();
                return resultContributions.toArray(new IBuildResultContribution[resultContributions.size()]);
            }
            else {
                // Scans every parsed node for a term on `rtc_build:contributionType`; if several
                // occur, the last one wins, and any other terms are ignored.
                Query parsedQuery = SimpleQueryParser.parse(queryParameter.getValue());
                Term contributionType = null;
                for (Node node : parsedQuery) {
                    if (node instanceof Term) {
                        if (((Term)node).getPropertyName().equals("rtc_build:contributionType")) //$NON-NLS-1$
                            contributionType = (Term) node;
                    }
                }
                if (contributionType == null) throw new UnsupportedOperationException();
    
                // An empty value list also ends in `UnsupportedOperationException` below.
                List<String> typeList = contributionType.getValues();
                if (contributionType != null && typeList.size() > 0) {
                    String[] contributionTypes = new String[typeList.size()];
                    for (int i=0; i<typeList.size(); i++) {
                        String t = typeList.get(i);
                        // remove quotes around t
                        contributionTypes[i] = t.substring(1, t.length()-1);
                    }
                    return fBuildService.getBuildResultContributions(buildResultHandle, contributionTypes);
                }
    
                throw new UnsupportedOperationException();
            }
        } else {
            // Reached only for a resource without context, which is the wrapping mode.
            return null;
        }
    }

    /**
     * Indexes `fItems` as a `List`; elements for which the registry returns no resource are
     * dropped, so the result may be shorter than the input, and it carries no paging information.
     */
    private ICollectionResult getChildResources() {
        ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();

        String type = getType();
        
        List<IResource> resources = new ArrayList<IResource>();
        for (int i=0; i < fItems.size(); i++) {
            IResource resource = registry.getResource(type, ((List) fItems).get(i));
            if (resource != null) {
                resources.add(resource);
            }
        }
        return new CollectionResult(resources);
    }

    /**
     * Updating the collection is not supported; null is returned.
     */
    public ICollectionResource update(List<RequestParameters> parameters, boolean store)
            throws TeamRepositoryException, BadRequestException {
        return null;
    }

    /**
     * No location is provided for this collection.
     */
    @Override
    public Location getLocation() throws TeamRepositoryException, BadRequestException {
        return null;
    }

    /**
     * The title is the one given at construction, which the handler takes from a localized
     * message.
     */
    @Override
    public String getTitle() throws TeamRepositoryException, BadRequestException {
        return fTitle;
    }

}
