/*
 * Serves lab reservations through the integration GET handler framework. It finds one reservation
 * by external ID, lists them with a paged repository query, and converts each into the XML-bound
 * Reservation. getItem and runPagedQuery produce item handles. marshal then loads the full item
 * when needed and copies only the selected fields, turning contributor handles into user IDs and
 * building hrefs to the reserved lab resource and its request. Inactive reservations count as
 * archived: getItem returns null for them, and the listing drops them unless archived items are
 * requested. The filter-name bindings are built once and shared by every instance.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.model.LabResource;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.Request;
import com.ibm.rational.test.lm.common.model.RequestHandle;
import com.ibm.rational.test.lm.common.model.ReservationHandle;
import com.ibm.rational.test.lm.common.model.query.BaseReservationQueryModel;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rational.test.lm.service.IReservationService;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.SingleItemPredicateBinding;
import com.ibm.rqm.integration.service.fields.deserialzier.ContributorIdDeserializer;
import com.ibm.rqm.xml.bind.Reservation;
import com.ibm.team.repository.common.IContributor;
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
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReservationGetHandler extends AbstractGetHandler<Reservation> {
	/**
	 * Shared by all instances and built on first use. It is volatile so the unlocked null check
	 * reads the latest reference.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;
	private static final ITracer g_logger = RlmTracer.getTracer("com.ibm.rqm.oslc.service");     //$NON-NLS-1$ 
	
	private static final Class<ReservationGetHandler> CLASS = ReservationGetHandler.class;
	
	@Override
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		// The null check is repeated inside the lock, so threads that queue on the lock do not
		// rebuild the map.
		if (predicateBindingMap == null) {
			synchronized (TestplanGetHandler.class) {
				if (predicateBindingMap == null) {
					BaseReservationQueryModel.ReservationQueryModel reservationQueryModel = BaseReservationQueryModel.ReservationQueryModel.ROOT;					
					IContributorService contributorService = getService(IContributorService.class);	
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					// The two date filters compare date-time values. reservedBy and reservedFor
					// turn a contributor ID from the request into a contributor item through the
					// contributor service, then match that single item.
					predicateBindingMap.put("reserveFrom", new DateTimePredicateBinding(reservationQueryModel.reserveFrom())); //$NON-NLS-1$
					predicateBindingMap.put("reserveTo", new DateTimePredicateBinding(reservationQueryModel.reserveTo())); //$NON-NLS-1$
	                predicateBindingMap.put("reservedBy", new SingleItemPredicateBinding(reservationQueryModel.reservedBy(), new ContributorIdDeserializer(contributorService))); //$NON-NLS-1$
	                predicateBindingMap.put("reservedFor", new SingleItemPredicateBinding(reservationQueryModel.reservedFor(), new ContributorIdDeserializer(contributorService))); //$NON-NLS-1$					
				}
			}
		}
		return predicateBindingMap;
	}
	
	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
	    // The identifier is the resource-type URI resolved with the reservation's external ID, not
	    // its repository UUID. The item must be the lab model Reservation, or the cast throws
	    // ClassCastException.
	    return uri.resolve(uri.getResourceType(), ((com.ibm.rational.test.lm.common.model.Reservation)item).getExternalId()).toString(true);
	}

	@Override
	protected com.ibm.rqm.xml.bind.Reservation marshal(IItemHandle item,IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException {
		
		IRepositoryItemService itemService = getService(IRepositoryItemService.class);

		// Metadata "UUID" makes the lab resource and request links below also carry repository
		// UUIDs.
		boolean includeVegaId = "UUID".equals(uri.getMetadata()); //$NON-NLS-1$

		Reservation jaxbReservation = new Reservation();
		
        com.ibm.rational.test.lm.common.model.Reservation reservation = (com.ibm.rational.test.lm.common.model.Reservation) item.getFullState();

        // A bare handle carries no full state, so the reservation is fetched from the repository.
        if (reservation == null ){
        	reservation = (com.ibm.rational.test.lm.common.model.Reservation) RepositoryUtils.fetchItem(itemService, item);
        }

		// A null fields object means every field is selected. The identifier is written even in
		// abbreviated output.
		if (fields == null || fields.select("identifier")) { //$NON-NLS-1$
            jaxbReservation.setIdentifier(resolveIdentifierProperty(uri, reservation));
        }
        
		  
       // Abbreviated output stops here, with at most the identifier.
       if (!abbreviate) {

    	   if (fields == null || fields.select("webId")) //$NON-NLS-1$
               jaxbReservation.setWebId(reservation.getVisibleId());
    	   
           // If the contributor fetch returns null, the field is left unset rather than failing.
           if ((fields == null || fields.select("reservedBy")) && reservation.getReservedBy() != null) { //$NON-NLS-1$
    		   IContributor reservedBy = RepositoryUtils.fetchItem(itemService, reservation.getReservedBy(), null);	           
    		   if (reservedBy != null) {
    			   jaxbReservation.setReservedBy(reservedBy.getUserId());
    		   }
           }   
           
           if ((fields == null || fields.select("reservedFor")) && reservation.getReservedFor() != null) { //$NON-NLS-1$
        	   IContributor reservedFor = RepositoryUtils.fetchItem(itemService, reservation.getReservedFor(), null);	           
    		   if (reservedFor != null){
    			   jaxbReservation.setReservedFor(reservedFor.getUserId());
    		   }
           }
           
			// The same ETL flag is passed to both date conversions.
			boolean isEtl = uri.isEtlMode();
			if ((fields == null || fields.select("reserveTo")) && reservation.getReserveTo() != null){ //$NON-NLS-1$
				jaxbReservation.setReserveTo(Util.getGregorianCalendar(reservation.getReserveTo(), isEtl));
			}
			
			if ((fields == null || fields.select("reserveFrom")) && reservation.getReserveFrom() !=null){ //$NON-NLS-1$
				jaxbReservation.setReserveFrom(Util.getGregorianCalendar(reservation.getReserveFrom(), isEtl));
			}  
          
           // This is the same number as webId, written as a string.
           if (fields == null || fields.select("visibleId")) { //$NON-NLS-1$
               jaxbReservation.setVisibleId(Integer.toString(reservation.getVisibleId()));
           }
           
           
           // The lab resource is fetched when either link is selected, although only the
           // labresource link uses it.
           if (fields  == null || fields.select("labresource") || fields.select("request") ){ //$NON-NLS-1$ //$NON-NLS-2$
        	  LabResource labResource = (LabResource)  RepositoryUtils.fetchItem(itemService, reservation.getResource(), null);
        	  String labResourceIdStr =  labResource.getItemId().getUuidValue();
        	   if (fields  == null || fields.select("labresource")){ //$NON-NLS-1$
	        	  // For example, internal ID 42 gives the id "<prefix>labresource:42" and the href
	        	  // path "labresource/<prefix>labresource:42".
	        	  String id = getIRIPrefix()+"labresource:" + Integer.toString(labResource.getInternalId()); //$NON-NLS-1$
	        	  
	        	  IIntegrationServiceURI labresourceUri = uri.resolveHref("labresource/" + id); //$NON-NLS-1$
	
	              Reservation.Labresource jaxbLabresource = new Reservation.Labresource();
	              jaxbLabresource.setHref(labresourceUri.toString());
	    
	              if (includeVegaId) {
	                  jaxbLabresource.setId(labResourceIdStr);
	              }
	
	              jaxbReservation.setLabresource(jaxbLabresource);
        	   }        	   	     
        	   	   
        	   if (fields  == null || fields.select("request")){ //$NON-NLS-1$
        		  // Null when the reservation has no request, in which case no request element is
        		  // written.
        		  Request request = getRequestFromReservation(reservation);
        		  if (null != request){
	        		  String id = request.getExternalId();
	        		  // The external ID is preferred. A null or empty one falls back to the prefix
	        		  // plus "request:" plus the request's item ID text.
	        		  if (id == null || id.length() == 0) {
	        			  id = getIRIPrefix()+"request:"+request.getItemId(); //$NON-NLS-1$
	        		  }
		        	  IIntegrationServiceURI requestUri = uri.resolveHref("request/" + id); //$NON-NLS-1$
		
		              Reservation.Request jaxbRequest = new Reservation.Request();
		              jaxbRequest.setHref(requestUri.toString());
		    
		              if (includeVegaId) {
		            	  jaxbRequest.setId(request.getItemId().getUuidValue());
		              }
		                  
		              jaxbReservation.setRequest(jaxbRequest);
        		  }
        	   }        	  
           }          
       }
		
		return jaxbReservation;
	}
	
	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		g_logger.trace(CLASS,"getItem", null); //$NON-NLS-1$
		try{

			IReservationService reservationService = getService(IReservationService.class);
			// This service takes the ID first and the project area second, which is the reverse of
			// the resource collection lookup.
			ReservationHandle	handle = reservationService.getByExternalId(iuri.getId(), iuri.getProjectArea());
			if(handle != null){
				IRepositoryItemService	itemService = getService(IRepositoryItemService.class);
				IItem					iitem = RepositoryUtils.fetchItem(itemService,handle);
				com.ibm.rational.test.lm.common.model.Reservation reservation = (com.ibm.rational.test.lm.common.model.Reservation) iitem;
				// An inactive reservation is reported as not found by returning a null handle.
				if (!reservation.isActive())
					handle = null;
			}
			return handle;
		}finally {
			g_logger.trace(CLASS,"getItem", null); //$NON-NLS-1$
		}
	}
	
	@Override
	public boolean isArchived(IItem item) {
		com.ibm.rational.test.lm.common.model.Reservation reservation = (com.ibm.rational.test.lm.common.model.Reservation) item;
		// This is the same activity rule that getItem and runPagedQuery apply.
		boolean isArchived = !reservation.isActive();
		return isArchived;
	}

	@Override
	public boolean isPurged(IItem item) {
		// Reservations are never reported as purged.
		return false;
	}
	
	private Request getRequestFromReservation(com.ibm.rational.test.lm.common.model.Reservation reservation) throws TeamRepositoryException {
		g_logger.trace(CLASS,"getRequestFromReservation", null); //$NON-NLS-1$
		try {
			IRepositoryItemService rSvc = getService(IRepositoryItemService.class);
			RequestHandle  rh = reservation.getRequest();
			if (rh == null)
				return null;
			return RepositoryUtils.fetchItem(rSvc, reservation.getRequest(), null);
		} finally {
			g_logger.trace(CLASS,"getRequestFromReservation", null); //$NON-NLS-1$
		}
	}
	
	@Override
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
		// The fragment is the same for every reservation, and the handle is not read.
		return "&subAction=manageReservations"; //$NON-NLS-1$
	}
	
	 @Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {
		  BaseReservationQueryModel.ReservationQueryModel queryModel = BaseReservationQueryModel.ReservationQueryModel.ROOT;
		  IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		  List<Object> parameters = new ArrayList<Object>();
			
		  // Reservations reach their project area through resource, then family, then projectArea.
		  // A null predicate means no project area applies, so an empty page is returned without
		  // querying.
		  IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.resource().family().projectArea());
		  if(predicate == null){
			  return IItemQueryPage.EMPTY_RESULT;
		  }
		
		  if (!includeArchived) {
		      predicate = predicate._and(queryModel.active()._isTrue());
		  }
		
		  // Each newDateTimeArg placeholder is filled in order from the parameters list. The
		  // timestamp must therefore be added right after its predicate, and before
		  // resolveFieldsFilter appends more values.
		  String dateString = requestHeaders.get("modifiedSince"); //$NON-NLS-1$
		  if (dateString != null) {
		      try {
		          predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
		
		          Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
		
		          parameters.add(modifiedDate);
		      } catch (IllegalArgumentException e) {
		          // An unparseable date is logged and rethrown, so the request fails instead of
		          // ignoring the filter.
		          log.warn("Cannot parse modifiedSince request parameter: " + dateString, e); //$NON-NLS-1$
		          throw e;
		      }
		  }
		
		  // The field filters may add further predicates together with their parameter values.
		  predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
		  query.filter(predicate);

		  sortQueryResults(iuri, query, queryModel, queryModel.resource().family().projectArea());
		  query.distinct();
		
		  IQueryService qSvc = getService(IQueryService.class);
		          
		  // The parameters array must match the placeholders in number and order. maxPageSize caps
		  // the first page.
		  IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);

		  return queryPage;
	}
	 
	@Override
	protected IIntegrationServiceURI resolveResourceUri(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException{
		// This uses the same resource, family, projectArea path as the query's project-area
		// filter.
		return resolveResourceUri(uri, item, new String[]{"resource", "family", "projectArea"});
	}
	
	@Override
	public IItemType getItemType() {
		// The repository item type is found from the EMF class name within the lab model
		// namespace.
		return IItemType.IRegistry.INSTANCE.getItemType(LmPackage.eINSTANCE.getReservation().getName(),"com.ibm.rational.test.lm");
	}
		
	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		// Both selection-element overrides only delegate to the base handler.
		return super.getCreatorSelectionElements(model);
	}

	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		return super.getOwnerSelectionElements(model);
	}
}
