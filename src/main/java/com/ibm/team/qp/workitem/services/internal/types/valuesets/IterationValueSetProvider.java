/*
 * Supplies the iteration choices for a value set: either every iteration of a project area, or
 * only those matching a text filter. A missing, blank or lone '/' filter loads all iterations
 * through IterationsHelper. Otherwise a query is built on the iteration model and limited to the
 * project area and to unarchived iterations that have deliverables. The filter, read as a
 * slash-separated path of timeline and iteration ids, then narrows the query further. The matching
 * handles are loaded as full iterations and duplicates are removed.
 */
package com.ibm.team.qp.workitem.services.internal.types.valuesets;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.query.BaseIterationQueryModel.IterationQueryModel;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.qp.workitem.services.types.IterationTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.QueryIterator;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.List;

public class IterationValueSetProvider extends IterationTypeService implements IQueryableValueSetProvider<IIteration>{
	
	/**
	 * Like wildcard placed on both sides of the filter text, so 'spr' becomes '%spr%' and matches
	 * anywhere in a name or id.
	 */
	private static final String LIKE_FORMAT = "%";
	
	@Override
	public List<IIteration> fetchValueSet(String attributeId, FilterOptions options, IProjectAreaHandle projectArea, ISessionContext context)
	throws TeamRepositoryException {
		IAuditableServer auditableService = (IAuditableServer)context.getServiceProvider().getService(IAuditableServer.class);
		if (hasToFetchAllIterations(options)) {
			return IterationsHelper.findIterations(auditableService, projectArea, ItemProfile.ITERATION_DEFAULT, false, null);
		} else {
			return fetchIterationsFromOptions(options, projectArea, auditableService);
		}
	}

	/**
	 * Returns true for null options, a null filter, a filter that is blank after trimming, or one
	 * that is only '/' once trimmed, such as ' / '; any other text leads to the filtered query.
	 */
	private boolean hasToFetchAllIterations(FilterOptions options) {
		if (options == null) {
			return true;
		}
		if (options.containsFilter == null ) {
			return true;
		}
		if (options.containsFilter.trim().isEmpty()) {
			return true;
		}
		if ("/".equals(options.containsFilter.trim())) {
			return true;
		}
		return false;
	}

	private List<IIteration> fetchIterationsFromOptions(FilterOptions options, IProjectAreaHandle projectArea,
			IAuditableServer auditableService) throws TeamRepositoryException {
		final IterationQueryModel iterationModel = IterationQueryModel.ROOT;
		IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(iterationModel);
		// Query argument values are positional: each value must be appended in the same order its
		// placeholder arg is created on q, which is why every predicate helper below takes this
		// list and adds to it while it builds.
		List<Object> argMap = new ArrayList<Object>();

		// Filter by specified project area
		IPredicate filter = iterationModel.internalDevelopmentLine().internalProjectArea()._eq(q.newItemHandleArg());
		argMap.add(projectArea);
		
		//Filter by the iterations that have deliverables
		filter = filter._and(iterationModel.internalHasDeliverable()._eq(q.newBooleanArg()));
		argMap.add(true);
		
		//Filter by the iterations that aren't archived
		filter = filter._and(iterationModel.archived()._eq(q.newBooleanArg()));
		argMap.add(false);

		// Filter by the given text on the name or id of the iteration or timeline
		filter = filter._and(filterPredicate(iterationModel, q, argMap, options.containsFilter));
		q.distinct();
		q.filter(filter);
		// The collected values are passed in placeholder order, and the query yields iteration
		// handles only.
		QueryIterator<IIterationHandle> iterator = auditableService.getItemQueryIterator(q, argMap.toArray(new Object[argMap.size()]), null, null);
		List<IIterationHandle> iterationHandles = iterator.toList(null);
		// The handles are loaded as full iterations with the default profile.
		List<IIteration> fetchedIterations = IterationsHelper.findAllIterations(auditableService, iterationHandles.toArray(new IIterationHandle[iterationHandles.size()]), ItemProfile.ITERATION_DEFAULT, false, null);
		 // iteration items returned maybe duplicated
		ItemHandleAwareHashSet<IIteration> uniqueIterations = new ItemHandleAwareHashSet<IIteration>(fetchedIterations);
		return uniqueIterations.toList();
	}
	
	/**
	 * A filter containing '/' gets a leading '/' if it lacks one, so 'T/S1' becomes '/T/S1', while
	 * one without '/' is kept as is. If toIds gives no ids, the text is like-matched on the
	 * iteration's name or id. With one id, it is like-matched on the timeline's name or id
	 * instead. With more, the first id must equal the timeline id, and the rest are handled
	 * according to a trailing '/'.
	 */
	private IPredicate filterPredicate(IterationQueryModel iterationModel, IItemQuery q, List<Object> argMap, String containsFilter) {
		String normalizedFilter = containsFilter.contains("/") 
				? containsFilter.startsWith("/") 
						? containsFilter 
						: "/" + containsFilter
				: containsFilter;
		List<String> ids = IterationsHelper.IterationPath.toIds(normalizedFilter);
		if (ids.isEmpty()) {
			return likeIterationFilterPredicate(iterationModel, q, argMap, normalizedFilter);
		}
		if (ids.size() == 1) {
			return likeTimeLineFilterPredicate(iterationModel, q, argMap, ids.get(0));
		}
		IPredicate pred = timeLineIdPredicate(iterationModel, q, argMap, ids.get(0));
		if (normalizedFilter.endsWith("/")) {
			// A trailing '/' makes every id after the timeline an exact ancestor: for ids [T, A,
			// B], B must be the direct parent and A the grandparent, so the iterations under B
			// match.
			IPredicate aux = ancestorIdsPredicate(iterationModel, q, argMap, ids.subList(1, ids.size())); 
			pred = pred._and(aux);
		} else {
			// Without a trailing '/', the last id is like-matched on the iteration itself, and any
			// ids between the timeline and it must be exact ancestors; for [T, A, B], A must be
			// the parent and B is like-matched.
			if (ids.size() > 2) {
				IPredicate aux = ancestorIdsPredicate(iterationModel, q, argMap, ids.subList(1, ids.size() - 1)); 
				pred = pred._and(aux);
			}
			pred = pred._and(likeIterationFilterPredicate(iterationModel, q, argMap, ids.get(ids.size() - 1)));
		}
		return pred;
	}

	/**
	 * Works from the end of the list: the last id must match the parent of the current model, then
	 * recursion climbs one level through internalParent with the remaining prefix. The list
	 * therefore runs from the outermost ancestor to the nearest parent, and it must not be empty.
	 */
	private IPredicate ancestorIdsPredicate(IterationQueryModel iterationModel, IItemQuery q, List<Object> argMap,
			List<String> list) {
		IPredicate res = parentIdPredicate(iterationModel, q, argMap, list.get(list.size() - 1));
		if (list.size() == 1) {
			return res;
		}
		IPredicate aux = ancestorIdsPredicate(iterationModel.internalParent(), q, argMap, list.subList(0, list.size() - 1));
		return res._and(aux);
	}

	private IPredicate parentIdPredicate(IterationQueryModel iterationModel, IItemQuery q, List<Object> argMap, String id) {
		// The value is added beside its placeholder so that argument order stays aligned with the
		// query.
		argMap.add(id);
		return iterationModel.internalParent().id()._eq(q.newStringArg());
	}

	private IPredicate timeLineIdPredicate(IterationQueryModel iterationModel, IItemQuery q, List<Object> argMap, String id) {
		argMap.add(id);
		return iterationModel.internalDevelopmentLine().id()._eq(q.newStringArg());
	}

	private IPredicate likeTimeLineFilterPredicate(IterationQueryModel iterationModel, IItemQuery q, List<Object> argMap, String nameFilter) {
		// Two identical values are added because the predicate creates two string args, one for
		// the timeline name and one for its id.
		argMap.add(new StringBuilder(LIKE_FORMAT).append(nameFilter).append(LIKE_FORMAT).toString());
		argMap.add(new StringBuilder(LIKE_FORMAT).append(nameFilter).append(LIKE_FORMAT).toString());
		return iterationModel.internalDevelopmentLine().name()._ignoreCaseLike(q.newStringArg())._or(iterationModel.internalDevelopmentLine().id()._ignoreCaseLike(q.newStringArg()));
	}


	private IPredicate likeIterationFilterPredicate(IterationQueryModel iterationModel, IItemQuery q, List<Object> argMap, String nameFilter) {
			// Same pattern as the timeline version, but the case-insensitive match is on the
			// iteration's own name and id.
			argMap.add(new StringBuilder(LIKE_FORMAT).append(nameFilter).append(LIKE_FORMAT).toString());
			argMap.add(new StringBuilder(LIKE_FORMAT).append(nameFilter).append(LIKE_FORMAT).toString());
			return iterationModel.name()._ignoreCaseLike(q.newStringArg())._or(iterationModel.id()._ignoreCaseLike(q.newStringArg()));
	}
			
	
	

}
