/*
 * Serves GET requests for work items through the integration service. runPagedQuery builds a work
 * item query from the request URI, headers and field selector, and returns the first page of
 * handles; getAllItemHandlesForPages joins any further pages. marshal turns each handle into a
 * Workitem JAXB object through createWorkitemJaxb, which loads the item's full state and fills
 * only the fields the selector allows; abbreviated output stops after a common subset. getItem
 * looks an item up by its numeric work item ID rather than its item UUID, the same number that
 * createId and getSubactionURLPart put into identifiers and links. A static map of date predicate
 * bindings is built lazily and shared by every instance.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.xml.bind.Creator;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.ObjectFactory;
import com.ibm.rqm.xml.bind.Owner;
import com.ibm.rqm.xml.bind.State;
import com.ibm.rqm.xml.bind.Workitem;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel.WorkItemQueryModel;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.xml.datatype.XMLGregorianCalendar;

import org.apache.abdera.model.AtomDate;

/**
 * 
 * Handler for a GET request of a resource of type workitem/workitem
 * 
 */
public class WorkItemGETHandler extends AbstractGetHandler<Workitem> {

	// Workitem type excluded from the query results.
	private static final String WORKITEM_TYPE_REQUIREMENT = "requirement";

	/**
	 * Stays null until the first call to getPredicateBindingMap, and is then shared by all
	 * instances of this class.
	 */
	private static HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/**
	 * Maps the request field names "creationtime" and "updated" to date-time bindings on the
	 * creation date and modified properties, which are the same names createWorkitemJaxb selects
	 * on. The outer null check avoids locking once the map exists. The inner check, made while
	 * holding the class lock, stops a second thread that was waiting on the lock from building the
	 * map again.
	 */
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		if (predicateBindingMap == null) {
			synchronized (WorkItemGETHandler.class) {
				if (predicateBindingMap == null) {
					WorkItemQueryModel model = WorkItemQueryModel.ROOT;
					predicateBindingMap = new HashMap<String, IPredicateBinding>();
					predicateBindingMap.put("creationtime", new DateTimePredicateBinding(model.creationDate()));
					predicateBindingMap.put("updated", new DateTimePredicateBinding(model.modified()));
				}
			}
		}
		return predicateBindingMap;
	}
		
	/**
	 * Runs the query for the given IIntegrationServiceURI.
	 * 
	 * @param iuri
	 *            the uri representing the user's request
	 * @param maxPageSize the maximum number of items to return in each page of results
	 * @param includeArchived
	 *            whether to include archived results or not
	 * @param includeSnapshot
	 *            whether to include snapshot results or not
	 * @return the first page of the query results
	 * @throws TeamRepositoryException
	 *             on error
	 */
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String, String> requestHeaders, int maxPageSize, boolean includeArchived, boolean includeSnapshot, IFields fields)
			throws TeamRepositoryException {
				
		// Every predicate below is built from this model root. Each query argument placeholder
		// created from the query is filled, in order, by the value appended to parameters at the
		// same point, so predicates and their parameters must be added together.
		WorkItemQueryModel model = WorkItemQueryModel.ROOT;                                                 
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);     
        List<Object> parameters = new ArrayList<Object>();                                                              

        // Filter out requirements
        IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, model.projectArea());
        // When the project-area filter yields no predicate, an empty page is returned and the
        // query service is never called.
        if (predicate == null) {
        	return IItemQueryPage.EMPTY_RESULT;
        }                                                                       
        // Work items whose type equals "requirement" are excluded from every page this method
        // returns, whatever other filters apply.
        predicate = predicate._and(model.workItemType()._notEq(WORKITEM_TYPE_REQUIREMENT));
        
        // specific filter rules for work item
        String date_str = requestHeaders.get("modifiedSince");
        if (date_str != null) {
        	try {
        		Date date = Util.parseDate(date_str);
        		// The date placeholder and the Timestamp added on the next line must stay paired.
        		// The comparison is strictly greater-than, so an item modified exactly at the
        		// given instant is not returned.
        		predicate = predicate._and(model.modified()._gt(query.newDateTimeArg()));
        		parameters.add(new Timestamp(date.getTime()));
        	}
        	catch (IllegalArgumentException e) {
        		// A date that cannot be parsed is logged and the exception is rethrown, so the
        		// request fails rather than returning results without the date filter.
        		log.warn("Cannot parse modifiedSince request parameter: " + date_str, e);
        		throw e;
        	}
        }
        // Archived work items are dropped unless the caller asks for them.
        if (!includeArchived) {
        	predicate = predicate._and(model.archived()._eq(false));
        }

        // Field filters are applied last, on top of the fixed predicates, and may append their own
        // parameters after the ones added above.
        predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters);                                             
        query.filter(predicate);                                
		// Sorting is set after the filter is applied. distinct() asks the query to return each
		// item only once.
		sortQueryResults(iuri, query, model, model.projectArea());
        
        query.distinct();
                                                                                
        IQueryService queryService = (IQueryService) getService(IQueryService.class); 
                                                                                                                                                                 
        // The parameter array keeps the order in which the values were added. maxPageSize limits
        // only this first page; getAllItemHandlesForPages fetches the rest.
        IItemQueryPage queryPage = (IItemQueryPage)queryService.queryItems(query, 
                parameters.toArray(new Object[parameters.size()]), maxPageSize);
        
        return queryPage;
	}	

	/**
	 * Return all the item handles from the result of a paged query
	 * @param page the first page of the query results
	 * @return the array of item handles for all of the pages of the query result
	 */
	protected IItemHandle[] getAllItemHandlesForPages(IItemQueryPage page) throws TeamRepositoryException 
	{
		// When there is a single page, its handles are returned directly without creating a new
		// array.
		if (page.hasNext()) 
		{
			// More than one page - concatenate them
			
			IQueryService qSvc = (IQueryService) getService(IQueryService.class);
			
			// The array is sized from the total result size across all pages, and each page is
			// copied in at destIndex. For example, with 1200 results and a first page of 512,
			// handles 0 to 511 come from the first page and the following fetches fill positions
			// from 512 onward.
			IItemHandle[] allItemHandles = new IItemHandle[page.getResultSize()];
			
			IItemHandle[] currentPage = page.handlesAsArray();
			System.arraycopy(currentPage, 0, allItemHandles, 0, currentPage.length);
			int destIndex = currentPage.length;
			
			while (page.hasNext()) 
			{
				// The token and the next start position continue the same query. Each fetch asks
				// for up to Integer.MAX_VALUE handles, and the loop keeps going for as long as
				// hasNext reports more.
				page = (IItemQueryPage)qSvc.fetchPage(page.getToken(), page.getNextStartPosition(), Integer.MAX_VALUE);
				currentPage = page.handlesAsArray();
				System.arraycopy(currentPage, 0, allItemHandles, destIndex, currentPage.length);
				destIndex += currentPage.length;
			}

			return allItemHandles;
		}
		
		// Only one page, so just return it directly
		return page.handlesAsArray();
	}
	
	
	/**
	 * Render a workitem JAXB object
	 * @param item the input item handle for a workitem
	 * @param uri the workitem resource URI
	 * @param abbreviate whether the JAXB is for an abbrieviated xml/json response or not
	 * @param fields the selector for limiting the fields in the JAXB output
	 * @return the workitem JAXB object
	 * @throws TeamRepositoryException
	 *             if there are problems retrieving the workitem from the repository
	 *             or if the input item handle is not for a work item
	 */
	@Override
	protected Workitem marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException 
	{
		// Item types are compared by reference. Any handle that is not a work item is rejected
		// with a TeamRepositoryException instead of being rendered.
		if (item.getItemType() == IWorkItem.ITEM_TYPE) {
			Workitem workitem = (Workitem) createWorkitemJaxb((IWorkItemHandle) item, uri, abbreviate, fields);
			return workitem;
		}
		
		throw new TeamRepositoryException("Marshalled ItemHandle must be an IWorkItem");
	}
	
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		// The identifier is the request URI resolved for this resource type, with the
		// "prefix:number" string from createId as the resource id.
		return uri.resolve(uri.getResourceType(), createId((IWorkItem) item)).toString(true);
	}

	/**
	 * Render the workitem JAXB object 
	 * @param handle the work item handle for the input workitem
	 * @param uri the resource URI representing the user's request
	 * @param abbreviate whether the output is for an abbreviated xml/json response
	 * @param fields the list of fields for limiting the output 
	 * @return the work item JAXB object
	 * @throws TeamRepositoryException
	 *             if there is a problem retrieving the work item and populating the JAXB output
	 */
	private Object createWorkitemJaxb(IWorkItemHandle handle, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException
	{
		Object workitemJaxb;	
		
	    com.ibm.rqm.xml.bind.ObjectFactory factory = new ObjectFactory();
	    workitemJaxb = factory.createWorkitem();
		final Workitem jaxbWorkItem = ((Workitem)workitemJaxb);
		
	    IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
	    IAuditableServer auditableServer = (IAuditableServer) getService(IAuditableServer.class);
	    // The work item server is obtained here as a server library of the auditable server. It is
	    // used for workflow information and for enumeration lookups.
	    IWorkItemServer workItemServer = (IWorkItemServer) auditableServer.getServerLibrary(IWorkItemServer.class);
		
	    // If the handle carries no full state, the item is fetched from the repository before any
	    // field is read.
	    IWorkItem workItem = (IWorkItem)handle.getFullState();
	    if (workItem == null)
	    	workItem = (IWorkItem) RepositoryUtils.fetchItem(itemService, handle);

	    // /////////////////////////////////////////////////////////
	    // Common properties in abbreviated and non-abbreviated format
	    // /////////////////////////////////////////////////////////
	    
	    // --------------------------
	    String resolution = null;
        // A null selector means every field is wanted; otherwise each block runs only when its
        // name is selected. The resolution name comes from the item's workflow and stays unset
        // when there is no workflow or no name.
        if ((fields == null) || fields.select("resolution")) {
            IWorkflowInfo workflowInfo = workItemServer.findWorkflowInfo(workItem, null);
            if (workflowInfo != null) {
                Identifier<IResolution> resolutionId = workItem.getResolution2();
                resolution = workflowInfo.getResolutionName(resolutionId);
                if (resolution != null) {
                    jaxbWorkItem.setResolution(resolution);
                }
            }
        }

	    // --------------------------
	    if ((fields == null) || fields.select("identifier")) {
		    jaxbWorkItem.setIdentifier(resolveIdentifierProperty(uri, workItem));
	    }

	    // --------------------------
	    if ((fields == null) || fields.select("title")) {
		    // The title is the plain text of the HTML summary.
		    jaxbWorkItem.setTitle(workItem.getHTMLSummary().getPlainText());
	    }

	    // --------------------------
	    if ((fields == null) || fields.select("updated")) {
		    Date modified = workItem.modified();
	        if(modified != null){
	        	// The ETL mode flag from the URI is passed to every date conversion in this
	        	// method, so all dates in one response are formatted the same way.
	        	XMLGregorianCalendar calendar = Util.getGregorianCalendar(modified, uri.isEtlMode());
	        	jaxbWorkItem.setUpdated(calendar);
	        }
	    }
	    
	    // --------------------------
	    if ((fields == null) || fields.select("description")) {
		    // Both description and, further down, summary are taken from the plain text of the
		    // HTML description.
		    jaxbWorkItem.setDescription(workItem.getHTMLDescription().getPlainText());
	    }
	    
	    // /////////////////////////////////////////////////////////
	    // Fields that are only in non-abbreviated format
	    // /////////////////////////////////////////////////////////
	    if (!abbreviate)
	    {
	        // --------------------------
		    if ((fields == null) || fields.select("webId")) {
			    // webId is the numeric work item ID, the same number that createId and
			    // getSubactionURLPart embed.
			    jaxbWorkItem.setWebId(workItem.getId());
		    }
    	    
	        // --------------------------
		    if ((fields == null) || fields.select("type")) {
			    jaxbWorkItem.setType(workItem.getWorkItemType());
		    }
		    
		    // --------------------------
		    if ((fields == null) || fields.select("creationtime")) {
			    Timestamp start = workItem.getCreationDate();
		        if(start != null){
		    		XMLGregorianCalendar calendar = Util.getGregorianCalendar(start, uri.isEtlMode());
		    		jaxbWorkItem.setCreationtime(calendar);
		    	}
	    	}
		    
		    // --------------------------
		    if ((fields == null) || fields.select("resolvedtime")) {
			    Timestamp end = workItem.getResolutionDate();
		    	if(end != null){
		    		XMLGregorianCalendar calendar = Util.getGregorianCalendar(end, uri.isEtlMode());
		    		jaxbWorkItem.setResolvedtime(calendar);
		    	}
		    }
		    
		    // --------------------------
		    if ((fields == null) || fields.select("summary")) {
			    jaxbWorkItem.setSummary(workItem.getHTMLDescription().getPlainText());
		    }

		    // --------------------------
		    if ((fields == null) || fields.select("creator") || fields.select("authorid")) {
			    // The creator is fetched once and used for both the creator and authorid elements.
			    // If the fetch returns null, neither element is set.
			    IContributor creatorContributor = (IContributor) RepositoryUtils.fetchItem(itemService, workItem.getCreator(), null);
			    if (creatorContributor != null)
			    {
			    	String creatorUri = getContributorURI(creatorContributor);
			    	String creatorUserId = creatorContributor.getUserId();
			    	if ((fields == null) || fields.select("creator"))
			    	{
				    	Creator creator = new Creator();
				    	creator.setResource(creatorUri);
				    	creator.setContent(creatorUserId);
				    	jaxbWorkItem.setCreator(creator);
			    	}
			    	
			    	if ((fields == null) || fields.select("authorid")) 
			    	{
				    	Workitem.Authorid authorid = new Workitem.Authorid();
				    	authorid.setResource(creatorUri);
				    	authorid.setContent(creatorUserId);
				    	jaxbWorkItem.setAuthorid(authorid);
			    	}			    	
			    }
		    }
		    
		    // --------------------------
		    if ((fields == null) || fields.select("owner") || fields.select("ownerid")) {
		    	// One Owner object from utilGetJazzUser supplies both the owner element and the
		    	// resource and content of ownerid.
		    	Owner owner = utilGetJazzUser(uri, itemService, workItem.getOwner());		    	
		    	if ((fields == null) || fields.select("owner")) {
			    	jaxbWorkItem.setOwner(owner);
		    	}
		    	
		    	if ((fields == null) || fields.select("ownerid")) {
		    		Workitem.Ownerid ownerid = new Workitem.Ownerid();
		    		ownerid.setResource(owner.getResource());
		    		ownerid.setContent(owner.getContent());
		    		jaxbWorkItem.setOwnerid(ownerid);
		    	}
		    }
		    
		    // --------------------------
		    if ((fields == null) || fields.select("resolverid")) {
			    // The resolver is fetched from the repository and written only when it resolves to
			    // a contributor.
			    IContributor resolverContributor = (IContributor) RepositoryUtils.fetchItem(itemService, workItem.getResolver(), null);
			    if (resolverContributor != null)
			    {
		    		Workitem.Resolverid resolverid = new Workitem.Resolverid();
		    		resolverid.setResource(getContributorURI(resolverContributor));
		    		resolverid.setContent(resolverContributor.getUserId());
		    		jaxbWorkItem.setResolverid(resolverid);
			    }
		    }
		    
		    // --------------------------
		    if ((fields == null) || fields.select("stateid")) {
		        // The state id comes from the same helper that the change history below uses for
		        // each state.
		        String stateIdValue = CommonUtils.resolveStateIdValue(workItem, itemService);
		        if (stateIdValue != null) {
		            jaxbWorkItem.setStateid(stateIdValue);
		        }
		    }

		    // --------------------------
		    if ((fields == null) || fields.select("severity")) 
		    {
			    Identifier<ISeverity> _severity = workItem.getSeverity();
		    	if(_severity != null){
		    		        
		            // The severity identifier is turned into a display name through the
		            // enumeration of the project area's severity attribute. If the enumeration or
		            // the literal is missing, severity is left unset.
		            IAttribute complexitiAttribute = workItemServer.findAttribute(workItem.getProjectArea(), IWorkItem.SEVERITY_PROPERTY, null);
		            IEnumeration<ISeverity> enumeration = workItemServer.resolveEnumeration(complexitiAttribute, null);

		    		if(enumeration != null){
		    			ILiteral literal = enumeration.findEnumerationLiteral(_severity);
		    			if(literal != null){
		    				String severity = literal.getName();
		    				jaxbWorkItem.setSeverity(severity);
		    			}
		    		}
		    	}
		    }
		    
		    // --------------------------
		    if ((fields == null) || fields.select("priority")) {

		    	Identifier<IPriority> _priority = workItem.getPriority();
		    	if(_priority != null){
		    		
		            // Priority is resolved the same way as severity, through the enumeration of
		            // the project area's priority attribute.
		            IAttribute priorityAttribute = workItemServer.findAttribute(workItem.getProjectArea(), IWorkItem.PRIORITY_PROPERTY, null);
		            IEnumeration<IPriority> enumeration = workItemServer.resolveEnumeration(priorityAttribute, null);

		    		if(enumeration != null){
		    			ILiteral literal = enumeration.findEnumerationLiteral(_priority);
		    			if(literal != null){
		    				String priority = literal.getName();
		    				jaxbWorkItem.setPriority(priority);
		    			}
		    		}
		    	}
		    }

		    // --------------------------
		    if ((fields == null) || fields.select("filedagainst")) {
			    // The category handle is fetched to get its name, which becomes filedagainst.
			    ICategoryHandle categoryHandle = (ICategoryHandle) workItem.getCategory();
		    	if(categoryHandle != null){
		    		ICategory category = (ICategory) RepositoryUtils.fetchItem(itemService, categoryHandle);
		    		if(category != null){
		    			jaxbWorkItem.setFiledagainst(category.getName());
		    		}
		    	}
		    }
		    
		    // --------------------------
		    if ((fields == null) || fields.select("plannedfor")) {
			    // The target iteration is fetched to get its name, which becomes plannedfor.
			    IIterationHandle iterationHandle = (IIterationHandle)workItem.getTarget();
		    	if(iterationHandle != null){
		    		IIteration iteration = (IIteration) RepositoryUtils.fetchItem(itemService, iterationHandle);
		    		if(iteration != null){
		    			jaxbWorkItem.setPlannedfor(iteration.getName());
		    		}
		    	}
		    }
		    
		    // --------------------------
		    if ((fields == null) || fields.select("duedate")) {
			    Timestamp dueDate = workItem.getDueDate();
		    	if(dueDate != null){
		    		XMLGregorianCalendar calendar = Util.getGregorianCalendar(dueDate, uri.isEtlMode());
		    		jaxbWorkItem.setDuedate(calendar);
		    	}
		    }
		    
		    // --------------------------
		    if ((fields == null) || fields.select("tags")) {
			    String tagsString = workItem.getTags();
		    	// A null or empty tags string leaves the tags element unset.
		    	if(tagsString != null && tagsString.length() != 0){
		    		jaxbWorkItem.setTags(tagsString);
		    	}
		    }
		    
		    if ((fields == null) || fields.select("state") || fields.select("changestates"))
		    {
	    		// Here the work item server comes straight from getService. If no workflow info is
	    		// found, state is not set.
	    		IWorkItemServer workflowServer = (IWorkItemServer) getService(IWorkItemServer.class);
	    		IWorkflowInfo info = (IWorkflowInfo) workflowServer.findWorkflowInfo(workItem, null);
	    		
	    		if (((fields == null) || fields.select("state")) && info != null) {
		    		String stateString = info.getStateName(workItem.getState2());
		    		State artificatState = new State();
		    		artificatState.setContent(stateString);
		    		jaxbWorkItem.setState(artificatState);
	    		}
	    		
			    if ((fields == null) || fields.select("changestates")) {
			    					    	
		    		// changestates is attached to the output before it is filled. Entries are
		    		// appended from the newest transition to the oldest.
		    		Workitem.Changestates changestates =  new Workitem.Changestates();
		    		
		    		jaxbWorkItem.setChangestates(changestates);
		    			    		
		    		// The walk starts at the current state and its modification time. Each
		    		// predecessor whose state name differs from the newer one adds an entry from
		    		// the older to the newer state, dated at the earliest modification still in
		    		// the newer state. Example: New at t1, In Progress at t2, In Progress at t3,
		    		// Resolved at t4 gives In Progress to Resolved at t4, then New to In Progress
		    		// at t2, then the final entry New at t1.
		    		Date changeTime = workItem.modified();
		    		String newState = null;
		    		String oldState = null;
		    		String newStateId = null;
		                        
		    		if (info != null)
		    				
		    		{
		                newState = info.getStateName(workItem.getState2());
		                newStateId = CommonUtils.resolveStateIdValue(workItem, itemService);
		    		}
		    			    
		    		// walk back through the predecessor states, recording each state change
		    		IAuditableHandle nextHandle = workItem.getPredecessorState();
		    		
		    		// The walk stops when there is no predecessor, when a fetch returns null, or
		    		// when there is no workflow info.
		    		while (nextHandle != null) {
		    			IWorkItem current = (IWorkItem) itemService.fetchState(nextHandle, IRepositoryItemService.COMPLETE);		    			
		    			if ((current != null) && (info != null)) 
		    			{
		    				oldState = info.getStateName(current.getState2());
		    				// When the predecessor has the same state name as the newer state, no
		    				// entry is added, but changeTime still moves back so that the
		    				// transition into that state is dated at its earliest modification.
		    				if (!oldState.equals(newState)) 
		    				{
		    						Workitem.Changestates.Changestate jaxbChangestate = new Workitem.Changestates.Changestate();
		    						changestates.getChangestate().add(jaxbChangestate);
		    						jaxbChangestate.setNewstate(newState);
		    						jaxbChangestate.setOldstate(oldState);
		    						
		    						XMLGregorianCalendar calendar = Util.getGregorianCalendar(changeTime, uri.isEtlMode());
		    						jaxbChangestate.setStatechangedate(calendar);
		    						
		    						jaxbChangestate.setStateid(newStateId);
		    					
		    						// The older state becomes the newer one for the next step, and
		    						// its state id is resolved from that predecessor.
		    						newState = oldState;
		    						newStateId = CommonUtils.resolveStateIdValue(current, itemService);
		    				}
		    				
		    				// Move on to the next older state and its modification time.
		    				nextHandle = current.getPredecessorState();		    			
		    				changeTime = current.modified();
		    				
		    			}
		    			else
		    			{
		    				nextHandle = null;
		    			}
		    		}
		    		
		            // now add the the final state to the list
		    		Workitem.Changestates.Changestate jaxbChangestate = new Workitem.Changestates.Changestate();
		    		// The final entry records the oldest state reached, with an empty old state
		    		// and dated at that state's modification time. It is added even without
		    		// workflow info, in which case the new state and state id are null.
		    		changestates.getChangestate().add(jaxbChangestate);
		    		jaxbChangestate.setNewstate(newState);
		    		jaxbChangestate.setOldstate("");
		    		
		    		XMLGregorianCalendar calendar = Util.getGregorianCalendar(changeTime, uri.isEtlMode());
		    		jaxbChangestate.setStatechangedate(calendar);
		    		
		    		jaxbChangestate.setStateid(newStateId);
		    	}	   
		    }
		    
		    // --------------------------
		    addCustomAttributes(workItem, jaxbWorkItem, fields);
	    }
	    return workitemJaxb;
	}
	
	/*
	 * Create the identifier for where to browse a workitem in RTC
	 */
	private String createId(IWorkItem workItem) throws TeamRepositoryException {
	    // Builds the IRI prefix, then the URI prefix, then ":" and the numeric work item ID.
	    // getItem recovers the number by taking the text after the last colon.
	    StringBuffer sb = new StringBuffer();
	    if (sb.length() == 0) { 

	        sb.append(this.getIRIPrefix());
	        sb.append(this.getURIPrefix());
	        sb.append(":");
	        sb.append(workItem.getId());
	    }
	    String id = sb.toString();
	    return id;
	}
	  
	/**
	 * Special handling to retrieve a workitem by its ID attribute and not its item ID
	 */
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
	    
		WorkItemQueryModel model = WorkItemQueryModel.ROOT;                                                 
	    IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);     

	    // Extract the work item ID (attribute) from the resource URL
	    String id = iuri.getId();
	    // A URI with no id gives null rather than an exception.
	    if (id == null) {
	        return null;
	    }
	    // The number is taken from after the last colon. "abc:123" gives "123", and "123" is used
	    // whole. A leading colon, as in ":123", has index 0, so the whole string is kept, fails to
	    // parse, and the method returns null.
	    int index = id.lastIndexOf(':');
	    String idString = id;
	    if (index > 0)
	    	idString = id.substring(index + 1);
	    
	    int intId = 0;
	    try {
	    	// A non-numeric id returns null, the same as a missing id.
	    	intId = Integer.parseInt(idString);
	    }
	    catch (NumberFormatException e) {
	    	return null;
	    }

	    // The query matches on the work item's ID attribute through an integer placeholder, which
	    // is filled by intId in the call below.
	    IPredicate predicate = model.id()._eq(query.newIntegerArg());
	    query.filter(predicate);   
	    
	    IQueryService queryService = (IQueryService) getService(IQueryService.class);  
	    // Results are fetched 512 per page and all pages are joined. If several items match, only
	    // the first handle is returned.
	    IItemQueryPage queryPage = (IItemQueryPage)queryService.queryItems(query, new Object[]{ intId }, 512);
        IItemHandle[] queryResults = getAllItemHandlesForPages(queryPage);
        
		if (queryResults.length == 0) {
	    	return null;
	    }

		return queryResults[0];
	}
	
	public boolean isArchived(IItem item) {
		// Reports false for any item, whatever its repository state.
		return false;
	}

	public boolean isPurged(IItem item) {
		// Reports false for any item, in the same way as isArchived.
		return false;
	}

	public String getActionURLPart() {
		// The action fragment that opens the work item view. getSubactionURLPart adds the id that
		// selects the item.
		return "#action=com.ibm.team.workitem.viewWorkItem";
	}	

	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
        // For a work item handle, the item is fetched to read its numeric ID, for example
        // "&id=42". Any other handle gives null.
        IRepositoryItemService repoSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		if (itemHandle instanceof IWorkItemHandle) {
            IWorkItem wi = (IWorkItem) RepositoryUtils.fetchItem(repoSvc, itemHandle);
			return "&id=" + wi.getId();
		}
		return null;
	}

	/**
	 * Populate the custom attribute list in the workitem JAXB output
	 * @param repoWorkitem work item handle of the input workitem
	 * @param workitem the jaxb Workitem
	 * @param fields request query parameter to limit the fields of the jaxb output
	 * @throws TeamRepositoryException
	 *             if there is a problem retrieving or populating the work item information
	 */
	protected void addCustomAttributes(IWorkItem repoWorkitem, Workitem workitem, IFields fields) throws TeamRepositoryException{
		// add the custom attribute if needed

		if ((fields == null) || fields.select("customAttributes")) 
		{	
			// Every failure in this block, including a failed cast, is rethrown wrapped in a
			// TeamRepositoryException. The customAttributes element is already attached by then
			// and may be only partly filled.
			try {
				IRepositoryItemService itemService = (IRepositoryItemService)getService(IRepositoryItemService.class);
		        IWorkItemServer workItemServer = (IWorkItemServer) getService(IWorkItemServer.class);
				
				CustomAttributes attributes = new CustomAttributes();
				// A new, emptied list is attached to the output before any attribute is added.
				workitem.setCustomAttributes(attributes);

				List<CustomAttributes.CustomAttribute> attList = attributes.getCustomAttribute();
				
				attList.clear();
				
				// Each custom attribute handle is fetched, and its value is turned into a string
				// according to its attribute type. A type not handled below reaches continue and
				// gets no entry.
				List<IAttributeHandle> attHandleList = repoWorkitem.getCustomAttributes();
				if(attHandleList != null){
					if(attHandleList.size() > 0){


						for (ListIterator<IAttributeHandle> iterator = attHandleList.listIterator(); iterator.hasNext(); ) {
							IAttributeHandle attHandle = iterator.next();
							IAttribute att = (IAttribute) RepositoryUtils.fetchItem(itemService, attHandle);

							String dispName = att.getDisplayName();
							String attType = att.getAttributeType();
							String anAttributeValue = null;

							// Boolean, integer and long values are converted with toString.
							if(attType.equals("boolean")){
								Boolean boolVal = (Boolean) repoWorkitem.getValue(att);
								anAttributeValue = boolVal.toString();

							}else if(attType.equals("integer")){
								Integer intVal = (Integer) repoWorkitem.getValue(att);
								anAttributeValue = intVal.toString();

							}else if(attType.equals("long")){

								Long longVal = (Long) repoWorkitem.getValue(att);
								anAttributeValue = longVal.toString();

							}else if(attType.equals("timestamp")){

								// Timestamps are formatted with Abdera's AtomDate. A null
								// timestamp still produces an entry, with no value.
								Timestamp tsVal = (Timestamp) repoWorkitem.getValue(att);
								if (null != tsVal) {
									anAttributeValue = AtomDate.format(tsVal);
								}							
							}
							else if(attType.equals("string")) {
								// String and HTML attribute types are copied as they are, and may
								// be null.
								anAttributeValue = (String)repoWorkitem.getValue(att);
							}
							else if(attType.equals("html")) {
								anAttributeValue = (String)repoWorkitem.getValue(att);
							}
							else if( (attType.equals("mediumHtml")) || (attType.equals("mediumString")) ||
								attType.equals("smallString")) {
								anAttributeValue = (String)repoWorkitem.getValue(att);
							}
							
							else if(attType.equals("priority")){

								// For priority, severity and other enumeration types, a missing
								// value, enumeration or literal skips the attribute entirely,
								// unlike a null timestamp.
								Identifier<IPriority> _priority = (Identifier<IPriority>) repoWorkitem.getValue(att);
								
								if(_priority == null){
									continue;
								}
								
								
				                // The literal name is found in the enumeration of the project
				                // area's built-in priority attribute.
				                IAttribute priorityAttribute = workItemServer.findAttribute(repoWorkitem.getProjectArea(), IWorkItem.PRIORITY_PROPERTY, null);
				                IEnumeration<IPriority> priorityEnum = workItemServer.resolveEnumeration(priorityAttribute, null);
								if(priorityEnum == null){
									continue;
								}
								
								ILiteral literal = priorityEnum.findEnumerationLiteral(_priority);
									
								if(literal == null){
									continue;
								}
					    			
								String priority = literal.getName();
								anAttributeValue = priority;	
							}
							else if(attType.equals("severity")){

								Identifier<ISeverity> _severity = (Identifier<ISeverity>) repoWorkitem.getValue(att);

								if(_severity == null){
									continue;
								}

					            // Severity values are resolved through the project area's built-in
					            // severity attribute.
					            IAttribute severityAttribute = workItemServer.findAttribute(repoWorkitem.getProjectArea(), IWorkItem.SEVERITY_PROPERTY, null);
					            IEnumeration<ISeverity> severityEnum = workItemServer.resolveEnumeration(severityAttribute, null);
								if (severityEnum == null){
									continue;
								}
								ILiteral literal = severityEnum.findEnumerationLiteral(_severity);
								if(literal == null){
									continue;
								}
								
								String severity = literal.getName();
								anAttributeValue = severity;	
							}
							else if (AttributeTypes.isEnumerationAttributeType(attType))
							{
								Identifier<ILiteral> _literal = (Identifier<ILiteral>) repoWorkitem.getValue(att);
								if (_literal == null)
								{
									continue;
								}
								
					            // Any other enumeration type is resolved through the attribute's
					            // own identifier in the work item's project area.
					            IAttribute customAttribute = workItemServer.findAttribute(repoWorkitem.getProjectArea(), att.getIdentifier(), null);
					            IEnumeration<ILiteral> priorityEnum = workItemServer.resolveEnumeration(customAttribute, null);
								if (priorityEnum == null)
								{
									continue;
								}
					    			
								ILiteral literal = priorityEnum.findEnumerationLiteral(_literal);
								if (literal == null)
								{
									continue;
								}
					    			
								String priority = literal.getName();
								anAttributeValue = priority;	
							}
							else{
								// Attribute types not handled above are left out of the output.
								continue;
							}


							//lets populate the data here ....

							CustomAttributes.CustomAttribute attr =  new CustomAttributes.CustomAttribute();
							
							// The type is always set. The name and value are set only when they
							// are non-null.
							attr.setType(attType);
							if (dispName != null)
								attr.setName(dispName);							
							
							if (anAttributeValue != null){												
								attr.setValue(anAttributeValue);								
							}
								

							attList.add(attr);

						}
					}
				}
				
				
				
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}						
								
		}		
	}


	/**
	 * Reports the work item type, the same type that marshal accepts.
	 */
	public IItemType getItemType() {
		return  IWorkItem.ITEM_TYPE;
	}


}
