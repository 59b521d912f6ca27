package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUIDField;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IItemServiceIterator;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ItemServiceIteratorFactory;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.Configuration;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ConfigurationType;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.query.BaseConfigurationQueryModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public class LocalConfigMgmtCommonUtil {
	/**
	 * Maximum number of values to put in an in-filter list.  Once this value is
	 * passed, the query should use the _inLargeList methods.
	 */
	public static final int MAX_IN_CLAUSE_VALUES = 1000;

	/**
	 * Fetch items from the given list of handles using the given item service.
	 * 
	 * <p>
	 * If the number of item handles is over 2048, the items are fetched through
	 * a fetch iterator.
	 * 
	 * </p>
	 * @param itemService item service to use.
	 * @param handles handles to fetch.
	 * @param props properties to fetch.
	 * @return items, empty array if there were no items.
	 * @throws TeamRepositoryException on error
	 */
	public static IItem[] fetchItems(IRepositoryItemService itemService, IItemHandle[] handles, String[] props) throws TeamRepositoryException {
		// The limit is inclusive. For example, 2048 handles use one direct fetch, while 3000 go
		// through the iterator into an array of 3000 slots.
		if (handles.length <= 2048) {
			return itemService.fetchItems(handles, props);
		} else {
			IItem[] results = new IItem[handles.length];
			IItemServiceIterator i = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, handles, props);
			int j=0;
			while (i.hasNext()) {
				results[j] = i.next();
				j++;
			}
			return results;
		}
	}
	
	Logger LOGGER = Logger.getLogger(LocalConfigMgmtCommonUtil.class);

	private final IRepositoryItemService itemService;
	private final IServerQueryService queryService;
	
	public LocalConfigMgmtCommonUtil(IRepositoryItemService iService, IServerQueryService sService) {
	    itemService = iService;
	    queryService = sService;
	}

	private IRepositoryItemService getRepositoryItemService() {
		return itemService;
	}

	private IServerQueryService getServerQueryService() {
		return queryService;
	}
	
	private IItemQuery getItemQueryConfigurationBySearchTermAndType(Collection<String> types, boolean includeArchived, String componentId) {
		BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);

		// Arguments are created in this order: the search term string, one enum per type, then the
		// component id string. getParametersForSearchQuery must add its values in the same order.
		IPredicate searchPredicate = model.name()._ignoreCaseLike(query.newStringArg());
		if (!includeArchived) {
			searchPredicate = searchPredicate._and(model.archived()._isFalse());
		}

		if (types != null && !types.isEmpty()) {
			IPredicate typePredicate = model.type()._eq(query.newEnumArg());

			// One enum argument already exists, so size minus one more are ORed in. For example, 3
			// types give 3 enum arguments.
			for (int i = 0; i < types.size() - 1; i++) {
				typePredicate = typePredicate._or(model.type()._eq(query.newEnumArg()));
			}

			searchPredicate = searchPredicate._and(typePredicate);
		}

		if (componentId != null) {
			searchPredicate = searchPredicate._and(model.component().id()._eq(query.newStringArg()));
		}

		query.filter(searchPredicate);
		return query;
	}

	public Collection<String> searchInConfigurations(String searchTerm, Collection<String> types, boolean includeArchived, String componentId) throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("searchInConfigurations for term: " + searchTerm);
			LOGGER.debug("includeArchived: " + includeArchived);
			LOGGER.debug("includeTypes: ");
			
			if (types != null) {
				for (String type : types) {
					LOGGER.debug(type);
				}
			}
		}

		IItemQuery searchQuery = getItemQueryConfigurationBySearchTermAndType(types, includeArchived, componentId);
		Object[] parameters = getParametersForSearchQuery(searchTerm, types, componentId);
		Collection<IItemHandle> resultHandles = new LinkedList<IItemHandle>();

		IItemQueryResult queryResult = getServerQueryService().queryItems(searchQuery, parameters);
		// Closed in finally so that the query result is released even if reading a handle throws.
		try {
			while (queryResult.hasNext()) {
				resultHandles.add(queryResult.nextHandle());
			}
		} finally {
			queryResult.close();
		}

		Collection<String> response = new ArrayList<String>(resultHandles.size());
		// Every result is cast to Configuration because the query is built on the configuration
		// model. COMPLETE fetches all properties, although only the id is used.
		for (IItem item : getRepositoryItemService().fetchItems(resultHandles.toArray(new IItemHandle[resultHandles.size()]), IRepositoryItemService.COMPLETE)) {
			Configuration config = (Configuration) item;
			response.add(config.getId());
		}

		return response;
	}

	private Object[] getParametersForSearchQuery(String searchTerm, Collection<String> types, String componentId) {
		boolean filterByType = types != null && !types.isEmpty();
		// Capacity counts the term and the types but not componentId. The list simply grows when
		// componentId is present.
		ArrayList<Object> parameters = new ArrayList<Object>(1 + (filterByType ? types.size() : 0));

		parameters.add(searchTerm);

		if (filterByType) {
			for (String type : types) {
				// Types are converted by name to match the enum arguments. What an unknown name
				// yields is decided by ConfigurationType.getByName.
				ConfigurationType asEnum = ConfigurationType.getByName(type);
				parameters.add(asEnum);
			}
		}

		if (componentId != null) {
			parameters.add(componentId);
		}

		return parameters.toArray();
	}
	
	/**
	 * An object used as a return from the inHandleList and inStringList functions in this utility class.  
	 * This object has a predicate that will either be an eq, an in(...), or an inLargeList.
	 * 
	 * The list of values is in order to be plugged in to the query arguments.
	 */
	public static final class InClauseObject {
		/**
		 * Either an _eq, an _in or an _inLargeList predicate.
		 */
		public IPredicate predicate;
		/**
		 * Values in argument order. Empty for _inLargeList, because that form reads its values
		 * from its own source.
		 */
		public List<Object> values;
	}	
	
	/**
	 * Return a predicate for testing whether a UUID field's value is contained in the given
	 * collection of item handles.
	 * 
	 * An _inLargeList clause is only used if the number of handles is large.
	 * @param field field to test.
	 * @param q query to create new UUID arguments off of.
	 * @param handles handles to test for.
	 * @return predicate object, which may either test field _eq some value, or field _in some values, or
	 * field _inLargeList some value source.
	 */
	public static InClauseObject inHandleList(IUUIDField field, IQuery q, 
			Collection<? extends IItemHandle> handles) {
		int size = handles.size();
		IPredicate p;
		InClauseObject c = new InClauseObject();
		List<Object> vals = null;
		// A single handle uses _eq with one UUID argument. An empty collection falls through to
		// the _in branch with no arguments.
		if (size == 1) {
			vals = new ArrayList<Object>();
			vals.add(handles.iterator().next().getItemId());
			p = field._eq(q.newUUIDArg());
		} else if (size < MAX_IN_CLAUSE_VALUES) {
			vals = new ArrayList<Object>();
			IUUIDInputArg[] args = new IUUIDInputArg[size];
			// Starts at -1 and increments before use, so args[i] and the i-th entry of vals stay
			// paired.
			int i=-1;
			for (IItemHandle h : handles) {
				i++;
				args[i] = q.newUUIDArg();
				vals.add(h.getItemId());
			}
			p = field._in(args);
		} else {
			vals = new ArrayList<Object>();
			// The iterator is taken when the source is created and read when the query runs. The
			// handle collection should stay unchanged until then.
			p = field._inLargeList(new IInListValueSource<UUID>() {
				private final Iterator<? extends IItemHandle> i;

				{
					this.i = handles.iterator();
				}
				@Override
				public UUID next() throws TeamRepositoryException {
					return i.next().getItemId();
				}
				@Override
				public boolean hasNext() throws TeamRepositoryException {
					return i.hasNext();
				}
		
			});
		}
		c.predicate = p;
		c.values = vals;
		return c;
	}

	/**
	 * Return a predicate for testing whether a string field's value is contained in the given
	 * collection of string values.
	 * 
	 * @param field field to test.
	 * @param q query to create new string arguments off of.
	 * @param values values to test for.
	 * @return predicate object, which may either test field _eq some value, or field _in some values, or
	 * field _inLargeList some value source.
	 */
	public static InClauseObject inStringList(IStringField field, IQuery q, 
			Collection<String> values) {
		
		// Uses the same thresholds as inHandleList: 1 value uses _eq, fewer than
		// MAX_IN_CLAUSE_VALUES uses _in, and anything else uses _inLargeList.
		int size = values.size();
		IPredicate p;
		InClauseObject c = new InClauseObject();
		List<Object> vals = null;
		if (size == 1) {
			vals = new ArrayList<Object>();
			vals.add(values.iterator().next());
			p = field._eq(q.newStringArg());
		} else if (size < MAX_IN_CLAUSE_VALUES) {
			// Values are copied in the collection's own iteration order. Since all arguments are
			// plain string args, each value binds to the argument at the same position.
			vals = new ArrayList<Object>(values);
			IStringInputArg[] args = new IStringInputArg[size];
			for (int i=0; i < size; i++) {
				args[i] = q.newStringArg();
			}
			p = field._in(args);
		} else {
			vals = new ArrayList<Object>();
			p = field._inLargeList(new IInListValueSource<String>() {
				private final Iterator<String> i;

				{
					this.i = values.iterator();
				}
				@Override
				public String next() throws TeamRepositoryException {
					return i.next();
				}
				@Override
				public boolean hasNext() throws TeamRepositoryException {
					return i.hasNext();
				}
		
			});
		}
		c.predicate = p;
		c.values = vals;
		return c;
	}
	
}
