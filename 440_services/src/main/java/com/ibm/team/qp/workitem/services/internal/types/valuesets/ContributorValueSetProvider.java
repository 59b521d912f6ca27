/*
 * Reads repository contributors as a value set in one of two ways. With a non-empty contains
 * filter, it returns any repository user whose name or user id matches. Otherwise it returns the
 * project area's members, headed by the unassigned null value. Both ways build a data query on the
 * contributor model, select item id, state id, user id and name, sort by name then user id, cap
 * the rows at 25, and build lightweight contributor items from the rows. fetchContributors takes
 * the repository path directly, with no project area.
 */
package com.ibm.team.qp.workitem.services.internal.types.valuesets;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel.ProcessAreaQueryModel;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.FilterOptions;
import com.ibm.team.qp.workitem.services.IContributorValueSetProvider;
import com.ibm.team.qp.workitem.services.types.ContributorTypeService;
import com.ibm.team.qp.workitem.services.types.IQueryableValueSetProvider;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel.ContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.service.IAuditableServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Gets contributors as a value set: the project area members, or the repository users
 * matching a contains filter.
 */
@SuppressWarnings("restriction")
public class ContributorValueSetProvider extends ContributorTypeService implements IQueryableValueSetProvider<IContributor>, IContributorValueSetProvider {

	/**
	 * The filter text is wrapped on both sides, so "ann" becomes "%ann%" and matches anywhere in
	 * the value.
	 */
	private static final String LIKE_FORMAT = "%";

	@Override
	public List<IContributor> fetchValueSet(String id, FilterOptions options, IProjectAreaHandle projectArea, ISessionContext sessionContext)
					throws TeamRepositoryException {

		List<IContributor> contributors = null;
		// A null or empty filter falls through to the member query.
		if(options != null && options.containsFilter != null && !options.containsFilter.isEmpty()) {
			contributors = fetchContributorsFromRepo(options, sessionContext);
		} else {
			contributors = fetchProjectAreaMemebers(options, projectArea, sessionContext);
		}
		return Collections.unmodifiableList(contributors);
	}

	@Override
	public List<IContributor> fetchContributors(FilterOptions options, ISessionContext sessionContext) throws TeamRepositoryException {
		return Collections.unmodifiableList(fetchContributorsFromRepo(options, sessionContext));
	}

	private List<IContributor> fetchProjectAreaMemebers(FilterOptions options, IProjectAreaHandle projectArea, ISessionContext sessionContext)
					throws TeamRepositoryException {
		ContributorQueryModel qmv = ContributorQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(qmv);
		List<Object> args = new ArrayList<Object>();

		ProcessAreaQueryModel paqm = ProcessAreaQueryModel.ROOT;
		// The project area item id is this query's only argument. It has to be added in the same
		// order as the UUID placeholder is created.
		IPredicate joinPredicate = paqm.itemId()._eq(query.newUUIDArg());
		args.add(projectArea.getItemId());
		// This matches contributors whose item id appears among the contributor ids of the project
		// area selected by the join predicate.
		IPredicate predicate = qmv._exists(paqm, qmv.itemId(), paqm.contributors().itemId(), joinPredicate);

		// Archived contributors are excluded only when options are given with includeArchived
		// false.
		predicate = (options == null || options.includeArchived == true) ? predicate : and(predicate, qmv.archived()._isFalse());
		query.filter(predicate);
		query = prepareDataQuery(query, qmv);
		List<IContributor> contributors = queryForContributors(query, args, sessionContext);
		// The unassigned value is prepended after the 25-row limit has applied, so the list can
		// hold 26 entries.
		contributors.add(0, getUnassignedUser(sessionContext) );
		return contributors;
	}

	private List<IContributor> fetchContributorsFromRepo(FilterOptions options, ISessionContext sessionContext)
					throws TeamRepositoryException {
		ContributorQueryModel qmv = ContributorQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(qmv);
		List<Object> args = new ArrayList<Object>();

		IPredicate predicate = null;

		if(options != null) {

			// With includeArchived true the predicate stays null, and the query then has no
			// archived condition.
			predicate = (options.includeArchived == true) ? predicate : qmv.archived()._isFalse();

			if(options.containsFilter != null) {
				// Through fetchContributors an empty filter can reach this line. It becomes "%%",
				// which matches every name.
				String likeString = LIKE_FORMAT + options.containsFilter + LIKE_FORMAT;

				// Two string placeholders are created, one for name and one for user id. The
				// pattern is therefore added twice below, in the same order.
				IPredicate nameOrId = qmv.name()._ignoreCaseLike(query.newStringArg())._or(qmv.userId()._ignoreCaseLike(query.newStringArg()));
				predicate = and(predicate, nameOrId);

				args.add(likeString);
				args.add(likeString);
			}
		}

		// With null options and no filter the query runs unfiltered and returns up to 25
		// contributors.
		if(predicate != null) {
			query.filter(predicate);
		}

		query = prepareDataQuery(query, qmv);
		return queryForContributors(query, args, sessionContext);
	}

	/**
	 * The select order sets the row indexes 0 to 3 that queryForContributors reads, so the two
	 * must change together.
	 */
	private IDataQuery prepareDataQuery(IDataQuery query, ContributorQueryModel qmv) {
		query.select(qmv.itemId());
		query.select(qmv.stateId());
		query.select(qmv.userId());
		query.select(qmv.name());
		query.orderByAscUsingLocale(qmv.name());
		query.orderByAsc(qmv.userId());
		return query;
	}

	private List<IContributor> queryForContributors(IDataQuery query, List<Object> args, ISessionContext sessionContext)
					throws TeamRepositoryException {
		query.setResultLimit(25);
		List<IContributor> contributors = new ArrayList<IContributor>();

		IAuditableServer server = (IAuditableServer)sessionContext.getServiceProvider().getService(IAuditableServer.class);
		List<IDataRow> dataRows = server.getDataRowQueryIterator(query, args.toArray(new Object[args.size()]), null, null).toList(null);
		for (IDataRow row : dataRows) {
			String userId = row.getString(2);
			// Rows without a user id are skipped, so fewer than 25 contributors can come back.
			if (userId != null) {
				IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
				((Item) contributor).setItemId(row.getUUID(0));
				((Item) contributor).setStateId(row.getUUID(1));
				contributor.setUserId(userId);
				contributor.setName(row.getString(3));

				contributors.add(contributor);
			}
		}
		return contributors;
	}

	private IContributor getUnassignedUser(ISessionContext sessionContext) throws TeamRepositoryException {
		IAuditableServer server = (IAuditableServer)sessionContext.getServiceProvider().getService(IAuditableServer.class);
		// The null value of the contributor attribute type stands for the unassigned user.
		return (IContributor) AttributeTypes.getAttributeType("contributor").getNullValue(server, null);
	}

	/**
	 * Either side may be null, and the other is then returned unchanged. Two nulls give null.
	 */
	private IPredicate and(IPredicate p1, IPredicate p2) {
		if(p1 == null) {
			return p2;
		}
		if(p2 == null) {
			return p1;
		}
		return p1._and(p2);
	}

}
