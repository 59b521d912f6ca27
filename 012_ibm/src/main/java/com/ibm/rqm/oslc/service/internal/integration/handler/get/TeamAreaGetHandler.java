/*
 * Serves team areas through the integration GET handler framework as LegacyTeamArea JAXB objects.
 * getItem turns the UUID in the URI into a handle that has no fetched state, and marshal fetches
 * the item, then fills title, updated, summary and id, plus contributor links when not
 * abbreviated. runPagedQuery builds a query scoped by project area, can leave out archived team
 * areas, applies modifiedSince and the field filters, then sorts, removes duplicates and returns
 * one page. Field filters are resolved through one lazily built map that is shared by every
 * instance.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.xml.bind.LegacyTeamArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.common.TeamArea;
import com.ibm.team.process.internal.common.query.BaseTeamAreaQueryModel;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("restriction")
public class TeamAreaGetHandler extends AbstractGetHandler<LegacyTeamArea> {

	/**
	 * Static and shared by all instances. It is volatile because getPredicateBindingMap reads it
	 * without a lock after the first build.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/** {@inheritDoc} */
	@Override
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		// The first caller builds the map under the class lock, and the second check stops a
		// thread that was waiting on the lock from building it again. The map's single key,
		// "updated", is bound to the modified timestamp, so only that field can be used in
		// filters.
		if (predicateBindingMap == null) {
			synchronized (TeamAreaGetHandler.class) {
				if (predicateBindingMap == null) {
					BaseTeamAreaQueryModel.TeamAreaQueryModel teamAreaQueryModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("updated", //$NON-NLS-1$
							new DateTimePredicateBinding(teamAreaQueryModel.modified()));
				}
			}
		}
		return predicateBindingMap;
	}

	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		// The identifier is the raw UUID string, which getItem parses back with UUID.valueOf.
		return item.getItemId().getUuidValue();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rqm.integration.handler.AbstractGetHandler#marshal(com.ibm.team.repository.common.IItemHandle,
	 * com.ibm.rqm.integration.common.IIntegrationServiceURI, boolean, com.ibm.rqm.integration.common.IFields)
	 */
	@Override
	protected LegacyTeamArea marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields)
			throws TeamRepositoryException {

		// When true, contributor entries also carry a plain UUID id.
		boolean includeVegaId = "UUID".equals(uri.getMetadata()); //$NON-NLS-1$

		// get team area
		ITeamArea teamArea = (ITeamArea) item.getFullState();
		if (teamArea == null) {
			IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			teamArea = (ITeamArea) RepositoryUtils.fetchItem(itemService, item);
		}

		// JAXB
		LegacyTeamArea jaxbTeamArea = new LegacyTeamArea();

		// A null fields object selects every field.
		if (fields == null || fields.select("title")) { //$NON-NLS-1$
			jaxbTeamArea.setTitle(teamArea.getName());
		}

		if (fields == null || fields.select("updated")) { //$NON-NLS-1$
			jaxbTeamArea.setUpdated(Util.getGregorianCalendar(teamArea.modified(), uri.isEtlMode()));
		}

		if (fields == null || fields.select("summary")) { //$NON-NLS-1$
			// The summary is taken from the team area's process description.
			jaxbTeamArea.setSummary(teamArea.getDescription().getSummary());
		}

		if (fields == null || fields.select("id")) { //$NON-NLS-1$
			jaxbTeamArea.setId(resolveIdentifierProperty(uri, teamArea));
		}

		// Abbreviation leaves out only the contributor list.
		if (!abbreviate) {
			if (fields == null || fields.select("contributor")) { //$NON-NLS-1$
				// getLinksHelper fetches the item again on its own, independently of the teamArea
				// fetched above.
				jaxbTeamArea.getContributor().addAll(getLinksHelper(item, uri, includeVegaId));
			}
		}

		return jaxbTeamArea;
	}

	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {

		String id = iuri.getId();
		UUID uuid = UUID.valueOf(id);
		// The handle carries no full state, so marshal takes its fetch path for it.
		IItemHandle handle = ITeamArea.ITEM_TYPE.createItemHandle(uuid, null);
		return handle;
	}

	@Override
	public boolean isArchived(IItem item) {
		// Every item is reported as not archived.
		return false;
	}

	@Override
	public boolean isPurged(IItem item) {
		// Purge functionality is not currently supported
		return false;
	}

	@SuppressWarnings("unchecked")
	private List<LegacyTeamArea.Contributor> getLinksHelper(IItemHandle item, IIntegrationServiceURI uri,
			boolean includeVegaId) throws TeamRepositoryException {

		ArrayList<LegacyTeamArea.Contributor> jaxbContributorList = new ArrayList<LegacyTeamArea.Contributor>();

		// using IRepositoryItemService to fetch items
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		// The cast to the internal TeamArea type gives access to getContributors.
		TeamArea teamArea = (TeamArea) RepositoryUtils.fetchItem(itemService, item); // needed in order to access API
																						// methods

		List<IContributorHandle> contributorHandles = teamArea.getContributors();

		// One entry is built per contributor handle, in the order getContributors returns them.
		for (IContributorHandle contributorHandle : contributorHandles) {

			LegacyTeamArea.Contributor jaxbContributor = new LegacyTeamArea.Contributor();

			/*
			 * There is an assumption here that UUID can be used to construct the URI for each supported contributor. If
			 * this is to change in the future, a lookup to the API should be performed in order to construct the
			 * correct URI.
			 */
			String id = contributorHandle.getItemId().getUuidValue();
			// The href is built from "contributor" and the contributor's UUID.
			jaxbContributor.setHref(uri.resolve("contributor", id).toString()); //$NON-NLS-1$

			if (includeVegaId) {
				jaxbContributor.setId(id);
			}

			// The entry is added before the fetch, so a contributor that cannot be fetched still
			// appears, with an href but no resource.
			jaxbContributorList.add(jaxbContributor);

			// Each contributor is fetched separately, one repository call per contributor.
			IContributor contributor = (IContributor) RepositoryUtils.fetchItem(itemService, contributorHandle);
			if (contributor != null) {
				jaxbContributor.setResource(getContributorURI(contributor));
			}
		}

		return jaxbContributorList;
	}

	@Override
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
		// Team areas have no sub-action URL fragment.
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize,
			boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {

		BaseTeamAreaQueryModel.TeamAreaQueryModel queryModel = BaseTeamAreaQueryModel.TeamAreaQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);

		// Placeholders and values must stay in the same order: first any added by
		// resolveProjectAreasFilter, then the modified timestamp, then any added by
		// resolveFieldsFilter.
		List<Object> parameters = new ArrayList<Object>();

		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());

		// could be null e.g. in non-local project context
		if (predicate == null) {
			return IItemQueryPage.EMPTY_RESULT;
		}

		// filter out archived team areas
		if (!includeArchived) {
			// _isFalse uses no placeholder, so no parameter is added for it.
			predicate = predicate._and(queryModel.archived()._isFalse());
		}

		// if the modifiedSince request header is present
		String dateString = requestHeaders.get("modifiedSince"); //$NON-NLS-1$
		if (dateString != null) {
			try {
				// The date is parsed before the predicate is extended, so a parse failure leaves
				// both the predicate and the parameters unchanged. The failure is logged with a
				// warning id and rethrown.
				Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());

				// enhance existing predicate with the additional clause
				predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
				parameters.add(modifiedDate);
			} catch (IllegalArgumentException e) {
				// log the parse error
				logger.warning(TeamAreaGetHandler.class, "runPagedQuery", e, Warning.API_MODIFIED_SINCE_PARSE_FAILURE //$NON-NLS-1$
						.id(), new Object[] { dateString });
				throw e;
			}
		}

		// resolve query fields with extended syntax
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);

		// pull the pieces together
		query.filter(predicate);

		// Sorts by the team area's own project area.
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());

		query.distinct();

		IQueryService qSvc = (IQueryService) getService(IQueryService.class);
		// Values are passed in the order they were added, and maxPageSize limits the page.
		IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]),
				maxPageSize);

		return queryPage;
	}

	/* (non-Javadoc)
	 * @see com.ibm.rqm.integration.handler.AbstractGetHandler#getItemType()
	 */
	@Override
	public IItemType getItemType() {
		// The handler's item type is the standard team area type.
		return ITeamArea.ITEM_TYPE;
	}

	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		// Plain delegation to the base class.
		return super.getCreatorSelectionElements(model);
	}

	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		// Plain delegation to the base class.
		return super.getOwnerSelectionElements(model);
	}
}
