package com.ibm.team.performance.rtc.tasks.workitems.utils;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IQueryClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.QueryableAttributes;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Helper for work-item operations on the repository and project area held in userState. Most
 * methods store intermediate results in instance fields, so calls that overlap on one instance
 * would overwrite each other's state.
 */
public class WorkItemUtils extends RTCBaseTask {
	/***********************************************************************************
	 *                                        Constants
	 ***********************************************************************************/
	private static final int QUERY_SET_SIZE 		= 20;
	/**
	 * createWorkItemQuerySet tags its work items with this value, and runQuery searches for the
	 * same tag, so the two must stay equal.
	 */
	private static final String QUERY_TAG			= "TestHarnessStandardQuery";
	
	protected ITeamRepository repo;
	private   IWorkItemClient wiService 					= null;
	private   IWorkItemType wiType 						= null;
	private   IWorkItemWorkingCopyManager manager 			= null;
	private   IWorkItemHandle handle 						= null;
	private   WorkItemWorkingCopy wc 						= null;
	private   IWorkItem workItem 							= null;
	private   ICategory category 							= null;
	private   List<ICategory> findCategories 				= null;
	private   List<String> tags 							= null;
	private   IDetailedStatus s 							= null;
	private   IAuditableClient client 						= null;
	private   IQueryableAttribute tagAttribute 				= null;
	private   Expression expression 						= null;
	private   IQueryClient queryClient 						= null;
	private   IQueryResult<IResolvedResult<IWorkItem>> result 	= null;
	private   IQueryableAttribute summaryAttribute 			= null;
	private   IAuditableClient fgAuditableClient 			= null;

	protected String path			= "";
	protected String params			= "";
	protected String response		= "";
	
	protected String projectAreaId			= null;
	protected String projectAreaItemId		= null;
	protected String queryItemId			= null;
	protected String userId					= null;
	protected String queryUuid				= null;
	protected String contribUuid			= null;
	protected String scopeItemId			= null;
	protected String parentUuid				= null;
	protected String folderUuid				= null;
	protected String reportUuid				= null;
	protected String relatedItemId			= null;
	protected String lineId					= null;
	protected String itemId					= null;
	protected String categoryItemId			= null;

	/*********************************************************************************
	 * Query constants
	 *********************************************************************************/
	 // the query descriptor for the query
	protected final int CAN_DEPLOY_QUERY					= 2;
	 // the query descriptor for the query
	protected final int DEFAULT_QUERY_DESCRIPTOR			= 2;
	 // the query descriptors for the query
	protected final int SYSTEM_ROOT_FOLDER_DESCRIPTORS		= 2;
	 // the query descriptors for the query
	protected final int PARAMETER_GROUP_VALUES				= 2; 
	 // the query descriptors for the query
	protected final int FOLDER_AND_QUERY_DESCRIPTORS		= 12;
	 // the query descriptors for the query
	protected final int INIT_DATA							= 3;
	 // how many times to query
	protected final int QUERY_LOOP							= 2;
	 // how many values the request parameters will need
	protected final int VALUES								= 3;


	/*********************************************************************************
	 * Various query constants
	 *********************************************************************************/
	// text value representing the Query rest service
	protected final String QUERY_REST_SERVICE    			= "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService";
	// text value representing the service to fetch plan info
	protected final String PLAN_REST_SERVICE				= "/service/com.ibm.team.apt.internal.service.rest.IPlanRestService";; 
	
	protected final String QUERY_EDITOR						= "/service/com.ibm.team.workitem.common.internal.rest.IQueryEditorRestService";

	// values for the HTTP request parameters
	protected final String WORK_ITEM_TYPE   				= "com.ibm.team.workitem.workItemType";
	protected final String PREDEFINED       				= "com.ibm.team.workitem.queries.predefined";
	protected final String CONFIGURATION    				= "com.ibm.team.workitem.configuration";
	protected final String ATTRIBUTE        				= "com.ibm.team.workitem.attribute";

	/*********************************************************************************
	 * Various work item constants
	 *********************************************************************************/
	// text value representing the work item rest service
	protected final String WORK_ITEM_REST_SERVICE     		= "/service/com.ibm.team.workitem.common.internal.rest.IWorkItemRestService";
	// text value representing the process rest service
	protected final String PROCESS_REST_SERVICE     		= "/service/com.ibm.team.process.internal.common.service.IProcessRestService";
	// client initialisation
	protected final String WEB_UI_INITIALIZER     			= "/service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService";

	/*********************************************************************************
	 * Various dashboard constants
	 *********************************************************************************/
	// text value representing the dashboard service
	protected final String DASHBOARD_REST_SERVICE			= "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService";
	// dashboard viewlet
	protected final String VIEWLET							= "com.ibm.team.dashboard.viewlets.web";
	
	/*********************************************************************************
	 * Various reporting constants
	 *********************************************************************************/
	// text value representing the report service
	protected final String REPORT_REST_SERVICE              = "/service/com.ibm.team.reports.common.internal.service.IReportRestService";

	/***********************************************************************************
	 *                                     Members
	 ***********************************************************************************/
	private static HashMap<WIAttributeType, String> attributeNameMap	= new HashMap<WIAttributeType, String>();
	private static HashMap<String, WIAttributeType> attributeSet 		= new HashMap<String, WIAttributeType>();
	private static ArrayList<String> names									= new ArrayList<String>();
	private static Integer workitemsInitLock					= 0;
	private static Boolean workitemsInit							= false;
	/**
	 * These static values are shared by every instance. -1 marks a value not yet read from the
	 * configuration.
	 */
	private static Integer stringSizeSmall						= -1;
	private static Integer stringSizeMedium						= -1;
	private static Integer stringSizeLarge						= -1;
	private static int minID 	= 1;
	private static int maxID 	= -1;


	/***********************************************************************************
	 *                                        Methods
	 ***********************************************************************************/
	/**
	 * WorkItemUtils Constructer
	 */
	public WorkItemUtils(RTCUserState us) {
		// An already set userState is kept; us is used only when none is set yet.
		if (userState == null) {
			userState = us;
		}
	}

	/**
	 * WorkItemUtils Constructer
	 */
	public WorkItemUtils() {
	}

	/**
	 * This class supplies helpers to tasks and is not a task of its own, so running it always
	 * fails.
	 */
	@Override
	protected String run(String[] args) throws Exception 
	{
		// We shouldn't ever get here
		throw new TeamRepositoryException("!!!! WorkItemUtils should NEVER be run!");
	}

	/**
	 * Creates an IQueryableAttribute from the string summary
	 * @param summary 
	 * @return IQueryableAttribute
	 * @throws TeamRepositoryException 
	 */
	public IQueryableAttribute createSummaryExpression(String summary) throws TeamRepositoryException 
	{
		ITeamRepository repo = userState.teamRepository;
		client = ((IAuditableClient) repo.getClientLibrary(IAuditableClient.class));
		summaryAttribute = 
				QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(((IProjectArea) userState.projectArea), summary, client, null); 
		return summaryAttribute;
	}

	/**
	 * Asserts that an item no longer exists in the repository
	 * Checks if there is an item with UUID 'handle' in the repository, if there isn't
	 * returns true.
	 * @param handle
	 * @return Boolean
	 * @throws TeamRepositoryException 
	 */
	public Boolean assertNotExists(IQueryDescriptorHandle handle) throws TeamRepositoryException 
	{
		// Any TeamRepositoryException other than ItemNotFoundException propagates to the caller. A
		// successful fetch means the item still exists, so false is returned.
		try {
			fgAuditableClient = (IAuditableClient)(userState.teamRepository).getClientLibrary(IAuditableClient.class);
			fgAuditableClient.fetchCurrentAuditable(handle, IQueryDescriptor.DEFAULT_PROFILE, null);
		} catch (ItemNotFoundException e) {
	    	return true;
		}
		return false;
	}

	public String createWorkItemQuerySet(ITeamRepository repo, IProjectArea projectArea) throws Exception
	{
		// Creates QUERY_SET_SIZE (20) defects, each tagged QUERY_TAG, for runQuery to find.
		for (int x=0; x< QUERY_SET_SIZE; x++)
		{
			wiService = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
	
			// The project area must define a work item type with id "defect".
			wiType =  wiService.findWorkItemType((IProjectArea) projectArea, "defect", m_monitor);
	
			manager =  wiService.getWorkItemWorkingCopyManager(); 
			handle =  manager.connectNew(wiType, m_monitor);
			wc = manager.getWorkingCopy(handle); 
			workItem =  wc.getWorkItem(); 
	
			try {
				findCategories = wiService.findCategories(((IProjectArea) projectArea), ICategory.FULL_PROFILE, m_monitor);
				// The project area needs at least one category. An empty list fails here before
				// anything is saved.
				category = findCategories.get(0);
	
				workItem.setCategory(category);
				
				tags = new ArrayList<String>();
				tags.add(QUERY_TAG);
				workItem.setTags2(tags);
	
				workItem.setCreator(repo.loggedInContributor());
				workItem.setOwner(repo.loggedInContributor());
				workItem.setHTMLSummary(XMLString.createFromPlainText("Perf test work item - special set for running queries"));
				
				s = wc.save(null);
	
				if (!s.isOK())// check to see the save was successful 
				{
					throw new TeamRepositoryException("WorkItemUtils Exception: Error saving work item", s.getException());
				}
			}
			catch (Exception e)
			{
				throw e;
			}
			finally {
				// Disconnecting in finally releases the working copy even when the save fails or
				// throws.
				manager.disconnect(workItem); //releases the work item's lock and other resources
			}
			workItem = (IWorkItem) repo.itemManager().fetchCompleteItem(workItem, 0, m_monitor);

		}
		return null;
	}
	
	/**
	 * Executes the tag query and counts its results repeatedly.
	 * If open is set, the first work item found is connected and disconnected again.
	 * 
	 * @param open
	 * @return Boolean - false if the query returned no work items, true otherwise
	 * @throws Exception 
	 */
	public Boolean runQuery(boolean open) throws Exception 
	{
		repo = userState.teamRepository;

		if (repo == null) {
			throw new Exception("repo == null");
		}
	
		client = ((IAuditableClient) repo.getClientLibrary(IAuditableClient.class));
		tagAttribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(((IProjectArea) userState.projectArea), IWorkItem.TAGS_PROPERTY, client, null);

		expression = new AttributeExpression(tagAttribute, AttributeOperation.EQUALS, QUERY_TAG);
		
		queryClient = ((IQueryClient) userState.teamRepository.getClientLibrary(IQueryClient.class));
		// The resolved results are taken before the counting loop, and only they decide the return
		// value and which item is opened.
		result = queryClient.getResolvedExpressionResults(((IProjectArea) userState.projectArea), expression, IWorkItem.SMALL_PROFILE);
		IQueryDescriptor queryDescriptor = queryClient.createQuery(userState.projectArea, 
				"com.ibm.team.workitem.workItemType", "", expression);
		// The returned counts are discarded.
		for (int i = 0; i < 30; i++) {
			queryClient.countQueryResults(queryDescriptor, null);
		}
		// If no work item carries the tag, false is returned and nothing is connected.
		if (!result.hasNext(null))
		{
			return false;
		}
		
		if (open)
		{
			
			IWorkItem workItem = (IWorkItem) ((IResolvedResult) result.next(m_monitor)).getItem();
			BaseTask.taskInfoLog(LogLevel.FINE, "RunQuery/Open: Connecting to selected workitem: " + workItem.getId() );
			connectWorkItem(workItem);
			userState.wiManager.disconnect(workItem);			
		}
		
		return true;
	}

	/**
	 * Connect the work item pointed to by userState.workItem.
	 * @throws Exception
	 */
	public void connectWorkItem() throws Exception
	{
		BaseTask.taskInfoLog(LogLevel.FINE, "Connecting to userState.workitem: " + userState.workItem.getId());
		connectWorkItem(userState.workItem);
	}

	/**
	 * Connect the work item pointed to by workItemPtr.
	 * This will populate the wc and tempWorkItem fields in RTCUserState.
	 * connectWorkItem() should only be used by tasks directly related to 
	 * UpdateCustomAttribute.
	 * @throws Exception
	 */
	public void connectWorkItem(IWorkItem workItemPtr) throws Exception
	{
		// The repository, work item client and working copy manager are created lazily and cached.
		// The manager lives on userState, so a later disconnect must go through
		// userState.wiManager.
		if (repo == null) {
			repo = userState.teamRepository;
		}

		if (userState.wiService == null) {
			userState.wiService = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
		}

		if (userState.wiManager == null) {
			userState.wiManager =  userState.wiService.getWorkItemWorkingCopyManager(); 
		}		

		try {
			workItem = (IWorkItem) repo.itemManager().fetchCompleteItem(workItemPtr, 0, m_monitor);

			// The item must be connected before getWorkingCopy can return its working copy.
			userState.wiManager.connect(workItem, IWorkItem.FULL_PROFILE, m_monitor);
			// Callers edit userState.tempWorkItem and save through userState.wc.
			userState.wc = userState.wiManager.getWorkingCopy(workItem); 
			userState.tempWorkItem = userState.wc.getWorkItem(); 
		} catch (TeamRepositoryException e) {
			// Only repository failures are logged with the work item id before being rethrown.
			// Other exceptions pass through without logging.
			infoLog(LogLevel.ALWAYS, "Error while connecting work item: " + workItemPtr.getId() );
			throw e;
		}
	}

	public void saveWorkItem(String comment) throws TeamRepositoryException
	{
		s = userState.wc.save(m_monitor);
		// The disconnect comes before the status check, so the working copy is released even when
		// the save fails. The comment is logged only after a successful save.
		userState.wiManager.disconnect(userState.tempWorkItem);

		if (!s.isOK())// check to see the save was successful 
		{
			throw new TeamRepositoryException("Error saving work item", s.getException());
		}

		infoLog(LogLevel.FINER, comment);
	}

	/*
	 * Update all workitem customattributes using the project area framework...
	 */
	public void updateAllWorkItemCustomAttributes() throws Exception
	{
		repo = userState.teamRepository;

		if (repo == null) {
			throw new Exception("repo == null");
		}
	
		client = ((IAuditableClient) repo.getClientLibrary(IAuditableClient.class));
		final IProcessItemService service = (IProcessItemService) userState.teamRepository.getClientLibrary(IProcessItemService.class);
		final List projectList = service.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
		
		Iterator iterator = projectList.iterator();
		while (iterator.hasNext()) {
			// Each project area in turn becomes userState.projectArea, and the last one is still
			// set there after the method returns.
			userState.projectArea = (IProjectArea) iterator.next();

			IQueryableAttribute attribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(userState.projectArea, IWorkItem.TAGS_PROPERTY, client, null);
			// Together, the "tags == ''" and "tags != ''" queries cover work items both with and
			// without tags.
			expression = new AttributeExpression(attribute, AttributeOperation.EQUALS, "");

			final Expression expression2 = new AttributeExpression(attribute, AttributeOperation.NOT_EQUALS, "");
			
			queryClient = ((IQueryClient) repo.getClientLibrary(IQueryClient.class));
			result = queryClient.getResolvedExpressionResults(userState.projectArea, expression, IWorkItem.FULL_PROFILE);

			// If either query in a project area finds nothing, the method throws, and later
			// project areas are not processed.
			if (!result.hasNext(m_monitor))
				throw new Exception("No Work Items found");

			while (result.hasNext(m_monitor)) {
				// updateCustomAttribute connects userState.workItem, so it must be set before each
				// call.
				userState.workItem = (IWorkItem) ((IResolvedResult) result.next(m_monitor)).getItem();
				updateCustomAttribute();
			}
	
			final IQueryResult<IResolvedResult<IWorkItem>> result2 = queryClient.getResolvedExpressionResults(userState.projectArea, expression2, IWorkItem.FULL_PROFILE);

			if (!result2.hasNext(m_monitor))
				throw new Exception("No Work Items found");

			while (result2.hasNext(m_monitor)) {
				userState.workItem = (IWorkItem) ((IResolvedResult) result2.next(m_monitor)).getItem();
				updateCustomAttribute();
			}
		}
	}

	/**
	 * Select an existing workItem returning a random Work Item
	 * @throws Exception
	 */

	public IWorkItem selectExistingWorkitem() throws Exception
	{
		//TODO: it would be good to have a cache of work items so we don't need to create so many queries
		IWorkItem workitem = null;
		Integer id=0;

		initializeWorkitems();

		Boolean set = Boolean.FALSE;
		this.repo = userState.teamRepository;

		// This loop runs at most once. Either set becomes true, or a random id with no matching
		// item throws instead of retrying.
		while (!set) {
			// The random id is drawn between minID and the highest known id.
			id		= id(minID, maxWorkItemID());
			IQueryResult<IResolvedResult<IWorkItem>> result = query(WorkItem.ID_PROPERTY, AttributeOperation.EQUALS, id);
			if (!result.hasNext(m_monitor))
				throw new Exception("No Work Items found");
	
			workitem = (IWorkItem) ((IResolvedResult) result.next(m_monitor)).getItem();
			set = Boolean.TRUE;
		}

		infoLog(LogLevel.FINE, "SelectedWorkItem: " + id);

		return workitem;
	}

	/**
	 * Updates userState.workItem with a randomly selected RTC Custom Attribute
	 * @throws Exception
	 */
	public void updateCustomAttribute() throws Exception
	{
		String name;
		WIAttributeType type;

		initializeWorkitems();

		// Needs userState.workItem to be set by the caller.
		connectWorkItem();
		
		int selection			= 0;
		
	    double doubleRand   	= Math.random();	// generate random number between 0 and 1
	    selection				= (int)(doubleRand * (names.size() - 1));	    
		name					= (String) names.get(selection);
		
		infoLog(LogLevel.FINER, "UpdateCustomAttribute selected " + name);

		type 					= (WIAttributeType)attributeSet.get(name);
		
		setCustomAttribute(name, type);
		userState.wc.save(null);
		userState.wiManager.disconnect(userState.workItem);
	} 

	/**
	 * Sets the named custom attribute in the selected work item to a new value
	 * FOR internal use ONLY!! must call initializeWorkitems() before calling
	 * @param attribName
	 * @param attribType
	 * @throws Exception 
	 */
	private void setCustomAttribute(String attribName, WIAttributeType attribType) throws Exception 
	{
		IAttribute type;
		Object newValue	= new String("(unset)");
		IWorkItem workItem;
		
		type = createCustomAttribute(attribName, attribType);
		workItem = userState.wc.getWorkItem();
		// An attribute the item already has gets a value derived from its old one. Otherwise the
		// attribute is added first and given a fresh value.
		if (workItem.hasAttribute(type)) { // .. update the attribute value
			Object oldValue;

			oldValue = workItem.getValue(type);
			newValue = newAttributeValue(attribType, oldValue);
			workItem.setValue(type, newValue); // we may wish to check the return here
		} else {			
			IProjectAreaHandle wp = workItem.getProjectArea();
			infoLog(LogLevel.FINEST, "workitem projectarea = " + wp.getItemId());
			IProjectAreaHandle tp = type.getProjectArea();
			infoLog(LogLevel.FINEST, "type projectarea = " + tp.getItemId());
			workItem.addCustomAttribute(type);			
			newValue = newAttributeValue(attribType, null);
			workItem.setValue(type, newValue);
			// After setValue, hasAttribute confirms that the attribute was really added to the
			// item.
			if (!workItem.hasAttribute(type)) { // attribute hasn't stuck, there's a problem
				throw new Exception ("Attribute didn't stick: " + attribName);
			}
		}
		infoLog(LogLevel.FINE, "setCustomAttribute for work item: " + workItem.getId() + " name(" + attribName + ") type(" + attribType.toString() + ") to " + newValue.toString());
	}

	/**
	 * assumes initializeWorkitems() has already been called
	 */
	private IAttribute createCustomAttribute(String name, WIAttributeType type) throws Exception
	{
		IAttribute attribute;
		String attrType;
		
		infoLog(LogLevel.FINER, "createCustomAttribute: " + name + ", " + type.toString());
		
		IProjectArea projectArea = (IProjectArea) userState.projectArea;

		if (userState.wiService == null) {
			userState.wiService = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
		}
		attribute = userState.wiService.findAttribute(projectArea, name, m_monitor);
		// The attribute is created in the project area only when findAttribute finds none by that
		// name. Its type string comes from attributeNameMap, so LARGE_STRING creates a "string"
		// attribute.
		if (attribute == null) { // create attribute of requested type
			IProjectAreaHandle projectHandle;

			projectHandle = (IProjectAreaHandle) projectArea.getProjectArea();

			infoLog(LogLevel.FINER, "creating attribute: " + name + ", " + type.toString() + " projectItemId = " + projectHandle.getItemId());
			
			// attributeNameMap is filled only by initializeWorkitems, so that must have run first.
			attrType = (String) attributeNameMap.get(type);
			attribute = userState.wiService.createAttribute(projectArea, name, attrType, name, m_monitor);
		}
		return attribute;
	}

	/**
	 * Query the repository
	 * @param property
	 * @param operation
	 * @param value
	 * @return IQueryResult<IResolvedResult<IWorkItem>>
	 * @throws TeamRepositoryException 
	 */
	private IQueryResult<IResolvedResult<IWorkItem>> query(String property, AttributeOperation operation, Object value)  throws TeamRepositoryException 
	{
		// client and queryClient are fetched lazily and reused. The query is always scoped to
		// userState.projectArea.
		if (client == null) {
			client = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
		}
		IQueryableAttribute attribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(((IProjectArea) userState.projectArea), property, client, null);
		expression		= new AttributeExpression(attribute, operation, value);
		
		if (queryClient == null) {
			queryClient = (IQueryClient) repo.getClientLibrary(IQueryClient.class); 
		}
		
		IQueryResult<IResolvedResult<IWorkItem>>  result = queryClient.getResolvedExpressionResults(((IProjectArea) userState.projectArea), expression, IWorkItem.FULL_PROFILE);

		return result;
	}
	
	/**
	 * Returns the highest known work item id, querying the repository
	 * the first time unless a work item was just created
	 * @return int
	 * @throws TeamRepositoryException 
	 */
	private int maxWorkItemID() throws TeamRepositoryException 
	{
		// Right after a work item has been created, its id is taken as the maximum on every call.
		// Otherwise the repository is scanned only once, and the result is cached in the static
		// maxID, which all instances share.
		if (userState.lastCreatedWorkitem > 0) {	// just created a work item, shortcuts don't work!
			maxID = userState.lastCreatedWorkitem;
		} else if (maxID < 0) {		// we haven't set this yet
			// "id != 0" matches every work item, so this first scan resolves all of them with the
			// full profile.
			IQueryResult<IResolvedResult<IWorkItem>>  results = query(WorkItem.ID_PROPERTY, AttributeOperation.NOT_EQUALS, new Integer(0));
	
			IQueryResult<IResolvedResult<IWorkItem>> r = results;
			NullProgressMonitor m = new NullProgressMonitor();
			while (r.hasNext(m)) {
				IResolvedResult<IWorkItem> wi = (IResolvedResult<IWorkItem>) r.next(m_monitor);
				// maxID starts at -1, so the first item found always replaces it.
				if (wi.getItem().getId() > maxID) {
					maxID = wi.getItem().getId();
				}
			}
		}
		return maxID;
	}

	/**
	 * Get a random id between a min and a max
	 * @param min
	 * @param max
	 * @return int
	 */
	private int id(int min, int max) 
	{
		int range = max - min;
		int id = (int) (Math.random() * (range - 1)) + 1;
		id += min;
		return id;
	}

	/**
	 * Generate a new attribute value based on this type
	 * @param WIAttributeType type
	 * @param Object oldvalue
	 * @return Object(the new attribute value)
	 */
	private Object newAttributeValue(WIAttributeType type, Object oldValue) 
	{
		Object value;
		// oldValue must have the Java type matching the attribute type, or the cast fails.
		switch(type) {
		case BOOLEAN:
			Boolean oldBoolean	= (Boolean) oldValue;
			// A null value becomes TRUE; any other value is inverted.
			value				= oldBoolean==null?Boolean.TRUE:Boolean.valueOf(!oldBoolean.booleanValue());
			break;
		case INTEGER:
			Integer oldInteger	= (Integer) oldValue;
			// null starts at 0; otherwise the value goes up by one, for example 4 to 5.
			// Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
			value				= oldInteger==null?0:oldInteger + 1;
			break;
		case LONG:
			Long oldLong		= (Long) oldValue;
			// The result is boxed as a Long, because 0 is widened to long in this expression.
			value				= oldLong==null?0:oldLong + 1;
			break;
		case SMALL_STRING:
			// String values are new random sentences of the configured size. They never depend on
			// the old value.
			value = FileUtils.getSentenceRandomContentsString(stringSizeSmall);
			break;
		case MEDIUM_STRING:
			value = FileUtils.getSentenceRandomContentsString(stringSizeMedium);
			break;
		case LARGE_STRING:
			value = FileUtils.getSentenceRandomContentsString(stringSizeLarge);			
			break;
		default:
			// Every WIAttributeType constant has its own case above, so this is reached only if a
			// constant is added without one.
			value = null;
		}
		return value;
	}

	/**
	 * Private methods
	 */
	private Integer checkStringSize(String configConstant, long maxValue) throws Exception
	{
		Integer property;

		property = RTCConfiguration.getInteger(configConstant);
		// If the configured size is larger than the limit for its type, initialization fails with
		// the offending value in the message.
		if (property > maxValue) {
			throw new Exception ("String size (" + property + ") exceeds maximum size allowed for type (" + maxValue + ")"); 
		}
		return property;
	}

	/**
	 * Must be called before any other methods in this class, initializes various constants
	 *
	 */
	private void initializeWorkitems() throws Exception
	{
		WIAttributeType[] typeList;
		
		// Only the first caller parses the configuration; later callers see workitemsInit set and
		// return at once. If parsing throws, the flag stays false and the next call parses again.
		synchronized (workitemsInitLock) {
			if (workitemsInit == false) {
				stringSizeSmall  	= checkStringSize("PARM_WORKITEM_SMALL_STRING_SIZE", 250);
				stringSizeMedium	= checkStringSize("PARM_WORKITEM_MEDIUM_STRING_SIZE", 1000);
				// The configured sizes must not exceed these limits: 250, 1000 and 32*1024 =
				// 32768.
				stringSizeLarge		= checkStringSize("PARM_WORKITEM_LARGE_STRING_SIZE", 32*1024);
				
				String attributeSetProperty  = "PARM_WORKITEM_ATTRIBUTE_SET";
				String attributeSetInput  = RTCConfiguration.getString(attributeSetProperty);
				
				attributeNameMap.put(WIAttributeType.BOOLEAN, "boolean");
				attributeNameMap.put(WIAttributeType.INTEGER, "integer");
				attributeNameMap.put(WIAttributeType.LONG, "long");
				attributeNameMap.put(WIAttributeType.SMALL_STRING, "smallString");
				attributeNameMap.put(WIAttributeType.MEDIUM_STRING, "mediumString");
				attributeNameMap.put(WIAttributeType.LARGE_STRING, "string");

				typeList = WIAttributeType.values();
				String[] nameList = new String[typeList.length];
				String name;
				String typeTag;
				
				for (int i=0; i<typeList.length; i++) {
					nameList[i] = typeList[i].toString();
				}
				// If the property is unset or empty, names stays empty. updateCustomAttribute then
				// has no attribute to choose, so at least one pair must be configured before it is
				// used.
				if (attributeSetInput != null && attributeSetInput.length() > 0) {
					// The expected format is "name:type,name:type", for example
					// "prio:integer,notes:large_string". Nothing is trimmed, so spaces around the
					// separators become part of the name or the type.
					String[] nameTypePairs = attributeSetInput.split(",");
					if (nameTypePairs != null && nameTypePairs.length > 0) {
						for (int i=0; i<nameTypePairs.length; i++) {
							String s[] = nameTypePairs[i].split(":");
							// split drops trailing empty strings, so "a:" yields one element and
							// is rejected here, just as "a" or "a:b:c" is.
							if (s.length != 2) {	// name, type is all we understand!
								throw new Exception ("Name:Type pair not recognized: " + nameTypePairs[i]);
							}
							name = s[0];
							// Types are matched case-insensitively against the WIAttributeType
							// constant names, so "large_string" maps to LARGE_STRING.
							typeTag = s[1].toUpperCase();
							WIAttributeType type = null;
							try {
								type = WIAttributeType.valueOf(typeTag);
							} catch (Exception e) {
								throw new Exception("Unrecognized type " + typeTag + " in " + attributeSetProperty + " (" + attributeSetInput + ")\n" + "Must be one of " + su.join(",", nameList));
							}
							// A name may appear only once in the whole property.
							if (attributeSet.containsKey(name)) {
								throw new Exception("Duplicate name " + name + "in " + attributeSetProperty);
							}
							attributeSet.put(name, type);
							// names keeps the configuration order. updateCustomAttribute picks its
							// random attribute by index into this list.
							names.add(name);
						}
					}
				}
				workitemsInit = true;
			}
		}
	}

	public enum WIAttributeType {
		BOOLEAN, INTEGER, LONG, SMALL_STRING, MEDIUM_STRING, LARGE_STRING
	};
}
