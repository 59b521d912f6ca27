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
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * OSLC collection resource for a collection of build result logs. 
 */
public class BuildResultLogCollectionResource extends BuildResource implements
ICollectionResource
{
	/**
	 * Path variable holding the UUID string of the build result whose logs are listed.
	 */
	private static final String RESULT_ID = "resultId";
    private IRepositoryItemService fItemService;
    /**
     * Set only by the items constructor. When it is non-null, children come from it and nothing is
     * fetched.
     */
    private Collection<IBuildResultContribution> fItems;
    private String fTitle;

    /**
     * Create the collection resource
     * 
     * @param context the context for the resource collection.
     * @param title the title to display.
     * @param queryService the query service.
     * @param itemService the repository item service. Used to resolve references to build result log objects.
     */
    public BuildResultLogCollectionResource(
        ResourceContext context, String title, IServerQueryService queryService,
        IRepositoryItemService itemService)
    {
        // "buildResultLog" is the type later used to look up a handler for each child.
        super(context, "buildResultLog");
        fItemService = itemService;
        fTitle = title;
    }

    /**
     * Create the collection resource from a given collection of items
     * 
     * @param context the context for the resource collection.
     * @param title the title to display.
     * @param items the members of the resource collection; must not be null.
     */
    public BuildResultLogCollectionResource(
        ResourceContext context, String title, Collection<IBuildResultContribution> items)
    {
        // The services stay null here. With fItems set, getChildResources never reaches the
        // fetching path that needs them.
        this(context, title, null, null);
        // A non-null fItems is what selects the in-memory branch in getChildResources.
        Assert.isNotNull(items);
        fItems = items;
    }

    @Override
    public IResource createResource(List<RequestParameters> parameters, boolean store)
    throws TeamRepositoryException, BadRequestException
    {
        // not supported
        return null;
    }

    /**
     * Children are not addressable by identifier; this always returns null.
     */
    @Override
    public IResource getChildResource(String identifier) throws TeamRepositoryException, BadRequestException
    {
        return null;
    }

    @Override
    public ICollectionResult getChildResources(RequestParameters parameters)
    throws TeamRepositoryException, BadRequestException
    {
        // A context-built collection queries the repository; an items-built collection uses its
        // given members.
        if (fItems != null)
        {
            return getChildResources();
        }
        else
        {
            return queryChildResources(parameters);
        }
    }

    private ICollectionResult queryChildResources(RequestParameters parameters) 
    throws TeamRepositoryException
    {
        List<BuildResultContribution> results = getResultContributions();
    
        List<IResource> resources = new ArrayList<IResource>();
        ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
        String type = getType();
        // The whole contribution list goes to the registry as one value, so the result holds a
        // single resource built from it.
        resources.add(registry.getResource(type, results));
        return new CollectionResult(resources);
    }

    /**
     * Return a list of BuildResultContribution objects.
     * @return the contributions of the build result in the context, or null if there is no context
     * @throws TeamRepositoryException
     */
	@SuppressWarnings("unchecked")
	private List<BuildResultContribution> getResultContributions() throws TeamRepositoryException
	{
		// An empty list is returned when the build result has no contributions. Null is returned
		// only when there is no context.
		List<BuildResultContribution> resultContributions = new ArrayList<BuildResultContribution>();
		ResourceContext context = getContext();
    	
        if (context != null)
        {
        	// resultId must be a UUID string, since UUID.valueOf parses it to build the handle.
        	String resultId = context.getPathVariable(RESULT_ID);

	        // Fetch the BuildResult object
	        IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
	            UUID.valueOf(resultId), null);
	        
	        // A COMPLETE fetch is needed so the result's contributions handle can be read.
	        BuildResult result = (BuildResult)fItemService.fetchItem(buildResultHandle, IRepositoryItemService.COMPLETE);
	
	        //Fetch the BuildResultContributions object of associated to the BuildResult
	        IBuildResultContributionsHandle contributionsHandle = result.getBuildResultContributions();
	        BuildResultContributions contributions= (BuildResultContributions)fItemService.fetchItem(contributionsHandle, IRepositoryItemService.COMPLETE);
	        
	        // Contributions come back untyped; each one is cast to BuildResultContribution, and
	        // every kind is kept, not only logs.
	        for (Iterator it = contributions.getContributions().iterator(); it.hasNext();) 
	        { 
	        	Object object = it.next(); 
	        	BuildResultContribution contribution = (BuildResultContribution) object; 
	        	resultContributions.add(contribution);
	        } 
	
	        return resultContributions;
        }
        return null;
	}

    private ICollectionResult getChildResources()
    {
        ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
        String type = getType();
        List<IResource> resources = new ArrayList<IResource>();
        // fItems is indexed through a cast to List, so callers must pass a List, not just any
        // Collection.
        for (int i=0; i<fItems.size(); i++)
        {
            IResource resource = registry.getResource(type, ((List<IBuildResultContribution>)fItems).get(i));
            // Items with no handler for this type are dropped, so the result can be shorter than
            // fItems.
            if (resource != null)
            {
                resources.add(resource);
            }
        }
        return new CollectionResult(resources);
    }
    
    @Override
    public ICollectionResource update(List<RequestParameters> parameters, boolean store)
    throws TeamRepositoryException, BadRequestException
    {
        return null;
    }

    @Override
    public Location getLocation() throws TeamRepositoryException, BadRequestException
    {
        return null;
    }

    @Override
    public String getTitle() throws TeamRepositoryException, BadRequestException
    {
        return fTitle;
    }
}
