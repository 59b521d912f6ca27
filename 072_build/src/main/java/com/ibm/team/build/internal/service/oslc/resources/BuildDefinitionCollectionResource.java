/*
 * Exposes build definitions as a collection resource whose children are built in one of two ways.
 * If a fixed collection of definition handles was given, each handle is turned into a child
 * through the resource handler registry. Otherwise the project area is read from the request path,
 * it and all its team areas are gathered, and one server query fetches every build definition
 * owned by any of those process areas. Creating or updating through this collection is refused,
 * and lookup of a single child by identifier yields null.
 */
package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.common.helper.ItemHandleAwareHashMap;
import com.ibm.team.build.internal.common.iterator.QueryPredicateHelper;
import com.ibm.team.build.internal.common.model.query.BaseBuildDefinitionQueryModel;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.ICollectionResource;
import com.ibm.team.workitem.service.internal.oslc.ICollectionResult;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.ResourceUtils;
import com.ibm.team.workitem.service.internal.oslc.resources.CollectionResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * 
 * This represents all the resources describing a build definition.
 * 
 */
public class BuildDefinitionCollectionResource extends BuildResource implements ICollectionResource {

    /**
     * Name of the request path variable that holds the project area id used in query mode.
     */
    private static final String VAR_PROJECT_AREA_ID = "projectAreaId"; //$NON-NLS-1$
    private IServerQueryService fServerQueryService;
    private IRepositoryItemService fItemService;
    private Collection<IBuildDefinitionHandle> fItems;
    private String fTitle;
    
    /**
     * Query mode: fItems stays null, so getChildResources(RequestParameters) runs the server query
     * with these two services.
     */
    public BuildDefinitionCollectionResource(ResourceContext context, String title, IServerQueryService serverQueryService, IRepositoryItemService itemService) {
        super(context, "buildDefinition"); //$NON-NLS-1$
        fServerQueryService = serverQueryService;
        fItemService = itemService;
        fTitle = title;
    }

    /**
     * Fixed-list mode: the services are null, so only the fItems branch may run; the check follows
     * this(...) because delegation must come first, and a null collection fails the Eclipse
     * Assert.
     */
    public BuildDefinitionCollectionResource(ResourceContext context, String title, Collection<IBuildDefinitionHandle> items) {
        this(context, title, null, null);
        Assert.isNotNull(items);
        fItems = items;
    }
    

    /**
     * A non-null fItems, set only by the list constructor, picks the fixed list; otherwise the
     * query runs, and the parameters are not read on either path.
     */
    public ICollectionResult getChildResources(RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
        if (fItems != null) {
            return getChildResources();
        } else {
            return queryChildResources(parameters);
        }
    }
    
    /**
     * Handles for which the registry returns no resource are skipped, so the result may hold fewer
     * entries than fItems.
     */
    private ICollectionResult getChildResources() {
        ResourceHandlerRegistry handlerRegistry = ResourceHandlerRegistry.getInstance();
        String resourceType = getType();
        List<IResource> childResources = new ArrayList<IResource>();
        for (IItemHandle item : fItems) {
            IResource childResource = handlerRegistry.getResource(resourceType, item);
            if (childResource != null) {
                childResources.add(childResource);
            }
        }
        return new CollectionResult(childResources);
    }
    
    /**
     * The order is needed: the project area handle comes first, then the full project area is
     * fetched for its team areas, and the combined handle set filters the query.
     */
    private ICollectionResult queryChildResources(RequestParameters parameters) throws TeamRepositoryException, BadRequestException{
    	//Get project area details
    	IProjectAreaHandle projectAreaHandle= this.getProjectAreaHandle();
    	
    	//Get process areas (all team areas and project area) for corresponding project area
    	ItemHandleAwareHashMap<IProcessAreaHandle,IProcessAreaHandle> processAreaHandles = new ItemHandleAwareHashMap<IProcessAreaHandle, IProcessAreaHandle>();
    	// The project area itself is a key too, so definitions owned directly by the project area
    	// match as well as those of its teams.
    	processAreaHandles.put(projectAreaHandle,projectAreaHandle);
    	List<ITeamAreaHandle> teamAreaHandles = this.getAllTeamAreas(projectAreaHandle);
    	for(ITeamAreaHandle teamAreaHandle : teamAreaHandles){
    		processAreaHandles.put(teamAreaHandle,teamAreaHandle);
    	}
    	
    	//Get all build definitions for the process areas
    	List<IBuildDefinitionHandle> buildDefinitionHandles = getBuildDefinitionHandles(processAreaHandles.keySet().toArray(new IProcessAreaHandle[processAreaHandles.size()]));
    	List<IResource> buildDefintionResources =  new ArrayList<IResource>();
    	ResourceHandlerRegistry handlerRegistry =   ResourceHandlerRegistry.getInstance();
    	String resourceType = getType();
    	for (int i=0; i < buildDefinitionHandles.size(); i++) {
            // Each queried handle adds exactly one entry, in query result order, with no null
            // check on the registry result.
            IResource resource = handlerRegistry.getResource(resourceType, buildDefinitionHandles.get(i));
            buildDefintionResources.add(resource);
        }
    	return new CollectionResult(buildDefintionResources);
    }
    
    /**
     * With an empty array no query runs and an empty list is returned; in practice the array holds
     * at least the project area.
     */
    private List<IBuildDefinitionHandle> getBuildDefinitionHandles(IProcessAreaHandle[] processAreaHandles) throws TeamRepositoryException{
    		List<IBuildDefinitionHandle> results = new LinkedList<IBuildDefinitionHandle>(); 
        	if (processAreaHandles.length > 0) {
        		BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel queryModel = BaseBuildDefinitionQueryModel.BuildDefinitionQueryModel.ROOT;
        		IItemQuery query         = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
                List<Object> params      = new ArrayList<Object>(processAreaHandles.length);
                // The helper builds an "in" predicate on the process area and appends the handles
                // to params, whose order must match the query's parameter slots.
                IPredicate predicate     = QueryPredicateHelper.getProcessAreaInPredicate(query, queryModel.processArea(),processAreaHandles,params);
                query.filter(predicate);
                
                // The collected params are passed positionally as the query's arguments.
                IItemQueryResult queryResult = fServerQueryService.queryItems(query, params.toArray());
                results = queryResult.toList();
        	}
        	return results;
    }
    
    private List<ITeamAreaHandle> getAllTeamAreas(IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException{
    	// Fetched COMPLETE so that the team areas list is filled in; a failed fetch surfaces as
    	// TeamRepositoryException.
    	IProjectArea projectArea = (IProjectArea) this.fItemService.fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
    	return projectArea.getTeamAreas();
    }
    
    /**
     * The handle is made from the "projectAreaId" path variable; a bad or absent value is reported
     * through BadRequestException.
     */
    private IProjectAreaHandle getProjectAreaHandle() throws BadRequestException {
    	return  (IProjectAreaHandle) ResourceUtils.getHandle(IProjectArea.ITEM_TYPE,
    				getContext().getPathVariable(VAR_PROJECT_AREA_ID));
    }

    /**
     * Returns null for every identifier; children are reached only through getChildResources.
     */
    public IResource getChildResource(String identifier) throws TeamRepositoryException, BadRequestException {
        return null;
    }
    
    public String getTitle() throws TeamRepositoryException, BadRequestException {
        return fTitle;
    }
    
    /**
     * Creation and update are not supported and always throw UnsupportedOperationException.
     */
    public IResource createResource(List<RequestParameters> parameters, boolean validate) throws TeamRepositoryException, BadRequestException {
        throw new UnsupportedOperationException();
    }
    
    public ICollectionResource update(List<RequestParameters> parameters, boolean validate) throws TeamRepositoryException, BadRequestException {
        throw new UnsupportedOperationException();
    }

}
