/*
 * Serves requirements through the integration REST service: it turns a requested id into a stored
 * requirement, lists requirements page by page, and renders each one as a Requirement JAXB object.
 * getItem resolves an id to a handle, and marshal fills fields in one of three ways, for proxied
 * (calm) requirements, ReqPro requirements and other external requirements. Proxied requirements
 * get their live data from the RM server through the RM proxy facade, and only in full, non-ETL
 * rendering. runPagedQuery builds a single item query and limits proxied requirements to the
 * REST-accessible ones that findAllRestCalmRequirements finds first. HTML and RDF requests are
 * answered by redirecting to the requirement's location in its own tool.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.UnsupportedResourceTypeException;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.PerfLog;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.requirement.common.IAbstractRequirement;
import com.ibm.rqm.requirement.common.ICalmRequirement;
import com.ibm.rqm.requirement.common.IExternalRequirement;
import com.ibm.rqm.requirement.common.IExternalRequirementHandle;
import com.ibm.rqm.requirement.common.IReqProProject;
import com.ibm.rqm.requirement.common.IReqProRequirement;
import com.ibm.rqm.requirement.common.IReqProServer;
import com.ibm.rqm.requirement.common.IRequirementHelper;
import com.ibm.rqm.requirement.common.RequirementUtils;
import com.ibm.rqm.requirement.common.model.CalmRequirement;
import com.ibm.rqm.requirement.common.model.ExternalRequirement;
import com.ibm.rqm.requirement.common.model.ReqProRequirement;
import com.ibm.rqm.requirement.common.model.RequirementPackage;
import com.ibm.rqm.requirement.common.model.StatusTraceType;
import com.ibm.rqm.requirement.common.model.query.BaseAbstractRequirementQueryModel;
import com.ibm.rqm.requirement.common.model.query.BaseCalmRequirementQueryModel;
import com.ibm.rqm.requirement.common.service.IRequirementService;
import com.ibm.rqm.requirement.common.service.rest.IReqProRequirementRestService;
import com.ibm.rqm.requirement.common.service.rest.IRequirementWorkItemRestService;
import com.ibm.rqm.requirement.service.internal.RequirementService;
import com.ibm.rqm.requirement.service.rmproxy.QmRequirementItem;
import com.ibm.rqm.requirement.service.rmproxy.RmProxyConnectionInfo;
import com.ibm.rqm.requirement.service.rmproxy.RmProxyFacadeManager;
import com.ibm.rqm.requirement.service.rmproxy.RmProxyGetFacade;
import com.ibm.rqm.requirement.service.rmproxy.RmProxyUtils;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.rqm.risk.common.integration.IRiskRestHandler;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.Requirement;
import com.ibm.rqm.xml.bind.Risk;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.registry.ILinkType;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.LocationUtil;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerDescriptionService;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;

public class RequirementGetHandler extends AbstractGetHandler<Requirement> {
	/*The following ensures only one instance will exist for the
	 * predicateBindingMap */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/**
	 * <P>
	 * Returns handler's Predicate Binding Map.
	 */
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		// if map has never been initialised, do so now
		if (predicateBindingMap == null) {
			// force thread to wait for any other threads accessing this block
			synchronized (RequirementGetHandler.class) {

				// check again in case a different thread initialised
				// the map whilst this thread was waiting
				if (predicateBindingMap == null) {

					// populate map
					BaseAbstractRequirementQueryModel.AbstractRequirementQueryModel abstractRequirementQueryModel = BaseAbstractRequirementQueryModel.AbstractRequirementQueryModel.ROOT;
					// Double-checked locking on the volatile field: the outer check skips the lock
					// once the map exists, and the inner check stops a second thread that waited
					// on the lock from building it again. The only binding lets an "updated" query
					// parameter filter on the requirement's modified date.
					predicateBindingMap = new HashMap();
					predicateBindingMap.put("updated",
							new DateTimePredicateBinding(abstractRequirementQueryModel
									.modified()));
				}
			}
		}

		return predicateBindingMap;
	}

	/**
	 * Builds the absolute identifier URI from the requirement's external id. It passes
	 * getIfArchived=true, so archived requirements still get an identifier.
	 */
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		String resourceId=getExternalId(item, true);
		if (item instanceof IReqProRequirement) {
			// ReqPro source ids go through formatReqProSrcId, so their third "/"-separated segment
			// is encoded before it becomes part of the URI.
			resourceId=formatReqProSrcId(resourceId);
		}
		return uri.resolve(uri.getResourceType(), resourceId).toString(true);
	}

	@Override
	protected Requirement marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {
		// Renders the item in one of three branches picked by its runtime type, then adds risk
		// data that is shared by all three. A null fields means every field is wanted, and
		// otherwise each property is set only when fields.select approves its name. When
		// abbreviate is true, the RM server lookup, suspectStatus for proxied requirements and
		// risk data are all skipped.
		IRepositoryItemService itemService = super.getService(IRepositoryItemService.class);
		
		IItemHandle reqItemHandle = item;
		Requirement requirementJaxb = new Requirement();
		if (reqItemHandle instanceof ICalmRequirement) {
			
			//Proxied RQM Requirement
			boolean isRequirementApiEnabled = Boolean.getBoolean("com.ibm.rqm.requirement.api.enabled");
			if(!isRequirementApiEnabled){
				 throw new UnsupportedResourceTypeException(LogUtils.getMessage("com.ibm.rqm.oslc.service", "REQ_REST_API_REMOVAL_MSG_WARNING")); //$NON-NLS-1$ //$NON-NLS-2$
			 }
			RequirementUtils.logRemovalWarning();	
			
			ICalmRequirement requirement = null;
			// A handle that has no full state is fetched in COMPLETE form, and one that already
			// carries it is used as it is; the other two branches do the same.
			if (!reqItemHandle.hasFullState()) {
				requirement = (ICalmRequirement) RepositoryUtils.fetchItem(itemService, reqItemHandle, IRepositoryItemService.COMPLETE);
			} else {
				requirement = (ICalmRequirement) reqItemHandle.getFullState();
			}
			if (!requirement.isRestAccessible()) {
				throw new TeamRepositoryException(Messages.getClientString("Req_Not_Rest_Accessible")); //$NON-NLS-1$
			}
			if (fields == null || fields.select("webId")){
				requirementJaxb.setWebId(requirement.getId());
			}
			if (fields == null || fields.select("title")){
				// Title and description start as generic proxy texts. In full, non-ETL rendering
				// they are replaced by the RM server's values, or the description becomes the
				// removed-requirement text when the server returns nothing.
				requirementJaxb.setTitle(Messages.getClientString("Generic_ReqProxy_Name")); //$NON-NLS-1$
			}
			if (fields == null || fields.select("description")){
				requirementJaxb.setDescription(Messages.getClientString("Generic_ReqProxy_Description")); //$NON-NLS-1$
			}
			if (fields == null || fields.select("identifier")){
				requirementJaxb.setIdentifier(resolveIdentifierProperty(uri, requirement));
			}

			// full rendering, add in additional properties
			if (abbreviate == false) {
				
				// In ETL mode the RM server is never called, so the result keeps the placeholder
				// title and description.
				if (!uri.isEtlMode()) {
					long startGetProxiedReq = System.currentTimeMillis();
					try {
						requirementJaxb = getFullRequirementFromRmServer(requirement, requirementJaxb, uri.getProjectArea(), fields,uri.isEtlMode());
					} catch (Exception e) {
						log.error(Messages.getClientString("Get_Req_Failed"), e); //$NON-NLS-1$
						throw new TeamRepositoryException(e);
					}
					if (PerfLog.isDetailEnabled()) {
						PerfLog.logDetail(uri.getResourceType(), "RequirementGetHandler.marshal_proxiedReq_req", System.currentTimeMillis() - startGetProxiedReq);
					}
				}
				
				if (fields == null || fields.select("suspectStatus"))
					requirementJaxb.setSuspectStatus(requirement.getStatusTrace().getLiteral());
			}
		} else if (reqItemHandle instanceof IReqProRequirement) {
			//ReqPro requirement
			IReqProRequirement requirement = null;
			if (!reqItemHandle.hasFullState()) {
				requirement = (IReqProRequirement) RepositoryUtils.fetchItem(itemService, reqItemHandle, IRepositoryItemService.COMPLETE);
			} else {
				requirement = (IReqProRequirement) reqItemHandle.getFullState();
			}
			if (fields == null || fields.select("title")){
				requirementJaxb.setTitle(requirement.getName());
			}
			if (fields == null || fields.select("description")){
				requirementJaxb.setDescription(requirement.getDescription());
			}
			if (fields == null || fields.select("identifier")){
				requirementJaxb.setIdentifier(resolveIdentifierProperty(uri, requirement));
			}
			if (fields == null || fields.select("externalReqId")){
				requirementJaxb.setExternalReqId(requirement.getExternalUID());
			}
			if (fields == null || fields.select("externalTag")){
				requirementJaxb.setExternalTag(requirement.getTag());
			}
			
			if (fields == null || fields.select("webId")){
				requirementJaxb.setWebId(requirement.getId());
			}
			
		} else {
			//external requirement
			IExternalRequirement requirement = null;
			if (!reqItemHandle.hasFullState()) {
				requirement = (IExternalRequirement) RepositoryUtils.fetchItem(itemService, reqItemHandle, IRepositoryItemService.COMPLETE);
			} else {
				requirement = (IExternalRequirement) reqItemHandle.getFullState();
			}
			// Every descriptive field in this branch comes from the requirement info helper;
			// identifier, webId, suspect status and updated time come from the item itself.
			IRequirementHelper requirementHelper = requirement.getRequirementInfo();
			if (fields == null || fields.select("identifier")){
				requirementJaxb.setIdentifier(resolveIdentifierProperty(uri, requirement));
			}
			if (fields == null || fields.select("webId")){
				requirementJaxb.setWebId(requirement.getId());
			}
			if (fields == null || fields.select("title")){
				requirementJaxb.setTitle(requirementHelper.getName());
			}
			if (fields == null || fields.select("description")){
				requirementJaxb.setDescription(requirementHelper.getShortDescription());
			}
			if (fields == null || fields.select("priority")){
				requirementJaxb.setPriority(requirementHelper.getPriority());
			}
			if (fields == null || fields.select("reviewStatus")){
				requirementJaxb.setReviewStatus(requirementHelper.getReviewStatus());
			}
			if (fields == null || fields.select("externalTag")){
				requirementJaxb.setExternalTag(requirementHelper.getSrcTag());
			}
			if (fields == null || fields.select("suspectStatus")){
				requirementJaxb.setSuspectStatus(requirement.getStatusTrace().getLiteral());
			}
			if (fields == null || fields.select("updated")){
				// The modified date is converted to an XML calendar, and the ETL mode flag is
				// handed to Util.getGregorianCalendar.
				requirementJaxb.setUpdated(Util.getGregorianCalendar(requirement.modified(), uri.isEtlMode()));
			}
			if (fields == null || fields.select("owner")){
				requirementJaxb.setOwner(utilGetJazzUser(uri, itemService, requirementHelper.getOwner()));
			}
			if (fields == null || fields.select("customAttributes")){
				
				long startAttrib = System.currentTimeMillis();
				// customAttributes is set only when at least one extension key exists, so a
				// requirement with no extensions has no empty element.
				CustomAttributes cAttributes = getCustomAttribute(requirement);
				if (cAttributes.getCustomAttribute().size() > 0) {
					requirementJaxb.setCustomAttributes(cAttributes);
				}
				if (PerfLog.isDetailEnabled()) {
					PerfLog.logDetail(uri.getResourceType(), "RequirementGetHandler.marshal_customAttributes", System.currentTimeMillis() - startAttrib);
				}
			}
			
		}

		// risk info is only added for full rendering when exposing it is enabled
		if (!abbreviate && isExposeRiskInfo()) {
			if (fields == null || fields.select("risk")){
				long startRSK = System.currentTimeMillis();
				// Only the first requirement-to-risk link is used. If the requirement has several
				// risk links, the others are ignored.
				List<ILink> reqLinks = findLinksFrom("com.ibm.rqm.risk.linkType.requirementToRisk", reqItemHandle, getService(ILinkService.class));
				if (reqLinks != null && !reqLinks.isEmpty()) {
					ILink link = reqLinks.get(0);
					IRiskHandle riskHandle = (IRiskHandle) link.getTargetRef().resolve();
					IRiskRestHandler riskHandler = getService(IRiskRestHandler.class);
					// The risk handler renders the linked risk. A null result leaves the risk
					// unset and does not count as an error.
					Risk jaxbRisk = (Risk) riskHandler.doGET(riskHandle);
					if (jaxbRisk != null) {
						requirementJaxb.setRisk(jaxbRisk);
					}
				}
				if (PerfLog.isDetailEnabled()) {
					PerfLog.logDetail(uri.getResourceType(), "RequirementGetHandler.marshal_risk", System.currentTimeMillis() - startRSK);
				}
			}
		}
		return requirementJaxb;

	}


	/**
	 * Reads the RM connection details for the project area and gets a facade for them, then
	 * fetches the requirement through its calm link. Each field is copied only when fields allows
	 * it, and the same requirementJaxb object is changed and returned.
	 */
	private Requirement getFullRequirementFromRmServer(ICalmRequirement requirement,
			Requirement requirementJaxb, IProjectArea projectArea, IFields fields, boolean isEtlMode) throws TeamRepositoryException {

		IRepositoryItemService repositoryItemService = getService(IRepositoryItemService.class);
		
		RmProxyConnectionInfo rmProxyConnectInfo= RmProxyUtils.getRmConnectionInfo(
				projectArea, 
				repositoryItemService, 
				getService(IQueryService.class), 
				getService(IRequirementService.class), 
				getService(IServerDescriptionService.class) );
		
		RmProxyGetFacade facade = RmProxyFacadeManager.INSTANCE
				.getRmProxyGetFacade(rmProxyConnectInfo);
		
		// A null result means the RM server has no requirement at that link, and that is handled
		// in the else branch below.
		QmRequirementItem reqFromRmServer = facade.getRequirement(requirement
				.getCalmLink());

		if (reqFromRmServer != null) {

			if (fields == null || fields.select("title"))
			    requirementJaxb.setTitle(reqFromRmServer.getName());

			if (fields == null || fields.select("description"))
			    requirementJaxb.setDescription(reqFromRmServer
					.getDescription());

			if (fields == null || fields.select("priority"))
			requirementJaxb.setPriority(reqFromRmServer.getPriority());

			if (fields == null || fields.select("reviewStatus"))
			requirementJaxb
					.setReviewStatus(reqFromRmServer.getReviewStatus());

			if (fields == null || fields.select("updated"))
		   requirementJaxb
					.setUpdated(Util.getGregorianCalendar(Util.parseDate(reqFromRmServer
							.getModified()), isEtlMode));

			if (fields == null || fields.select("creationtime"))
		    requirementJaxb
					.setCreationtime(Util.getGregorianCalendar(Util.parseDate(reqFromRmServer
							.getCreationTime()),isEtlMode));
			
			// The RM creator id fills both the creator and the owner elements, with the same value
			// for resource and content. Both are skipped when the creator is null.
			String creatorUserID = reqFromRmServer.getCreator();
			
            if ((fields == null || fields.select("creator") || fields.select("owner")) && (creatorUserID != null)){
				
            	if (fields == null || fields.select("creator")) {
            		Creator creator = new Creator();
					creator.setResource(creatorUserID);
					creator.setContent(creatorUserID);
					requirementJaxb.setCreator(creator);
            	}
            	if (fields == null || fields.select("owner")){
					Owner owner = new Owner();
					owner.setResource(creatorUserID);
					owner.setContent(creatorUserID);
					requirementJaxb.setOwner(owner);
            	}
				
			}
        } else {
        	   // When the RM server returns nothing, only the description changes, to the
        	   // removed-requirement text. Title and the other fields keep whatever marshal had
        	   // already set.
        	   if (fields == null || fields.select("description"))
              requirementJaxb.setDescription(Messages.getClientString("Removed_ReqProxy_Description")); //$NON-NLS-1$
		}

		return requirementJaxb;

	}

	/**
	 * <P>
	 * Finds the list of all the outgoing links using the given link type from a
	 * given source.
	 * </P>
	 * 
	 * @param linkTypeId
	 *            The link type id. (Must not be empty).
	 * @param srcItem
	 *            The source of the link. (Must not be null).
	 * @param linkService
	 *            The link service.
	 * @return Returns the list of all the outgoing links using the given link
	 *         type from a given source.
	 * @throws TeamRepositoryException
	 *             An internal error has occurred preventing to finds the list
	 *             of all the outgoing links using the given link type from a
	 *             given source.
	 */
	private List<ILink> findLinksFrom(String linkTypeId, IItemHandle srcItem, ILinkService linkService) throws TeamRepositoryException {
		// Entry and exit trace lines are built only when trace logging is on, so the string
		// concatenation costs nothing otherwise.
		if (log.isTraceEnabled())
			log.trace("ENTRY:" + RequirementGetHandler.class + ":findLinksFrom(" + linkTypeId + "," + srcItem.getItemId().getUuidValue() + ")");
	
		// These asserts run only when the JVM has assertions enabled. Without them, a null srcItem
		// fails later, at createReferenceToItem or in the trace call.
		assert (linkTypeId != null);
		assert (srcItem != null);
	
		ILinkType linkType = ILinkTypeRegistry.INSTANCE.getLinkType(linkTypeId);
		IEndPointDescriptor linkSourceDesc = linkType.getSourceEndPointDescriptor();
		IItemType sourceType = linkSourceDesc.getReferencedItemType();
	
		if (sourceType.isAbstract()) {
			// then we may have to use a concrete bottom to look for the link
			sourceType = IExternalRequirement.ITEM_TYPE;
		}
	
		IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(srcItem);
		// The link service is asked for auditable links of this one type whose source is the given
		// item.
		ILink[] links = linkService.findAuditableLinksByNamesBySource(new String[] { linkTypeId }, source);
	
		// Arrays.asList gives a fixed-size view of the array, so callers can read the list but
		// cannot add to it or remove from it.
		List<ILink> list = Arrays.asList(links);
	
		if (log.isTraceEnabled())
			log.trace("EXIT:" + RequirementGetHandler.class + ":findLinksFrom(" + linkTypeId + "," + srcItem.getItemId().getUuidValue() + ")");
		return list;
	}

	/**
	 * The feed size limit comes from the requirement service setting and is not fixed in this
	 * handler.
	 */
	protected int getMaxFeedEntries() {
		return getService(IRequirementService.class).getRequirementFeedMaxEntries();
	}

	protected boolean isExposeRiskInfo() {
		IRequirementService reqService = getService(IRequirementService.class);
		return reqService.isEnableRiskInfo();
	}

	/**
	 * Builds one filtered, sorted and distinct item query over all abstract requirements and
	 * returns the first page of at most maxPageSize items. Filters are added in order: project
	 * areas, archived state, modifiedSince, the REST-accessible proxy list, and finally any field
	 * filters.
	 */
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize, boolean includeArchived, boolean includeSnapshot,
			IFields fields)
			throws TeamRepositoryException {
		IQueryService qrySvc = getService(IQueryService.class);

		BaseAbstractRequirementQueryModel.AbstractRequirementQueryModel queryModel = BaseAbstractRequirementQueryModel.AbstractRequirementQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		List parameters = new ArrayList();

		List<IProjectAreaHandle> projectAreas = resolveProjectAreas(iuri, queryModel.projectArea());
		IPredicate predicate = resolveProjectAreasFilter(projectAreas, query, parameters, queryModel.projectArea());
		// A null project-area filter means no project area applies, so an empty page is returned
		// before any further query is built.
		if (predicate == null) {
			return IItemQueryPage.EMPTY_RESULT;
		}

		// exclude archived requirements unless requested
		if (!includeArchived) {
			// 3 is the statusTrace value that isArchived treats as archived.
			predicate = predicate._and(queryModel.statusTrace()._eq(3)._not());
		}

		// If a modifiedSince HTTP query parameter is passed then it must be an ISO8601
		// formatted timestamp
		String date_str = requestHeaders.get("modifiedSince");
		// modifiedSince keeps only requirements modified strictly after the given time. A value
		// that cannot be parsed is logged and the IllegalArgumentException is rethrown, so the
		// whole request fails and the filter is not silently dropped.
		if (date_str != null) {
			try {
				Date date = Util.parseDate(date_str);
				predicate = predicate._and(queryModel.modified()._gt(date));
			} catch (java.lang.IllegalArgumentException e) {
				log.warn("Cannot parse modifiedSince request parameter: " + date_str, e);
				throw e;
			}
		}

		IRepositoryItemService itemService = super.getService(IRepositoryItemService.class);
		List<IProjectAreaHandle> restAccessibleProjectAreas = new ArrayList(projectAreas.size());		
		// Outside ETL mode, each project area is checked for a working RM connection first. An
		// area whose check throws is logged and left out, so its proxied requirements are not
		// listed, while its other requirement types still pass the project-area filter.
		if (!iuri.isEtlMode()) {
			
			for (IProjectAreaHandle projectArea : projectAreas) {		
				try{
					RmProxyUtils.verifyRmConnectionStatus(projectArea, itemService,qrySvc, getService(IRequirementService.class));
					
					restAccessibleProjectAreas.add(projectArea);
				}catch(TeamRepositoryException e){
					log.error("RM connection has not set properly", e);
				}			
			}
		} else {
			restAccessibleProjectAreas.addAll(projectAreas);
		}	
	
		UUID[] restAccessibleCalmRequirements = findAllRestCalmRequirements(restAccessibleProjectAreas, requestHeaders, includeArchived, qrySvc);
		// When REST-accessible proxied requirements exist, the result keeps every external and
		// ReqPro requirement plus only the proxied ones whose ids are in the list. For example,
		// with 2 such UUIDs, the filter becomes: external, or ReqPro, or itemId in those 2 ids.
		if (restAccessibleCalmRequirements.length > 0) {
			
			IPredicate inListPredicate =  CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), 
						restAccessibleCalmRequirements, parameters,query);
			
			predicate = predicate._and(queryModel._isTypeOf(ExternalRequirement.ITEM_TYPE)._or(queryModel._isTypeOf(ReqProRequirement.ITEM_TYPE))._or(inListPredicate));
		} else {
			// With no REST-accessible proxied requirements, every CalmRequirement is excluded, so
			// only the other requirement kinds can match.
			predicate = predicate._and(queryModel._isTypeOf(CalmRequirement.ITEM_TYPE)._not());
		}

		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
		
		query.filter(predicate);
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
		query.distinct();

		// The parameter list holds the values bound by the project-area filter, the in-list
		// predicate and the field filters, in the order those predicates were built.
		IItemQueryPage queryPage = qrySvc.queryItems(query, parameters.toArray(), maxPageSize);
		return queryPage;
	}

	/**
	 * Finds all the REST accessible calm requirements
	 * 
	 * @param projectAreas
	 *            the project areas to restrict the search on.
	 * @param requestHeaders
	 *            the headers set in the request. This method supports
	 *            modifiedSince.
	 * @param includeArchived
	 *            <code>true</code> if archived requirement should be returned.
	 * @param qrySvc
	 *            the query service to use for querying.
	 * @return Returns an array of the internal UUID of REST accessible Calm
	 *         requirements.
	 * @throws TeamRepositoryException
	 *             For error.
	 */
	private UUID[] findAllRestCalmRequirements(List<IProjectAreaHandle> projectAreas, Map<String, String> requestHeaders, boolean includeArchived, IQueryService qrySvc)
			throws TeamRepositoryException {
		// Runs a distinct data query that selects only item ids, applying the same project-area,
		// archived and modifiedSince rules as runPagedQuery plus restAccessible being true.
		// Results are read page by page in pages of 512 rows.
		BaseCalmRequirementQueryModel.CalmRequirementQueryModel queryModel = BaseCalmRequirementQueryModel.CalmRequirementQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
		query.distinct();
		query.select(new ISelectionElement[] { queryModel.itemId() });
		List<Object> parameters = new ArrayList<Object>();

		IPredicate predicate = resolveProjectAreasFilter(projectAreas, query, parameters, queryModel.projectArea());
		// A null project-area filter gives an empty array, which makes runPagedQuery exclude all
		// proxied requirements.
		if (predicate == null)
			return new UUID[0];
		predicate = predicate._and(queryModel.restAccessible()._isTrue());
		if (! includeArchived) {
			predicate = predicate._and(queryModel.statusTrace()._eq(3)._not());
		}

		// If a modifiedSince HTTP query parameter is passed then it must be an ISO8601
		// formatted timestamp
		String date_str = requestHeaders.get("modifiedSince");
		if (date_str != null) {
			try {
				Date date = Util.parseDate(date_str);
				predicate = predicate._and(queryModel.modified()._gt(date));
			} catch (java.lang.IllegalArgumentException e) {
				this.log.warn("Cannot parse modifiedSince request parameter: " + date_str, e);
				throw e;
			}
		}

		query.filter(predicate);

		IDataQueryPage page = getService(IQueryService.class).queryData(query, parameters.toArray(new Object[parameters.size()]), 512);
		List results = new ArrayList(page.getResultSize());
		// Reads each row of the current page, then uses the page token and next start position to
		// fetch the next page. The loop ends when hasNext is false, so 1030 matches would take
		// three pages of 512, 512 and 6 rows.
		while (true) {
			for (int i = 0; i < page.getSize(); i++) {
				IDataRow row = page.getRow(i);
				results.add(row.getUUID(0));
			}
			if (!page.hasNext()) {
				break;
			}
			page = (IDataQueryPage) qrySvc.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
		}
		return (UUID[]) results.toArray(new UUID[results.size()]);
	}

	/**
	 * Finds an item for a given IRI, either by the internal id or by the
	 * external id of the requirement.
	 */
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		Object o = null;
		// Ids that start with the IRI prefix followed by the URI prefix are internal ids. They
		// have the form that getExternalId builds as a fallback: the two prefixes, a separator
		// character and the numeric id.
		String reqUrnPrefix = getIRIPrefix() + getURIPrefix();
		if (iuri.getId().startsWith(reqUrnPrefix)) {
			// The +1 skips the ":" separator. For example, "<prefixes>:42" leaves "42", and
			// Integer.parseInt turns it into 42; text that is not a number throws
			// NumberFormatException.
			String internalId = iuri.getId().substring(reqUrnPrefix.length() + 1);
			o = super.getService(IRequirementService.class).findCalmRequirementByInternalId(Integer.parseInt(internalId), iuri.getProjectArea());
			// When no proxied requirement has that internal number, the number is tried as a
			// requirement work item id in the project area. The first match is used if there is
			// one.
			if (o == null) {

				IRequirementWorkItemRestService.ParametersGetReqWorkItem params = new IRequirementWorkItemRestService.ParametersGetReqWorkItem();
				params.workItemId = internalId;
				params.processArea = iuri.getProjectArea().getItemId().getUuidValue();
				IExternalRequirementHandle[] results = super.getService(IRequirementWorkItemRestService.class).getWorkItems(params);
				if (results != null && results.length > 0) {
					o = results[0];
				}
			}
		} else {

			String externalId = iuri.getId();
			if (externalId != null && externalId.length() > 0) {
				// Other ids are tried in this order: a ReqPro source id, another generalized
				// external id looked up through the work item service, and finally a proxied
				// requirement's external id. An empty or null id leaves the result null.
				if (RequirementUtils.isGeneralizedReqProExternalId(externalId)) {

					IReqProRequirementRestService reqproRestSvc = getService(IReqProRequirementRestService.class);

					IReqProRequirementRestService.ParamtersGetReqsBySrcId params = new IReqProRequirementRestService.ParamtersGetReqsBySrcId();

					// Spaces in the source id are replaced with %20 before the ReqPro lookup by
					// source id.
					params.srcId = externalId.replaceAll(" ", "%20");
					params.projectAreaItemId = iuri.getProjectArea().getItemId().getUuidValue();

					o = reqproRestSvc.getReqProRequriementBySrcId(params);

					if (o != null) {
						IRepositoryItemService itemService = super.getService(IRepositoryItemService.class);
						IReqProRequirement requirement = null;
						if (!((IItemHandle) o).hasFullState()) {
							requirement = (IReqProRequirement) RepositoryUtils.fetchItem(itemService, (IItemHandle) o, IRepositoryItemService.COMPLETE);
						} else {
							requirement = (IReqProRequirement) ((IItemHandle) o).getFullState();
						}
						// A ReqPro requirement that is archived counts as not found, so the method
						// returns null for it.
						if ((StatusTraceType.ARCHIVED_LITERAL).equals(requirement.getStatusTrace())) {
							o = null;
						}
					}
				} else if (RequirementService.isGeneralizedExternalId(externalId)) {
					IRequirementWorkItemRestService.ParametersGetReqWorkItem params = new IRequirementWorkItemRestService.ParametersGetReqWorkItem();
					params.externalId = externalId;
					params.processArea = iuri.getProjectArea().getItemId().getUuidValue();
					IExternalRequirementHandle[] results = super.getService(IRequirementWorkItemRestService.class).getWorkItems(params);
					if (results != null && results.length > 0) {
						o = results[0];
					}
				} else {
					o = super.getService(IRequirementService.class).findCalmRequirementByExternalId(externalId, iuri.getProjectArea());
				}

			}
		}
		return (IItemHandle) o;
	}

	/**
	 * Archived means a statusTrace value of 3. The cast assumes every item this handler sees is an
	 * IAbstractRequirement.
	 */
	public boolean isArchived(IItem item) {
		IAbstractRequirement req = (IAbstractRequirement) item;
		if (req.getStatusTrace().getValue() == 3) {
			return true;
		}

		return false;
	}

	/**
	 * This handler never reports a requirement as purged.
	 */
	public boolean isPurged(IItem item) {
		return false;
	}

	/**
	 * Fetches the requirement and picks its external id by type: a proxied requirement's
	 * externalId, with ReqPro-style values blanked, a ReqPro srcId, or the external requirement's
	 * info srcId. With getIfArchived false, an archived requirement gives null.
	 */
	public String getExternalId(IItemHandle requirementHandle, boolean getIfArchived) throws TeamRepositoryException {
		String externalId = null;
		try {
			IAbstractRequirement absRequirement = (IAbstractRequirement) RepositoryUtils.fetchItem(super.getService(IRepositoryItemService.class), requirementHandle, null);
			if (!getIfArchived && absRequirement.getStatusTrace().equals(StatusTraceType.ARCHIVED_LITERAL)) {
				return null;
			}
			if (absRequirement instanceof ICalmRequirement) {
				ICalmRequirement requirement = (ICalmRequirement) absRequirement;
				externalId = requirement.getExternalId();
				if (RequirementUtils.isGeneralizedReqProExternalId(externalId)) {
					externalId = "";
				}
			} else if (absRequirement instanceof IReqProRequirement) {
				IReqProRequirement requirement = (IReqProRequirement) absRequirement;
				externalId = requirement.getSrcId();
			} else {
				IExternalRequirement requirement = (IExternalRequirement) absRequirement;
				IRequirementHelper reqInfo = requirement.getRequirementInfo();
				externalId = reqInfo.getSrcId();
			}

			// When no external id exists, the fallback id is the IRI prefix, the URI prefix, ":"
			// and the requirement number, for example "<prefixes>:42". getItem can read that form
			// back as an internal id.
			if (externalId == null || externalId.equals("")) {
				StringBuffer sb = new StringBuffer();
				externalId = sb.append(this.getIRIPrefix()).append(this.getURIPrefix()).append(":").append(absRequirement.getId()).toString();
			}
		} catch (TeamRepositoryException e) {
			// The failure is logged with the handle's UUID and then rethrown unchanged, so callers
			// still get the original TeamRepositoryException.
			log.warn("An unexpected exception was thrown while trying to access the requirement with uuid='" + requirementHandle.getItemId().getUuidValue() + "'.", e);
			throw e;
		}
		return externalId;
	}

	/**
	 * Returns a sub-action query fragment only for IExternalRequirement handles, built from the
	 * fetched item's UUID and id. Any other handle type gives null.
	 */
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {

		String subactionURL = null;
		if (itemHandle instanceof IExternalRequirement) {
			IExternalRequirement req = (IExternalRequirement) RepositoryUtils.fetchItem(getService(IRepositoryItemService.class), itemHandle, null);
			subactionURL = new StringBuilder("&subAction=viewExternalRequirement&itemId=").append(req.getItemId().getUuidValue()).append("&id=").append(req.getId()).toString();
		}
		return subactionURL;
	}

	/**
	 * Makes one CustomAttribute for each extension key, holding the key as its name and the string
	 * extension as its value. Any exception while reading values is wrapped as a
	 * TeamRepositoryException.
	 */
	private CustomAttributes getCustomAttribute(IExternalRequirement reqItem) throws TeamRepositoryException {

		CustomAttributes jaxbAttributes = new CustomAttributes();
		List<CustomAttributes.CustomAttribute> jaxbAttList = jaxbAttributes.getCustomAttribute();
		jaxbAttList.clear();

		Set<String> oldCustomizedAttrs = reqItem.getExtensionKeys();

		try {
			for (String attributeKey : oldCustomizedAttrs) {
				String value = reqItem.getStringExtension(attributeKey);
				String name = attributeKey;
				CustomAttributes.CustomAttribute jaxbAttribute = new CustomAttributes.CustomAttribute();
				jaxbAttribute.setName(name);
				jaxbAttribute.setValue(value);
				jaxbAttList.add(jaxbAttribute);
			}
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}

		return jaxbAttributes;

	}

	/**
	 * Encodes only the third "/"-separated segment with LocationUtil.encode and joins the segments
	 * again with "/". Ids with two or fewer segments, and null, are returned unchanged. For
	 * example, "a/b/c d/e" keeps a, b and e and encodes only "c d".
	 */
	private String formatReqProSrcId(String id) throws TeamRepositoryException {
		if (id == null) {
			return id;
		}
		try {
			String[] segments = id.split("/");
			if (segments.length > 2 && segments[2] != null) {
				String reqProPN = segments[2];
				reqProPN = LocationUtil.encode(reqProPN);
				id = "";
				for (int i = 0; i < segments.length; i++) {
					if (i != 2) {
						id = id.concat(segments[i]);
					} else {
						id = id.concat(reqProPN);
					}
					// A slash is added after every segment except the last, so the rebuilt id has
					// as many separators as the original, apart from trailing empty segments,
					// which String.split drops.
					if (i < segments.length - 1) {
						id = id.concat("/");
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			log.error(Messages.getClientString("Get_Req_Failed"), e);
			throw new TeamRepositoryException(e);
		}
		return id;
	}

	/**
	 * Handle HTML requests for ReqPro and DOORS by redirecting to the
	 * requirement's URL in the external tool.
	 * 
	 * @param uri
	 *            Integration Service URI for the given request.
	 * @param request
	 *            HttpServletRequest of the request.
	 * @param response
	 *            HttpServletResponse representing the response to the request
	 * @throws TeamRepositoryException
	 *             If the requirement cannot be fetched or the default handling
	 *             fails.
	 */
	@Override
	protected void handleHTMLRequest(IIntegrationServiceURI uri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		// ReqPro ids redirect to the ReqPro web page for the requirement, DOORS ids redirect to
		// the DOORS launch URL, and all other ids get the inherited HTML handling.
		if (RequirementUtils.isGeneralizedReqProExternalId(uri.getId())) {
			IRepositoryItemService itemSvc = getService(IRepositoryItemService.class);
			IItemHandle handle = getItem(uri);

			// Construct ReqPro requirement full URL like
			// <protocol>://<hostname>:<port>/ReqWeb/ReqTabbedProp_Page.jsp?
			// txtProject=<project>&ReqKey=<key>&shortCut=true&showMainFrame=true&txtUID=...&txtPWD=...

			IReqProRequirement reqproReq = (IReqProRequirement) RepositoryUtils.fetchItem(itemSvc, handle, IRepositoryItemService.COMPLETE);
			IReqProProject reqproProject = (IReqProProject) RepositoryUtils.fetchItem(itemSvc, reqproReq.getReqProProject(), IRepositoryItemService.COMPLETE);
			IReqProServer reqproServer = (IReqProServer) RepositoryUtils.fetchItem(itemSvc, reqproProject.getReqProServer(), IRepositoryItemService.COMPLETE);
			StringBuilder sb = new StringBuilder();
			sb.append(reqproServer.getProtocol());
			sb.append("://");
			sb.append(reqproServer.getHostname());
			int port = reqproServer.getPort();
			// The port is written only when it is positive, so a zero or negative port leaves the
			// host without a ":port" part.
			if (port > 0) {
				sb.append(":");
				sb.append(port);
			}
			sb.append("/ReqWeb/ReqTabbedProp_Page.jsp?txtProject=");
			try {
				// The project name is URL-encoded as UTF-8. If that encoding is rejected, the
				// default-charset encode is used instead.
				sb.append(URLEncoder.encode(reqproProject.getName(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				sb.append(URLEncoder.encode(reqproProject.getName()));
			}
			sb.append("&ReqKey=");
			sb.append(reqproReq.getReqProKey());
			sb.append("&shortCut=true&showMainFrame=true&txtUID=<TypeYourUserID>&txtPWD=<TypeYourPassword>");
			try {
				// When the redirect fails with an IOException, the error is logged and the
				// inherited HTML handling answers instead.
				response.sendRedirect(sb.toString());
			} catch (IOException e) {
				log.error("Failed to redirect to ReqPro requirment URL " + sb.toString(), e);
				super.handleHTMLRequest(uri, request, response);
			}
		}
		// doors
		else if (RequirementUtils.isGeneralizedDOORsExternalId(uri.getId())) {
			IRepositoryItemService itemSvc = getService(IRepositoryItemService.class);
			IItemHandle handle = getItem(uri);
			IExternalRequirement doorsReq = (IExternalRequirement) RepositoryUtils.fetchItem(itemSvc, handle, IRepositoryItemService.COMPLETE);
			String launchUrl = doorsReq.getRequirementInfo().getLaunchURL();

			if (launchUrl == null || "".equals(launchUrl)) {
				// Construct the DOORS requirement full URL from the source id like
				// doors://<server>:<port>/?<rest of the source id with %26 decoded to &>
				String externalId = doorsReq.getRequirementInfo().getSrcId();
				externalId = externalId.substring("doors/".length(), externalId.length());
				int idx = externalId.indexOf("/");
				String serverAndPort = externalId.substring(0, idx);
				String otherPart = externalId.substring(idx + 1, externalId.length());
				launchUrl = "doors://" + serverAndPort + "/?" + otherPart.replaceAll("%26", "&");
			}

			try {
				response.sendRedirect(launchUrl);
			} catch (IOException e) {
				log.error("Failed to redirect to Doors requirment URL " + launchUrl, e);
				super.handleHTMLRequest(uri, request, response);
			}
		} else {
			super.handleHTMLRequest(uri, request, response);
		}

	}

	/**
	 * Answers RDF requests only for proxied requirements, by redirecting to their calm link. A
	 * missing item gives 404, any other item type gives 400, and a requirement with no calm link
	 * gives 500. An IOException while sending is wrapped as a TeamRepositoryException.
	 */
	protected void handleRdfRequest(IIntegrationServiceURI uri, HttpServletResponse response) throws TeamRepositoryException {
		Log log = getLog();
		try {
			IItemHandle reqItemHandle = getItem(uri);
			if (reqItemHandle == null) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
			} else if (reqItemHandle.getItemType() != ICalmRequirement.ITEM_TYPE) {
				response.sendError(HttpServletResponse.SC_BAD_REQUEST);
			} else {
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				ICalmRequirement requirement = (ICalmRequirement) RepositoryUtils.fetchItem(itemService, reqItemHandle, IRepositoryItemService.COMPLETE);

				// the URL is available as a member of the calm requirement
				String externalLocation = requirement.getCalmLink();
				if (externalLocation == null) {
					response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
					log.error("Cannot determine external location for requirement url " + uri);
				} else {
					if (log.isDebugEnabled()) {
						getLog().debug("Redirecting RDF for " + uri + " to " + externalLocation);
					}
					// Map the Jazz UUID to the external data location.
					response.sendRedirect(externalLocation);
				}
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Looks up the abstract requirement item type in the registry by the EMF class name and the
	 * requirement namespace.
	 */
	public IItemType getItemType() {
		return IItemType.IRegistry.INSTANCE.getItemType(
				RequirementPackage.eINSTANCE.getAbstractRequirement().getName(),
				"com.ibm.rqm.requirement");
	}

	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		// Both selection-element overrides simply return the inherited result.
		return super.getCreatorSelectionElements(model);
	}

	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		return super.getOwnerSelectionElements(model);
	}
}
