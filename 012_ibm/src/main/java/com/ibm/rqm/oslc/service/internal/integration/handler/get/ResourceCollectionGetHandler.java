/*
 * Serves resource collections through the integration GET handler framework. It finds one
 * collection by external ID, lists collections with a paged query, and converts each into the
 * XML-bound Resourcecollection. marshal copies the title, description, identifier and update time.
 * Unless the output is abbreviated, it also adds one lab resource link per cell topology in the
 * collection. The isDeleted flag decides archived status, both for isArchived and for the listing
 * filter. getSubactionURLPart builds a web-UI URL fragment whose form depends on the collection's
 * instance type.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.common.model.CellTopology;
import com.ibm.rational.test.lm.common.model.LabResource;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.ResourceCollection;
import com.ibm.rational.test.lm.common.model.ResourceCollectionHandle;
import com.ibm.rational.test.lm.common.model.query.BaseResourceCollectionQueryModel;
import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rational.test.lm.service.IResourceCollectionService;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.xml.bind.Resourcecollection;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

public class ResourceCollectionGetHandler extends AbstractGetHandler<Resourcecollection>{
	private static final ITracer g_logger = RlmTracer.getTracer("com.ibm.rqm.oslc.service");     //$NON-NLS-1$ 
	private static final Class<ResourceCollectionGetHandler> CLASS = ResourceCollectionGetHandler.class;
	/**
	 * Built once on first use and shared by all instances. It holds a single filter, "updated",
	 * bound to the modified field.
	 */
	private static volatile HashMap<String,IPredicateBinding> predicateBindingMap = null;
	
	@Override
	protected HashMap<String,IPredicateBinding> getPredicateBindingMap() {
		if(predicateBindingMap == null){
			synchronized (ResourceCollectionGetHandler.class) {
				if(predicateBindingMap == null) {
					BaseResourceCollectionQueryModel.ResourceCollectionQueryModel resourceCollectionQueryModel = BaseResourceCollectionQueryModel.ResourceCollectionQueryModel.ROOT;
					predicateBindingMap = new HashMap<String,IPredicateBinding>();
					predicateBindingMap.put("updated", new DateTimePredicateBinding(resourceCollectionQueryModel.modified())); //$NON-NLS-1$
				}
			}
		}
		return predicateBindingMap;
	}
	
	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		// The identifier is the resource-type URI resolved with the collection's external ID.
		return uri.resolve(uri.getResourceType(), ((ResourceCollection) item).getExternalId()).toString();
	}
	@Override
	protected Resourcecollection marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate,IFields fields) throws TeamRepositoryException {
			// A bare handle has no full state, so the collection is fetched from the repository
			// instead.
			ResourceCollection group= (ResourceCollection) item.getFullState();
			if (group == null) {
				IRepositoryItemService itemService = getService(IRepositoryItemService.class);
				group = (ResourceCollection) RepositoryUtils.fetchItem(itemService, item);
			}
		
			 Resourcecollection jaxbResourceCollection = new Resourcecollection();
             // A null fields object selects every field.
             if(fields== null || fields.select("title")) //$NON-NLS-1$
             	jaxbResourceCollection.setTitle(group.getName());
            if (fields== null || fields.select("description")) //$NON-NLS-1$
            	jaxbResourceCollection.setDescription(group.getDescription());
            if (fields== null || fields.select("identifier")) //$NON-NLS-1$
            	jaxbResourceCollection.setIdentifier(resolveIdentifierProperty(uri, group));
            if(fields== null || fields.select("updated")){ //$NON-NLS-1$
	            // A collection with no modified time gets no updated element, even when that field
	            // is selected.
	            if (group.getModified() != null) {
	                XMLGregorianCalendar date = Util.getGregorianCalendar(group.getModified(), uri.isEtlMode());
	                jaxbResourceCollection.setUpdated(date);
	            }
            }
            // Abbreviated output leaves out the lab resource links.
            if (!abbreviate){
            	if(fields == null || fields.select("labresource")){ //$NON-NLS-1$
	            	// The links are appended to the list returned by getLabresource, since the
	            	// type offers no setter for it here.
	            	jaxbResourceCollection.getLabresource().addAll(getLinksHelper(item, uri));
            	}
            }
            return jaxbResourceCollection;
	}
	
	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri)throws TeamRepositoryException{
		g_logger.trace(CLASS,"getItem", null); //$NON-NLS-1$
		try {
			IResourceCollectionService resourceCollectionService = getService(IResourceCollectionService.class);
			// This service takes the project area first and the ID second. A null handle means the
			// collection was not found.
			ResourceCollectionHandle resourceCollectionHandle = resourceCollectionService.getByExternalId(iuri.getProjectArea(),iuri.getId());
			return resourceCollectionHandle;
		}finally{
			g_logger.trace(CLASS,"getItem", null); //$NON-NLS-1$
		}
	}
	
	@Override
	public boolean isArchived(IItem item)
	{	
		ResourceCollection rc = (ResourceCollection) item;
		// A collection marked deleted is reported as archived.
		return rc.isIsDeleted();
	}
	
	@Override
	public boolean isPurged(IItem item)
	{
		// Collections are never reported as purged.
		return false;
	}
	
	@Override
	public String getSubactionURLPart(IItemHandle itemHandle)throws TeamRepositoryException
	{
		IRepositoryItemService repoService = getService(IRepositoryItemService.class);
		// Each call fetches the full collection, because the instance type is needed to pick the
		// URL form.
		ResourceCollection collection = (ResourceCollection) RepositoryUtils.fetchItem(repoService, itemHandle);
		String url = "&subAction=manageCollections"; //$NON-NLS-1$
		
		// A virtual-image provider collection gets only its id. Any other type gets
		// "&subAction=manageCollections&type=MachineCollection&id=<uuid>".
		if (collection.getInstanceType() == IResourceCollectionService.InstanceType.PROVIDER_VIRTUAL_IMAGES.getPersistenceId())
		{
			url += "&id=" + itemHandle.getItemId().getUuidValue(); //$NON-NLS-1$
		}
		else{
			url += "&type=MachineCollection" + "&id=" + itemHandle.getItemId().getUuidValue();  //$NON-NLS-1$ //$NON-NLS-2$
		}

		return url;
	}

	/**
	 * Fetches the collection from the handle, then makes one further fetch per cell topology to
	 * load its lab resource. An empty topology list yields an empty link list.
	 */
	protected List<Resourcecollection.Labresource> getLinksHelper(IItemHandle item, IIntegrationServiceURI uri) throws TeamRepositoryException {
	        boolean includeVegaId = "UUID".equals(uri.getMetadata()); //$NON-NLS-1$
	        ArrayList<Resourcecollection.Labresource>  jaxbResources = new ArrayList<Resourcecollection.Labresource>();
	        IRepositoryItemService itemService = getService(IRepositoryItemService.class);
	        ResourceCollectionHandle rcHandle=  (ResourceCollectionHandle) item;
	        ResourceCollection rc = (ResourceCollection) RepositoryUtils.fetchItem(itemService, rcHandle);

	        List<CellTopology> topologies = rc.getCellTopologies();
	        for(CellTopology topo : topologies){
	        	
	           LabResource labResource = (LabResource)  RepositoryUtils.fetchItem(itemService, topo.getResource(), null);
	      	   Resourcecollection.Labresource jaxbResource = new Resourcecollection.Labresource();
	      	   // The link uses the plain internal number, so internal ID 7 gives the href path
	      	   // "labresource/7".
	      	   String id =  Integer.toString(labResource.getInternalId());
	      	   if (id == null || id.length() == 0) {
	      		   id = getIRIPrefix()+"labresource:" + labResource.getItemId(); //$NON-NLS-1$
	      	   }
	 	       jaxbResource.setHref(uri.resolveHref("labresource/" + id).toString()); //$NON-NLS-1$
	 	       // Every link gets the relation "labresource". Repository UUIDs are added only when
	 	       // the metadata is "UUID".
	 	       jaxbResource.setRelation("labresource"); //$NON-NLS-1$
	 	       if (includeVegaId) {
	 	    	   jaxbResource.setId(labResource.getItemId().getUuidValue());
	 	       }
	 	       jaxbResources.add(jaxbResource);	        	
	        }
	        return jaxbResources;
	
	}
	
	@Override
	 public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {
		  BaseResourceCollectionQueryModel.ResourceCollectionQueryModel queryModel = BaseResourceCollectionQueryModel.ResourceCollectionQueryModel.ROOT;
		  IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		  List<Object> parameters = new ArrayList<Object>();
			
		  // Collections hold their project area directly, so no join path is needed. A null
		  // predicate yields an empty page.
		  IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());
		  if(predicate == null){
			  return IItemQueryPage.EMPTY_RESULT;
		  }
		
		  if (!includeArchived) {
		      // Unless archived items are requested, deleted collections are left out, which
		      // matches isArchived.
		      predicate = predicate._and(queryModel.isDeleted()._isFalse());
		  }
		
		  // The timestamp parameter is added in the same order as its placeholder. An unparseable
		  // date is logged and rethrown.
		  String dateString = requestHeaders.get("modifiedSince"); //$NON-NLS-1$
		  if (dateString != null) {
		      try {
		          predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
		
		          Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
		
		          parameters.add(modifiedDate);
		      } catch (IllegalArgumentException e) {
		          log.warn("Cannot parse modifiedSince request parameter: " + dateString, e); //$NON-NLS-1$
		          throw e;
		      }
		  }
		
		  // The field filters may add predicates and parameter values after the date filter.
		  predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);
		  query.filter(predicate);

		  sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
		  query.distinct();
		
		  IQueryService qSvc = getService(IQueryService.class);
		          
		  // The parameter array fills the query placeholders in order. maxPageSize caps the first
		  // page.
		  IItemQueryPage queryPage = qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);

		  return queryPage;
	}
	
	@Override
	public IItemType getItemType(){
		// The repository item type is found from the EMF class name within the lab model
		// namespace.
		return IItemType.IRegistry.INSTANCE.getItemType(LmPackage.eINSTANCE.getResourceCollection().getName(),"com.ibm.rational.test.lm");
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
