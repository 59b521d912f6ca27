/*
 * Answers feed requests by passing the query parameters to a change events provider that the
 * subclass supplies. The provider base class builds one repository query over change events from
 * optional filters: excluded categories, items, modifying user, process areas and a start time.
 * Each filter is ANDed in, and its values are appended to a parameter list in the same order as
 * its placeholders. Results come newest first, are fetched in batches and returned as an
 * unmodifiable list. Static helpers build a cache key from single-valued query parameters.
 */
package com.ibm.team.rtc.common.service.feed;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.query.BaseChangeEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IInListValueSource;
import com.ibm.team.repository.common.query.ast.IItemHandleInputArg;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IString;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.feed.FeedBadRequestException;
import com.ibm.team.repository.service.feed.FeedItemNotFoundException;
import com.ibm.team.repository.service.feed.IFeedItemQuery;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Abstract implementation of IFeedItemQuery that delegates fetching the feed items
 * to a change events provider supplied by the subclass.
 */
public abstract class AbstractFeedItemQuery extends AbstractService implements IFeedItemQuery {

	protected abstract AbstractChangeEventsProvider getChangeEventsProvider();

	@Override
	public IFeedItemQuery.Response getItems(Map<String, String[]> queryParams, Timestamp since, int maxResults) throws FeedItemNotFoundException, FeedBadRequestException,
		TeamRepositoryException {
		// Each call asks the subclass for a provider, so the subclass decides whether providers
		// are reused.
		return getChangeEventsProvider().fetchChangeEventsResponse(queryParams, since, maxResults);
	}

	public static abstract class AbstractChangeEventsProvider {

		/**
		 * An item collection or process area array at or above this size uses a streamed
		 * large-list condition on item ids instead of one placeholder per element.
		 */
		private static final int IN_QUERY_ARGS_LIMIT= 1000;

		protected final IServerQueryService fQueryService;
		protected final IRepositoryItemService fRepoService;

		protected AbstractChangeEventsProvider(IServerQueryService queryService, IRepositoryItemService repoService) {
			fQueryService= queryService;
			fRepoService= repoService;
		}

		public abstract IFeedItemQuery.Response fetchChangeEventsResponse(Map<String, String[]> queryParams, Timestamp since, int maxResults) throws TeamRepositoryException;

		/**
		 * Null or empty filters are skipped; with none set every change event matches, bounded
		 * only by resultSize. The values reach the query as one array in the order their
		 * placeholders were created, so each branch must add placeholders and parameters in step.
		 */
		protected List<IChangeEvent> fetchChangeEvents(String[] filteredCategories, Collection<? extends IItemHandle> items, IContributorHandle modifiedByUser,
				IProcessAreaHandle[] processAreas, final Timestamp since, IProjectAreaHandle context, int resultSize) throws TeamRepositoryException {

			BaseChangeEventQueryModel.ChangeEventQueryModel model= BaseChangeEventQueryModel.ChangeEventQueryModel.ROOT;

			IItemQuery query= IItemQuery.FACTORY.newInstance(model);

			List<Object> params= new ArrayList<Object>();

			IPredicate predicate= null;

			// Excludes events whose category is any of the given ones, using one string
			// placeholder per category inside a negated IN.
			if (filteredCategories != null && filteredCategories.length > 0) {
				IString[] excludeCatArgs= new IString[filteredCategories.length];
				for (int i= 0; i < filteredCategories.length; i++) {
					excludeCatArgs[i]= query.newStringArg();
				}
				predicate= and(predicate, model.eventCategory()._in(excludeCatArgs)._not());

				params.addAll(Arrays.asList(filteredCategories));
			}

			if (items != null && !items.isEmpty()) {
				// For example, 3 items add three handle placeholders and three parameter values,
				// while 1000 or more add no parameters and stream their UUIDs instead.
				if (items.size() < IN_QUERY_ARGS_LIMIT) {
					IItemHandleInputArg[] handlesInput= new IItemHandleInputArg[items.size()];
					for (int i= 0; i < items.size(); i++) {
						handlesInput[i]= query.newItemHandleArg();
					}
					predicate= and(predicate, model.item()._in(handlesInput));
					params.addAll(items);
				} else {

					predicate= and(predicate,
									model.item()
											.itemId()
											._inLargeList(new IInListValueSource<UUID>() {

												// The iterator is created along with the anonymous
												// source, so the items are read once from start to
												// end.
												Iterator<? extends IItemHandle> itr= items.iterator();

												public UUID next() throws TeamRepositoryException {
													return itr.next().getItemId();
												}

												public boolean hasNext() throws TeamRepositoryException {
													return itr.hasNext();
												}
											}));
				}
			}

			if (modifiedByUser != null) {
				predicate= and(predicate, model.modifiedBy()._eq(query.newItemHandleArg()));
				params.add(modifiedByUser);
			}

			// A non-null but empty array still adds an IN condition, with zero placeholders.
			if (processAreas != null) {
				if (processAreas.length < IN_QUERY_ARGS_LIMIT) {
					IItemHandleInputArg[] processAreasInputArg= new IItemHandleInputArg[processAreas.length];
					for (int i= 0; i < processAreas.length; i++) {
						processAreasInputArg[i]= query.newItemHandleArg();
						params.add(processAreas[i]);
					}
					predicate= and(predicate, model.eventProcessArea()._in(processAreasInputArg));
				} else {
					predicate= and(predicate,
									model.eventProcessArea()
											.itemId()
											._inLargeList(new IInListValueSource<UUID>() {

												// Index of the next process area to hand out;
												// hasNext stops at the array length.
												int next= 0;

												public UUID next() throws TeamRepositoryException {
													return processAreas[next++].getItemId();
												}

												public boolean hasNext() throws TeamRepositoryException {
													if (next < processAreas.length) {
														return true;
													} else {
														return false;
													}
												}
											}));
				}

			}

			// Keeps events at or after since, so an event stamped exactly at that time is
			// included.
			if (since != null) {
				predicate= and(predicate, model.eventTime()._gtOrEq(query.newDateTimeArg()));
				params.add(since);
			}

			// A size of zero or less leaves the query unlimited.
			if (resultSize > 0) {
				query.setResultLimit(resultSize);
			}

			if (predicate != null) {
				query.filter(predicate);
			}

			// Newest events come first, so together with the limit the most recent ones are kept.
			query.orderByDsc(model.eventTime());

			// With a project area context the query is scoped to that area's id; otherwise it runs
			// unscoped.
			IItemQueryResult result= context != null ?
					fQueryService.queryItemsInContext(query, params.toArray(), new UUID[] {context.getItemId()}) :
					fQueryService.queryItems(query, params.toArray());

			List<IChangeEvent> changeEvents= new ArrayList<IChangeEvent>();

			while (result.hasNext()) {
				// Handles are resolved to complete items 2048 at a time until the result is
				// drained.
				for (IItem item : fRepoService.fetchItems(result.nextHandles(2048), IRepositoryItemService.COMPLETE)) {
					changeEvents.add((IChangeEvent) item);
				}
			}
			return Collections.unmodifiableList(changeEvents);

		}

		/**
		 * ANDs two conditions, treating null as no condition, so the first filter added becomes
		 * the whole predicate.
		 */
		private IPredicate and(IPredicate p1, IPredicate p2) {
			if (p1 == null) {
				return p2;
			}
			if (p2 == null) {
				return p1;
			}
			return p1._and(p2);
		}
	}

	/**
	 * Appends each named parameter's single value to the prefix, with no separator. For prefix "p"
	 * and names {"a","b"} with a=["1"] and b=["2"], the key is "p12". If any parameter is missing,
	 * has several values or holds null, the method returns null.
	 */
	protected static String getCacheKey(String prefix, String[] parameterNames, Map<String, String[]> queryParams) {
		StringBuffer key= new StringBuffer();
		key.append(prefix);
		for (String paramName : parameterNames) {
			String[] param= queryParams.get(paramName);
			if (isValidParam(param)) {
				// a valid parameter has exactly one value
				key.append(param[0]);
			} else {
				return null;
			}
		}
		return key.toString();
	}

	/**
	 * True only for an array holding exactly one non-null value.
	 */
	protected static boolean isValidParam(String[] param) {
		return param != null && param.length == 1 && param[0] != null;
	}

}
