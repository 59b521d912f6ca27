/*
 * Serves create, read, update and delete requests for repository items by handing each one to a
 * service looked up through getService, with no state kept between calls. Writes accept only
 * contributors and change events, and whether the item is new decides if it is a create or an
 * update. Reads return either a current item or one stored state, and collection reads page
 * through a query and fetch every item it returns. The "contributors" virtual path turns a JSON
 * boolean expression into a name query, then returns one page of results as DTOs along with a
 * token for later pages.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IChangeEventHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IVirtual;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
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
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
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

public class RepositoryCrudService extends AbstractCrudService
{

	/**
	 * The inherited lookup is tried first, and the location service is asked only when that lookup
	 * returns null; the result is whatever that second lookup yields.
	 */
	@Override
	public IItemHandle getItemHandle(Location loc) throws TeamRepositoryException
	{
		// fall back to the location service when the default lookup finds nothing
		IItemHandle handle = super.getItemHandle(loc);

		if (handle == null)
		{
			handle = locationService().resolveItemHandle(loc);
		}
		return handle;
	}

	/**
	 * @param workingCopy
	 *            Only supported for ChangeEvent and Contributor.
	 * @param args
	 *            - not used
	 * 
	 * @return - handle of the saved item
	 */
	@Override
	public IItemHandle createItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException
	{
		if (workingCopy == null) throw new IllegalArgumentException("workingCopy must not be null"); //$NON-NLS-1$

		if (workingCopy instanceof IChangeEvent)
		{
			IChangeEvent ce = (IChangeEvent) workingCopy;
			// Creation requires a new item, because the same save call also backs updateItem;
			// isNewItem is the only thing that tells the two apart.
			if (!ce.isNewItem())
			{
				String message = NLS.bind("The ChangeEvent titled ''{0}'' and identified by itemId ''{1}'' is not new.", new Object[] { //$NON-NLS-1$
						ce.getTitle(), ce.getItemId().getUuidValue() });
				throw new IllegalArgumentException(message);
			}
			// The handle returned by the change event service is passed straight back to the
			// caller as the created item's handle.
			return getChangeEventService().save(ce);
		}

		if (workingCopy instanceof IContributor)
		{
			IContributor contrib = (IContributor) workingCopy;
			if (!contrib.isNewItem())
			{
				String message = NLS.bind("The contributor identified by ''{0}'' is not new.", new Object[] { contrib.getUserId() }); //$NON-NLS-1$
				throw new IllegalArgumentException(message);
			}

			return getContribService().saveContributor((IContributor) workingCopy);
		}

		// Any item that is neither a change event nor a contributor reaches this point and is
		// rejected, with its type name in the message.
		String msg = NLS.bind("Reference item of type ''{0}'' - must be of type ChangeEvent or Contributor", //$NON-NLS-1$
				new Object[] { workingCopy.getItemType().getName() });
		throw new IllegalArgumentException(msg);
	}

	@Override
	public void deleteItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException
	{
		if (handle == null) throw new IllegalArgumentException("handle must not be null"); //$NON-NLS-1$

		// The handle's type picks the service; handles of any other type are rejected rather than
		// passed on.
		if (handle instanceof IContributorHandle)
		{
			getContribService().deleteContributor((IContributorHandle) handle);
		}
		else if (handle instanceof IChangeEventHandle)
		{
			getChangeEventService().delete((IChangeEventHandle) handle);
		}
		else
		{
			throw new IllegalArgumentException("handle must be to a Contributor or ChangeEvent"); //$NON-NLS-1$
		}
	}

	@Override
	public IItem readItem(IItemHandle handle, Map<String, String[]> args) throws TeamRepositoryException
	{
		if (handle == null) throw new IllegalArgumentException("handle must not be null"); //$NON-NLS-1$

		// A handle that carries a state id and is auditable asks for that exact stored state; the
		// cast to IAuditableHandle holds only because isAuditable was checked first. Every other
		// handle gets a plain item fetch.
		if (handle.getStateId() != null && handle.isAuditable())
		{
			return getItemService().fetchState((IAuditableHandle) handle, null);
		}
		else
		{
			return getItemService().fetchItem(handle, null);
		}
	}

	/**
	 * @param itemType
	 *            - the type of the items to read
	 * @param parms
	 *            - not supported yet.
	 * 
	 * @return a list of the resolved item objects
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<IItem> readItemCol(IItemType itemType, Map<String, String[]> parms) throws UnsupportedOperationException,
			TeamRepositoryException
	{
		if (itemType == null) throw new IllegalArgumentException("itemType must not be null"); //$NON-NLS-1$

		// Any non-empty parameter map is refused here, so the query helpers below only ever see
		// null or an empty map.
		if (parms != null && parms.size() != 0)
		{
			throw new IllegalArgumentException("query parameters not supported"); //$NON-NLS-1$
		}

		// The item types are compared by identity against the shared ITEM_TYPE constants, so
		// contributors and change events use their dedicated query models.
		if (itemType == IContributor.ITEM_TYPE)
		{
			return Arrays.asList(queryContributors(parms));
		}

		if (itemType == IChangeEvent.ITEM_TYPE)
		{
			return Arrays.asList(queryChangeEvents(parms));
		}

		if (parms != null && parms.size() != 0)
		{
			String msg = NLS.bind("Query parameters not supported on generic member retrieval for item type ''{0}''", //$NON-NLS-1$
					new Object[] { ItemUtil.typeToName(itemType) });
			throw new UnsupportedOperationException(msg);
		}
		
		// For any other type, a query built from the type's own model with no filter returns every
		// item of that type, gathered across all pages by queryAllObjs.
		@SuppressWarnings("rawtypes")
		IItemQuery query = IItemQuery.FACTORY.newInstance(itemType.getQueryModel());
		return Arrays.asList(queryAllObjs(query));
	}

	/**
	 * Support just the 2 types of workingObject
	 * 
	 * @param args
	 *            - none at present
	 */
	@Override
	public IItemHandle updateItem(IItem workingCopy, Map<String, String[]> args) throws TeamRepositoryException
	{
		if (workingCopy == null) throw new IllegalArgumentException("workingCopy must not be null"); //$NON-NLS-1$

		if (workingCopy instanceof IChangeEvent)
		{
			IChangeEvent ce = (IChangeEvent) workingCopy;
			// This mirrors createItem with the check reversed: an update must target an item that
			// already exists, so a working copy still marked new is refused.
			if (ce.isNewItem())
			{
				String message = NLS.bind(
						"The ChangeEvent titled ''{0}'' and identified by itemId ''{1}'' is marked as 'new' and not already in existence.", //$NON-NLS-1$
						new Object[] { ce.getTitle(), ce.getItemId().getUuidValue() });
				throw new IllegalArgumentException(message);
			}
			return getChangeEventService().save(ce);
		}

		if (workingCopy instanceof IContributor)
		{
			IContributor contrib = (IContributor) workingCopy;
			if (contrib.isNewItem())
			{
				String message = NLS.bind(
						"The contributor identified by ''{0}'' is marked as 'new' and not already in existence.", new Object[] { contrib.getUserId() }); //$NON-NLS-1$
				throw new IllegalArgumentException(message);
			}

			return getContribService().saveContributor(contrib);
		}
		throw new IllegalArgumentException("workingCopy must be of type IContributor or IChangeEvent"); //$NON-NLS-1$
	}

	/**
	 * Handles the "contributors" virtual path; other paths are passed to the superclass.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public IVirtual readVirtual(Location loc) throws TeamRepositoryException
	{

		// Only the "contributors" path is handled here, matched without regard to case; every
		// other path falls through to the superclass at the end.
		String path = loc.getVirtualPath();
		if (path.equalsIgnoreCase("contributors")) { //$NON-NLS-1$
			// this is a query
			Map params = loc.getQueryParms();
			// The expression, startIndex and maxResults parameters must all be present and are
			// read from their first value; only token is optional. Non-numeric indexes make
			// parseInt throw.
			String expression = ((String[])params.get("expression"))[0]; //$NON-NLS-1$
			String[] tokenArr = (String[])params.get("token"); //$NON-NLS-1$
			String token = null;
			if(tokenArr != null && tokenArr.length > 0) {
				token = tokenArr[0];
			}
			int startIndex = Integer.parseInt(((String[])params.get("startIndex"))[0]); //$NON-NLS-1$
			int maxResults = Integer.parseInt(((String[])params.get("maxResults"))[0]); //$NON-NLS-1$
			
			//If the client passed a token, get the results and return if found, otherwise perform and return a new query
			if(token != null) {
				try {
					// A token from an earlier response resumes that query's result set at
					// startIndex. If the server has let it expire, control falls through and the
					// query is rebuilt from the expression.
					return buildContributorVirtual((IItemQueryPage) getQueryService().fetchPage(UUID.valueOf(token), startIndex, maxResults));
				} catch (QueryExpiredException e) {
					//No-op - perform a new query
				}
			}
			
			//Parse JSON expression into query
			try {
				// As an example, {"and":["x",{"or":["y","z"]}]} becomes name like arg1 AND (name
				// like arg2 OR name like arg3) with queryParams [x, y, z]. Each pattern is matched
				// without regard to case.
				JSONObject jsonExpression = JSONObject.parse(new StringReader(expression));
				BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
				@SuppressWarnings("rawtypes")
				IItemQuery contributorByNameLikeQuery = IItemQuery.FACTORY.newInstance(contributorQueryModel);
				List<String> queryParams = new ArrayList<String>();
				IPredicate p = buildPredicateFromJson(contributorQueryModel, contributorByNameLikeQuery,
						jsonExpression, queryParams);
				contributorByNameLikeQuery.filter(p);
				// sort by name ascending
				contributorByNameLikeQuery.orderByAsc(contributorQueryModel.name());
				// queryParams was filled in the same order that buildPredicateFromJson created
				// string arguments, which is what binds each value to its argument. maxResults
				// sets the page size.
				IItemQueryPage page = getQueryService().queryItems(contributorByNameLikeQuery,
						queryParams.toArray(new String[queryParams.size()]), maxResults);
				// A fresh query always starts at position zero. For any other start index, the
				// first page is used only for its token, and the page at startIndex is then
				// fetched with it.
				if(startIndex == 0) {
					return buildContributorVirtual(page);
				}
				return buildContributorVirtual((IItemQueryPage) getQueryService().fetchPage(page.getToken(), startIndex, maxResults));
				
			}catch (IOException e) {
				throw new IllegalArgumentException(
						"getContributorQueryResults received an invalid json expression.", e); //$NON-NLS-1$
			}
		}
		return super.readVirtual(loc);
	}
	
	/**
	 * The DTO copies the page's start position, total result count and token so the client can ask
	 * for further pages. Each contributor is then fetched complete, one handle at a time, to fill
	 * in its absolute URI, user id, name and item id.
	 */
	private IVirtual buildContributorVirtual(IItemQueryPage page) throws TeamRepositoryException {
		ContributorQueryDTO result = DtoFactory.eINSTANCE.createContributorQueryDTO();
		result.setStartIndex(page.getStartPosition());
		result.setToken(page.getToken().getUuidValue());
		result.setTotalResults(page.getResultSize());
		for (Iterator i = page.getItemHandles().iterator(); i.hasNext();) {
			ContributorDTO current = DtoFactory.eINSTANCE.createContributorDTO();
			IContributorHandle handle = (IContributorHandle) i.next();
			IContributor cont = (IContributor) getItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
			current.setUri(Location.itemLocation(handle, getRepositoryURL()).toAbsoluteUri().toString());
			current.setUserId(cont.getUserId());
			current.setName(cont.getName());
			current.setItemId(cont.getItemId().getUuidValue());
			result.getContributors().add(current);
		}
		return result;
	}
	
	/**
	 * Each JSON object must hold exactly one key, the operator, which maps to an array of
	 * operands. A string operand becomes a case-insensitive name match on a new string argument,
	 * and an object operand is handled recursively. Operands are folded from left to right, so
	 * [a,b,c] gives ((a op b) op c).
	 */
	private IPredicate buildPredicateFromJson(BaseContributorQueryModel.ContributorQueryModel model, @SuppressWarnings("rawtypes") IItemQuery query, JSONObject expression, List<String> queryParams) throws IOException{
		try {
			// An object with two or more keys is ambiguous as to its operator and is rejected.
			if (expression.keySet().size() > 1) {
				throw new IllegalArgumentException("getContributorQueryResults received an invalid json expression."); //$NON-NLS-1$
			}
			Iterator<String> i = expression.keySet().iterator();
			String op = (String) i.next();
			JSONArray values = (JSONArray) expression.get(op);
			i = values.iterator();
			IPredicate result = null;
			while (i.hasNext()) {
				Object current = i.next();
				IPredicate thisPredicate;
				if (current instanceof String) {
					thisPredicate = model.name()._ignoreCaseLike(query.newStringArg());
					queryParams.add((String)current);
				} else {
					thisPredicate = buildPredicateFromJson(model, query, (JSONObject) current, queryParams);
				}
				if (result == null) {
					result = thisPredicate;
				} else {
					// The operator "and" joins operands with _and, and any other key joins them
					// with _or.
					if (op.equals("and")) { //$NON-NLS-1$
						result = result._and(thisPredicate);
					} else {
						result = result._or(thisPredicate);
					}
				}
			}
			return result;
		} catch (ClassCastException e) {
			throw new IllegalArgumentException(
					"getContributorQueryResults received an invalid json expression.", e); //$NON-NLS-1$
		}
	}

	private IContributorService getContribService()
	{
		return getService(IContributorService.class);
	}

	private IChangeEventService getChangeEventService()
	{
		return getService(IChangeEventService.class);
	}

	/**
	 * This override supplies the item service that the inherited code and this class both use for
	 * fetching.
	 */
	@Override
	protected IRepositoryItemService getItemService()
	{
		return getService(IRepositoryItemService.class);
	}

	private IQueryService getQueryService()
	{
		return getService(IQueryService.class);
	}

	private IItem[] queryContributors(Map<String, String[]> parms) throws TeamRepositoryException
	{
		@SuppressWarnings("rawtypes")
		IItemQuery query = IItemQuery.FACTORY.newInstance(BaseContributorQueryModel.ContributorQueryModel.ROOT);
		return queryAllObjs(query);
	}

	private IItem[] queryChangeEvents(Map<String, String[]> parms) throws TeamRepositoryException
	{
		@SuppressWarnings("rawtypes")
		IItemQuery query = IItemQuery.FACTORY.newInstance(BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT);
		return queryAllObjs(query);
	}

	/**
	 * The first page asks for 128 handles, and each later page is fetched with the token, the next
	 * start position and the size of the page before it. Items are fetched page by page and
	 * gathered in order until hasNext reports no more pages.
	 */
	private IItem[] queryAllObjs(@SuppressWarnings("rawtypes") IItemQuery query) throws TeamRepositoryException
	{
		IQueryService queryService = getQueryService();

		IItemQueryPage page = queryService.queryItems(query, new Object[0], 128);

		ArrayList<IItem> items = new ArrayList<IItem>(128);

		// The array is sized to the page so that toArray fills it in place. Empty pages skip the
		// fetch completely.
		IItemHandle[] handles = new IItemHandle[page.getSize()];
		if (handles.length > 0)
		{
			handles = (IItemHandle[]) page.getItemHandles().toArray(handles);
			IItem[] result = getItemService().fetchItems(handles, null);
			items.addAll(Arrays.asList(result));
		}
		while (page.hasNext())
		{
			page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
			handles = new IItemHandle[page.getSize()];
			if (handles.length > 0)
			{
				handles = (IItemHandle[]) page.getItemHandles().toArray(handles);
				IItem[] result = getItemService().fetchItems(handles, null);
				items.addAll(Arrays.asList(result));
			}
		}

		// The gathered items are copied into an array of exact size; if no page held any handles,
		// the result is an empty array.
		IItem[] result = new IItem[items.size()];
		return (IItem[]) items.toArray(result);
	}

	/**
	 * The location service is looked up on each call, in the same way as the other service
	 * getters.
	 */
	private ILocationService locationService() {
		return getService(ILocationService.class);
	}
}
