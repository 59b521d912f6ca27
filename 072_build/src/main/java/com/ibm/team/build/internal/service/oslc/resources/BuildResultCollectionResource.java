/*
 * Serves a build definition's build results as a paged OSLC collection. queryItems reads the
 * oslc.where parameter and needs an oslc_auto:plan term naming the definition; an optional
 * oslc_auto:state term narrows the results by state. It runs an item query ordered by descending
 * start time. queryChildResources slices that array by the limit and offset parameters, maps each
 * item to a child resource through the registry and adds next and previous page links. getURI
 * appends any stored query parameters, so a collection built for one definition links to its own
 * filtered list.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultQueryModel;
import com.ibm.team.build.internal.service.QueryHelper;
import com.ibm.team.build.internal.service.oslc.OSLCIdentifiers;
import com.ibm.team.build.internal.service.oslc.query.Eq;
import com.ibm.team.build.internal.service.oslc.query.In;
import com.ibm.team.build.internal.service.oslc.query.Node;
import com.ibm.team.build.internal.service.oslc.query.Query;
import com.ibm.team.build.internal.service.oslc.query.SimpleQueryParser;
import com.ibm.team.build.internal.service.oslc.query.Term;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.service.internal.oslc.AnnotatedResult;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.ICollectionResource;
import com.ibm.team.workitem.service.internal.oslc.ICollectionResult;
import com.ibm.team.workitem.service.internal.oslc.IRequestParameter;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.Profile;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;
import com.ibm.team.workitem.service.internal.oslc.URLParameter;
import com.ibm.team.workitem.service.internal.oslc.resources.CollectionResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/**
 * Build result collection resource.
 */
public class BuildResultCollectionResource extends BuildResource implements ICollectionResource {

    /**
     * Fixed title given at construction and returned unchanged by getTitle.
     */
    private String fTitle;
    /**
     * Query and item services are set only by the first constructor; queryChildResources passes
     * them to QueryHelper.
     */
    private IServerQueryService fQueryService;
    private IRepositoryItemService fRepositoryItemService;
    /**
     * Where clause set only by the second constructor; getURI appends it to the path when present.
     */
    private RequestParameters fQueryParameters;

    /**
     * Creates a new BuildResultCollectionResource instance.
     * @param context The resource context.
     * @param title The resource title.
     */
    public BuildResultCollectionResource(ResourceContext context, String title, IServerQueryService queryService, IRepositoryItemService itemService) {
        // The "buildResult" type is what getType returns, and the registry uses it to turn each
        // queried item into a child resource.
        super(context, "buildResult"); //$NON-NLS-1$
        fTitle = title;
        fQueryService = queryService;
        fRepositoryItemService = itemService;
    }
    
    public BuildResultCollectionResource(ResourceContext context, String title, RequestParameters queryParameters) {
        super(context, "buildResult"); //$NON-NLS-1$
        fTitle = title;
        fQueryParameters = queryParameters;
    }
    
    public ICollectionResult getChildResources(RequestParameters parameters)
            throws TeamRepositoryException, BadRequestException {
        return queryChildResources(parameters);
    }
    
    /**
     * Queries every matching item, then pages the array in memory, so the total count in the
     * result is the full match count, not the page size.
     */
    private ICollectionResult queryChildResources(RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
        QueryHelper helper = new QueryHelper(fQueryService, fRepositoryItemService);
        IItem[] results = queryItems(helper, parameters);
        
        // With no limit parameter the page is unbounded, and no next or previous links are made.
        int limit = Integer.MAX_VALUE;
        IRequestParameter limitParameter = parameters.getParameter(OSLCIdentifiers.PARAM_LIMIT);
        if (limitParameter != null) {
            limit = ResourceUtils.getInteger(limitParameter.getValue());
        }
        
        int offset = 0;
        IRequestParameter offsetParameter = parameters.getParameter(OSLCIdentifiers.PARAM_OFFSET);
        if (offsetParameter != null) {
            offset = ResourceUtils.getInteger(offsetParameter.getValue());
        }
        
        List<AnnotatedResult> resources = new ArrayList<AnnotatedResult>();
        ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
        String type = getType();
        // Takes at most limit items starting at offset; for example offset 20, limit 10 and 35
        // results give items 20 to 29, and an offset past the end gives an empty page.
        for (int count = 0; ((count + offset) < results.length) && count < limit; count++) {
            IItem result = results[count + offset];
            resources.add(new AnnotatedResult(registry.getResource(type, result)));
        }
        
        // Add next and previous links
        URI nextPage = null;
        URI previousPage = null;
        // A next link appears only when items remain past this page, e.g. offset 20 and limit 10
        // with 35 results gives offset 30; the limitParameter check comes first, so the sum is
        // never taken with the unbounded default.
        if (limitParameter != null && offset + limit < results.length) {
            nextPage = createPageURI(offset + limit, limit, parameters.getParameter(OSLCIdentifiers.PARAM_WHERE), parameters.getParameter(OSLCIdentifiers.PARAM_OSLC_PROPERTIES));
        }
        if (limitParameter != null && offset > 0) {
            // The previous offset is clamped at zero, so offset 5 with limit 10 links to offset 0.
            previousPage = createPageURI(Math.max(0, offset - limit), limit, parameters.getParameter(OSLCIdentifiers.PARAM_WHERE), parameters.getParameter(OSLCIdentifiers.PARAM_OSLC_PROPERTIES));
        }
        return new CollectionResult(resources, nextPage, previousPage, results.length, true);        
    }
    
    /**
     * Page links repeat the where and properties parameters so each page runs the same query,
     * changing only limit and offset.
     */
    private URI createPageURI(int offset, int pageSize, IRequestParameter whereParameter, IRequestParameter propertiesParameter) throws TeamRepositoryException {
        RequestParameters params = new RequestParameters();
        params.addParameter(OSLCIdentifiers.PARAM_LIMIT, new URLParameter(String.valueOf(pageSize)));
        params.addParameter(OSLCIdentifiers.PARAM_OFFSET, new URLParameter(String.valueOf(offset)));
        params.addParameter(OSLCIdentifiers.PARAM_WHERE, whereParameter);
        if (propertiesParameter != null) {
            params.addParameter(OSLCIdentifiers.PARAM_OSLC_PROPERTIES, propertiesParameter);
        }
        
        try {
            // Builds a URI with no scheme or authority, using this resource's URI text as the
            // path; a syntax error is rethrown as TeamRepositoryException.
            return new URI(null, null, getURI().toString(), params.toQueryString(false), null);
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e);
        }
    }
    
    /**
     * Values in the where clause arrive quoted, so each one is stripped of its first and last
     * characters before use. Query arguments must be added in the same order as the argument
     * placeholders are created.
     */
    private IItem[] queryItems(QueryHelper helper, RequestParameters parameters) throws TeamRepositoryException {
        IRequestParameter queryParameter = parameters.getParameter(OSLCIdentifiers.PARAM_WHERE);
        Term definition = null;
        Term state = null;
        if (queryParameter != null) {
            Query parsedQuery = SimpleQueryParser.parse(queryParameter.getValue());
            // Only the plan and state terms are read and all other nodes are ignored; if a
            // property appears twice, the later term replaces the earlier one.
            for (Node node : parsedQuery) {
                if (node instanceof Term) {
                    if (((Term)node).getPropertyName().equals("oslc_auto:plan")) { //$NON-NLS-1$
                        definition = (Term)node;
                    } else if (((Term)node).getPropertyName().equals("oslc_auto:state")) { //$NON-NLS-1$
                        state = (Term)node;
                    }
                }
            }
        }
        
        // A where clause without oslc_auto:plan, or no where clause at all, ends the request with
        // UnsupportedOperationException.
        if (definition == null) {
            // Not supporting the "all" query
            throw new UnsupportedOperationException();
        }
        
        BaseBuildResultQueryModel.BuildResultQueryModel queryModel = BaseBuildResultQueryModel.BuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
        // buildDefinition._eq
        String buildDefinitionItemId = parseItemId(definition);
        // The definition is matched by a handle made from the parsed UUID alone, with no state ID,
        // so the definition does not have to be fetched first.
        IItemHandle definitionHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(buildDefinitionItemId), null);
        
        List<Object> queryArgs = new ArrayList<Object>(); 
        IPredicate predicate = queryModel.buildDefinition()._eq(query.newItemHandleArg());
        // The handle goes first in the argument list because the item handle placeholder is the
        // first one the predicate creates.
        queryArgs.add(definitionHandle);
        
        if (state != null) {
            // An In term adds one string placeholder and one unquoted value per listed state, in
            // list order, and combines them in a single _in condition.
            if (state instanceof In) {
                IStringInputArg[] stateArgs = new IStringInputArg[state.getValues().size()];
                for (int i = 0; i < state.getValues().size(); i++) {
                    stateArgs[i] = query.newStringArg();
                    String stateValue = (String)state.getValues().get(i);
                    queryArgs.add(stateValue.substring(1, stateValue.length() - 1));
                }
                predicate = predicate._and(queryModel.buildState()._in(stateArgs));
            } else if (state instanceof Eq) {
                predicate = predicate._and(queryModel.buildState()._eq(query.newStringArg()));
                // An Eq term adds a single state placeholder; a state term of any other kind adds
                // no state condition.
                queryArgs.add(state.getValue().substring(1, state.getValue().length() - 1));
            }
        }
        
        query.filter(predicate);
        // Newest builds by start time come first, and this order is the one paging works on.
        query.orderByDsc(queryModel.buildStartTime());
        
        return helper.queryItems(query, queryArgs.toArray());
    }
    
    /**
     * Strips the surrounding quotes, then returns the last path segment of the URI; for example
     * "…/a/b/XYZ" yields XYZ, which UUID.valueOf must then accept.
     */
    private String parseItemId(Term value) {
        String[] url = value.getValue().substring(1, value.getValue().length() - 1).split("/");
        final String itemId = url[url.length - 1];
        
        return itemId;
    }

    public IResource createResource(List<RequestParameters> parameters, boolean store)
            throws TeamRepositoryException, BadRequestException {
        // This collection is read-only, and creating or updating through it always throws
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public ICollectionResource update(List<RequestParameters> parameters, boolean store)
            throws TeamRepositoryException, BadRequestException {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTitle() throws TeamRepositoryException, BadRequestException {
        return fTitle;
    }

    /**
     * Children are reached only by paging in getChildResources, never by identifier.
     */
    public IResource getChildResource(String identifier)
            throws TeamRepositoryException, BadRequestException {
        // No child resources
        return null;
    }

    @Override
    public Profile getDefaultProfile() {
        // Uses the same default profile as a single build result resource.
        return BuildResultResource.DEFAULT_PROFILE;
    }
    
    @Override
    public URI getURI() {
        // Return the query parameters as the parameters to this resource
        if (fQueryParameters != null) {
            try {
                // Rebuilds the URI from the context path plus the stored where clause.
                return new URI(null, null, getContext().getPath().toString(), fQueryParameters.toQueryString(false), null);
            } catch (URISyntaxException e) {
                // Shouldn't happen
            }
        }
        // Used when no query parameters were stored, and also when building the URI throws
        // URISyntaxException.
        return super.getURI();
    }
}
