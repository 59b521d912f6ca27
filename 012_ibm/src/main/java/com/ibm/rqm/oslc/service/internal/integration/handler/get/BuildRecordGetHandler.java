/*
 * Serves build records over the integration service in the same pattern as build definitions.
 * marshal maps a repository build record to its XML-bound Buildrecord and writes only the selected
 * fields. getItem resolves a single record by internal or external id in the URI's project area.
 * runPagedQuery assembles a filtered, sorted and paged repository query. Unlike definitions,
 * records expose start and end times, which marshal leaves out for pending records and for zero or
 * sentinel values. The static predicate binding map binds only state and title.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.buildintegration.common.IBuildRecord;
import com.ibm.rqm.buildintegration.common.model.query.BaseBuildRecordQueryModel.BuildRecordQueryModel;
import com.ibm.rqm.buildintegration.common.service.rest.IBuildIntegrationRestService;
import com.ibm.rqm.buildintegration.common.service.rest.IBuildIntegrationRestService.ParametersGetBuildRecord;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.constants.Warning;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.xml.bind.Buildrecord;
import com.ibm.rqm.xml.bind.State;
import com.ibm.team.process.common.IProjectArea;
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

public class BuildRecordGetHandler extends AbstractGetHandler<Buildrecord> {
	
	/**
	 * Sentinel start time that marshal treats as "no start time", so starttime is omitted.
	 */
	private static final long BUILD_RECORD_DEFAULT_START_TIME = Long.MAX_VALUE;
	/**
	 * Sentinel end time, one below the start sentinel, which marshal likewise treats as "no end
	 * time".
	 */
	private static final long BUILD_RECORD_DEFAULT_END_TIME = Long.MAX_VALUE - 1;
	
	/**
	 * Built once per class by getPredicateBindingMap and shared by every instance.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null; 

	/**
	 * Only state and title get bindings here, and title maps to the record's name attribute.
	 */
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		// We use the well known Double-Checked Locking idiom, which will perform our lazy
		// initialization of the singleton correctly in a multi-threaded environment.
		if (predicateBindingMap == null) {
			synchronized(BuildRecordGetHandler.class) {
				if (predicateBindingMap == null) {
					BuildRecordQueryModel model = BuildRecordQueryModel.ROOT;
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("state", new StringPredicateBinding(model.state()));
					predicateBindingMap.put("title", new StringPredicateBinding(model.name()));
				}
			}
		}

		return predicateBindingMap;
	}

	/**
	 * Uses the external id unless it is null, empty or only whitespace. In that case it builds
	 * prefix + resource type + ":" + numeric id, so prefix P, type buildrecord and id 7 give
	 * Pbuildrecord:7. The result is resolved against the URI and rendered with toString(true).
	 */
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri,
			IItem item) throws TeamRepositoryException {
	    IBuildRecord buildRecord = (IBuildRecord) item;
		String resourceId = buildRecord.getExternalId();
		if (resourceId == null || resourceId.trim().isEmpty()) {
			// Leverage the prefix and item type to generate an identifier.
			resourceId = new StringBuilder(String.valueOf(getIRIPrefix())).append(
					uri.getResourceType()).append(":").append(buildRecord.getId()).toString();
		}
	    return uri.resolve(uri.getResourceType(), resourceId).toString(true);
	}
	
	/**
	 * A null fields object selects everything. With abbreviate set, only title, description,
	 * identifier and updated are written. The full form adds webId, state, start and end times,
	 * status and providerTypeId.
	 */
	@Override
	protected Buildrecord marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields)
			throws TeamRepositoryException {
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);
		
		// Uses the handle's full state when it has one and fetches the record from the repository
		// otherwise.
		IBuildRecord buildRecord = (IBuildRecord) item.getFullState();
		if (buildRecord == null) {
			 buildRecord = (IBuildRecord)RepositoryUtils.fetchItem(itemService, item);
		}
		
		Buildrecord jaxbBuildRecord = new Buildrecord();
		
		if ((fields == null) || fields.select("title")) {
			jaxbBuildRecord.setTitle(buildRecord.getName());
		}
		if ((fields == null) || fields.select("description")) {
			jaxbBuildRecord.setDescription(buildRecord.getDescription());
		}
		if ((fields == null) || fields.select("identifier")) {
			jaxbBuildRecord.setIdentifier(resolveIdentifierProperty(uri, buildRecord));
		}
		if ((fields == null) || fields.select("updated")) {
			Date modified = buildRecord.modified();
			if (modified != null) {
				XMLGregorianCalendar calendar = Util.getGregorianCalendar(modified, uri.isEtlMode());
				jaxbBuildRecord.setUpdated(calendar);
			}
		}
		if (abbreviate) {
	       return jaxbBuildRecord;
		}

		if ((fields == null) || fields.select("webId")) { 
			jaxbBuildRecord.setWebId(buildRecord.getId());
		}
		
		// The state is read once for the state and both time fields; a null state marks the record
		// as pending.
		if ((fields == null) || fields.select("state") || fields.select("starttime") || fields.select("endtime")) {
			String buildState = buildRecord.getState();
			boolean isPending = buildState == null; 
			
			// A pending record gets no state element at all.
			if (((fields == null) || fields.select("state")) &&  buildState != null) {
				State state = new State();
				state.setContent(buildState);
				jaxbBuildRecord.setState(state);
			}
			// The start time is written only when the record is not pending and the time is
			// neither 0 nor Long.MAX_VALUE. For example, a record with a state and a start time of
			// 0 has no starttime. The long millisecond value is wrapped in a Timestamp for the
			// calendar conversion.
			if (((fields == null) || fields.select("starttime")) && !isPending && (buildRecord.getStartTime() != 0) && (buildRecord.getStartTime() != BUILD_RECORD_DEFAULT_START_TIME)) {
				XMLGregorianCalendar xmlStart = Util.getGregorianCalendar(new Timestamp(buildRecord.getStartTime()), uri.isEtlMode());
				jaxbBuildRecord.setStarttime(xmlStart);
			}		
	        // Same rules as the start time, but checked against its own sentinel, Long.MAX_VALUE -
	        // 1.
	        if (((fields == null) || fields.select("endtime")) && !isPending && (buildRecord.getEndTime() != 0) && (buildRecord.getEndTime() != BUILD_RECORD_DEFAULT_END_TIME)) {
				XMLGregorianCalendar xmlEnd = Util.getGregorianCalendar(new Timestamp(buildRecord.getEndTime()), uri.isEtlMode());
				jaxbBuildRecord.setEndtime(xmlEnd);
	        }
		}
		if ((fields == null) || fields.select("status")) {
			jaxbBuildRecord.setStatus(buildRecord.getStatus());
		}
		
		if ((fields == null) || fields.select("providerTypeId")) { 
			jaxbBuildRecord.setProviderTypeId(buildRecord.getProviderTypeId());
		}
		
		 return jaxbBuildRecord;
	}
	
	/**
	 * Queries the build integration REST service within the URI's project area, matching on the
	 * numeric internal id if present and on the external id otherwise. A record comes back only
	 * when exactly one matches. No match, several matches, or an IntegrationServiceURIException
	 * while reading the URI all give null.
	 */
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
	  	
	  	IBuildIntegrationRestService buildIntegrationRestService = getService(IBuildIntegrationRestService.class);
	  	ParametersGetBuildRecord params = new ParametersGetBuildRecord();
	  	IBuildRecord[] buildRecords = null;

		try {
		  IProjectArea area = iuri.getProjectArea();
		  params.projectArea = area.getItemId().getUuidValue();
		  if(iuri.hasInternalId())
		  {
			  // A non-numeric internal id makes parseInt throw NumberFormatException, which is not
			  // caught here.
			  params.id = Integer.parseInt(iuri.getInternalId()); 
		  }
		  else
		  {
			  params.externalId = iuri.getId(); 
		  }
		  buildRecords = buildIntegrationRestService.getBuildRecords(params);
		} catch (IntegrationServiceURIException e) {
			log.warn("invalid id" + e); //$NON-NLS-1$
		}

	  	return (buildRecords != null && buildRecords.length == 1) ? buildRecords[0] : null; 
	}

	/* (non-Javadoc)
	 * @see com.ibm.rqm.integration.handler.AbstractGetHandler#isArchived(com.ibm.team.repository.common.IItem)
	 */
	public boolean isArchived(IItem item) {
		// The item must be an IBuildRecord, or the cast throws ClassCastException.
		IBuildRecord br = (IBuildRecord) item;
		return br.isArchived();
	}
	
 
 
	
	/**
	 * Values must be appended to parameters in the same order their placeholders enter the
	 * predicate, since queryItems binds them by position. The project-area and field filters add
	 * to this same list.
	 */
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders,
			int maxPageSize, final boolean includeArchived, final boolean includeSnapshot, IFields fields) throws TeamRepositoryException {
		BuildRecordQueryModel queryModel = BuildRecordQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> parameters = new ArrayList<Object>();

		// If the user has provided a single project area scope, then restrict the query to it.
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());
		// A null scope predicate returns an empty page and skips the query entirely.
		if (predicate == null) {
			return IItemQueryPage.EMPTY_RESULT;
		}

		if (!includeArchived) {
			predicate = predicate._and(queryModel.archived()._isFalse());
		}
		
		// Only records modified strictly after the header's parsed time are kept. A parse failure
		// is logged and its IllegalArgumentException is rethrown.
		String dateString = requestHeaders.get("modifiedSince");
		if (dateString != null)
		{
			try{
				Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
				predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
				parameters.add(new Timestamp(modifiedDate.getTime()));
			}
			catch(IllegalArgumentException e){
				logger.warning(TemplateGetHandler.class, "runPagedQuery", Warning.API_MODIFIED_SINCE_PARSE_FAILURE.id(), new Object[] {dateString,e});
				throw e; 
			}
		}

		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
		query.filter(predicate);

		// Distinct keeps each record once; the query then returns at most maxPageSize results per
		// page.
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
		query.distinct();

		IQueryService qSvc = getService(IQueryService.class);
		IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
		
		return queryPage;
	}

	public IItemType getItemType() {
		return IBuildRecord.ITEM_TYPE;
	}

	/**
	 * Returns a query-string fragment naming the editBuild subaction and the numeric id; for
	 * example, id 12 gives &subAction=editBuild&id=12.
	 */
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
		IBuildRecord buildRecord = (IBuildRecord) itemHandle.getFullState();
	  	if (buildRecord == null) {
	  		buildRecord = (IBuildRecord)RepositoryUtils.fetchItem(getService(IRepositoryItemService.class), itemHandle);
	  	}
	  	StringBuffer subAction = new StringBuffer();
	  	subAction.append("&subAction=editBuild&id=");
	  	subAction.append(buildRecord.getId());
	  	return subAction.toString();
	}

	/**
	 * Both selection-element overrides pass straight through to the base class.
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
