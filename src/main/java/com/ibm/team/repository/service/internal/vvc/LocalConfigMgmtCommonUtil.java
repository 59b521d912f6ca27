/*
 * Query helpers for configuration items: a fetch that switches to an iterator for large handle
 * arrays, a case-insensitive name search over configurations, and builders that turn ids or
 * strings into an equality, IN or large-list predicate plus the values to bind. The search builds
 * its filter and its parameter array in two methods whose argument order must match: search term,
 * one enum per type, then component id. Instance methods use the services given to the
 * constructor; static ones take them as arguments.
 */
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
	 * Largest explicit IN list; bigger collections are fed through a large-list value source
	 * instead.
	 */
	public static final int MAX_IN_CLAUSE_VALUES = 1000;

	private final IRepositoryItemService itemService;
	private final IServerQueryService queryService;

	/**
	 * Up to 2048 handles are fetched in one call; more are read through a fetch iterator into an
	 * array of the same length, filled in iteration order.
	 */
	public static IItem[] fetchItems(IRepositoryItemService itemService, IItemHandle[] handles, String[] properties) throws TeamRepositoryException {
		// fetch items via iterator ... could be quite a few configurations
		if(handles.length >  2048) {
			IItem[] items = new IItem[handles.length];
			IItemServiceIterator iterator = ItemServiceIteratorFactory.INSTANCE.createFetchItemsIterator(itemService, handles, properties);
			int i=0;
			while(iterator.hasNext()) {
				items[i] = iterator.next();
				i++;
			}
			return items;
		} else {
			return itemService.fetchItems(handles, properties);
		}
		
	}
	
	@SuppressWarnings("unused")
	Logger LOGGER = Logger.getLogger(LocalConfigMgmtCommonUtil.class);

	public LocalConfigMgmtCommonUtil(IRepositoryItemService iService, IServerQueryService sService) {
		this.itemService = iService;
		this.queryService = sService;
	}

	private IRepositoryItemService getRepositoryItemService() {
		return this.itemService;
	}

	private IServerQueryService getServerQueryService() {
		return this.queryService;
	}

	private IItemQuery getItemQueryConfigurationBySearchTermAndType(Collection<String> types, boolean includeArchived, String componentId) {
		BaseConfigurationQueryModel.ConfigurationQueryModel model = BaseConfigurationQueryModel.ConfigurationQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		// The search term is bound as the pattern of a case-insensitive like comparison.
		IPredicate searchPredicate = model.name()._ignoreCaseLike(query.newStringArg());
		if (!includeArchived) {
			searchPredicate = searchPredicate._and(model.archived()._isFalse());
		}
		// One enum argument per type, ORed together: the first plus types.size()-1 more, so three
		// types give three arguments, matching the count getParametersForSearchQuery supplies.
		if (types != null && !types.isEmpty()) {
			IPredicate typePredicate = model.type()._eq(query.newEnumArg());
			for (int i = 0; i < (types.size()-1); i++) {
				typePredicate = typePredicate._or(model.type()._eq(query.newEnumArg()));
			}
			searchPredicate = searchPredicate._and(typePredicate);
		}
		// The component id argument comes after all type arguments, as in the parameter array.
		if (componentId != null) {
			searchPredicate = searchPredicate._and(model.component().id()._eq(query.newStringArg()));
		}
		query.filter(searchPredicate);
		return query;
	}

	public Collection<String> searchInConfigurations(String searchTerm, Collection<String> types, boolean includeArchived, String componentId)
			throws TeamRepositoryException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("searchInConfigurations for term: " + searchTerm);
			LOGGER.debug("includeArchived: " + includeArchived);
			LOGGER.debug("includeTypes: ");
			if(types != null) {
				for(String type : types)
					LOGGER.debug(type);
			}
		}
		IItemQuery searchQuery = getItemQueryConfigurationBySearchTermAndType(types, includeArchived, componentId);
		// These parameters must line up one to one with the arguments created by the query
		// builder.
		Object[] parameters = getParametersForSearchQuery(searchTerm, types, componentId);
		Collection<IItemHandle> resultHandles = new LinkedList<IItemHandle>();
		IItemQueryResult queryResult = getServerQueryService().queryItems(searchQuery, parameters);
		// All handles are collected first so the result is closed in finally before the fetch
		// runs.
		try {
			while (queryResult.hasNext()) {
				resultHandles.add(queryResult.nextHandle());
			}
		}
		finally {
			queryResult.close();
		}

		Collection<String> response = new ArrayList<String>(resultHandles.size());
		// This fetch goes straight to the item service in one call, whatever the number of
		// matches.
		IItem[] configurations = getRepositoryItemService().fetchItems(resultHandles.toArray(new IItemHandle[resultHandles.size()]),
				IRepositoryItemService.COMPLETE);
		for (IItem item : configurations) {
			// Each result is cast to Configuration and only its id string is kept.
			Configuration config = (Configuration) item;
			response.add(config.getId());
		}
		return response;
	}

	private Object[] getParametersForSearchQuery(String searchTerm, Collection<String> types, String componentId) {
		boolean filterByType = types != null && !types.isEmpty();
		ArrayList<Object> parameters = new ArrayList<Object>(1 + (filterByType ? types.size() : 0));
		parameters.add(searchTerm);
		if (filterByType) {
			for (String type : types) {
				// Names become enum values in the collection's iteration order, the same order the
				// query builder created the type arguments in.
				ConfigurationType asEnum = ConfigurationType.getByName(type);
				parameters.add(asEnum);
			}
		}
		if(componentId != null)
			parameters.add(componentId);
		return parameters.toArray();
	}
	
	/**
	 * A predicate together with the values to be bound to its arguments
	 */
	public static final class InClauseObject {
		/**
		 * Predicate for the query's filter; values holds what to bind to its arguments and stays
		 * empty when a large-list source supplies them.
		 */
		public IPredicate predicate;
		public List<Object> values;
	}

	/**
	 * Create a IN clause for the given field, query and list of handles.
	 *
	 * @param field
	 * @param query
	 * @param handles
	 * @return an InClauseObject containing the predicate (to be set to the filter method) and a list of values to be bound)
	 */
	public static InClauseObject inHandleList(IUUIDField field, IQuery query, final Collection<? extends IItemHandle> handles) {
		// Picks the predicate by size: one handle gives an equality, up to MAX_IN_CLAUSE_VALUES an
		// IN with one argument per handle, more streams ids through a large-list source; an empty
		// collection takes the IN branch with no arguments.
		int size = handles.size();
		InClauseObject result = new InClauseObject();

		if (size == 1) {
			// we can use a 'eq' use case.
			result.values = new ArrayList<Object>();
			result.values.add(handles.iterator().next().getItemId());
			result.predicate = field._eq(query.newUUIDArg());
		} else if (size <= MAX_IN_CLAUSE_VALUES) {
			// we can use a 'in' use case.
			result.values = new ArrayList<Object>();

			IUUIDInputArg[] args = new IUUIDInputArg[size];
			// Starting at -1 and incrementing first fills args and values from position 0 in
			// collection order.
			int i = -1;
			for (IItemHandle h : handles) {
				i++;
				args[i] = query.newUUIDArg();
				result.values.add(h.getItemId());
			}
			result.predicate = field._in(args);
		} else {
			// too many values for an IN list, use a large-list value source
			result.values = new ArrayList<Object>();

			// The source reads the caller's collection through its iterator only when the query
			// consumes it; nothing is bound.
			result.predicate = field._inLargeList(new IInListValueSource<UUID>() {
				private final Iterator<? extends IItemHandle> iterator = handles.iterator();

				@Override
				public UUID next() throws TeamRepositoryException {
					return iterator.next().getItemId();
				}

				@Override
				public boolean hasNext() throws TeamRepositoryException {
					return iterator.hasNext();
				}

			});
		}

		return result;
	}


	/**
	 * Create a IN clause for the given field, query and list of values.
	 *
	 * @param field
	 * @param query
	 * @param values
	 * @return an InClauseObject containing the predicate (to be set to the filter method) and a list of values to be bound)
	 */
	public static InClauseObject inStringList(IStringField field, IQuery query, final Collection<String> values) {
		// Same size-based choice as inHandleList, for strings.
		int size = values.size();
		InClauseObject result = new InClauseObject();

		if (size == 1) {
			// we can use a 'eq' use case.
			result.values = new ArrayList<Object>();
			result.values.add(values.iterator().next());
			result.predicate = field._eq(query.newStringArg());
		} else if (size <= MAX_IN_CLAUSE_VALUES) {
			// we can use a 'in' use case.
			result.values = new ArrayList<Object>(values);

			// Values were copied in iteration order above, and one string argument per value keeps
			// positions matched.
			IStringInputArg[] args = new IStringInputArg[size];
			for (int i = 0; i < size; i++) {
				args[i] = query.newStringArg();
			}
			result.predicate = field._in(args);
		} else {
			// too many values for an IN list, use a large-list value source
			result.values = new ArrayList<Object>();

			// Reads the caller's collection lazily as the query consumes it, so values stays
			// empty.
			result.predicate = field._inLargeList(new IInListValueSource<String>() {
				private final Iterator<String> iterator = values.iterator();

				@Override
				public String next() throws TeamRepositoryException {
					return this.iterator.next();
				}

				@Override
				public boolean hasNext() throws TeamRepositoryException {
					return this.iterator.hasNext();
				}

			});
		}

		return result;
	}
}
