/*
 * Creates and changes work items, categories, development lines, iterations and plans in a
 * repository for performance-test tasks, keeping most of its live state in the shared userState:
 * repository, project area, working copy manager and current work item. Edits follow a connect,
 * change, save, disconnect order: connectWorkItem leaves a working copy in userState.wc, and
 * saveWorkItem or updateCustomAttribute saves it and disconnects. makeWorkItem and
 * makeWorkItemFromFactory record each new id in userState.lastCreatedWorkitem, and maxWorkItemID
 * uses that id as the upper bound for selectExistingWorkitem. initializeWorkitems reads static
 * settings once from configuration (id range, string sizes, custom attribute names and types), and
 * every instance shares them.
 */
package com.ibm.team.performance.rtc.tasks.workitems.utils;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.client.IIterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanClient;
import com.ibm.team.apt.internal.client.IterationPlanSaveResult;
import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rtc.tasks.base.RTCBaseTask;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.base.RTCUserState;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;
import com.ibm.team.process.client.IProcessClientService;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.utils.DateUtils;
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
import com.ibm.team.workitem.common.internal.rest.IWorkItemRestService;
import com.ibm.team.workitem.common.internal.util.CategoriesManager;
import com.ibm.team.workitem.common.internal.util.CategoryTreeNode;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.AttributeOperation;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.ITimeSheetEntry;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.query.IQueryDescriptor;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Extends RTCBaseTask, but run always throws, so only the helpers are called. Many helpers keep
 * clients, queries and results in instance fields that later calls reuse.
 */
public class WorkItemUtils extends RTCBaseTask {
	//////////////////////////
	// Interfaces / Objects //
	//////////////////////////
	final private static int QUERY_SET_SIZE = 20;
	/**
	 * createWorkItemQuerySet writes this tag onto each work item it makes, and runQuery matches it
	 * with an EQUALS expression, so the two methods see the same set of items.
	 */
	final private static String QUERY_TAG = "TestHarnessStandardQuery";
	
	/**
	 * Several methods set this lazily from userState.teamRepository. query, createTimesheetEntry
	 * and makeWorkItemFromFactory read it without setting it, so one of the setting methods must
	 * run first.
	 */
	protected ITeamRepository repo;
	
	/**
	 * Instance work item client, separate from userState.wiService. getWorkItemType and
	 * makeWorkItemFromFactory need it already set; makeWorkItem and createWorkItemQuerySet set it.
	 */
	protected IWorkItemClient wiService = null;
	private IWorkItemType wiType = null;
	/**
	 * Static cache filled by the first getWorkItemType call, from that call's project area, and
	 * then reused by every instance.
	 */
	private static List<IWorkItemType> wiTypeList = null;
	protected IWorkItemWorkingCopyManager manager = null;
	private IWorkItemHandle handle = null;
	private WorkItemWorkingCopy wc = null;
	private IWorkItem workItem = null;
	private ICategory category = null;
	/**
	 * Categories used to pick a filed-against category. createWorkItemQuerySet sets it.
	 * makeWorkItem reads it and leaves the category unset when it is null; makeWorkItemFromFactory
	 * passes it to the factory as it is.
	 */
	protected List<ICategory> findCategories = null;
	private List<String> tags = null;
	private IDetailedStatus s = null;
	private IAuditableClient client = null;
	private IQueryableAttribute tagAttribute = null;
	private Expression expression = null;
	private IQueryClient queryClient = null;
	private IQueryResult<IResolvedResult<IWorkItem>> result = null;
	private IQueryableAttribute summaryAttribute = null;
	
	/**
	 * assertNotExists fetches this client again on every call.
	 */
	private IAuditableClient fgAuditableClient = null;
	
	// Category map used to create nodes beneath the Root Node
 	protected HashMap<String, CategoryTreeNode> categoryMap = null;
 	/**
 	 * Separator between levels in categoryMap keys, e.g. "Projects/Epic1". createCategories splits
 	 * on its last occurrence to find the parent key.
 	 */
 	static final String CATEGORY_PATH_SEP = "/";
	
	////////////////
	// Parameters //
	////////////////
	protected String path = "";
	protected String params = "";
	// Response from a rest call
	protected String response = "";
	
	protected String projectAreaId = null;
	protected String projectAreaItemId = null;
	protected String queryItemId = null;
	protected String userId = null;
	protected String queryUuid = null;
	protected String contribUuid = null;
	protected String scopeItemId = null;
	protected String parentUuid = null;
	protected String folderUuid = null;
	protected String reportUuid = null;
	// For links between offerings
	protected String relatedItemId = null;
	protected String lineId = null;
	protected String itemId = null;
	// For update categories
	protected String categoryItemId = null;
	
	// Is a PARM_QUERY_DEPLOYED option active
	protected final int CAN_DEPLOY_QUERY = 2;
	// Is a default query descriptor defined
	protected final int DEFAULT_QUERY_DESCRIPTOR = 2;
	// System Created Root Folders
	protected final int SYSTEM_ROOT_FOLDER_DESCRIPTORS = 2;
	// Parameter Group Values
	protected final int PARAMETER_GROUP_VALUES = 2;
	// Query or Folder Descriptors 2 + 10
	protected final int FOLDER_AND_QUERY_DESCRIPTORS = 12;
	// DefaultQuery QUERY_LOOPS times for the server to warm up
	protected final int INIT_DATA = 3;
	protected final int QUERY_LOOP = 2;
	// How many of the results to move through
	protected final int VALUES = 3;
	
	
	//////////////////////////
	// Rest Service Strings //
	//////////////////////////
	protected final String QUERY_REST_SERVICE = "/service/com.ibm.team.workitem.common.internal.rest.IQueryRestService";
	protected final String PLAN_REST_SERVICE = "/service/com.ibm.team.apt.internal.service.rest.IPlanRestService";
	protected final String QUERY_EDITOR = "/service/com.ibm.team.workitem.common.internal.rest.IQueryEditorRestService";
	protected final String WORK_ITEM_TYPE = "com.ibm.team.workitem.workItemType";
	protected final String PREDEFINED = "com.ibm.team.workitem.queries.predefined";
	protected final String CONFIGURATION = "com.ibm.team.workitem.configuration";
	protected final String ATTRIBUTE = "com.ibm.team.workitem.attribute";
	protected final String WORK_ITEM_REST_SERVICE = "/service/com.ibm.team.workitem.common.internal.rest.IWorkItemRestService";
	protected final String PROCESS_REST_SERVICE = "/service/com.ibm.team.process.internal.common.service.IProcessRestService";
	protected final String WEB_UI_INITIALIZER = "/service/com.ibm.team.repository.service.internal.webuiInitializer.IWebUIInitializerRestService";
	protected final String DASHBOARD_REST_SERVICE = "/service/com.ibm.team.dashboard.common.internal.service.IDashboardRestService";
	protected final String VIEWLET = "com.ibm.team.dashboard.viewlets.web";
	protected final String REPORT_REST_SERVICE = "/service/com.ibm.team.reports.common.internal.service.IReportRestService";
	
	public static final String EPIC_TREE = "EPIC_TREE";
	
	// Category node under which new categories are created, and the manager that saves them
	protected CategoryTreeNode categoryStartNode = null;
	/**
	 * setupCategories creates this once per instance for userState.projectArea, and createCategory
	 * saves every new node through it.
	 */
	protected CategoriesManager catManager = null;
	
	
	/**
	 * Fills userState only while it is still null, so a state the inherited field already holds is
	 * kept and us is ignored.
	 */
	public WorkItemUtils(RTCUserState us) {
		if (userState == null) {
			userState = us;
		}
	}
	/**
	 * Leaves userState as inherited; every helper that reads userState needs it set before use.
	 */
	public WorkItemUtils() {
	}	

	@Override
	protected String run(String[] args) throws Exception {
		// Always throws, so WorkItemUtils never runs as a task on its own.
		throw new TeamRepositoryException("!!!! WorkItemUtils should NEVER be run!");
	}
	
	/**
	 * Looks up the queryable work item attribute whose id is the summary argument in
	 * userState.projectArea. The client and the attribute are also kept in fields.
	 */
	public IQueryableAttribute createSummaryExpression(String summary) throws TeamRepositoryException {
		client = (IAuditableClient) userState.teamRepository.getClientLibrary(IAuditableClient.class);
		summaryAttribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(
				userState.projectArea,
				summary,
				client,
				null);
		return summaryAttribute;
	}
	
	/**
	 * Returns true only when fetching the query descriptor fails with ItemNotFoundException. A
	 * successful fetch gives false, and any other repository error reaches the caller.
	 */
	public Boolean assertNotExists(IQueryDescriptorHandle handle) throws TeamRepositoryException 
	{ 
		try 
		{ 
			fgAuditableClient = (IAuditableClient) userState.teamRepository.getClientLibrary(IAuditableClient.class); 
			fgAuditableClient.fetchCurrentAuditable(handle, IQueryDescriptor.DEFAULT_PROFILE, null); 
		} 
		catch(ItemNotFoundException e) 
		{ 
			return true; 
		} 
		return false; 

    }

	/*
	 * 	Creates a set of queries to run against
	 */
	public String createWorkItemQuerySet(ITeamRepository repo, IProjectArea projectArea) throws Exception {
		String retStr = null;
		
		// Creates QUERY_SET_SIZE (20) defect work items. Each is filed against the first category
		// of the project area, tagged QUERY_TAG and created and owned by the logged-in
		// contributor. An empty category list makes get(0) throw before any save.
		for (int x = 0; x < QUERY_SET_SIZE; x++) {
			// First make a work item by brute force, have to deal with categories here
			wiService = (IWorkItemClient) repo.getClientLibrary (IWorkItemClient.class);
			wiType = wiService.findWorkItemType(projectArea, "defect", m_monitor);
			manager = wiService.getWorkItemWorkingCopyManager();
			// Each pass opens a new working copy. The finally block disconnects it whether or not
			// the save succeeds, so no working copy stays open when an exception leaves the loop.
			handle = manager.connectNew(wiType, m_monitor);
			wc = manager.getWorkingCopy(handle);
			workItem = wc.getWorkItem();
			try {
				findCategories = wiService.findCategories(projectArea, ICategory.FULL_PROFILE, m_monitor);
				category = findCategories.get(0);
				// set the category as the first one
				workItem.setCategory(category);
				// Set the tag for the query
				tags = new ArrayList<String>();
				tags.add(QUERY_TAG);
				workItem.setTags2(tags);
				workItem.setCreator(repo.loggedInContributor());
				workItem.setOwner(repo.loggedInContributor());
				workItem.setHTMLSummary(XMLString.createFromPlainText("Perf test work item - special set for running queries"));
				// Save the work item
				s = wc.save(null);
				// A failed save becomes a TeamRepositoryException that carries the status's
				// exception.
				if (!s.isOK())
					throw new TeamRepositoryException("WorkItemUtils Exception: Error saving work item", s.getException());	
			} catch (Exception e) {
				throw e;
			} finally {
				// Disconnect from the working copy.
				manager.disconnect(workItem);
			}
			// Refetches the saved item in full. The result is kept only in the workItem field,
			// which the next pass overwrites.
			workItem = (IWorkItem) repo.itemManager().fetchCompleteItem(
					workItem, 0,
					m_monitor);
		}
		
		return retStr;
	}
	
	
	/**
	 * Finds work items tagged QUERY_TAG in userState.projectArea. It then builds a query
	 * descriptor from the same expression and asks the server to count its results 30 times before
	 * looking at the resolved results.
	 */
	public Boolean runQuery(boolean open) throws Exception {
		repo = userState.teamRepository;
		if (repo == null) {
			throw new Exception("repo == null");
		}
		
		client = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
		
		tagAttribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE)
				.findAttribute(userState.projectArea, IWorkItem.TAGS_PROPERTY, client, null);
		expression = new AttributeExpression(tagAttribute, AttributeOperation.EQUALS,
				QUERY_TAG);
		queryClient = (IQueryClient) userState.teamRepository
				.getClientLibrary(IQueryClient.class);
		
		// Results are resolved with the small profile before the count loop, so the later hasNext
		// check reads this earlier result set.
		result = queryClient.getResolvedExpressionResults(userState.projectArea,
				expression, IWorkItem.SMALL_PROFILE);
		
		IQueryDescriptor queryDescriptor = queryClient.createQuery(userState.projectArea,
				WORK_ITEM_TYPE, "", expression);

		for (int i=0; i < 30; i++) {
			queryClient.countQueryResults(queryDescriptor, null);			
		}
		
		
		// Returns false when no tagged item exists, and true without opening anything when open is
		// false. With open true it connects to the first match and disconnects at once, saving
		// nothing.
		if (!result.hasNext(null)) {
			return false;
		}
		
		if (!open) {
			return true;
		}
		
		IWorkItem workItem = (IWorkItem) result.next(m_monitor).getItem();
		
		BaseTask.taskInfoLog(LogLevel.FINE,"RunQuery/Open: Connecting to selected workitem: " + workItem.getId());
		connectWorkItem(workItem);
		userState.wiManager.disconnect(workItem);
		
		return true;
	}
	
	// connect to the standard userState.workItem
	public void connectWorkItem() throws Exception {
		// Uses userState.workItem, which must be non-null; its id is read for the log before the
		// connect.
		BaseTask.taskInfoLog(LogLevel.FINE,"Connecting to userState.workitem: " + userState.workItem.getId());
		connectWorkItem(userState.workItem);
	}
	
	/**
	 * Fills repo, userState.wiService and userState.wiManager when they are null, then fetches the
	 * complete item and connects it with the full profile. The working copy and its work item are
	 * left in userState.wc and userState.tempWorkItem, and the caller must save and disconnect
	 * them.
	 */
	public void connectWorkItem(final IWorkItem workItemPtr) throws Exception {
		
		if (repo == null) {
			repo = userState.teamRepository;
		}
				
		if (userState.wiService == null) {
			userState.wiService = (IWorkItemClient) repo.getClientLibrary (IWorkItemClient.class);
		}
		
		if (userState.wiManager == null) {
			userState.wiManager = userState.wiService.getWorkItemWorkingCopyManager();
		}

		try {
			workItem = (IWorkItem) repo.itemManager().fetchCompleteItem(
					workItemPtr, 0,
					m_monitor);
			userState.wiManager.connect(workItem, IWorkItem.FULL_PROFILE, m_monitor);
		
			userState.wc = userState.wiManager.getWorkingCopy(workItem);
			userState.tempWorkItem = userState.wc.getWorkItem();
		} catch (TeamRepositoryException e) {
			// Logs the failing id at ALWAYS level and rethrows, so callers still see the error.
			super.infoLog(LogLevel.ALWAYS, "Error while connecting work item: " + workItemPtr.getId());
			throw e;
		}

		return;
	}
	
	/**
	 * Saves userState.wc and disconnects userState.tempWorkItem before checking the status, so the
	 * working copy is released even when the save fails. connectWorkItem must have run first. The
	 * comment argument is only logged at FINER level, after a good save.
	 */
	public void saveWorkItem(String comment) throws TeamRepositoryException {
    	s = userState.wc.save(m_monitor);
    	userState.wiManager.disconnect(userState.tempWorkItem);
    	
    	if (!s.isOK())
            throw new TeamRepositoryException("Error saving work item", s.getException());
    	
    	super.infoLog(LogLevel.FINER, comment);
    	return;
	}
	
	/**
	 * Gen up a timesheet entry
	 * @param workItem
	 * @param startDate
	 * @param timeSpent
	 * @param timeCodeLabel
	 * @param timeCodeId
	 * @return
	 * @throws Exception
	 */
	protected IWorkItem createTimesheetEntry(
			IWorkItem workItem,
			Timestamp startDate,
			Duration timeSpent,
			String timeCodeLabel,
			String timeCodeId)
					throws Exception {

		if (userState.wiService == null) {
			userState.wiService = (IWorkItemClient) repo.getClientLibrary (IWorkItemClient.class);
		}
		
		// Builds a time sheet entry in userState.projectArea, with the work item's owner as
		// creator. It attaches the entry through the work item REST service, not a working copy,
		// and returns the item fetched in full after the post.
		final ITimeSheetEntry entry = userState.wiService.createTimeSheetEntry(userState.projectArea);
		entry.setStartDate(startDate);
		entry.setTimeSpent(timeSpent);
		entry.setTimeCode(timeCodeLabel);
		entry.setTimeCodeId(timeCodeId);
		
	    // Create a special identifier.  For now use the one for Extended
        Identifier<ILiteral> workTypeExtended = Identifier.create(ILiteral.class, "extended");
        entry.setWorkType(workTypeExtended);
        entry.setCreator(workItem.getOwner());
        
		// The post names the work item by its item UUID and, when it has one, its state UUID.
		// updateLinks carries the single addLink command; includeItemId is false, so the entry's
		// JSON has no itemId field.
		IWorkItemRestService.ParmsPostWorkItem2 params = new IWorkItemRestService.ParmsPostWorkItem2();
        params.itemId = workItem.getItemId().getUuidValue(); // work item id
        params.stateId = workItem.getStateId() != null? workItem.getStateId().getUuidValue() : null;
        params.updateLinks = createTimeSheetEntryCommand("addLink", entry, false); // command to add the timesheet to the work item
        
        IWorkItemRestService workItemService = (IWorkItemRestService) repo.getClientLibrary(IWorkItemRestService.class);
        workItemService.postWorkItem2(params);
        
        workItem = (IWorkItem) repo.itemManager().fetchCompleteItem((IWorkItemHandle) workItem.getItemHandle(), 0, m_monitor);
		return workItem;
	}
	
	
	/**
	 * Wraps the entry as the target end of a timeSheetEntry link command with keys cmd, type, end
	 * and item, then serializes it to JSON text and returns it as a one-element array.
	 */
	protected String[] createTimeSheetEntryCommand(String commandId, ITimeSheetEntry entry, boolean includeItemId) throws IOException {
		final JSONObject command = new JSONObject();
		command.put("cmd", commandId);
		command.put("type", "com.ibm.team.workitem.linktype.timeSheetEntry");
		command.put("end", "target");
		command.put("item", createJSONObject(entry, includeItemId));

		final StringWriter writer = new StringWriter();
		command.serialize(writer);
		return new String[] { writer.toString() };
	}
	
	/**
	 * Fills in the entry's fields: start date as RFC 3339 text, time code label and id, work type
	 * identifier string, time spent as a long, and creator UUID. itemId is added only when
	 * includeItemId is true. Start date, work type and creator must all be set, because each is
	 * dereferenced.
	 */
	private JSONObject createJSONObject(ITimeSheetEntry entry, boolean includeItemId) {
		final JSONObject object = new JSONObject();
		if (includeItemId)
			object.put("itemId", entry.getItemId().getUuidValue());

		object.put("startDate", DateUtils.formatTimeRFC3339(entry.getStartDate()));
		object.put("timeCode", entry.getTimeCode());
		object.put("timeCodeId", entry.getTimeCodeId());
		object.put("workType", entry.getWorkType().getStringIdentifier());
		object.put("timeSpent", entry.getTimeSpent().longValue());
		object.put("creator", entry.getCreator().getItemId().getUuidValue());

		return object;
	}
	
	/**
	 * Walks every project area, setting each in turn as userState.projectArea. In each area it
	 * updates one random custom attribute on every work item whose tags equal the empty string,
	 * then on every one whose tags do not. Either query finding nothing throws and stops the walk.
	 * After a full walk, userState.projectArea holds the last project area.
	 */
	public void updateAllWorkItemCustomAttributes() throws Exception {
		repo = userState.teamRepository;
		
		if (repo == null) {
			throw new Exception("repo == null");
		}
			
		client = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
		IProcessItemService service = (IProcessItemService) userState.teamRepository.getClientLibrary(IProcessItemService.class);
		java.util.List projectList = service.findAllProjectAreas(IProcessClientService.ALL_PROPERTIES, null);
		Iterator iterator = projectList.iterator();
		
		while (iterator.hasNext()) {
			userState.projectArea = (IProjectArea) iterator.next();
		
			IQueryableAttribute tagAttribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE)
					.findAttribute(userState.projectArea, IWorkItem.TAGS_PROPERTY, client, null);
			expression = new AttributeExpression(tagAttribute, AttributeOperation.EQUALS,
					"");
			Expression expression2 = new AttributeExpression(tagAttribute, AttributeOperation.NOT_EQUALS,
					"");
			queryClient = (IQueryClient) repo
					.getClientLibrary(IQueryClient.class);
			
			result = queryClient.getResolvedExpressionResults(userState.projectArea,
					expression, IWorkItem.FULL_PROFILE);
			
			if (!result.hasNext(m_monitor)) {
				throw new Exception("No Work Items found");
			}
			
			while (result.hasNext(m_monitor)) {
				// Each match becomes userState.workItem, because updateCustomAttribute works on
				// that field.
				userState.workItem = (IWorkItem) result.next(m_monitor).getItem();
				updateCustomAttribute();
			}
			
			IQueryResult<IResolvedResult<IWorkItem>> result2 = 
					queryClient.getResolvedExpressionResults(userState.projectArea,
					expression2, IWorkItem.FULL_PROFILE);
			
			if (!result2.hasNext(m_monitor)) {
				throw new Exception("No Work Items found");
			}
			
			while (result2.hasNext(m_monitor)) {
				userState.workItem = (IWorkItem) result2.next(m_monitor).getItem();
				updateCustomAttribute();
			}
		}
				
		return;
	}
	
	/**
	 * Select an existing work item, either stepping through the configured
	 * id range or picking a random id
	 * @return
	 * @throws Exception 
	 */

	public IWorkItem selectExistingWorkitem() throws Exception {
		IWorkItem workitem = null;
	    Integer id = 0;
	    IResolvedResult<IWorkItem> item;

		initializeWorkitems();
		Boolean set = false;
		this.repo = userState.teamRepository;
		
		// With skip > 0 from PARM_WORKITEM_RANGE, each user steps through ids from its own offset,
		// starting while lastWorkItemID is negative. Example: minID 1, maxID 100, skip 10 and user
		// id "user_3" give offset 3 and ids 3, 13, …, 93; then 103 is over maxID, so the next id
		// wraps back to 3. Otherwise an id is drawn at random between minID and maxWorkItemID().
		while (!set) {
			if (skip > 0) {
				if (userState.offset < 0) {
				    // Initialize our id offset (based on userID)
				    int c = baseUserState.userID.lastIndexOf("_");
				    // The offset is the number after the last underscore in baseUserState.userID;
				    // text there that is not a number makes the Integer parse throw.
				    userState.offset = new Integer(baseUserState.userID.substring(c+1));
				}
				
				if (userState.lastWorkItemID > 0) {
					id = userState.lastWorkItemID + skip;
				}
				
			    if (userState.lastWorkItemID < 0 || id > maxID) {
			    	// if we haven't recorded one, or if out of range
			    	id = minID + userState.offset - 1;
			    }
				// The chosen id is stored so that the next call continues from it.
				userState.lastWorkItemID = id;
			} else {
				id = id(minID, this.maxWorkItemID());
			}

		    // The loop ends after its first pass, either with the match or with the exception
		    // below when no work item has the chosen id.
		    IQueryResult<IResolvedResult<IWorkItem>> result = query(WorkItem.ID_PROPERTY,AttributeOperation.EQUALS, id);

			if (!result.hasNext(m_monitor)) {
				throw new Exception("No Work Items found");
			}
			
			item = result.next(m_monitor);
			workitem = item.getItem();
			set=true;

		}
		
		infoLog(LogLevel.FINE, "SelectedWorkItem: " + id);
		
		return workitem;
	}


	/**
	 * Update a randomly chosen custom attribute on userState.workItem
	 *
	 */
	public void updateCustomAttribute() throws Exception {
		
		// initializeWorkitems must run before names is read. userState.workItem is connected, one
		// configured attribute name is picked at random and set through setCustomAttribute, then
		// the working copy is saved and disconnected. With no PARM_WORKITEM_ATTRIBUTE_SET entries,
		// names is empty and get throws.
		initializeWorkitems();
		connectWorkItem();

		double random = Math.random();
		int position = (int)(random * (names.size()-1));
		String name = names.get(position);
		infoLog(LogLevel.FINER, "UpdateCustomAttribute selected " + name);
		setCustomAttribute(name, attributeSet.get(name));
		userState.wc.save(null);
		userState.wiManager.disconnect(userState.workItem);
	}
	
	
	/**
	 * @param attribName The name of the attribute that is to be set on the work item
	 * @param attribType The type of the attribute
	 */
	private void setCustomAttribute(String attribName, WIAttributeType attribType) throws Exception {
		// First make sure the attributes exist
		IAttribute type = createCustomAttribute(attribName, attribType);
		
		// Uses the working copy from connectWorkItem, so userState.wc must be connected before
		// this call.
		IWorkItem item = userState.wc.getWorkItem();
		Object newValue = new String("(unset)");
		Object oldValue;
		
		// An attribute the item already has gets a value derived from its current one. Otherwise
		// the attribute is first added to the item as a custom attribute and given a starting
		// value, and the method throws if the item still lacks it afterwards.
		if (item.hasAttribute(type)) {
			oldValue = item.getValue(type);
			newValue = newAttributeValue(attribType, oldValue);
			item.setValue(type, newValue);
		} else {

			// Both project area ids are logged at FINEST level, so the work item's area can be
			// compared with the attribute's.
			IProjectAreaHandle wp = item.getProjectArea();
			infoLog(LogLevel.FINEST, "workitem projectarea = " + wp.getItemId());
			IProjectAreaHandle tp = type.getProjectArea();
			infoLog(LogLevel.FINEST, "type projectarea = " + tp.getItemId());
			
			item.addCustomAttribute(type);
			newValue = newAttributeValue(attribType, null);
			item.setValue(type, newValue);
			if (!item.hasAttribute(type)) {
				throw new Exception("Attribute didn't stick: " + attribName);
			}
		}
		
		infoLog(LogLevel.FINE, "setCustomAttribute for work item: " + item.getId() + " name(" + attribName + ") type(" + attribType.toString() + ") to " + newValue.toString());
		return;	
	}	
	
	
	
	/**
	 * Looks the attribute up by name in userState.projectArea and creates it only when it is
	 * missing, using the type string from attributeNameMap (SMALL_STRING gives "smallString").
	 * Repeated calls for the same name reuse the existing attribute.
	 */
	private IAttribute createCustomAttribute (String name, WIAttributeType type) throws Exception 
	{
		infoLog(LogLevel.FINER, "createCustomAttribute: " + name + ", " + type.toString());
		
		IProjectArea projectArea = userState.projectArea;
		IAttribute attribute;
		
		if (userState.wiService == null) {
			userState.wiService = (IWorkItemClient) repo.getClientLibrary (IWorkItemClient.class);
		}

		attribute = userState.wiService.findAttribute(projectArea, name, m_monitor);
		if (attribute == null) {
			// doesn't exist, create
			IProjectAreaHandle projectHandle = projectArea.getProjectArea();
			infoLog(LogLevel.FINER, "creating attribute: " + name + ", " + type.toString() + " projectItemId = " + projectHandle.getItemId());
			String attrType = WorkItemUtils.attributeNameMap.get(type);
			attribute = userState.wiService.createAttribute(projectArea, name, attrType, name, m_monitor);
		}
		return attribute;
	}
	
	/**
	 * Runs a one-condition query on a work item property in userState.projectArea and returns
	 * resolved results with the full profile. The auditable and query clients are created on first
	 * use, and the expression is also kept in the expression field.
	 */
	private IQueryResult<IResolvedResult<IWorkItem>> query(	String property, AttributeOperation operation, Object value)
            throws TeamRepositoryException 
    {
		if (client == null) {
			client = (IAuditableClient) repo
					.getClientLibrary(IAuditableClient.class);
		}
		
        IQueryableAttribute attribute = QueryableAttributes.getFactory(IWorkItem.ITEM_TYPE).findAttribute(userState.projectArea, property, client, null);
        expression = new AttributeExpression(attribute, operation, value);
        
        if (queryClient == null) {
			queryClient = (IQueryClient) repo .getClientLibrary(IQueryClient.class);
        }
        
        IQueryResult<IResolvedResult<IWorkItem>> result = queryClient.getResolvedExpressionResults(userState.projectArea, expression, IWorkItem.FULL_PROFILE);
        
        return result;
    }
	
    /**
     * The upper id bound is the last work item this user created, when there is one, written into
     * the static maxID that all instances share. Otherwise, while maxID is still negative, it is
     * computed once by scanning every work item with an id other than 0 and keeping the largest. A
     * maxID from PARM_WORKITEM_RANGE or an earlier scan skips the scan.
     */
    private int maxWorkItemID() throws TeamRepositoryException {			
		if (userState.lastCreatedWorkitem > 0) {
			maxID = userState.lastCreatedWorkitem;
		} else {
			// Find the highest work item id in the project area
			if (maxID < 0) {
				IQueryResult<IResolvedResult<IWorkItem>> results;
				results = query(WorkItem.ID_PROPERTY,AttributeOperation.NOT_EQUALS, new Integer(0));
				while(results.hasNext(new NullProgressMonitor())) {
					final IResolvedResult<IWorkItem> result = (IResolvedResult<IWorkItem>) results.next(m_monitor);
					if (result.getItem().getId() > maxID) {
						maxID = result.getItem().getId();
					}
				}
			}
		}
		return maxID;		
		
	}
	
    /**
     * Example: min 1, max 11 gives range 10; random * 9 truncates to 0..8, plus 1 gives 1..9, plus
     * min gives 2..10.
     */
    private int id(int min, int max) {
		int range = max - min;
		// choose an int between 1 and range - 1
		int id =(int)(java.lang.Math.random() * (range - 1)) + 1;
		id += min;
		return id;
	}
    
    // Calculates a new attribute value based on its current value.
	private Object newAttributeValue(WIAttributeType type, Object oldValue) {
		switch(type) {
		case BOOLEAN:
			Boolean oldBoolean = (Boolean) oldValue;
			return oldBoolean != null? !oldBoolean : true;
		case INTEGER:
			Integer oldInteger = (Integer) oldValue;
			return oldInteger != null ? oldInteger + 1 : 0;
		case LONG:
			Long oldLong = (Long) oldValue;
			return oldLong != null ? oldLong + 1 : 0l;
		case SMALL_STRING:
			return FileUtils.getSentenceRandomContentsString(stringSizeSmall);
		case MEDIUM_STRING:
			return FileUtils.getSentenceRandomContentsString(stringSizeMedium);
		case LARGE_STRING:
			return FileUtils.getSentenceRandomContentsString(stringSizeLarge);
		}	
		return null;
	}
	
	/**
	 * Reads an integer setting and throws when it is above maxValue, so a small size of 300
	 * against the 250 limit throws. Values at or below the limit pass.
	 */
	private Integer checkStringSize(String configConstant, long maxValue) throws Exception {
		Integer property = RTCConfiguration.getInteger(configConstant);
		if (property > maxValue) {
			throw new Exception("String size (" + property + ") exceeds maximum size allowed for type (" + maxValue + ")");
		}
		return property;
	}
	
	// Initialize the work item file attribute stuff
    private static HashMap<WIAttributeType, String> attributeNameMap = new HashMap<WIAttributeType, String>();
    private static HashMap<String, WIAttributeType> attributeSet = new HashMap<String, WIAttributeType>();
    private static ArrayList<String> names = new ArrayList<String>();
    /**
     * The same Integer object serves as the monitor for the one-time setup; workitemsInit records
     * that the setup has finished.
     */
    private static Integer workitemsInitLock = 0;
    private static Boolean workitemsInit = false;
    /**
     * These stay -1 until initializeWorkitems reads the configured sizes.
     */
    private static Integer stringSizeSmall = -1;
    private static Integer stringSizeMedium = -1;
    private static Integer stringSizeLarge = -1;
	/**
	 * Defaults when PARM_WORKITEM_RANGE is empty: minID 1; maxID -1, so maxWorkItemID scans for
	 * the highest id; skip -1, so selectExistingWorkitem picks ids at random.
	 */
	private static int minID = 1;
	private static int maxID = -1;
	private static int skip = -1;
    
	
	/**
	 * Reads the work item settings once per process under workitemsInitLock, so concurrent first
	 * callers wait and later calls return at once.
	 */
	private void initializeWorkitems() throws Exception {
		 // Read work item settings
		 String[] tokens = null;
         synchronized(workitemsInitLock) {
	         if (!workitemsInit) {
	        	 minID = 1;
	        	 maxID = -1;
	        	 
	        	 
	        	 // PARM_WORKITEM_RANGE has the form "min,max,skip", e.g. "1,500,20". Fewer than
	        	 // three tokens throw, extra tokens are ignored, and a token that is not a number
	        	 // fails the Integer parse.
	        	 String range = RTCConfiguration.getString("PARM_WORKITEM_RANGE");
	        	 if (!range.isEmpty()) {
	        		 tokens = range.split(",");
	        		 if (tokens.length < 3) {
	        			 throw new Exception("PARM_WORKITEM_RANGE expects min,max,skip values: " + range);
	        		 }
	        		 minID = new Integer(tokens[0]);
	        	 
	        		 maxID = new Integer(tokens[1]);
	        		 skip  = new Integer(tokens[2]);
	        	 }
	        	 
	            // Each string size is capped for its type: 250 for small, 1000 for medium, 32 *
	            // 1024 = 32768 for large.
	            final String WORK_ITEM_STRING_SIZE_SMALL = "PARM_WORKITEM_SMALL_STRING_SIZE";
	            final String WORK_ITEM_STRING_SIZE_MEDIUM = "PARM_WORKITEM_MEDIUM_STRING_SIZE";
	            final String WORK_ITEM_STRING_SIZE_LARGE = "PARM_WORKITEM_LARGE_STRING_SIZE";
	            
	            /*
	             * Datatype inputs as long tokens
	             */
	            stringSizeSmall = checkStringSize(WORK_ITEM_STRING_SIZE_SMALL, 250);
	            stringSizeMedium = checkStringSize(WORK_ITEM_STRING_SIZE_MEDIUM, 1000);
	            stringSizeLarge = checkStringSize(WORK_ITEM_STRING_SIZE_LARGE, 32 * 1024);
	            
	            /*
	             * Attribute inputs as name:type tokens
	             */
	            final String WORK_ITEM_ATTRIBUTE_SET = "PARM_WORKITEM_ATTRIBUTE_SET";
	            final String workItemAttributes = RTCConfiguration.getString(WORK_ITEM_ATTRIBUTE_SET);
	
	            // Build map from attribute type to attribute type string used in code below.
	            attributeNameMap.put(WIAttributeType.BOOLEAN, "boolean");
	            attributeNameMap.put(WIAttributeType.INTEGER, "integer");
	            attributeNameMap.put(WIAttributeType.LONG, "long");
	            attributeNameMap.put(WIAttributeType.SMALL_STRING, "smallString");
	            attributeNameMap.put(WIAttributeType.MEDIUM_STRING, "mediumString");
	            attributeNameMap.put(WIAttributeType.LARGE_STRING, "string");
	            
	            // Get all possible type enum names as a string list used for error messages.
	            WIAttributeType[] typeList = WIAttributeType.values();
	            String[] nameList = new String[typeList.length];
	            for (int i = 0; i < typeList.length; i++) {
	            	nameList[i] = typeList[i].toString();    
	            }
	
	            // PARM_WORKITEM_ATTRIBUTE_SET is a comma list of name:type pairs, e.g.
	            // "size:integer,notes:large_string". Types are upper-cased before the enum lookup,
	            // so case does not matter. A pair without exactly one colon, an unknown type or a
	            // repeated name throws.
	            if (workItemAttributes != null && workItemAttributes.length() > 0) {
		            String[] nameTypePairs = workItemAttributes.split(",");
		            if (nameTypePairs != null && nameTypePairs.length > 0) {
		                for (int i = 0; i < nameTypePairs.length; ++i) {
		                	String[] parts = nameTypePairs[i].split(":");
		                	if (parts.length != 2) {
		                		throw new Exception("Name:Type pair not recognized: " + nameTypePairs[i]);
		                	}
		                    String name = parts[0];
		                    String typeTag = parts[1].toUpperCase();
		                    WIAttributeType type = null;
		                	try {
		                        type = WIAttributeType.valueOf(typeTag);
		                	} catch (Exception e) {
		                        throw new Exception("Unrecognized type " + typeTag + " in " + WORK_ITEM_ATTRIBUTE_SET + " (" + workItemAttributes + 
		                        		")\nMust be one of " + su.join(",", nameList));
		                	}
		                	if (attributeSet.containsKey(name)) {
		                        throw new Exception("Duplicate name " + name + "in " + WORK_ITEM_ATTRIBUTE_SET);
		                	}
		                    attributeSet.put(name, type);
		                    names.add(name);
		                }
		            }
	            }
	            // Set only after every earlier step has succeeded.
	            workitemsInit = true;
	        }
        }
	}    
	
	
	/**
	 * Look through all development lines and return one with the given name
	 * 
	 * @param name
	 * @return null if not found
	 * @throws TeamRepositoryException
	 */
	protected IDevelopmentLine getDevelopmentLine(String name) throws TeamRepositoryException {
		// Fetches each development line of userState.projectArea in turn and returns the first
		// whose name equals the argument exactly. Returns null when none match or the project area
		// returns no lines array.
		IItemManager imgr = userState.teamRepository.itemManager();
		IDevelopmentLineHandle[] dlh = userState.projectArea.getDevelopmentLines();
		if (dlh != null) {
			for (int i=0; i < dlh.length; i++) {
				IDevelopmentLine dl = (IDevelopmentLine) imgr.fetchCompleteItem(dlh[i], 2, m_monitor);
				if (dl.getName().equals(name)) {
					return dl;
				}
			}
		} else {
			// can't find, return null
			return null;
		}
		return null;		
		
	}
	
	  /**
	   * Create a development line in the current project area
	   * 
	   * @param name
	   * @return
	   * @throws TeamRepositoryException
	   */
	protected IDevelopmentLine createDevelopmentLine(
			String name,
			java.sql.Date startDate,
			java.sql.Date endDate
			)
			throws TeamRepositoryException
			{
		IDevelopmentLine developmentLine = null;
		
		String id = name.replace(" ", "_");
		BaseTask.taskInfoLog(LogLevel.FINEST, "Creating Development Line: " + name + " (" + id + ")");
		
		IProcessItemService service = (IProcessItemService) userState.teamRepository.getClientLibrary(IProcessItemService.class);

		/* The project area has to be a working copy; its changes are saved
	     * together with the development line below.
	     */
		IProjectArea projectArea = (IProjectArea) service.getMutableCopy(userState.projectArea);

	    // create a development line
	    developmentLine = (IDevelopmentLine) IDevelopmentLine.ITEM_TYPE.createItem();
	    
	    // Here is where the name, id are set
	    developmentLine.setId(id);
	    developmentLine.setName(name);

	    // set the new development line's project area
	    developmentLine.setProjectArea(projectArea);

	    // Here are the start and end dates
		  
	    if (startDate != null) {
	        developmentLine.setStartDate(startDate);
	    }
	    
	    if (endDate != null) {
	        developmentLine.setEndDate(endDate);
	    }

	    // here the development line is added to the project area
	    projectArea.addDevelopmentLine(developmentLine);
	    
		// Assign the development line to every root team area
		ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();

		// Every root team area of the hierarchy gets the new line; child team areas are not
		// touched here.
		Set<ITeamAreaHandle> rootSet = hierarchy.getRoots();
		
		Iterator<ITeamAreaHandle> rootIterator = rootSet.iterator();
		while (rootIterator.hasNext()) {
			ITeamAreaHandle teamAreaHandle = rootIterator.next();
			hierarchy.setDevelopmentLine(teamAreaHandle, developmentLine);
		}
		
	    // Save the project area changes
	    IProcessItem[] updates = service.save(new IProcessItem[]
	        {
	            projectArea, developmentLine
	        }, m_monitor);
	    
	    
	    // The project area and line are saved in one call. The code reads updates[0] as the
	    // project area and updates[1] as the line, matching the input order, and the saved project
	    // area replaces userState.projectArea for later calls.
	    userState.projectArea = (IProjectArea) updates[0];
	    developmentLine = (IDevelopmentLine) updates[1];

	    return developmentLine;
			}
	  
	  
	  protected IIteration createIteration(
			  String name,
			  IDevelopmentLine devLine,
			  IIteration parentIteration,
			  java.sql.Date startDate,
			  java.sql.Date endDate
			  
		)
			throws TeamRepositoryException
	{
		// The id joins the line id and the name, with spaces made underscores, so line "Perf_Line"
		// and name "Sprint 2" give "Perf_Line_Sprint_2".
		final String id = devLine.getId() + "_" + name.replace(" ","_");
		BaseTask.taskInfoLog(LogLevel.FINEST, "Creating Iteration: " + name + " (" + id + ") under DevelopmentLine: " + devLine.getName() + " (" + devLine.getId() + ")");

		IProcessItemService service = (IProcessItemService) userState.teamRepository
			    .getClientLibrary(IProcessItemService.class);

		// retrieve a working copy of the development line passed as a parameter
		IDevelopmentLine workingDevLine = (IDevelopmentLine) service.getMutableCopy(devLine);

		// create a iteration
		final IIteration newIteration = (IIteration) IIteration.ITEM_TYPE.createItem();
		// set the iteration name
		newIteration.setName(name);
		
		// set the iteration id, built from the development line id and the name
		newIteration.setId(id);
		
		// set the new iteration's development line
		newIteration.setDevelopmentLine(workingDevLine);
		
		// Here are the start and end dates
		  
	    if (startDate != null) {
	    	newIteration.setStartDate(startDate);
	    }
	    
	    if (endDate != null) {
	    	newIteration.setEndDate(endDate);
	    }
	    
	    // Every new iteration is marked as having a deliverable. A child iteration is then linked
	    // both ways to a working copy of its parent and saved with the line and the new iteration.
	    // A top-level iteration is added to the working line instead. In both branches all changed
	    // items go into a single save.
	    newIteration.setHasDeliverable(true);

		// use the development lines API to add and remove iterations, not
	    // the iteration's CRUD API
		if (parentIteration != null) {
      	
	      // retrieve a working copy of the iteration passed as a parameter
	      IIteration iterationCopy = (IIteration) service.getMutableCopy(parentIteration);
	      iterationCopy.addChild(newIteration);
	      newIteration.setParent(iterationCopy);
	  
	      // save all the modifications in one call
	      service.save(new IProcessItem[] {workingDevLine, iterationCopy, newIteration}, m_monitor);
	      
	    } else {
	      // adding the new Iteration to the development line also take care of setting the right 'DevelopmentLine' attribute
	      // on the new Iteration
	      workingDevLine.addIteration((IIterationHandle) newIteration.getItemHandle());

	      // save all the modifications in one call
	      service.save(new IProcessItem[] {workingDevLine, newIteration}, m_monitor);
	    }
		
		return newIteration;
	}
	
	  /**
	   * Get a Release planned item i.e. Iteration
	   * @param releaseName		Name of the release to retrieve
	   * @return
	   * @throws Exception
	   */
	  protected IIteration getIteration(String releaseName) throws Exception {
		  
		  // Finds the release under the development line named by PARM_TIMELINE_NAME, creating
		  // that line without dates when it does not exist yet. An empty or null setting throws
		  // before any lookup.
		  String name = RTCConfiguration.getString("PARM_TIMELINE_NAME");
		  if (name == null || name.equals("")) {
			  throw new Exception("PARM_TIMELINE_NAME property not set to provide development line name");
		  }
		  IDevelopmentLine devLine = getDevelopmentLine(name);
		  if (devLine == null) {
			  devLine = createDevelopmentLine(name, null, null);
		  }
		  return getIteration(releaseName, devLine);
	  }
	
	  /**
	   * Fetches the line's iterations one at a time and returns the first whose name matches
	   * exactly; no match throws.
	   */
	  protected IIteration getIteration(String releaseName, IDevelopmentLine devLine) throws Exception {
		  
		  	IIterationHandle[] releases = devLine.getIterations();
			IIteration release = null;
			
			if (releases != null) {
				for (int i = 0; i < releases.length; i++) {
					IIteration iteration = (IIteration) userState.teamRepository.itemManager().fetchCompleteItem(releases[i], 2, m_monitor);
					if (iteration.getName().equals(releaseName)) {
						release = iteration;
						break;
					}
				}
			}
			
			if (release == null) {
				throw new Exception("Unable to find release " + releaseName);
			}
			return release;
	  }

	
	
	/**
	 * Creates the CategoriesManager once per instance, finds the start node by a depth-first name
	 * search from the root, and creates categoryMap when it is missing. The node name comes from
	 * PARM_WORKITEM_EPIC_CATEGORY_NODE, or from the project name when that setting is empty or
	 * "unset". Not finding the node throws.
	 */
	private void setupCategories() throws Exception
	{
		IAuditableClient auditableClient = (IAuditableClient) userState.teamRepository.getClientLibrary( IAuditableClient.class );
		
		if (catManager == null) {
			this.catManager = CategoriesManager.createInstance(auditableClient, userState.projectArea, m_monitor);
		}
        
        CategoryTreeNode rootNode = catManager.getRoot();
       
        String nodeToFind = Configuration.getString("PARM_WORKITEM_EPIC_CATEGORY_NODE");
        if ("".equals(nodeToFind) || "unset".equals(nodeToFind)) {
        	nodeToFind = userState.projectName;
        }
				
        categoryStartNode = walkAndFindCategoryNode(rootNode, nodeToFind);
        if (categoryStartNode == null) {
        	throw new Exception("Unable to find root node for " + nodeToFind);
        }
        if (categoryMap == null) {
        	categoryMap = new HashMap<String, CategoryTreeNode>();
        }
        return;
	}
	
	/**
	 * Creates a category named categoryName directly under the start node, keyed by its own name.
	 */
	protected void createCategory(String categoryName)
			throws Exception
		{
		createCategory(categoryName, null, null);
		}
	/**
	 * Create a new category from the category starting point defined in
	 * setupCategories
	 * 
	 * categoryKey can be a path name! <parent>/<new value> i.e. "Projects/Epic1"
	 * 
	 * @param categoryName
	 * @param categoryKey
	 * @throws Exception
	 */
	protected void createCategory(String categoryName, String categoryKey, CategoryTreeNode parentNode)
			throws Exception
	{
		// Runs setupCategories on every call, so the start node is looked up again each time. A
		// key already in categoryMap makes the call do nothing, so repeats of the same key create
		// one node. A new node gets userState.teamAreaHandle as its default team area and is saved
		// at once.
		CategoryTreeNode createdNode = null;
		this.setupCategories();
		CategoryTreeNode parent = parentNode;
		String key = categoryKey;
		if (parent == null) {
			parent = this.categoryStartNode;
		}
		if (categoryKey == null) {
			key = categoryName;
		}
		
		if (categoryMap.get(key) == null) {
			createdNode = parent.createChild(categoryName);
			categoryMap.put(key, createdNode);
			createdNode.setDefaultTeamArea(userState.teamAreaHandle);
			catManager.save(null);
		}	
	}
	
	/**
	 * Create a tree of category nodes. 
	 * Order and depth are important.
	 * @param names
	 * @throws Exception
	 */
	protected void createCategories(String[] names)
			throws Exception
	{
		
		// Names must list parents before children. "Projects/Epic1" splits at the last "/" into
		// parent key "Projects" and node name "Epic1", and the parent is looked up in categoryMap.
		// A name without "/" looks up the key ""; when no category has that key, createCategory
		// falls back to the start node.
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			// The first call, with no map yet, creates the name under the start node through
			// createCategory, which also builds the map; the check below then finds the name and
			// skips it.
			if (categoryMap == null) {
				// start it up from the root node
				createCategory(name, name, null);
			}
			if (categoryMap.get(name) == null) {
				// Doesn't exist, add it, first findout where to add from
				// i.e. Projects/Epic1 would map to Projects if we walk to
				// find the part before "/" which is "Projects" not "Projects/Epic1"
				String path = "";
				String nodeName = name;
				int c = name.lastIndexOf(CATEGORY_PATH_SEP);
				if (c >= 0) {
					path = name.substring(0, c);
					nodeName = name.substring(c + 1);
				}
				CategoryTreeNode parent = categoryMap.get(path);
				// and now at last, we can create the node
				createCategory(nodeName, name, parent);
			}
		}
	}
	
	/**
	 * Pre-order depth-first search: the node itself is checked first, then each child subtree in
	 * the set's iteration order. Returns the first node whose name equals nodeToFind, or null when
	 * none match.
	 */
	private CategoryTreeNode walkAndFindCategoryNode(CategoryTreeNode parentNode, String nodeToFind) {
		CategoryTreeNode childNode = null;
		
		String nodeName = parentNode.getName();
		if (nodeName.equals(nodeToFind)) {
			return parentNode;
		}
		
        Set<CategoryTreeNode> existingChildren = parentNode.getChildren();
    	if (existingChildren != null) {
            for (Iterator iterator2 = existingChildren.iterator(); iterator2.hasNext();) {
                CategoryTreeNode node = (CategoryTreeNode)iterator2.next();
                childNode = walkAndFindCategoryNode(node, nodeToFind);
                if (childNode != null) {
                	return childNode;
                }
            }
    	} else {
    		return null;
    	}
    	return null;
	}
	
	/**
	 * Records every descendant of rootNode in categoryMap under a slash-joined path. pathName
	 * "PerfTestProject" with child "TestSubset" and grandchild "A" adds
	 * "PerfTestProject/TestSubset" and "PerfTestProject/TestSubset/A". categoryMap must already
	 * exist.
	 */
	private void walkCategoryNode(CategoryTreeNode rootNode, String pathName)
	{
        Set<CategoryTreeNode> existingChildren = rootNode.getChildren();
        if (existingChildren != null) {
            for (Iterator iterator2 = existingChildren.iterator(); iterator2.hasNext();) {
                final CategoryTreeNode node = (CategoryTreeNode)iterator2.next();
                String nodePath = pathName + CATEGORY_PATH_SEP + node.getName() ; // e.g PerfTestProject/TestSubset
                categoryMap.put(nodePath, node);
                walkCategoryNode(node, nodePath);
            }
        }
        return;
	}
	
	/**
	 * Creates a plan record named after the iteration's label and owned by the team area behind
	 * userState.teamAreaHandle, with the plan type id from PlanTypeString. Returns the record the
	 * plan client saved.
	 */
	protected IIterationPlanRecord createPlan(
			IIteration iteration,
			PlanTypeString planType) throws Exception {
		
		ITeamArea teamArea = (ITeamArea) userState.teamRepository.itemManager().fetchCompleteItem(userState.teamAreaHandle, 2, m_monitor);
		
		IterationPlanClient iterationPlanClient = (IterationPlanClient) userState.teamRepository
				.getClientLibrary(IIterationPlanClient.class);

		final IIterationPlanRecord result = (IIterationPlanRecord) IIterationPlanRecord.ITEM_TYPE
				.createItem();
		
		result.setName(iteration.getLabel());
		result.setOwner(teamArea);
		result.setIteration(iteration);	
		result.setPlanType(planType.toString());
		
		IProgressMonitor monitor = new NullProgressMonitor();
		IterationPlanSaveResult result2 = iterationPlanClient.create(result,
				monitor);
		final IIterationPlanRecord planRecord = result2.getPlanRecord();
		
		return planRecord;
	}
	
	/**
	 * Resolves the release through getIteration(String), so PARM_TIMELINE_NAME must be set, and
	 * makes a team release plan for it.
	 */
	protected IIterationPlanRecord createReleasePlan(String releaseName) throws Exception {
		IIteration release = getIteration(releaseName);
		return createPlan(release, PlanTypeString.RELEASE_BACKLOG_TEAM);
	}
	
	protected IIterationPlanRecord createReleasePlan(IIteration release) throws Exception {
		return createPlan(release, PlanTypeString.RELEASE_BACKLOG_TEAM);
	}
	
	/**
	 * Sprint plans use the SPRINT_BACKLOG type id.
	 */
	protected IIterationPlanRecord createSprintPlan(IIteration sprint) throws Exception {
		return createPlan(sprint, PlanTypeString.SPRINT_BACKLOG);
	}
	
	/**
	 * Looks for the team area's plan for the named release, fetching only each record's name. When
	 * several records match, the last in the list wins; with none, a new release plan is created.
	 */
	protected IIterationPlanRecord getPlan(String releaseName) throws Exception {
		IIteration release = getIteration(releaseName);
		
		ITeamArea teamArea = (ITeamArea) userState.teamRepository.itemManager().fetchCompleteItem(userState.teamAreaHandle, 2, m_monitor);
		IterationPlanClient client = (IterationPlanClient) PlanningClientPlugin
        .getIterationPlanClient(userState.teamRepository);

		List<IProcessArea> owners =
			Arrays.asList(new IProcessArea[] { teamArea });
		List<IIterationPlanRecordHandle> records =
			client.fetchIterationPlanRecords(owners, release, m_monitor);
		IItemManager manager = userState.teamRepository.itemManager();
		List<IIterationPlanRecord> plans = manager.fetchPartialItems(records,
				0, 
				Arrays.asList(new String[] {IIterationPlanRecord.NAME_PROPERTY}), m_monitor);
		IIterationPlanRecord foundPlan = null;
		for (int i=0; i < plans.size(); i++) {
			IIterationPlanRecord plan = plans.get(i);
			String name = plan.getName();
			if (name.equals(releaseName)) {
				foundPlan = plan;
			}
		}
		
		if (foundPlan == null) {
			return createReleasePlan(releaseName);
		}
		else {
			return foundPlan;
		}
			
	}
	
	/**
	 * Matches typeName against display names such as "Defect", not type ids, and returns null when
	 * none match. The wiService field must already be set for the first call.
	 */
	protected IWorkItemType getWorkItemType(String typeName) throws Exception {

		if (wiTypeList == null) {
			wiTypeList = wiService.findWorkItemTypes(userState.projectArea, m_monitor);
		}
		
		for (int i=0; i < wiTypeList.size(); i++) {
			IWorkItemType type = wiTypeList.get(i);
			String name = type.getDisplayName();
			if (name.equals(typeName)) {
				return type;
			}			
		}
		return null;
	}
	
	/**
	 * When PARM_WORKITEM_SUPPRESS_EVENTS is true, runs obj.doOperation(args) inside
	 * Utils.runImport and returns null. Otherwise it calls doOperation on this instance and
	 * returns its result.
	 */
	public String runSuppressEvents(final WorkItemUtils obj, final String[] args) throws Exception {
		// When PARM_WORKITEM_SUPPRESS_EVENTS is set, run the operation inside Utils.runImport
		final Boolean suppressEvents = baseUserState.getBoolean("PARM_WORKITEM_SUPPRESS_EVENTS");
		if (suppressEvents) {
			final String[] finalArgs = args;
			final WorkItemUtils finalObj = obj;
			try {
				Utils.runImport(new Runnable() {
					@Override
					public void run() {
						try {
							// A checked exception cannot leave Runnable.run, so it is logged with
							// its stack trace and rethrown wrapped in a RuntimeException.
							finalObj.doOperation(finalArgs);	    			  
						} catch (Exception e) {
							SharedLogWriter.output(finalObj.getClass().getSimpleName() + ".runSuppressEvents inner loop");
							SharedLogWriter.outputStackTrace(e);
							throw new RuntimeException(e);
						}
					}});
			} catch (RuntimeException e) {
				// The wrapped error reaches the caller as a RuntimeException. When no current work
				// item is known, baseUserState.fatalError is set first.
				if (userState.workItem == null) {
					// We didn't know who we were working on.  Fatal error -- don't repeat
					baseUserState.fatalError = true;
				}
				throw e;
			}
			return null;
		} else {
			return doOperation(args);
		}
	}
	
	/**
	 * Returns null here; runSuppressEvents dispatches to this method, so an override supplies the
	 * operation.
	 */
	protected String doOperation(String[] args) throws Exception {
		return null;
	}
	
	/**
	 * Read in the given tree from the file system into sub-tree of work items
	 * 
	 * The summary is the root of the tree, e.g. TestScale-001, the tree is rooted
	 * at that and any file names in the tree will be appended to that to produce
	 * that a work item summary for that file name.
	 * @param fileHandle
	 * @param summary
	 * @param workItemType
	 * @param parent
	 * @param iteration
	 * @return
	 * @throws Exception
	 */
	protected IWorkItem makeWorkItemTreeFromFileTree(File fileHandle, String summary, IWorkItemType workItemType, IWorkItem parent, IIteration iteration) throws Exception {
		// Each file or directory becomes one work item whose summary is the given summary plus its
		// own name, so "TestScale-001" and "a.txt" give "TestScale-001a.txt". A directory's work
		// item becomes the parent of its entries' items. A path that is neither a file nor a
		// directory returns null and creates nothing.
		IWorkItem wi = null;
		if (fileHandle.isFile()) {
			wi = makeWorkItemFromFactory(summary + fileHandle.getName(), workItemType, parent, iteration);
			
		} else if (fileHandle.isDirectory()) {
			wi = makeWorkItemFromFactory(summary + fileHandle.getName(), workItemType, parent, iteration);
			
		    File[] files = fileHandle.listFiles();
		    int len = files.length;
		    for (int i = 0; i < len; i++) {
		    	File f = files[i];
		    	makeWorkItemTreeFromFileTree(f, summary, workItemType, wi, iteration);
		    }
		    
		}
		return wi;
	}

	/**
	 * Create a binary tree of work items where each node also gets the given
	 * number of sibling children, to test the performance when there are a bunch of siblings.
	 * @param depth
	 * @param siblings
	 * @param summary
	 * @param workItemType
	 * @param parent
	 * @param iteration
	 * @return
	 * @throws Exception
	 */
	protected IWorkItem makeWorkItemBinaryTreeWithSiblings(Integer depth, Integer siblings, String summary, IWorkItemType workItemType, IWorkItem parent, IIteration iteration) throws Exception {
		// Names grow with the path: depth 3 and summary "S" give "S_3", then "S_3a_2" and
		// "S_3b_2", then "S_3a_2a_1" and so on. Every node above the last level also gets
		// `siblings` extra children named str + "sibling". Depth 3 with 2 siblings creates 7 tree
		// items plus 3 × 2 = 6 siblings, 13 in all; depth 1 creates one item.
		String str = summary + "_" + depth.toString();
		IWorkItem wi = makeWorkItemFromFactory(str, workItemType, parent, iteration);
		// depth is a local Integer reference, so decrementing it leaves the caller's value
		// unchanged.
		depth--;
		if (depth > 0) {
			makeWorkItemBinaryTreeWithSiblings(depth, siblings, str + "a", workItemType, wi, iteration);
			makeWorkItemBinaryTreeWithSiblings(depth, siblings, str + "b", workItemType, wi, iteration);
			for (int i=0; i < siblings; i++) {
				makeWorkItemFromFactory(str + "sibling", workItemType, wi, iteration);
			}
		}
		return wi;
	}
	
	/**
	 * Create a vertical tree of work items, each level with the given number of sibling children
	 * @param depth
	 * @param siblings
	 * @param summary
	 * @param workItemType
	 * @param parent
	 * @param iteration
	 * @return
	 * @throws Exception
	 */
	protected IWorkItem makeWorkItemVerticalTree(Integer depth, Integer siblings, String summary, IWorkItemType workItemType, IWorkItem parent, IIteration iteration) throws Exception {
		// Builds a chain of `depth` items, each the parent of the next: depth 3 and summary "S"
		// give "S_3", "S_3_2", "S_3_2_1". Every level but the last also gets `siblings` extra
		// children, so depth 3 with 2 siblings creates 3 + 2 × 2 = 7 items.
		String str = summary + "_" + depth.toString();
		IWorkItem wi = makeWorkItemFromFactory(str, workItemType, parent, iteration);
		depth--;
		if (depth > 0) {
			makeWorkItemVerticalTree(depth, siblings, str, workItemType, wi, iteration);
			// siblings of the vertically generated work item
			for (int i=0; i < siblings; i++) {
				makeWorkItemFromFactory(str + "sibling", workItemType, wi, iteration);
			}
		}
		return wi;
	}

	/**
	 * Create a work item using the work item APIs and filling in specific fields
	 * with random data.
	 * @throws Exception 
	 */
	protected IWorkItem makeWorkItemFromFactory(String summary, IWorkItemType workItemType, IWorkItem parent, IIteration iteration) throws Exception {
		// Create the work item from the model.
		IWorkItemWorkingCopyManager manager = wiService.getWorkItemWorkingCopyManager();
		// Needs the wiService field and repo set beforehand, and a non-null iteration, whose end
		// date, target and name are all used.
		IWorkItemHandle handle = manager.connectNew(workItemType, m_monitor);
		WorkItemWorkingCopy wc = manager.getWorkingCopy(handle);
		IWorkItem workItem = wc.getWorkItem();

		// First gen the values
		IAttribute storyPtsAttribute = userState.wiService.findAttribute(userState.projectArea, "com.ibm.team.apt.attribute.complexity", m_monitor);
		IAttribute timeSpentAttribute = wiService.findAttribute(userState.projectArea, WorkItem.TIME_SPENT_PROPERTY, m_monitor);
		
		IWorkItemAttributeFactory factory = userState.wiFactory;
		
		XMLString description = factory.createDescription();
		XMLString title = factory.createTitle(summary);
		ArrayList<String> tagList = factory.createTags();
		Timestamp dueDate = factory.createDueDate(iteration.getEndDate());
		Long estimate = factory.createEstimate();
		Long timeSpent = factory.createTimeSpent(estimate);
		Object storyPtsObj = factory.createStoryPoints(workItem, storyPtsAttribute);
        Identifier<ISeverity> severity = factory.createSeverity();
        Identifier<IPriority> priority = factory.createPritority();
       	ICategory category = factory.createCategory(findCategories);
       	IContributor owner = factory.createOwner(null);
		IContributor subscriber = factory.createSubscriber(null);
		IComment comment = factory.createComment(workItem);
		IEndPointDescriptor relationLink = factory.createLink();
		IWorkItem relatedWI = parent;
		IApproval approval = factory.createApproval(workItem, m_monitor);
		
		try {
			// Then set them
			if (description != null) {
				workItem.setHTMLDescription(description);
			}
			if (title != null) {
				workItem.setHTMLSummary(title);
			}
			if (tagList != null) {
				workItem.setTags2(tagList);
			}
			if (dueDate != null) {
				workItem.setDueDate(dueDate);
			}
			if (estimate != null) {
				workItem.setDuration(estimate);
			}
			if (timeSpent != null) {
				workItem.setValue(timeSpentAttribute, timeSpent);
			}
			if (storyPtsObj != null) {
				workItem.setValue(storyPtsAttribute, storyPtsObj);
			}
			if (severity != null) {
				workItem.setSeverity(severity);
			}
			if (priority != null) {
				workItem.setPriority(priority);
			}
			if (category != null) {
				workItem.setCategory(category);
			}
			if (owner != null) {
				workItem.setOwner(owner);
			}
			if (subscriber != null) {
				workItem.getSubscriptions().add(subscriber);
			}
			if (comment != null) {
				workItem.getComments().append(comment);
			}			
			if (relationLink != null && relatedWI != null) {
				// Attach the related work item
	            wc.getReferences().add(relationLink, WorkItemLinkTypes.createWorkItemReference(relatedWI));
			}
			if (approval != null) {
				
				workItem.getApprovals().add(approval);
				((Helper) approval).setInternalId(UUID.generate());
			}
			
			
			workItem.setCreator(repo.loggedInContributor());
			workItem.setTarget(iteration);
			
			if (parent != null) {
				IWorkItemReferences refs = wc.getReferences();
				refs.add(WorkItemEndPoints.PARENT_WORK_ITEM, WorkItemLinkTypes.createWorkItemReference(parent));
			}
	
			// The item is saved once with all fields set. Then each workflow action from the
			// factory is applied and saved separately, in list order. An action whose id contains
			// the defect resolve action also sets a resolution from the factory.
			IDetailedStatus s = wc.save(m_monitor);
			if (!s.isOK())
				throw new TeamRepositoryException("Error saving work item", s.getException());
			// Here we need an array of state changes
			ArrayList<Identifier<IWorkflowAction>> stateList = factory.createStateTransitions(workItem);
			if (stateList != null) {
				for (int i=0; i < stateList.size(); i++) {
					String id = stateList.get(i).getStringIdentifier();
					wc.setWorkflowAction(id);
					if (id.contains("com.ibm.team.workitem.defectWorkflow.action.resolve"))
						workItem.setResolution2(factory.createResolution(stateList.get(i), workItem, m_monitor));
					
					s = wc.save(m_monitor);
					if (!s.isOK())
						throw new TeamRepositoryException("Error saving work item", s.getException());
				}
			}
			
			
		} catch (Exception e) {
			// Any failure while no current work item is known sets baseUserState.fatalError. The
			// finally block disconnects the working copy in every case.
			if (userState.workItem == null) {
				// We didn't know who we were working on.  Fatal error -- don't repeat
				baseUserState.fatalError = true;
			}
			throw e;
		} finally {
			manager.disconnect(workItem);
		}	
		
		// After a successful run, the item is refetched in full. Its id becomes
		// userState.lastCreatedWorkitem, the bound that maxWorkItemID uses, and the item becomes
		// userState.workItem.
		workItem = (IWorkItem) repo.itemManager().fetchCompleteItem(workItem, 0,	m_monitor);
					
		userState.lastCreatedWorkitem = workItem.getId();
		infoLog(LogLevel.FINER, "Created a work item (" + workItem.getId() + ") " + summary + " assigned to iteration " + iteration.getName());
		
		userState.workItem = workItem;
		return workItem;
	}
	
	/**
	 * Same as the full form with no category handle, so the category is drawn from findCategories.
	 */
	protected IWorkItem makeWorkItem(String summary, IWorkItemType workItemType, IWorkItem parent, IIteration iteration,
			Boolean addDates, Boolean closed)
					throws Exception {
		
		return makeWorkItem(summary, workItemType, parent, iteration, addDates, closed, null);
	}


	/**
	 * Creates, saves and optionally resolves one work item with a plain summary and an optional
	 * parent link, plus a random description, category, dates and owner. repo and wiService are
	 * filled in when null, and iteration must be non-null.
	 */
	protected IWorkItem makeWorkItem(String summary, IWorkItemType workItemType, IWorkItem parent, IIteration iteration,
			Boolean addDates, Boolean closed, ICategoryHandle category)
					throws Exception {
		if (repo==null){
			repo = userState.teamRepository;
		}
		
		if (wiService == null) {
			wiService = (IWorkItemClient) repo.getClientLibrary (IWorkItemClient.class);
		}
		
		// Create the work item from the model.
		IWorkItemWorkingCopyManager manager = wiService.getWorkItemWorkingCopyManager();
		IWorkItemHandle handle = manager.connectNew(workItemType, m_monitor);
		WorkItemWorkingCopy wc = manager.getWorkingCopy(handle);
		IWorkItem workItem = wc.getWorkItem();
		try {
			workItem.setHTMLSummary(XMLString.createFromPlainText(summary));
			
			// Relationship
			if (parent != null) {
				IWorkItemReferences refs = wc.getReferences();
				refs.add(WorkItemEndPoints.PARENT_WORK_ITEM, WorkItemLinkTypes.createWorkItemReference(parent));
			}
			
			// Description
			Integer descriptionSize = baseUserState.getInteger("PARM_WORKITEM_DESCRIPTION_SIZE");
			// A PARM_WORKITEM_DESCRIPTION_SIZE of 0 or less leaves the description unset.
			if (descriptionSize > 0) {
				workItem.setHTMLDescription(XMLString.createFromPlainText(FileUtils.getSentenceRandomContentsString(descriptionSize)));
			}
			
			// Category
			if (category == null) {
				// Without a category handle, the first category is used only when it is the only
				// one. With more, nextInt(size - 1) + 1 picks among the others, so 4 categories
				// give index 1, 2 or 3. A null findCategories leaves the category unset.
				ICategory filedAgainst = null;
				if (findCategories != null) {
					// set the category as the first one
					filedAgainst = findCategories.get(0);
					if (findCategories.size() > 1) {
						int i = userState.randomNums.nextInt(findCategories.size()-1);
						infoLog(LogLevel.FINEST, 
								this.getClass().getSimpleName() + " RANDOM_NUMS " + i );
						filedAgainst = findCategories.get(i+1);
					}
					workItem.setCategory(filedAgainst);
				}
			}
			else {
				workItem.setCategory(category);
			}
			
			workItem.setTarget(iteration);
			workItem.setCreator(repo.loggedInContributor());
	
			if (addDates) {
		        // The due date is the iteration end. Duration is 4 + nextInt(36), 4 to 39 hours.
		        // Time spent is nextInt(duration) hours, so a 10-hour duration gives 0 to 9 hours,
		        // and 9 hours is 32,400,000 ms. The largest duration, 39 × 3,600,000 = 140,400,000
		        // ms, still fits in an int.
		        int MSEC_PER_HOUR = 3600 * 1000;
		        java.util.Date endDate = iteration.getEndDate();
		        long endTime = endDate.getTime() ;
		        workItem.setDueDate(new Timestamp(endTime));
		    	int durationHours = (int) (4 + userState.randomNums.nextInt(36));
		    	infoLog(LogLevel.FINEST, 
						this.getClass().getSimpleName() + " RANDOM_NUMS " + durationHours );
		    	workItem.setDuration(durationHours * MSEC_PER_HOUR);
		    	IAttribute timeSpentAttribute = wiService.findAttribute(userState.projectArea, WorkItem.TIME_SPENT_PROPERTY, null);
		    	int timeSpent = userState.randomNums.nextInt(durationHours);	// timeSpent random within hours
		    	infoLog(LogLevel.FINEST, 
						this.getClass().getSimpleName() + " RANDOM_NUMS " + timeSpent );
		    	
		    	final Long timeSpentMsecs = (long) (timeSpent * MSEC_PER_HOUR);
				workItem.setValue(timeSpentAttribute, timeSpentMsecs);
			}
	
			// Assign ownership to an existing user
			String ownerName = null;
			
			// First check if there is an Epic Owner Configuration List.  If so,
			//	randomly pick from that list
			String owners = Configuration.getString("PARM_WORKITEM_EPIC_OWNERS");
			// The owner is a random name from the comma list PARM_WORKITEM_EPIC_OWNERS when that
			// is set and not "unset". Otherwise, with USER_MAX above 1, it is a generated user
			// name for a number from 1 to USER_MAX. Otherwise it is the current user. The chosen
			// user id must exist, because it is fetched from the contributor manager.
			if (!"".equals(owners) && !"unset".equals(owners)) {
				ArrayList<String> ownerList = new ArrayList<String>();
				ownerList.addAll(Arrays.asList(owners.split(",")));
				int randUser = userState.randomNums.nextInt(ownerList.size());
		    	infoLog(LogLevel.FINEST, 
						this.getClass().getSimpleName() + " RANDOM_NUMS " + randUser );
				ownerName = ownerList.get(randUser);
			} else if ((Configuration.getInteger("USER_MAX") - 1) > 0) {
				// Otherwise, if there are > 1 total users, randomly
				// 		assign to a user
				int randUser = userState.randomNums.nextInt(Configuration.getInteger("USER_MAX"));
		    	infoLog(LogLevel.FINEST, 
						this.getClass().getSimpleName() + " RANDOM_NUMS " + randUser );
				ownerName = Configuration.constructUserName(randUser+1); // random # between 1 and max
			} else {
				// otherwise, just assign it to myself as the user
				ownerName = userState.details.username;
			}
			IContributor owner = repo.contributorManager().fetchContributorByUserId(ownerName, m_monitor);
			workItem.setOwner(owner);
			
			IDetailedStatus s = wc.save(null);
			if (!s.isOK())
				throw new TeamRepositoryException("Error saving work item", s.getException());
			
			IWorkflowInfo info = wiService.findWorkflowInfo(workItem, m_monitor);
			Identifier<IState> workflowState = workItem.getState2();
	
			// With closed true, the first action from the current state whose id contains
			// "resolve" is applied and saved. If no action matches, the item keeps its saved
			// state.
			if (closed && workflowState != null) {
	            Identifier[] actions = info.getActionIds(workflowState);
	            for (int i=0; i < actions.length; i++ ) {
	                Identifier<IWorkflowAction> action = actions[i];
	                String name = action.getStringIdentifier();
	                if (name.contains("resolve")) {
	            		wc.setWorkflowAction(name);
	            		s = wc.save(null);
	        			if (!s.isOK())
	        				throw new TeamRepositoryException("Error saving work item", s.getException());
	                	break;
	                }
	            }
			}
		} catch (Exception e) {
			// Same fatal marking and disconnect rules as in makeWorkItemFromFactory.
			if (userState.workItem == null) {
				baseUserState.fatalError = true;
			}
			throw e;
		} finally {
			// Disconnect from the working copy.
			manager.disconnect(workItem);
		}
		
		// The refetch and the updates to lastCreatedWorkitem and userState.workItem match
		// makeWorkItemFromFactory.
		workItem = (IWorkItem) repo.itemManager().fetchCompleteItem(workItem, 0,	m_monitor);
					
		userState.lastCreatedWorkitem = workItem.getId();
		infoLog(LogLevel.FINER, "Created a work item (" + workItem.getId() + ") " + summary + " assigned to iteration " + iteration.getName());
		
		userState.workItem = workItem;
		return workItem;
	}


	
    // Currently supported attribute types
    public enum WIAttributeType {
        /**
         * Types allowed in PARM_WORKITEM_ATTRIBUTE_SET, matched by upper-cased name. Each has an
         * entry in attributeNameMap and a case in newAttributeValue.
         */
        BOOLEAN,
        INTEGER,
        LONG,
        SMALL_STRING,
        MEDIUM_STRING,
        LARGE_STRING
    }
    
    
    
    /**
     *  Known ways to say the PlanType
     */
    public enum PlanTypeString
    {
      /**
       * Each constant carries the plan type id that toString returns and that createPlan stores on
       * the plan record.
       */
      RELEASE_BACKLOG_PROJECT    ("com.ibm.team.apt.plantype.release.project"),
      RELEASE_BACKLOG_TEAM       ("com.ibm.team.apt.plantype.release"),
      PRODUCT_BACKLOG            ("com.ibm.team.apt.plantype.product.backlog"),
      SPRINT_BACKLOG             ("com.ibm.team.apt.plantype.default"),
      ;

      private final String planTypeString;


      /**
       * Constructor
       * @param planTypeStringIn string representation of the plan type
       */
      PlanTypeString(String planTypeStringIn)
      {
        planTypeString = planTypeStringIn;
      }


      /**
       * Returns the plan type id
       * @return plan type id
       */
      @Override
      public String toString()
      {
        return planTypeString;
      }
    }
    
    /*
	 * 	WorkitemUtil specific
	 */
	public static class EpicInfo {
		/**
		 * currentStory is the index into stories of the story that gets the next task;
		 * numberOfCreatedTasksInTree counts the tasks made in the current epic tree.
		 */
		public int currentStory;
		public int numberOfCreatedTasksInTree;
		public static Integer numberOfCreatedEpics = 0;
		public List<StoryInfo> stories = new ArrayList<StoryInfo>();
		public IWorkItemType workItemTypeEpic;
		public IWorkItemType workItemTypeStory;
		public IWorkItemType workItemTypeTask;
		public IIteration release;
		public List<ICategory> categories;
		/**
		 * Static limits read from configuration by the first EpicInfo constructed and shared by
		 * all later ones.
		 */
		private static Integer storyMax;
		private static Integer taskMax;
		public static Integer epicMax;
		public static String devlineName;
		
		/**
		 * Release names are this root followed by currentReleaseVersion; the version is a double,
		 * so version 2 appends "2.0".
		 */
		public static final String RELEASE_NAME_ROOT = new StringBuilder().append("TestRelease_").append(su.dateStamp()).append(" ").toString();
		public static double currentReleaseVersion = 0;
		
		public EpicInfo() throws Exception {
			init();	
		}
		
		private void init() throws Exception {
			
			// The settings are read again only while one of the four is still null. Once a call
			// has set all four, later instances skip the reads.
			if (storyMax == null || taskMax == null || epicMax == null || devlineName == null) {
				storyMax = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_STORIES");
				taskMax = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_TASKS");
				epicMax = RTCConfiguration.getInteger("PARM_WORKITEM_EPICS_PER_RELEASE");
				devlineName = RTCConfiguration.getString("PARM_TIMELINE_NAME");
			}
		}
		
		/**
		 * The tree is full once the task count reaches storyMax × taskMax; 5 stories of 4 tasks
		 * each give 20.
		 */
		public boolean isEpicTreeFull() {
			if (numberOfCreatedTasksInTree < (storyMax * taskMax)) {
				return false;
			}
			return true;
		}
		
		/**
		 * Clears the counters and stories so the same object can build the next epic tree.
		 */
		public void resetEpicInfo() {
			numberOfCreatedTasksInTree = 0;
			currentStory = 0;
			stories.clear();
		}
		
		/**
		 * Counts a task and moves to the next story, wrapping to 0 after the last; with 3 stories,
		 * currentStory goes 0, 1, 2, 0.
		 */
		public void addCounters() {
			numberOfCreatedTasksInTree++;
			currentStory++;
			
			if (stories.size() == currentStory) {
				currentStory = 0;
			}
		}
		
		public static String getCurrentReleaseName() {
			return new StringBuilder().append(RELEASE_NAME_ROOT).append(EpicInfo.currentReleaseVersion).toString();
		}
		
		/**
		 * Increments the shared version before building the name, so the first call from version 0
		 * gives version 1.0.
		 */
		public static String getNextReleaseName() {
			EpicInfo.currentReleaseVersion++;
			return getCurrentReleaseName();
		}

	}
	
	/**
	 * Holds a story work item together with its name and sprint iteration handles.
	 */
	public static class StoryInfo {
		
		public String storyName;
		public IIterationHandle[] sprints;
		public IWorkItem story;
		
		public StoryInfo() {}
		
		public StoryInfo(String name, IIterationHandle[] sprintList, IWorkItem storyItem) {
			storyName = name;
			sprints = sprintList;
			story = storyItem;
		}
	}
	

}
