/*
 * Provides generic create, read, update and delete operations for repository items, plus a
 * "contributors" virtual resource that runs a paged, name-ordered contributor query built from a
 * JSON expression. Writes accept only change events and contributors; each operation branches on
 * the runtime type of the item or handle and delegates to a service obtained through getService.
 * Contributor writes proceed only when no Jazz team server URL is configured; otherwise a
 * ContentMovedException carries the matching location on the configured server. Collection reads
 * all funnel into queryAllObjs, which one configuration property enables and another bounds.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.ContentMovedException;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.impl.VirtualImpl;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IChangeEventService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.dto.ContributorDTO;
import com.ibm.team.repository.service.internal.dto.ContributorQueryDTO;
import com.ibm.team.repository.service.internal.dto.DtoFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RepositoryCrudService extends AbstractCrudService {

	/**
	 * Configuration key read by maxItemQueryResult; its integer value is the cutoff queryAllObjs
	 * compares its batch counter against.
	 */
	private static final String MAX_ITEM_QUERY_RESULT = "maxGenericRestItemQueryResult"; //$NON-NLS-1$
	/**
	 * Configuration key read by allowItemQueries; when its value is false every collection read
	 * fails with PermissionDeniedException.
	 */
	private static final String ALLOW_ITEM_QUERIES = "allowGenericRestItemQueries"; //$NON-NLS-1$

	public RepositoryCrudService() {
		super();
	}

	/**
	 * Resolves the item handle, falling back to the location service.
	 */
	@Override
	public IItemHandle getItemHandle(Location loc) throws TeamRepositoryException {
		// The superclass resolution is tried first; the location service is consulted only when it
		// yields null.
		IItemHandle handle = super.getItemHandle(loc);
		if (handle == null) {
			handle = locationService().resolveItemHandle(loc);
		}
		return handle;
	}

	/**
	 * Creates a new change event or contributor item. Contributors can only be created on the Jazz team server;
	 * other servers redirect to it.
	 */
	public IItemHandle createItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException
	{
		if (workingCopy == null) {
			throw new IllegalArgumentException("workingCopy must not be null"); //$NON-NLS-1$
		}
		// Change events are saved whatever server this is; the isNewItem check is what separates
		// create from updateItem, which calls the same save.
		if (workingCopy instanceof IChangeEvent) {
			IChangeEvent ce = (IChangeEvent) workingCopy;
			if (!ce.isNewItem()) {
				String message = NLS.bind("The ChangeEvent titled ''{0}'' and identified by itemId ''{1}'' is not new.", ce.getTitle(), new Object[] {ce.getItemId().getUuidValue()});
				throw new IllegalArgumentException(message);
			}
			return getChangeEventService().save(ce);
		}
		if (workingCopy instanceof IContributor) {
			IContributor contrib = (IContributor)workingCopy;
			// A configured team server URL means contributors live elsewhere, so the caller is
			// redirected to the contributor collection on that server instead of saving here.
			if (!isThisJazzTeamServer()) {
				Location location = Location.collectionLocation(IContributor.ITEM_TYPE, getConfiguredJazzTeamServerURL(), null, null);
				throw new ContentMovedException(NLS.bind("The content has been moved. Use the following to URL to create a contributor: {0}", location.toAbsoluteUri().toString()), location.toAbsoluteUri()); //$NON-NLS-1$
			} else {
				if (!contrib.isNewItem()) {
					String message = NLS.bind("The contributor identified by ''{0}'' is not new.", contrib.getUserId()); //$NON-NLS-1$
					throw new IllegalArgumentException(message);
				}
				return getContribService().saveContributor((IContributor) workingCopy);
			}
		} else {
			// Reached for every type other than change event and contributor.
			String msg = NLS.bind("Reference item of type ''{0}'' - must be of type ChangeEvent or Contributor", workingCopy.getItemType().getName()); //$NON-NLS-1$
			throw new IllegalArgumentException(msg);
		}
	}

	/**
	 * A null or empty result means this server is itself the Jazz team server, as
	 * isThisJazzTeamServer decides.
	 */
	private String getConfiguredJazzTeamServerURL() {
		return getService(IServerDescriptionService.class).getConfiguredJazzTeamServerURI();
	}

	/**
	 * Deletes a contributor or change event item. Contributors can only be deleted on the Jazz team server;
	 * other servers redirect to it.
	 */
	public void deleteItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException
	{
		if (handle == null) {
			throw new IllegalArgumentException("handle must not be null"); //$NON-NLS-1$
		}
		if (handle instanceof IContributorHandle) {
			if (!isThisJazzTeamServer()) {
				// The contributor is fetched locally first so its named location on the configured
				// server can be built for the redirect.
				IItem item = readItem(handle, null);
				Location loc = Location.namedLocation(item, getConfiguredJazzTeamServerURL());
				throw new ContentMovedException(NLS.bind("The content has been moved. Use the following URL to delete a contributor: {0}", loc.toAbsoluteUri().toString()), loc.toAbsoluteUri()); //$NON-NLS-1$
			} else {
				getContribService().deleteContributor((IContributorHandle)handle);
			}
		} else if (handle instanceof IChangeEventHandle) {
			getChangeEventService().delete((IChangeEventHandle)handle);
		} else {
			throw new IllegalArgumentException("handle must be to a Contributor or ChangeEvent"); //$NON-NLS-1$
		}
	}

	/**
	 * Reads an item.
	 */
	public IItem readItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException {
		if (handle == null) {
			throw new IllegalArgumentException("handle must not be null"); //$NON-NLS-1$
		}

		// A handle carrying a state id on an auditable type fetches that specific stored state;
		// otherwise the current item is fetched.
		if(handle.getStateId()!=null && handle.isAuditable())  {
			return this.getItemService().fetchState((IAuditableHandle)handle, null);
		} else {
			return this.getItemService().fetchItem(handle, null);
		}
	}

	/**
	 * Return a list of all items of the given type. Query parameters are not supported.
	 */
	public List<IItem> readItemCol(IItemType itemType, Map<String, String[]> parms) throws UnsupportedOperationException, TeamRepositoryException {
		if (itemType == null) {
			throw new IllegalArgumentException("itemType must not be null"); //$NON-NLS-1$
		}
		// A null or empty map is accepted and anything else is rejected, so the query helpers
		// below only ever receive null or an empty map.
		if (parms != null && parms.size() != 0) {
			throw new IllegalArgumentException("query parameters not supported"); //$NON-NLS-1$
		}
		// Item types are compared by identity against the shared ITEM_TYPE constants.
		if (itemType == IContributor.ITEM_TYPE) {
			return Arrays.asList(queryContributors(parms));
		} else if (itemType == IChangeEvent.ITEM_TYPE) {
			return Arrays.asList(queryChangeEvents(parms));
		} else {
			// Any other type is queried through its own query model with no filter, returning the
			// whole collection subject to queryAllObjs limits.
			IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(itemType.getQueryModel());
			return Arrays.asList(queryAllObjs(query));
		}
	}

	/**
	 * Updates an existing change event or contributor. Contributors can only be updated on the Jazz team server;
	 * other servers redirect to it.
	 */
	public IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException
	{
		if (workingCopy == null) {
			throw new IllegalArgumentException("workingCopy must not be null"); //$NON-NLS-1$
		}
		// Mirrors createItem with the newness check inverted: the item must already exist before
		// save is called.
		if (workingCopy instanceof IChangeEvent) {
			IChangeEvent ce = (IChangeEvent) workingCopy;
			if (ce.isNewItem()) {
				String message = NLS.bind("The ChangeEvent titled ''{0}'' and identified by itemId ''{1}'' is marked as 'new' and not already in existence.", ce.getTitle(), new Object[] {ce.getItemId().getUuidValue()});
				throw new IllegalArgumentException(message);
			}
			return getChangeEventService().save(ce);
		}
		if (workingCopy instanceof IContributor) {
			IContributor contrib = (IContributor)workingCopy;
			if (!isThisJazzTeamServer()) {
				// Unlike createItem, the redirect points at this contributor's own named location
				// rather than the collection.
				Location loc = Location.namedLocation(workingCopy, getConfiguredJazzTeamServerURL());
				throw new ContentMovedException(NLS.bind("The content has been moved. Use the following URL to update a contributor: {0}", loc.toAbsoluteUri().toString()), loc.toAbsoluteUri()); //$NON-NLS-1$
			} else {
				// the contributor needs to already exist
				if (contrib.isNewItem()) {
					String message = NLS.bind("The contributor identified by ''{0}'' is marked as 'new' and not already in existence.", contrib.getUserId()); //$NON-NLS-1$
					throw new IllegalArgumentException(message);
				}
				return getContribService().saveContributor(contrib);
			}
		}
		// Reached only when the working copy is neither a change event nor a contributor.
		throw new IllegalArgumentException("workingCopy must be of type IContributor or IChangeEvent"); //$NON-NLS-1$
	}

	/**
	 * Reads a virtual resource given the specified location.
	 */
	public IVirtual readVirtual(Location loc) throws TeamRepositoryException {
		// Only the "contributors" virtual path, matched case-insensitively, is handled here; every
		// other path goes to the superclass.
		String path = loc.getVirtualPath();
		if (path.equalsIgnoreCase("contributors")) { //$NON-NLS-1$
			Map params = loc.getQueryParms();
			// The expression, startIndex and maxResults parameters are expected to be present;
			// token is optional.
			String expression = ((String[])params.get("expression"))[0]; //$NON-NLS-1$
			String[] tokenArr =(String[]) params.get("token"); //$NON-NLS-1$
			String token = null;
			if (tokenArr != null && tokenArr.length > 0) {
				token = tokenArr[0];
			}
			int startIndex = Integer.parseInt(((String[])params.get("startIndex"))[0]); //$NON-NLS-1$
			int maxResults = Integer.parseInt(((String[])params.get("maxResults"))[0]); //$NON-NLS-1$
			// With a token the stored query is paged directly; if it has expired the catch
			// swallows the error and control falls through to rerun the query from the expression.
			if (token != null) {
				try {
					IVirtual result = buildContributorVirtual((IItemQueryPage)getQueryService().fetchPage(UUID.valueOf(token), startIndex, maxResults));
					((VirtualImpl)result).setLocation(loc.toString());
					return result;
				} catch (QueryExpiredException e) {
					// query expired; run it again below
				}
			}

			try {
				 // A parse failure surfaces as IOException and is rethrown below as
				 // IllegalArgumentException.
				 JSONObject jsonExpression = JSONObject.parse(new StringReader(expression));
				 BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
				 IItemQuery contributorByNameLikeQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(contributorQueryModel);
				 // String arguments are appended in the same order buildPredicateFromJson creates
				 // placeholders with newStringArg, so the array passed to queryItems binds
				 // positionally.
				 List<String> queryParams = new ArrayList<String>();
				 IPredicate p = buildPredicateFromJson(contributorQueryModel,
						 contributorByNameLikeQuery,
						 jsonExpression,
						 queryParams);

				 contributorByNameLikeQuery.filter(p);
				 // Ordering by name keeps positions stable, so later fetchPage calls with the
				 // returned token page through the same sequence.
				 contributorByNameLikeQuery.orderByAsc(contributorQueryModel.name());

				 // Runs the query and returns the first page of at most maxResults items along
				 // with a token for further paging.
				 IItemQueryPage page = getQueryService().queryItems(
						 contributorByNameLikeQuery,
						 queryParams.toArray(new String[queryParams.size()]),
						 maxResults);

				 IVirtual result;
				 // For startIndex 0 the first page is used as is; otherwise the fresh token is
				 // paged, e.g. startIndex 50 and maxResults 25 fetches up to 25 items starting at
				 // position 50.
				 if (startIndex == 0) {
					 result = buildContributorVirtual(page);
				 } else {
					 result = buildContributorVirtual((IItemQueryPage) getQueryService().fetchPage(
							 page.getToken(),
							 startIndex,
							 maxResults));
				 }
				 ((VirtualImpl)result).setLocation(loc.toString());
				 return result;
			} catch (IOException e) {
				throw new IllegalArgumentException("getContributorQueryResults received an invalid json expression.", e);
			}
		} else {
			return super.readVirtual(loc);
		}
	}

	/**
	 * Builds the response DTO with paging data (start position, token, total size) and one
	 * ContributorDTO per handle on the page.
	 */
	private IVirtual buildContributorVirtual(IItemQueryPage page) throws TeamRepositoryException {
		ContributorQueryDTO result = DtoFactory.eINSTANCE.createContributorQueryDTO();
		result.setStartIndex(page.getStartPosition());
		result.setToken(page.getToken().getUuidValue());
		result.setTotalResults(page.getResultSize());
		Iterator i = page.getItemHandles().iterator();
		while (i.hasNext()) {
			ContributorDTO current = DtoFactory.eINSTANCE.createContributorDTO();
			IContributorHandle handle = (IContributorHandle)i.next();
			// Each handle is fetched in full, one fetch per contributor, to read user id, name and
			// item id.
			IContributor cont = (IContributor)getItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
			// The URI is built against the repository URL of the current request, not the
			// configured team server.
			current.setUri(Location.itemLocation(handle, getRequestRepositoryURL()).toAbsoluteUri().toString());
			current.setUserId(cont.getUserId());
			current.setName(cont.getName());
			current.setItemId(cont.getItemId().getUuidValue());
			result.getContributors().add(current);
		}
		return result;
	}

	/**
	 * Turns an expression object with exactly one key, the operator, mapped to an array of name
	 * patterns or nested expressions, into a predicate. For example {"and":["x",{"or":["y","z"]}]}
	 * yields name like x AND (name like y OR name like z) with queryParams [x, y, z].
	 */
	private IPredicate buildPredicateFromJson(BaseContributorQueryModel.ContributorQueryModel model, IItemQuery query, JSONObject expression, List<String> queryParams)
	throws IOException {
		try {
			// More than one key is rejected since the single key is taken as the operator.
			if (expression.keySet().size() > 1) {
				throw new IllegalArgumentException("getContributorQueryResults received an invalid json expression.");
			}
			Iterator<String> i = expression.keySet().iterator();
			String op = i.next();
			JSONArray values = (JSONArray)expression.get(op);
			i = values.iterator();
			IPredicate result = null;
			// Elements are combined left to right; the first one seeds the result, and an empty
			// array leaves it null.
			while (i.hasNext()) {
				Object current = i.next();
				IPredicate thisPredicate;
				if (current instanceof String) {
					// Each string becomes a case-insensitive like on the contributor name with a
					// new positional string argument, and its value is recorded at the same index.
					thisPredicate = model.name()._ignoreCaseLike(query.newStringArg());
					queryParams.add((String)current);
				} else {
					// Nested objects recurse with the same query and list, so parameters follow
					// depth-first order.
					thisPredicate = buildPredicateFromJson(model, query, (JSONObject)current, queryParams);
				}
				if (result== null) {
					result = thisPredicate;
				} else if (op.equals("and")) {
					result = result._and(thisPredicate);
				} else {
					result = result._or(thisPredicate);
				}
			}
			return result;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException("getContributorQueryResults received an invalid json expression.", e);
		}
	}

	private IContributorService getContribService() {
		return getService(IContributorService.class);
	}

	private IChangeEventService getChangeEventService() {
		return getService(IChangeEventService.class);
	}

	/**
	 * Overrides the superclass hook so its inherited code uses the repository item service
	 * obtained here.
	 */
	@Override
	protected IRepositoryItemService getItemService() {
		return getService(IRepositoryItemService.class);
	}

	private IQueryService getQueryService() {
		return getService(IQueryService.class);
	}

	private IServerQueryService getServerQueryService() {
		return getService(IServerQueryService.class);
	}

	/**
	 * The parameter map is ignored; the whole contributor collection is queried.
	 */
	private IItem[] queryContributors(@SuppressWarnings("unused") Map<String, String[]> parms) throws TeamRepositoryException {
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
		return queryAllObjs(query);
	}

	private IItem[] queryChangeEvents(@SuppressWarnings("unused") Map<String, String[]> parms) throws TeamRepositoryException {
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT);
		return queryAllObjs(query);
	}

	/**
	 * Runs the unfiltered query and fetches its handles in batches of 100, keeping only the items
	 * the permission-aware fetch actually retrieves.
	 */
	private IItem[] queryAllObjs(IItemQuery query) throws TeamRepositoryException {

		// Checked before any query runs, so a disabled property stops all collection reads.
		if(!this.allowItemQueries()) {
			throw new PermissionDeniedException("Unbounded, generic item queries via this service are not allowed");
		}

		IServerQueryService queryService = getServerQueryService();
		ArrayList<IItem> items = new ArrayList<IItem>(128);

		IItemQueryResult aResult = queryService.queryItems(query, new Object[0]);
		// The counter grows by 100 per batch whatever the batch actually returned, so it tracks
		// handles requested rather than items kept.
		int maxResult = 0; // counts fetched handles in batches of 100

		final int MAX_QUERY_RESULT = this.maxItemQueryResult(); // upper bound on num of items returned by query

		try {
			while (aResult.hasNext()) {
				IFetchResult result = getItemService().fetchItemsPermissionAware(aResult.nextHandles(100), null);
				items.addAll(result.getRetrievedItems());
				maxResult += 100;

				// The check follows each batch, so the result can overshoot the limit: with a
				// limit of 250 the counter reaches 100, 200, then 300 and stops there, after up to
				// 300 items; a limit of 0 still returns one batch.
				if(maxResult > MAX_QUERY_RESULT) {
					getLog().info(String.format("A generic item query in RepositoryCrudService exceeds the upper bounds allowed - returning %d items from query", maxResult));
					break;
				}

			}

			IItem[] result = new IItem[items.size()];
			return items.toArray(result);
		} finally {
			// The query result is closed on every path, including when fetching throws.
			if (aResult != null)
				aResult.close();
		}

	}


	private ILocationService locationService() {
		return getService(ILocationService.class);
	}

	private boolean isThisJazzTeamServer() {
		String userServer = getConfiguredJazzTeamServerURL();
		// A configured URL, even one naming this very server, counts as being a different server;
		// only null or empty returns true.
		if (userServer != null && userServer.length() != 0) {
			return false;
		}
		return true;
	}

	/**
	 * Check to see if generic item query via this hook is allowed
	 */
	private boolean allowItemQueries() {
		// The Boolean is auto-unboxed on return.
		Boolean configProperty = this.getBooleanConfigProperty(ALLOW_ITEM_QUERIES);
		return configProperty;
	}

	// return maximum allowable values to be returned from an item query
	private int maxItemQueryResult() {
		// The configured Integer is unboxed here and used as the cutoff in queryAllObjs.
		Integer configProp = this.getIntegerConfigProperty(MAX_ITEM_QUERY_RESULT);
		return configProp.intValue();
	}
}
