/*
 * Lists the contributions of a build result and works in one of two modes, chosen by whether
 * fItems is set. In prefetched mode, the given items are turned one by one into resources of this
 * same type through the resource handler registry. In query mode, the build result named by the
 * "resultId" path variable is fetched, then its contributions container, and the whole
 * contribution list goes to the registry as one value. The handler in this document answers a
 * "buildResultArtifact" request carrying a collection with a prefetched collection, so a query can
 * end up as a nested prefetched collection. createResource, getChildResource(String) and update
 * return null.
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

/**
 * Collection {@link IResource} for an individual {@link IBuildResult}'s collection of {@link IBuildResultContribution}s.
 * 
 * 
 */
public class BuildResultArtifactCollectionResource extends BuildResource implements ICollectionResource {

	/**
	 * Name of the path variable that holds the build result's UUID string in query mode.
	 */
	private static final String RESULT_ID = "resultId"; //$NON-NLS-1$
	
	/**
	 * Null in prefetched mode, because the second constructor passes null for it.
	 */
	private IRepositoryItemService fItemService;
	/**
	 * Non-null only in prefetched mode, and its presence is what
	 * getChildResources(RequestParameters) checks to choose the path.
	 */
	private Collection<IBuildResultContribution> fItems;
	/**
	 * Returned as is by getTitle.
	 */
	private String fTitle;
	
	/**
	 * Constructor for the top level collection of {@link IBuildResultContribution}.
	 * 
	 * @param context				The resource context
	 * @param title					The title of the collection
	 * @param queryService			The server query service
	 * @param itemService			The repository item service
	 */
	public BuildResultArtifactCollectionResource(ResourceContext context, String title, IServerQueryService queryService,
			IRepositoryItemService itemService) {
		super(context, "buildResultArtifact"); //$NON-NLS-1$
		fItemService = itemService;
		fTitle = title;
	}
	
	/**
	 * Constructor for a prefetched collection of contributions.
	 * 
	 * @param context				The resource context.
	 * @param title					The title of the collection.
	 * @param items					The list of results.
	 */
	public BuildResultArtifactCollectionResource(ResourceContext context, String title,
			Collection<IBuildResultContribution> items) {
		// Chaining passes null services, so this instance can only serve the prefetched items.
		this(context, title, null, null);
		// A null collection fails the Eclipse assertion here instead of falling back to query
		// mode.
		Assert.isNotNull(items);
		fItems = items;
	}
	
	public IResource createResource(List<RequestParameters> parameters, boolean assign)
			throws TeamRepositoryException, BadRequestException {
		return null;
	}

	public IResource getChildResource(String id) throws TeamRepositoryException, BadRequestException {
		return null;
	}

	public ICollectionResult getChildResources(RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
		// Prefetched items take priority, and parameters are ignored on that path.
		if (fItems != null) {
			return getChildResources();
		}
		
		// Query mode relies on the context and the item service set by the first constructor.
		return queryChildResources(parameters);
	}
	
	private ICollectionResult queryChildResources(RequestParameters parameters) throws TeamRepositoryException {
		List<BuildResultContribution> items = getResultContributions();
		List<IResource> results = new ArrayList<IResource>();
		ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
		String type = getType();
		// The whole list becomes a single registry request, so the returned collection holds one
		// entry for all contributions, not one per contribution.
		results.add(registry.getResource(type, items));
		return new CollectionResult(results);
	}
	
	private List<BuildResultContribution> getResultContributions() throws TeamRepositoryException {
		List<BuildResultContribution> resultContributions = new ArrayList<BuildResultContribution>();
		// Without a context there is no result id to read, so null is returned.
		if (getContext() != null) {
			String resultId = getContext().getPathVariable(RESULT_ID);
			IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(resultId), null);
			// First fetch: the full build result, needed for the handle of its contributions
			// container.
			BuildResult result = (BuildResult) fItemService.fetchItem(buildResultHandle, IRepositoryItemService.COMPLETE);
			IBuildResultContributionsHandle handle = result.getBuildResultContributions();
			// Second fetch: the contributions container itself.
			BuildResultContributions resultAttachments = (BuildResultContributions) fItemService.fetchItem(handle, IRepositoryItemService.COMPLETE);
			// getContributions is iterated untyped, so each element is cast to
			// BuildResultContribution.
			for (Object object : resultAttachments.getContributions()) {
				BuildResultContribution contribution = (BuildResultContribution) object;
				resultContributions.add(contribution);
			}
			return resultContributions;
		}
		
		return null;
	}
	
	private ICollectionResult getChildResources() {
		ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
		String type = getType();
		List<IResource> results = new ArrayList<IResource>();
		
		// Items are walked by index in list order, and each is mapped under this resource's type.
		for (int i = 0; i < fItems.size(); i++) {
			IResource result = registry.getResource(type, ((List) fItems).get(i));
			// Items the registry cannot map are dropped, so three items with one unmatched give a
			// collection of two.
			if (result != null) {
				results.add(result);
			}
		}
		return new CollectionResult(results);
	}
	
	public ICollectionResource update(List<RequestParameters> parameters, boolean assign)
			throws TeamRepositoryException, BadRequestException {
		return null;
	}

	@Override
	public Location getLocation() throws TeamRepositoryException, BadRequestException {
		return null;
	}

	@Override
	public String getTitle() throws TeamRepositoryException, BadRequestException {
		// Holds whichever message text the handler supplied at construction.
		return fTitle;
	}
}
