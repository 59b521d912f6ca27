/*
 * Turns request items from the repository into JAXB Request resources for an integration GET
 * service, and finds them singly or as paged query results. getItem resolves an external id and
 * hides canceled requests, and runPagedQuery builds a project-area query that can also exclude
 * canceled requests and keep only those modified after a header date. marshal copies each selected
 * field and rebuilds a state-change history by walking the predecessor chain from newest to
 * oldest. Throughout, a null fields object means every field is emitted.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.IRequestRestService;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.RequestHandle;
import com.ibm.rational.test.lm.common.model.query.BaseRequestQueryModel;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Messages;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.xml.bind.Request;
import com.ibm.rqm.xml.bind.State;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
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
import java.util.Objects;
import java.util.TimeZone;

import javax.xml.datatype.XMLGregorianCalendar;

public class RequestGetHandler extends AbstractGetHandler<Request> {

	private static final ITracer g_logger  = RlmTracer.getTracer( "com.ibm.rqm.oslc.service" );
	private static final Class<RequestGetHandler> CLASS = RequestGetHandler.class;
	/**
	 * Shared by all instances and null until getPredicateBindingMap first builds it.
	 */
	private static HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/**
	 * Double-checked locking: the outer check skips the lock once the map exists, and the inner
	 * check stops a second waiting thread from rebuilding it. The keys "createDate" and "updated"
	 * match the field names marshal selects, and are bound to the create and modified query
	 * attributes.
	 */
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		if(predicateBindingMap == null){
			synchronized(RequestGetHandler.class){
				if(predicateBindingMap == null){
					BaseRequestQueryModel.RequestQueryModel queryModel = BaseRequestQueryModel.RequestQueryModel.ROOT;
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("createDate", new DateTimePredicateBinding(queryModel.createDate()));
					predicateBindingMap.put("updated", new DateTimePredicateBinding(queryModel.modified()));
				}
			}
		}
				
		return predicateBindingMap;
	}

	/**
	 * The identifier is built from the external id, which is the same id getItem looks up by, so
	 * the emitted URI resolves back to this item. The item must be a request model object, or the
	 * cast fails.
	 */
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		return uri.resolve(uri.getResourceType(), ((com.ibm.rational.test.lm.common.model.Request) item).getExternalId()).toString(true);
	}
	
	/**
	 * Uses the state already carried by the handle when present, otherwise fetches it. Fields
	 * before changestates are always considered, and those after it only when abbreviate is false.
	 */
	@Override
	protected Request marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {
		IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);

		com.ibm.rational.test.lm.common.model.Request request = (com.ibm.rational.test.lm.common.model.Request)item.getFullState();
		
		if (request == null)
			request = (com.ibm.rational.test.lm.common.model.Request)RepositoryUtils.fetchItem(itemService, item);
		
		Request jaxbRequest = new Request();
	
		if (fields == null || fields.select("identifier"))
		{
			jaxbRequest.setIdentifier(resolveIdentifierProperty(uri, request));
		}

		if (fields == null || fields.select("description"))
		{
			jaxbRequest.setDescription(request.getDescription());
		}

		if ((fields == null || fields.select("createDate")) && 
				request.getCreateDate() != null)
		{
			jaxbRequest.setCreateDate(Util.getGregorianCalendar(request.getCreateDate(), uri.isEtlMode()));
		}

		// Falls back to the create date, so a never-modified request reports its creation time as
		// updated; if both dates are null the field is left unset.
		if (fields == null || fields.select("updated")) 
		{
			if (request.getModified() != null) {
				jaxbRequest.setUpdated(Util.getGregorianCalendar(request.getModified(), uri.isEtlMode()));
			} else if (request.getCreateDate() != null) {
				jaxbRequest.setUpdated(Util.getGregorianCalendar(request.getCreateDate(), uri.isEtlMode()));
			}
		}

		// The requester is fetched once when either field is selected, because the title also
		// needs its user id. If the fetch returns null, both requester and title are omitted.
		if ((fields == null || fields.select("requester") || fields.select("title")) && request.getRequester() != null) {
			IContributor requesterContributor = (IContributor)RepositoryUtils.fetchItem(itemService, request.getRequester(), null);
			if (requesterContributor != null) {
				String userId = requesterContributor.getUserId();
				if (fields == null || fields.select("requester")) {
					Request.Requester requester = new Request.Requester();
					requester.setResource(getContributorURI(requesterContributor));
					requester.setContent(userId);
					jaxbRequest.setRequester(requester);
				}
				if (fields == null || fields.select("title")) {
					jaxbRequest.setTitle(Messages.getClientString("RequestHandler_Request", new Object[]{request.getVisibleId(), userId}));
				}
			}
		}
		
		// Starts from the current version's state, state id, modified time and modifier, then
		// walks backwards through predecessor versions.
		if (fields == null || fields.select("changestates"))
		{
			Request.Changestates changestates = new Request.Changestates();
			jaxbRequest.setChangestates(changestates);
			
			String oldState = null;
			String state = request.getCurrentStateName();
			String stateId = CommonUtils.resolveStateIdValue(request, itemService);
			Date changeTime = request.modified();
			IAuditableHandle predHandle = request.getPredecessorState();			
			Request.Changestates.Changestate lastChangestate = null;
			IContributorHandle stateChangedByHandle = request.getModifiedBy();
			// Property list for a partial fetch that loads only the contributor's user id.
			String[] userId = {RepositoryPackage.eINSTANCE.getContributor_UserId().getName()};
			HashMap<UUID,IContributor> contributorCache = new HashMap<UUID,IContributor>();
			// Worked example: current Approved (t3, by C), predecessor Approved (t2, by B), its
			// predecessor Submitted (t1, by A). Step one sees equal states and moves the modifier
			// to B and the time to t2. Step two sees Submitted differ, so it records Submitted to
			// Approved at t2 by B, then moves on to state Submitted, time t1 and modifier A. The
			// loop ends, and the initial entry records Submitted at t1 by A.
			while (predHandle != null) {
				// A null fetch ends the walk early at the else branch, and the initial entry then
				// uses the oldest version reached.
				com.ibm.rational.test.lm.common.model.Request pred = (com.ibm.rational.test.lm.common.model.Request) itemService.fetchState(predHandle, IRepositoryItemService.COMPLETE);
				if (pred != null) {
					oldState = pred.getCurrentStateName();
					// Objects.equals tolerates a null state name on either side.
					if (!Objects.equals(oldState, state)) {
						Request.Changestates.Changestate changestate = new Request.Changestates.Changestate();
						changestates.getChangestate().add(changestate);
						changestate.setNewstate(state);
						changestate.setOldstate(oldState);
						XMLGregorianCalendar calendar = Util.getGregorianCalendar(changeTime, uri.isEtlMode());
						changestate.setStatechangedate(calendar);
						changestate.setStateid(stateId);
						// Only the user id property of the contributor is fetched; results are cached per contributor
						UUID userUUID = stateChangedByHandle.getItemId();
						IContributor stateChangedBy = contributorCache.get(userUUID);
						if(stateChangedBy == null){
							stateChangedBy = (IContributor)RepositoryUtils.fetchItem(itemService, stateChangedByHandle, userId);
							contributorCache.put(userUUID, stateChangedBy);
						}

						Request.Changestates.Changestate.Statechangedby statechangedby = new Request.Changestates.Changestate.Statechangedby();
						statechangedby.setResource(getContributorURI(stateChangedBy));
						statechangedby.setContent(stateChangedBy.getUserId());
						changestate.setStatechangedby(statechangedby);
						
						stateChangedByHandle = pred.getModifiedBy();
						state = oldState;

						stateId = CommonUtils.resolveStateIdValue(pred, itemService);
						// Entries are added newest first, so the entry added just before this one
						// gets this transition's date as the date its old state began.
						if (lastChangestate != null)
							lastChangestate.setOldstatechangedate(calendar);
						lastChangestate = changestate;
					} else {
						// With unchanged state, the time and modifier keep moving back, so each
						// recorded transition is credited to the oldest version that holds the new
						// state.
						stateChangedByHandle = pred.getModifiedBy();
					}
					predHandle = pred.getPredecessorState();
					changeTime = pred.modified();
				} else {
					break;
				}
			}
			/*
			 * Report initial state
			 */
			Request.Changestates.Changestate changestate = new Request.Changestates.Changestate();
			// Always added, even without predecessors, in which case it reports the current state
			// with its own modified time and modifier. Its old state is null, and its date closes
			// the previous entry's oldstatechangedate. Unlike the loop, this fetch bypasses the
			// contributor cache.
			changestates.getChangestate().add(changestate);
			changestate.setNewstate(state);
			changestate.setOldstate(null);
			XMLGregorianCalendar calendar = Util.getGregorianCalendar(changeTime, uri.isEtlMode());
			changestate.setStatechangedate(calendar);
			changestate.setStateid(stateId);
			IContributor stateChangedBy = (IContributor)RepositoryUtils.fetchItem(itemService, stateChangedByHandle, userId);
			Request.Changestates.Changestate.Statechangedby statechangedby = new Request.Changestates.Changestate.Statechangedby();
			statechangedby.setResource(getContributorURI(stateChangedBy));
			statechangedby.setContent(stateChangedBy.getUserId());
			changestate.setStatechangedby(statechangedby);
			if (lastChangestate != null)
				lastChangestate.setOldstatechangedate(calendar);
		}
		// Abbreviated output stops here, after identity, dates, requester, title and history.
		if (!abbreviate) {
			if (fields == null || fields.select("webId"))
			{
				jaxbRequest.setWebId(request.getVisibleId());
			}

			if ((fields == null || fields.select("confirmationDate")) && 
					request.getConfirmationDate() != null) {
				jaxbRequest.setConfirmationDate(Util.getGregorianCalendar(request.getConfirmationDate(), uri.isEtlMode()));	
			}
			
			if (fields == null || fields.select("comments"))
			{
				// Comments come from the same description property as description.
				jaxbRequest.setComments(request.getDescription());
			}

			if ((fields == null || fields.select("fulfiller")) && request.getFulfiller() != null) 
			{
				IContributor fulfillerContributor = (IContributor)RepositoryUtils.fetchItem(itemService, request.getFulfiller(), null);
				if (fulfillerContributor != null) {
					Request.Fulfiller fulfiller = new Request.Fulfiller();
					fulfiller.setResource(getContributorURI(fulfillerContributor));
					fulfiller.setContent(fulfillerContributor.getUserId());
					jaxbRequest.setFulfiller(fulfiller);
				}
			}

			if (fields == null || fields.select("reserveFrom") || fields.select("reserveTo")) 
			{
				// Reservation dates are converted with the JVM default time zone, unlike the other
				// dates, which use the overload without a zone.
				TimeZone serverTimezone = TimeZone.getDefault();

				if ((fields == null || fields.select("reserveFrom")) && request.getReserveFrom() != null) {
					jaxbRequest.setReserveFrom(Util.getGregorianCalendar(request.getReserveFrom(), serverTimezone, uri.isEtlMode()));
				}

				if ((fields == null || fields.select("reserveTo")) && request.getReserveTo() != null) {
					jaxbRequest.setReserveTo(Util.getGregorianCalendar(request.getReserveTo(), serverTimezone, uri.isEtlMode()));
				}
			}

			if (fields == null || fields.select("requestType")) 
			{
				jaxbRequest.setRequestType(request.getRequestType());
			}

			if (fields == null || fields.select("priority")) 
			{
				jaxbRequest.setPriority(request.getPriority());
			}

			if (fields == null || fields.select("summary")) 
			{
				jaxbRequest.setSummary(request.getSummary());
			}

			if (fields == null || fields.select("state")) 
			{
				State artifactState = new State();
				artifactState.setContent(request.getCurrentStateName());	
				jaxbRequest.setState(artifactState);
			}

			if (fields == null || fields.select("visibleId")) 
			{
				// The same visible number as webId, emitted here as a decimal string.
				jaxbRequest.setVisibleId(Integer.toString(request.getVisibleId()) );
			}
			
			if (fields == null || fields.select("configuration")) 
			{
				IRequestRestService rrSvc = (IRequestRestService)getService(IRequestRestService.class);
				String configuration = rrSvc.getConfigJSONFromRequest(request);
				// Null or empty configuration JSON leaves the field unset.
				if (configuration != null && configuration.length() > 0) {
					jaxbRequest.setConfiguration(configuration);
				}
			}
		}
		
		return jaxbRequest;
		
	}

	/**
	 * Returns null both when no request has the external id and when the request is canceled. The
	 * trace call appears at entry and again in the finally block, on every exit.
	 */
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		g_logger.trace(CLASS, "getItem",null);
		try{
			IRequestRestService requestRestService = (IRequestRestService)getService(IRequestRestService.class);
			RequestHandle handle = requestRestService.getByExternalId(iuri.getProjectArea(), iuri.getId());
			if(handle == null)
				return handle;
			IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
			IItem iitem = RepositoryUtils.fetchItem(itemService, handle);
			com.ibm.rational.test.lm.common.model.Request request = (com.ibm.rational.test.lm.common.model.Request)iitem;
			String stateName = request.getCurrentStateName();
			// Canceled requests are treated as absent, the same rule isArchived applies.
			if(!com.ibm.rational.test.lm.common.State.CANCELED.getName().equals(stateName))
				return handle;
		} finally{
			g_logger.trace(CLASS, "getItem",null);
		}
		return null;
	}

	/**
	 * A request counts as archived exactly when its current state name equals the canceled state's
	 * name.
	 */
	public boolean isArchived(IItem item) { 
		return ((com.ibm.rational.test.lm.common.model.Request)item).getCurrentStateName().equals(com.ibm.rational.test.lm.common.State.CANCELED.getName());
	} 

	/**
	 * Requests are never reported as purged.
	 */
	public boolean isPurged(IItem item) {
		return false;
	}

	/**
	 * Uses the internal item UUID, not the external id; for example, a UUID value U yields
	 * "&subAction=viewRequest&id=U".
	 */
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
		return new StringBuilder("&subAction=viewRequest&id=").append(itemHandle.getItemId().getUuidValue()).toString();
	}

	/**
	 * Arguments in parameters must follow the order their placeholders are created in the
	 * predicate: the canceled state name, then the modified date, then anything
	 * resolveFieldsFilter appends.
	 */
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String,String> requestHeaders,
			int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException 
	{
		BaseRequestQueryModel.RequestQueryModel queryModel = BaseRequestQueryModel.RequestQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);

		List<Object> parameters = new ArrayList<Object>();

		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());
		
		// A null project-area predicate yields an empty page without running a query.
		if (predicate == null)
			return IItemQueryPage.EMPTY_RESULT;
		
		if (!includeArchived) {
			// Excludes canceled requests by negating equality on the current state name.
			predicate = predicate._and(queryModel.currentStateName()._eq(query.newStringArg())._not());
			parameters.add(com.ibm.rational.test.lm.common.State.CANCELED.getName());
		}
		// The header value is parsed into a timestamp, and only strictly later modified times
		// match. A value that fails to parse is logged and the exception is rethrown, so no query
		// runs.
		String dateString = requestHeaders.get("modifiedSince");
		if (dateString != null) {
			try {
				predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
				Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
				parameters.add(modifiedDate);
			} catch (IllegalArgumentException e) {
				log.warn("Cannot parse modifiedSince request parameter: " + dateString, e);
				throw e;
			}
		}
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
		query.filter(predicate);		
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
		// Filters, sorting and distinct are set before the query service runs it with at most
		// maxPageSize items per page.
		query.distinct();
		
		IQueryService qSvc = (IQueryService)getService(IQueryService.class);
		IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);
		
		return queryPage;	
	}

	public IItemType getItemType() {
		// Resolves the item type registered under the request model class's name in the
		// "com.ibm.rational.test.lm" namespace.
		return IItemType.IRegistry.INSTANCE.getItemType(LmPackage.eINSTANCE.getRequest().getName(), "com.ibm.rational.test.lm");
	}
	
	/**
	 * Both overrides delegate unchanged to the superclass.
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
