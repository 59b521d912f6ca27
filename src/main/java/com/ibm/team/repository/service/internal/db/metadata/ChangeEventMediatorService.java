/*
 * Finds change events that match optional filters by building a SQL query over the mapped
 * change-event table, running it, and loading the matching events. findByQuery gets table and
 * column names from the mapping service through the private lookup helpers. It then builds a
 * SELECT with a left outer join to the event-contributors child table, plus a type-code array and
 * a value array that follow the placeholder order. fetchWithQuery runs that SQL and collects item
 * ids from the first column, and findByQuery hands those ids to the mediator to load complete
 * items. The current database provider decides how the timestamp is bound and converts each
 * category string.
 */
package com.ibm.team.repository.service.internal.db.metadata;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.dataaccess.FetchRows;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.MediatorServiceDelegator;
import com.ibm.team.repository.service.internal.rdb.RepositoryDatabase;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.SingleValuedFeatureMap;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EReference;

/**
 * Adds a change-event query on top of the wrapped mediator service, which the delegator superclass
 * receives in the constructor.
 */
public class ChangeEventMediatorService extends MediatorServiceDelegator {

	public ChangeEventMediatorService(IMediatorService baseService) {
		super(baseService);
	}

	/**
	 * Find the change events according to filter criteria
	 * 
	 * @param mediator
	 *            the data mediator
	 * @param mappingService
	 *            the mapping service
	 * @param categories
	 *            categories of events to include
	 * @param itemType
	 *            the item type of the item that is related to the event
	 * @param author
	 *            the author of the event
	 * @param contributor
	 *            the contributor involved in the event
	 * @param authorOrContrib
	 *            indicates whether one or both of author and contributor must
	 *            match
	 * @param processAreaId
	 *            the item id of the process area for which the events took
	 *            place
	 * @param since
	 *            the oldest Date of events to include
	 * @param maxResults
	 *            the maximum number of results to return
	 * @return a list of change events
	 * @throws TeamRepositoryException
	 */
	public List findByQuery(IRdbRepositoryDataMediator mediator,
			IMappingService mappingService, List categories, IItemType itemType,
			IContributorHandle author, IContributorHandle contributor,
			boolean authorOrContrib, UUID processAreaId, Timestamp since,
			int maxResults) throws TeamRepositoryException {

		// Only the mediator is checked; a null mappingService fails with a NullPointerException
		// when the table map is looked up.
		if (mediator == null)
			throw new IllegalArgumentException("mediator must not be null");
		if (maxResults < 0)
			throw new IllegalArgumentException("maxResults must not be negative");

		// Bail now if maxResults is 0
		if (maxResults == 0)
			return new ArrayList();

		// handle null categories
		if (categories == null) {
			// Treating null as an empty list lets the size() and iterator() calls below run
			// without null checks.
			categories = Collections.EMPTY_LIST;
		}

		// get the author and contributor id
		UUID authorId = null;
		if (author != null) {
			authorId = author.getItemId();
		}
		UUID contribId = null;
		if (contributor != null) {
			contribId = contributor.getItemId();
		}

		// build the query.
		StringBuffer buf = new StringBuffer(512);

		RepositoryPackage repoPackage = RepositoryPackage.eINSTANCE;
		ItemTableMap map = mappingService.getTableMapForEClass(repoPackage
				.getChangeEvent());
		String changeEventTable = map.getQualifiedName();
		String itemIdColumn = getColumnName(map, repoPackage
				.getItemHandle_ItemId());
		String modifiedColumn = getColumnName(map, repoPackage
				.getItem_Modified());
		String eventContributorsTable = getTableName(map, repoPackage
				.getChangeEvent_EventContributors());
		String eventContributorsParent = getParentColumn(map, repoPackage
				.getChangeEvent_EventContributors());
		// Because of the left join, an event with three contributors yields three joined rows;
		// distinct over item id and modified collapses them to one. Events with no contributor
		// rows still appear, with nulls on the q2 side.
		buf.append("SELECT distinct q1.").append(itemIdColumn).append(", q1.")
				.append(modifiedColumn).append(" ");
		buf.append("FROM ").append(changeEventTable).append(" q1 ");
		buf.append("  LEFT OUTER JOIN ").append(eventContributorsTable).append(
				" q2 ");
		buf.append("    ON q2.").append(eventContributorsParent);
		buf.append(" = q1.").append(itemIdColumn).append(" ");
		// WHERE is written only when at least one filter is present. Each later condition puts "
		// and" before itself only if a condition earlier in the SQL was written, which it checks
		// by repeating those earlier filters' tests.
		if (processAreaId != null || itemType != null || categories.size() > 0
				|| authorId != null || contribId != null || since != null)
			buf.append("WHERE ");

		if (since != null) {
			buf.append(" q1.").append(modifiedColumn).append(" >= ? ");
		}

		// if process area specified, add it to the query
		if (processAreaId != null) {
			String processColumn = getSubColumnName(map, repoPackage
					.getChangeEvent_EventProcessArea(), repoPackage
					.getItemHandle_ItemId());
			if (since != null)
				buf.append(" and");
			buf.append(" q1.").append(processColumn).append(" = ? ");
		}

		// if item type specified, restrict to that item type
		if (itemType != null) {
			String nameColumn = getDiscriminatorColumnName(map,
					repoPackage.getChangeEvent_Item());
			if (since != null || processAreaId != null)
				buf.append(" and");
			buf.append(" q1.").append(nameColumn).append("  = ? ");

		}

		// if categories were specified, do the category restriction
		if (categories.size() > 0) {
			String categoryColumn = getColumnName(map, repoPackage
					.getChangeEvent_EventCategory());

			if (since != null || processAreaId != null || itemType != null)
				buf.append(" and");
			buf.append(" (q1.").append(categoryColumn).append(" = ? ");
			// The first placeholder is already written, so size minus one more are added: three
			// categories give "(cat = ? or cat = ? or cat = ?)".
			for (int i = 0; i < categories.size() - 1; i++) {
				buf.append("      or q1.").append(categoryColumn).append(
						" = ? ");
			}
			buf.append("      ) ");
		}

		// Author and contributor item-id columns are the item-id sub-columns of the author
		// reference and of the contributor child table.
		String authorIdColumn = getSubColumnName(map, repoPackage
				.getChangeEvent_EventAuthor(), repoPackage
				.getItemHandle_ItemId());
		String contribIdColumn = getSubColumnName(map, repoPackage
				.getChangeEvent_EventContributors(), repoPackage
				.getItemHandle_ItemId());

		// if we have an author and contrib and either one may match
		if (authorId != null && contribId != null && authorOrContrib) {
			if (since != null || categories.size() > 0 || processAreaId != null
					|| itemType != null)
				buf.append(" and");
			buf.append(" (q1.").append(authorIdColumn).append(" = ? or q2.");
			buf.append(contribIdColumn).append(" = ?) ");
		} else {// if we have an author and/or we have a contrib

			// if author is specified
			if (authorId != null) {
				if (since != null || categories.size() > 0
						|| processAreaId != null || itemType != null)
					buf.append(" and");
				buf.append(" q1.").append(authorIdColumn).append(" = ? ");
			}

			// if contrib is specified
			if (contribId != null) {
				// authorId is part of this test because the author condition may come just before
				// the contributor condition.
				if (since != null || categories.size() > 0
						|| processAreaId != null || itemType != null
						|| authorId != null)
					buf.append(" and");
				buf.append(" q2.").append(contribIdColumn).append(" = ? ");
			}
		}

		// Newest events come first, so a row limit keeps the most recent ones.
		buf.append("order by q1.").append(modifiedColumn).append(" desc");

		// Counts one value per placeholder. For example, since, two categories and an author give
		// 1 + 2 + 1 = 4.
		int parmSize = 0;
		int i = 0;
		if (since != null)
			parmSize++;
		if (processAreaId != null)
			parmSize++;
		if (itemType != null)
			parmSize++;
		parmSize += categories.size();
		if (authorId != null)
			parmSize++;
		if (contribId != null)
			parmSize++;

		// One type code per placeholder, in the same order as the placeholders in the SQL. The
		// codes are passed unchanged to FetchRows along with the values.
		int[] inputShape = new int[parmSize];
		if (since != null) {
			// The timestamp code uses the same provider test as the value binding below, so the
			// type code and the value match.
			if (RepositoryDatabase.getCurrentDatabase().getDbProvider()
					.storesLongsForTimestamps())
				inputShape[i++] = 6;
			else
				inputShape[i++] = 3;
		}
		if (processAreaId != null) {
			inputShape[i++] = 4;
		}
		if (itemType != null) {
			inputShape[i++] = 0;
		}

		for (int j = 0; j < categories.size(); j++)
			inputShape[i++] = 2;
		if (authorId != null) {
			inputShape[i++] = 4;
		}
		if (contribId != null) {
			inputShape[i++] = 4;
		}

		Object[] parms = new Object[parmSize];
		// parmSize is reused as the write index into parms, following the placeholder order again.
		parmSize = 0;
		if (since != null)

		{
			// Providers that store longs get the timestamp as epoch milliseconds from getTime();
			// all others get the Timestamp itself.
			if (RepositoryDatabase.getCurrentDatabase().getDbProvider()
					.storesLongsForTimestamps())
				parms[parmSize++] = Long.valueOf(since.getTime());
			else
				parms[parmSize++] = since;
		}

		if (processAreaId != null) {
			parms[parmSize++] = processAreaId;
		}

		// if item type specified, pass its database id
		if (itemType != null) {
			// The item type is bound as its database id, which is compared with the discriminator
			// column chosen above.
			parms[parmSize++] = ItemTypesToDBIDs.INSTANCE.getDBID(itemType);
		}
		for (Iterator iter = categories.iterator(); iter.hasNext();) {
			// Each category is cast to String, so an element of any other type throws
			// ClassCastException. The provider then converts the string before it is bound.
			parms[parmSize++] = RepositoryDatabase.getCurrentDatabase()
					.getDbProvider().convertOutputStringData(
							(String) iter.next());
		}
		if (authorId != null) {
			parms[parmSize++] = authorId;
		}
		if (contribId != null) {
			parms[parmSize++] = contribId;
		}

		String sql = buf.toString();

		List<UUID> results = fetchWithQuery(mediator.getTxConnection(), sql,
				inputShape, parms, maxResults);

		// The limit is applied again here, so no more than maxResults ids are loaded even if the
		// fetch returned more rows.
		if (results.size() > maxResults) {
			results = results.subList(0, maxResults);
		}
		// Loads the complete change-event items for the collected ids.
		List items = mediator.fetchItems((ItemType) IChangeEvent.ITEM_TYPE,
				results, IRepositoryDataMediator.COMPLETE);

		return items;
	}

	/**
	 * Returns the discriminator column of a single-valued reference; findByQuery uses it to filter
	 * on the type of the related item. Any other kind of mapping throws IllegalArgumentException.
	 */
	private String getDiscriminatorColumnName(ItemTableMap map,
			EReference feature) {
		FeatureMap featureMap = map.getFeatureMap(feature);
		if (featureMap instanceof SingleValuedFeatureMap) {
			return ((SingleValuedFeatureMap) featureMap)
					.getReferenceDiscriminatorColumn().getDbName();
		} else {
			throw new IllegalArgumentException(
					"Only single valued features map directly to a single column");
		}
	}

	/**
	 * Returns the first attribute column of a single-valued attribute mapping; any other mapping
	 * throws IllegalArgumentException.
	 */
	private String getColumnName(ItemTableMap map, EAttribute feature) {
		FeatureMap featureMap = map.getFeatureMap(feature);
		if (featureMap instanceof SingleValuedFeatureMap) {
			return ((SingleValuedFeatureMap) featureMap)
					.getFirstAttributeColumn().getDbName();
		} else {
			throw new IllegalArgumentException(
					"Only single valued features map directly to a single column");
		}
	}

	/**
	 * Resolves a nested column in two steps, first the reference's own map and then the
	 * sub-feature's map inside it, such as the item id inside the author handle.
	 */
	private String getSubColumnName(ItemTableMap map, EReference ref,
			EAttribute subFeature) {
		FeatureMap featureMap = map.getFeatureMap(ref);
		FeatureMap subFeatureMap = featureMap.getFeatureMap(subFeature);
		if (subFeatureMap instanceof SingleValuedFeatureMap) {
			return ((SingleValuedFeatureMap) subFeatureMap)
					.getFirstAttributeColumn().getDbName();
		} else {
			throw new IllegalArgumentException(
					"Only single valued features map directly to a single column");
		}
	}

	/**
	 * A multi-valued feature is stored in a child table, and its qualified name is what the query
	 * joins to.
	 */
	private String getTableName(ItemTableMap map, EReference feature) {
		FeatureMap featureMap = map.getFeatureMap(feature);
		if (featureMap instanceof MultivaluedFeatureMap) {
			MultivaluedFeatureMap mvMap = (MultivaluedFeatureMap) featureMap;
			return mvMap.getChildTableMap().getQualifiedName();
		} else {
			throw new IllegalArgumentException(
					"Only mutli-valued features map directly to a single column");
		}
	}

	/**
	 * Returns the child-table column that holds the owning event's key; the join ON clause
	 * compares it with the event's item id.
	 */
	private String getParentColumn(ItemTableMap map, EReference feature) {
		FeatureMap featureMap = map.getFeatureMap(feature);
		if (featureMap instanceof MultivaluedFeatureMap) {
			MultivaluedFeatureMap mvMap = (MultivaluedFeatureMap) featureMap;
			return mvMap.getChildTableMap().getParentKeyColumn().getDbName();
		} else {
			throw new IllegalArgumentException(
					"Only mutli-valued features have parent columns");
		}
	}

	/**
	 * Runs the SQL statements for ChangeEvent finds on the repository and
	 * returns the item ids of the matching rows.
	 */
	public List<UUID> fetchWithQuery(Connection conn, String sqlQuery,
			int[] parmTypes, Object[] parameters, final int maxResults)
			throws InternalRepositoryException {
		// Any SQLException is wrapped in an InternalRepositoryException that carries the query
		// text.
		try {
			final ArrayList<UUID> results = new ArrayList<UUID>();
			FetchRows fetcher = new FetchRows(conn, sqlQuery, parmTypes,
					parameters) {
				protected void processRow() throws SQLException {
					// Only the first selected column, the item id, is read and parsed into a UUID;
					// the modified column serves only for ordering and distinct.
					UUID itemId = UUID.valueOf(getString(1)); // column
																// ordinal
																// starts at
																// one
					results.add(itemId);
				}
			};
			// maxResults is passed through to the fetcher, and findByQuery still trims the
			// returned list to that limit.
			fetcher.execute(maxResults);
			return results;

		} catch (SQLException e) {
			throw new InternalRepositoryException(
					"Error executing statement " + sqlQuery, e);
		}
	}
}
