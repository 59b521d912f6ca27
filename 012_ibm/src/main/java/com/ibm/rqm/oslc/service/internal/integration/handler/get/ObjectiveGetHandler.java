/*
 * Serves read requests for planning objectives, returned as Objective JAXB resources.
 * runPagedQuery filters objectives by project area, archive state, an optional modifiedSince
 * header and selected field filters, then sorts and pages them. getItem finds one objective
 * through IObjectiveService by internal or external id and treats archived objectives as not
 * found. marshal copies the selected fields into the JAXB object and fetches the originator
 * contributor only when creator is requested. Resource identifiers use the external id and fall
 * back to a form built from the IRI prefix, resource type and id.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.planning.common.IObjective;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.model.query.BaseObjectiveQueryModel;
import com.ibm.rqm.planning.common.service.IObjectiveService;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.Objective;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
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
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * A handler for objectives
 */
public class ObjectiveGetHandler extends AbstractGetHandler<Objective> {

	/**
	 * The tag type of this GetHandler.
	 */
	public static final String TYPE_NAME_IDENTIFIER = "objective"; //$NON-NLS-1$
	/**
	 * Class passed to every trace and warning call in this handler.
	 */
	private static final Class<ObjectiveGetHandler> CLAZZ = ObjectiveGetHandler.class;

	// lazily initialized predicate bindings
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/**
	 * Built once under the class lock. Its single entry maps the "updated" field to a date-time
	 * predicate on the objective modified attribute.
	 */
	@Override
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {

		if (predicateBindingMap == null) {
			synchronized (ObjectiveGetHandler.class) {
				if (predicateBindingMap == null) {
					BaseObjectiveQueryModel.ObjectiveQueryModel model = BaseObjectiveQueryModel.ObjectiveQueryModel.ROOT;
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("updated",
							new DateTimePredicateBinding(model.modified
									()));
				}
			}
		}

		return predicateBindingMap;
	}
	
	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri,
			IItem item) throws TeamRepositoryException {

		IObjective objective = (IObjective) item;
		
		String resourceId = objective.getExternalId();
		// An external id that is null or only whitespace counts as missing. For example, with
		// resource type "objective" and id 42, resourceId becomes the IRI prefix followed by
		// "objective:42".
		if (resourceId == null || resourceId.trim().isEmpty()) {
			resourceId = String.valueOf(getIRIPrefix()) + uri.getResourceType() + ":"
					+ objective.getId();
		}

		// The chosen id, external or fallback, is resolved against the request URI's resource type
		// to form the full identifier URI.
		return uri.resolve(uri.getResourceType(), resourceId).toString(true);
	}
	
	@Override
	protected Objective marshal(IItemHandle item, IIntegrationServiceURI uri,
			boolean abbreviate, IFields fields) throws TeamRepositoryException {
		logger.traceEntry(CLAZZ, "marshal"); //$NON-NLS-1$
		IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// The handle is cast straight to IObjective rather than fetched, so it must already carry
		// the full objective.
		IObjective objective = (IObjective) item;
		Objective objectiveJAXB = new Objective();
		if (fields == null || fields.select("identifier")) {
			objectiveJAXB.setIdentifier(resolveIdentifierProperty(uri, objective));
		}
		
		if (fields == null || fields.select("title")) {
			objectiveJAXB.setTitle(objective.getName());
		}
		if (fields == null || fields.select("description")) {
			objectiveJAXB.setDescription(objective.getDescription());
		}
		if (fields == null || fields.select("updated")) {
			Date modified = objective.modified();
			// An objective with no modified date leaves updated unset instead of failing.
			if (modified != null) {
				XMLGregorianCalendar calendar = Util.getGregorianCalendar(
						modified, uri.isEtlMode());
				objectiveJAXB.setUpdated(calendar);
			}
		}
		if (!abbreviate) {
			if (fields == null || fields.select("evaluatorId")) {
				objectiveJAXB.setEvaluatorId(objective.getEvaluatorId());
			}
			if (fields == null || fields.select("operator")) {
				objectiveJAXB.setOperator(objective.getOperator());
			}
			if (fields == null || fields.select("targetValue")) {
				objectiveJAXB.setTargetValue(objective.getTargetValue());
			}
			
			if (fields == null || fields.select("creator")) {
				// The creator element is written only when an originator exists and fetching it
				// returns a contributor. Its resource is the contributor URI and its content is
				// the user id.
				IContributorHandle originator = objective.getOriginator();
				if (originator != null) {
					IContributor originatorContributor = (IContributor) RepositoryUtils
							.fetchItem(itemSvc, originator);
					if (originatorContributor != null) {
						Creator creator = new Creator();

						creator.setResource(getContributorURI(originatorContributor));
						creator.setContent(originatorContributor.getUserId());

						objectiveJAXB.setCreator(creator);
					}
				}
			}
			
			if (fields == null || fields.select("properties")) {

				// The Properties container must exist before the loop adds entries to it. It is
				// created only when at least one property exists, so an objective without
				// properties has no container, and the loop runs zero times.
				if (!objective.getProperties().isEmpty()) {
					objectiveJAXB
							.setProperties(new Objective.Properties());
				}
				for (IPropertyEntry prop : objective.getProperties()) {
					Objective.Properties.Property propJAXB = new Objective.Properties.Property();
					propJAXB.setName(prop.getKey());
					propJAXB.setValue(prop.getValue());
					objectiveJAXB.getProperties().getProperty().add(propJAXB);
				}
			}
		}
		
		// Trace written only on a successful return. An exception skips it.
		logger.trace(CLAZZ, "marshal", Util.paramsToString(new Object[]{item,
				uri}));
		return objectiveJAXB;
	}

	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri) 
			throws TeamRepositoryException {
		logger.traceEntry(CLAZZ, "getItem");
		IObjective objective = null;
		try {

			// An internal id takes precedence, and the external id is used only when the URI has
			// no internal id.
			if (iuri.hasInternalId()) {

				objective = ((IObjectiveService)getService(IObjectiveService.class)).findObjectiveById(iuri.getProjectArea(), iuri.getInternalId());

			} else {
				objective = ((IObjectiveService)getService(IObjectiveService.class)).findObjectiveByExternalId(iuri.getProjectArea(), iuri.getId());
			}

			if (objective == null) {
				return null;
			}
			// Archived objectives return null, just as missing ones do, so callers cannot tell the
			// two cases apart.
			if (objective.isArchived()) {
				return null;
			}

		} catch (IntegrationServiceURIException e) {
			log.warn("invalid id" + e);
			throw new TeamRepositoryException(e);
		}  finally {
			logger.traceExit(CLAZZ, "getItem");
		}
		return objective;
	}

	@Override
	public boolean isArchived(IItem item) {
		IObjective ob = (IObjective) item;
		return ob.isArchived();
	}

	@Override
	public String getSubactionURLPart(IItemHandle itemHandle)
			throws TeamRepositoryException {
		// Returns null for every item, so no subaction part is contributed to URLs.
		return null;
	}

	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri,
			Map<String, String> requestHeaders, int maxPageSize,
			boolean includeArchived, boolean includeSnapshot, IFields fields)
			throws TeamRepositoryException {
		BaseObjectiveQueryModel.ObjectiveQueryModel queryModel = BaseObjectiveQueryModel.ObjectiveQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> parameters = new ArrayList<Object>();
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters,
				queryModel.projectArea());
		if ( predicate == null )
		{
			return IItemQueryPage.EMPTY_RESULT;
		}
		// Archived objectives are excluded unless the caller asks for them.
		if (!includeArchived) {
			predicate = predicate._and(queryModel.archived()._isFalse());
		}
		
		String dateString = requestHeaders.get("modifiedSince");
		if (dateString != null) {

			Timestamp modifiedDate;
			Date date;
			try {
				// The predicate and its Timestamp parameter are added only after parsing succeeds,
				// which keeps the placeholders and the parameters list in the same order. A parse
				// failure logs a warning with the failing string and rethrows.
				date = Util.parseDate(dateString);
				modifiedDate = new Timestamp(date.getTime());
				predicate = predicate._and(queryModel.modified()._gt(query
						.newDateTimeArg()));
				parameters.add(modifiedDate);
			} catch (IllegalArgumentException e) {
				logger.warning(ObjectiveGetHandler.class, "runPagedQuery", //$NON-NLS-1$
						Warning.API_MODIFIED_SINCE_PARSE_FAILURE.id(),
						new Object[]{dateString, e});
				throw e;
			}
		}
		// Field filters are added after the project-area and date parameters, so their arguments
		// follow those in the parameters list.
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
		query.filter(predicate);
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
		query.distinct();
		IQueryService qSvc = (IQueryService)getService(IQueryService.class);
		IItemQueryPage queryPage = qSvc.queryItems(query, parameters
				.toArray(new Object[parameters.size()]), maxPageSize);
		return queryPage;
	}

	@Override
	public IItemType getItemType() {
		// The item type is taken from the IObjective constant rather than looked up by name.
		return IObjective.ITEM_TYPE;
	}

	/**
	 * Both selection-element overrides only delegate to the superclass.
	 */
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		return super.getCreatorSelectionElements(model);
	}
	
	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		return super.getOwnerSelectionElements(model);
	}

}
