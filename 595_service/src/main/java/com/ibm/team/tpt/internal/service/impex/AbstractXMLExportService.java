/*
 * Fills an XML project document with a release plan and its work items fetched through an actions
 * helper. initialize picks the helper from the export type, getObjects loads the plan, work items
 * and calendars into impexObjectsMap, and generateDocumentFromObjects then writes the project,
 * task, resource and assignment elements. Each element kind is written by refilling the first
 * child of its list element as a template and merging a deep clone of it. UID counters in uIDMap
 * and the ID maps are shared by all calls that build one document.
 */
package com.ibm.team.tpt.internal.service.impex;

import com.ibm.team.tpt.internal.service.util.DateUtil;
import com.ibm.team.tpt.internal.service.util.ImpexUtil;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Subclasses supply the base template document and the pre-export, export and post-export steps;
 * this class supplies the logic that fills the template from fetched objects.
 */
public abstract class AbstractXMLExportService {
	private Document projectDocument = null;
	/**
	 * Read only by initialize, so it must be set before that call; "MSPXML" and "FP" are the two
	 * values that create a helper.
	 */
	private String exportType = "MSPXML";
	private Map<String, String[]> params=null;
	/**
	 * Fetched objects keyed by string: the release plan under "Project", work items by their keys,
	 * with key "0" written as the UID 0 task, plus calendar entries; a later put replaces an
	 * earlier entry with the same key.
	 */
	protected Map<String,ImpexBaseObject> impexObjectsMap = new HashMap<String,ImpexBaseObject>();	
	protected AbstractImpexActions actions=null;
	Map<String,Integer> nodeIDMap = new HashMap<String, Integer>();
	/**
	 * Maps a work item ID to the string UID of the task written for it; filled during task
	 * generation and read by resolveDependencies, which must therefore run afterwards.
	 */
	Map<String, String> wiMSPIDMap = new HashMap<String, String>();
	/**
	 * Maps an owner name to its resource UID so each owner gets one resource; "Unassigned" is
	 * stored as -65535 and gets no resource.
	 */
	Map<String, Integer> userIDMap = new HashMap<String, Integer>();
	/**
	 * Next free UID for tasks, resources and assignments, each starting at 1; the plan-level task
	 * is written with UID 0 outside this counter.
	 */
	Map<String, Integer> uIDMap = new HashMap<String, Integer>()
			{{put("TaskUID",new Integer("1"));put("resUID",new Integer("1"));put("assUID",new Integer("1"));}};
	
	/**
	 * Must run after setExportType and before getObjects or generateDocumentFromObjects, since
	 * every fetch and the project dates go through the helper created here.
	 */
	public void initialize(IImpexProxyService proxyServer){
		if (this.exportType.equals("MSPXML")) {
			this.actions = new MSPXMLActions();
		} else if (this.exportType.equals("FP")) {
			this.actions = new FPActions();
		}
		actions.setImpexProxyServer(proxyServer);
	}
	
	public void setExportType(String type) {
		this.exportType = type;
	}
	
	public void setDocument(Document xmlDocument) {
		this.projectDocument = xmlDocument;
	}	
	
	public Document getDocument() {
		return this.projectDocument;
	}	
	
	public void setParams(Map<String, String[]> params) {
		this.params = params;
	}
	
	public Map<String, String[]> getParams() {
		return this.params;
	}
	/*
	 * Build the common parts of project file which are of type MSPXML
	 */
	public abstract void buildBaseDocument() throws Exception ;
	
	/*
	 * Get the release plan, the work items and the user calendars
	 */
	public void getObjects() throws Exception{
		// The release plan goes in first, so a work item or calendar entry with the same key would
		// replace it in impexObjectsMap.
		this.getReleasePlan(params);
		this.getWorkItems(params);		
		this.getCalenderForUser(params);
	}		
	
	/*
	 * Generate the project document from the collected objects.
	 */
	public void generateDocumentFromObjects() throws Exception {
		// No document to fill
		if (projectDocument == null)
			return;
		// The first child of the document is treated as the Project element that every lookup
		// below starts from.
		Node projectNode = projectDocument.getFirstChild();

		generateProjectInfo(projectNode);
		Node tasksNode = ImpexUtil.retrieveDataList(projectNode, "/Project/Tasks").item(0);
		// Task generation also creates the resource and assignment copies from their templates, so
		// it must come before the two template removals below.
		generateTasksInfo(tasksNode);
		Node resourcesNode = ImpexUtil.retrieveDataList(projectNode, "/Project/Resources").item(0);
		resourcesNode.removeChild(resourcesNode.getFirstChild());// Remove the template resource
		Node assignmentsNode = ImpexUtil.retrieveDataList(projectNode, "/Project/Assignments").item(0);
		assignmentsNode.removeChild(assignmentsNode.getFirstChild());// Remove the template assignment
	}

	/*
	 * generate the tasks assignments of a task
	 */
	private void generateTaskAssignment(ImpexBaseObject task){
		Node projectNode = projectDocument.getFirstChild();
		Node assignmentsNode = ImpexUtil.retrieveDataList(projectNode, "/Project/Assignments").item(0);
		Node assignmentNode = assignmentsNode.getFirstChild();
		// TaskUID still holds the UID of the task just written, because generateTaskInfo calls
		// this before advancing that counter.
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/UID").item(0).setTextContent(Integer.toString(uIDMap.get("assUID").intValue()));
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/TaskUID").item(0).setTextContent(Integer.toString(uIDMap.get("TaskUID").intValue()));
		// The owner must already be in userIDMap; generateTaskInfo adds it just before calling
		// here.
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/ResourceUID").item(0).setTextContent(Integer.toString(userIDMap.get(task.getNamedValuePair().get("owner")).intValue()));
		// Hours become a duration string, e.g. an estimate of "16" gives "PT16H0M0S".
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/Work").item(0).setTextContent("PT"+task.getNamedValuePair().get("estimate")+"H0M0S");
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/Start").item(0).setTextContent((String) task.getNamedValuePair().get("startDate"));
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/Finish").item(0).setTextContent((String) task.getNamedValuePair().get("finishDate"));
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/ActualWork").item(0).setTextContent("PT"+task.getNamedValuePair().get("actualEffort")+"H0M0S");
		// ActualDuration reuses the actual effort hours, the same value written to ActualWork.
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/ActualDuration").item(0).setTextContent("PT"+task.getNamedValuePair().get("actualEffort")+"H0M0S");
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/ActualStart").item(0).setTextContent((String) task.getNamedValuePair().get("actualStartDate"));
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/ActualFinish").item(0).setTextContent((String) task.getNamedValuePair().get("actualFinishDate"));
		ImpexUtil.retrieveDataList(assignmentNode, "/Project/Assignments/Assignment/RemainingWork").item(0).setTextContent("PT"+task.getNamedValuePair().get("remainingEstimate")+"H0M0S");
		ImpexUtil.mergeNodes(projectDocument, assignmentNode.cloneNode(true),"Assignments");
		// Advance the counter so the next assignment gets a fresh UID.
		uIDMap.put("assUID", new Integer(uIDMap.get("assUID")+1));
	}
	
	/*
	 * Generate the resource information of a task owner
	 */
	
	private void generateResourceInfo(String resourceName, Integer resourceId){
		Node projectNode = projectDocument.getFirstChild();
		Node resourcesNode = ImpexUtil.retrieveDataList(projectNode, "/Project/Resources").item(0);
		Node resourceNode = resourcesNode.getFirstChild();
		// UID and ID both get the number the caller took from resUID.
		ImpexUtil.retrieveDataList(resourceNode, "/Project/Resources/Resource/UID").item(0).setTextContent(Integer.toString(resourceId));
		ImpexUtil.retrieveDataList(resourceNode, "/Project/Resources/Resource/ID").item(0).setTextContent(Integer.toString(resourceId));
		ImpexUtil.retrieveDataList(resourceNode, "/Project/Resources/Resource/Name").item(0).setTextContent(resourceName);
		ImpexUtil.mergeNodes(projectDocument, resourceNode.cloneNode(true),"Resources");
		
	}
	/*
	 *  Resolve and map predecessor work item tasks
	 */
	private void resolveDependencies(Node tasksNode){
		// Runs after all tasks exist, since each task UID is looked up in wiMSPIDMap, which task
		// generation fills.
		for (Map.Entry<String,ImpexBaseObject> entry : impexObjectsMap.entrySet()) {
			if(entry.getValue().getType().equals("WorkItem")){
				if(entry.getValue().getNamedValuePair().containsKey("predecessor")){
					String wiId = (String) entry.getValue().getNamedValuePair().get("ID");
					String predecessorId = (String) entry.getValue().getNamedValuePair().get("predecessor");
					// Several predecessors are separated by ";". For "12;15" the first pass writes
					// the task UID of 12 into the link and merges a clone, then the second pass
					// writes the UID of 15 into the original link without cloning, so the last ID
					// stays in the original link and each earlier one gets its own copy.
					if(predecessorId.contains(";")){
						Node predecessorNode = ImpexUtil.retrieveDataList(tasksNode, "/Project/Tasks/Task" + "[UID= "+wiMSPIDMap.get(wiId)+"]/PredecessorLink").item(0);
						String[] predecessorList = predecessorId.split(";");
						for(int count = 0; count<predecessorList.length; count++){
							ImpexUtil.retrieveDataList(predecessorNode, "/Project/Tasks/Task" + "[UID= "+wiMSPIDMap.get(wiId)+"]/PredecessorLink/PredecessorUID").item(0).setTextContent(wiMSPIDMap.get(predecessorList[count]));				
							if(count < predecessorList.length-1)
								ImpexUtil.mergeNodes(projectDocument, predecessorNode.cloneNode(true),"/Project/Tasks/Task" + "[UID= "+wiMSPIDMap.get(wiId)+"]");
						}											
					}else
						ImpexUtil.retrieveDataList(tasksNode, "/Project/Tasks/Task" + "[UID= "+wiMSPIDMap.get(wiId)+"]/PredecessorLink/PredecessorUID").item(0).setTextContent(wiMSPIDMap.get(predecessorId));									
				}				
			}
		}
	}
	
	/*
	 * Generate the task information of a task in ProjectDocument
	 */
	@SuppressWarnings("unchecked")
	private void generateTaskInfo(Node tasksNode, ImpexBaseObject task, String WBS) throws Exception {
		// Fills the template task for one work item, then its resource and assignment, then
		// recurses depth first into children, so each child's UID and WBS come right after its
		// parent's.
		Node taskNode = tasksNode.getFirstChild();
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Name").item(0).setTextContent((String) task.getNamedValuePair().get("summary"));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Notes").item(0).setTextContent((String) task.getNamedValuePair().get("comments"));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/UID").item(0).setTextContent(Integer.toString(uIDMap.get("TaskUID").intValue()));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ID").item(0).setTextContent(Integer.toString(uIDMap.get("TaskUID").intValue()));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/WBS").item(0).setTextContent(WBS);
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/OutlineNumber").item(0).setTextContent(WBS);
		// Summary is 1 whenever the work item lists children, even if none of them are in
		// impexObjectsMap.
		if (task.getNamedValuePair().containsKey("children")){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Summary").item(0).setTextContent("1");	
		}
		else{
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Summary").item(0).setTextContent("0");
		}
		// Outline level is the count of dot-separated parts, e.g. WBS "1.2.1" gives 3.
		StringTokenizer index = new StringTokenizer(WBS, "."); // Setting task outline level
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/OutlineLevel").item(0).setTextContent((new Integer(index.countTokens())).toString());			
		// The estimate must be a whole-number string; anything else throws NumberFormatException
		// here and stops the export.
		int noOfdays = new Long((String)task.getNamedValuePair().get("estimate")).intValue();
		noOfdays = noOfdays/8-1;
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Duration").item(0).setTextContent("PT"+task.getNamedValuePair().get("estimate")+"H0M0S");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Work").item(0).setTextContent("PT"+task.getNamedValuePair().get("estimate")+"H0M0S");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/RemainingDuration").item(0).setTextContent("PT"+task.getNamedValuePair().get("remainingEstimate")+"H0M0S");
		// Must follow the Duration line, because a missing start or finish date makes this call
		// overwrite Duration with one eight-hour day.
		setStartAndFinishDates(taskNode, task, false);
		
		// The snet and fnlt literals give constraint types 4 and 7 with the date at 08:00 or
		// 17:00; any other value, or no constraint, writes type 0 and an empty date.
		if (task.getNamedValuePair().containsKey("constraintType")){
			if(((String)task.getNamedValuePair().get("constraintType")).equals("constraintEnum.literal.snet")){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ConstraintType").item(0).setTextContent("4");
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ConstraintDate").item(0).setTextContent(task.getNamedValuePair().get("constraintDate")+"T08:00:00");
			}
			else if(((String)task.getNamedValuePair().get("constraintType")).equals("constraintEnum.literal.fnlt")){
				ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ConstraintType").item(0).setTextContent("7");
				ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ConstraintDate").item(0).setTextContent(task.getNamedValuePair().get("constraintDate")+"T17:00:00");
				}
			else{
				ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ConstraintType").item(0).setTextContent("0");
				ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ConstraintDate").item(0).setTextContent("");
				}	
		}
		else{
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ConstraintType").item(0).setTextContent("0");
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ConstraintDate").item(0).setTextContent("");
			}
		// Optional fields such as fpLink, deadline and snapShotDate are cleared when absent,
		// because the reused template still holds the previous task's values.
		if (task.getNamedValuePair().containsKey("fpLink")){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743737]/Value").item(0).setTextContent((String)task.getNamedValuePair().get("fpLink"));
		}
		else{
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743737]/Value").item(0).setTextContent("");
		}
		if (task.getNamedValuePair().containsKey("deadline")){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Deadline").item(0).setTextContent(task.getNamedValuePair().get("deadline")+"T17:00:00");
		}
		else{
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Deadline").item(0).setTextContent("");
		}
			
		if (task.getNamedValuePair().containsKey("snapShotDate")){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743945]/Value").item(0).setTextContent(task.getNamedValuePair().get("snapShotDate")+"T08:00:00");
		}
		else{
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743945]/Value").item(0).setTextContent("");
		}
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ActualWork").item(0).setTextContent("PT"+task.getNamedValuePair().get("actualEffort")+"H0M0S");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ActualDuration").item(0).setTextContent("PT"+task.getNamedValuePair().get("actualEffort")+"H0M0S");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ActualStart").item(0).setTextContent((String) task.getNamedValuePair().get("actualStartDate"));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ActualFinish").item(0).setTextContent((String) task.getNamedValuePair().get("actualFinishDate"));	
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/PercentComplete").item(0).setTextContent((String) task.getNamedValuePair().get("percentageComplete"));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743734]/Value").item(0).setTextContent((String) task.getNamedValuePair().get("state"));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743767]/Value").item(0).setTextContent((String) task.getNamedValuePair().get("ID"));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743740]/Value").item(0).setTextContent("");
		// A deep clone of the filled template is merged in, leaving the template to be refilled
		// for the next task.
		ImpexUtil.mergeNodes(projectDocument, taskNode.cloneNode(true),"Tasks");
		String owner = (String) task.getNamedValuePair().get("owner");
		
		// The first task of an owner creates its resource with the next resUID; later tasks of
		// that owner reuse that UID. The owner value must be present, since it is compared with
		// equals.
		if(!userIDMap.containsKey(owner)){
			if(!owner.equals("Unassigned")){
				generateResourceInfo((String) owner, uIDMap.get("resUID"));
				userIDMap.put(owner, uIDMap.get("resUID"));
				uIDMap.put("resUID", new Integer(uIDMap.get("resUID").intValue()+1));
			}else
				userIDMap.put(owner, new Integer(-65535));				
		}
		
		// Unassigned tasks get no assignment element.
		if(!owner.equals("Unassigned")){
			generateTaskAssignment(task);
		}
		
		
		// Record the UID before advancing it so resolveDependencies can map work item IDs to task
		// UIDs.
		wiMSPIDMap.put((String) task.getNamedValuePair().get("ID"), Integer.toString(uIDMap.get("TaskUID").intValue()));
		uIDMap.put("TaskUID", new Integer(uIDMap.get("TaskUID").intValue()+1));
		
		if (task.getNamedValuePair().containsKey("children")) {
			// Generate subtask
			String[] childWorkItemIds = ((String)task.getNamedValuePair().get("children")).split(";");
			// Children are numbered under the parent, e.g. parent "2" gives "2.1" to the first
			// child and each later child the WBS returned by ImpexUtil.buildWBSString. Child IDs
			// missing from impexObjectsMap are skipped and take no number.
			String childWBS = WBS.concat(".1");
			for(String wiId : childWorkItemIds){
				if(impexObjectsMap.containsKey(wiId)){					
					generateTaskInfo(tasksNode, impexObjectsMap.get(wiId), childWBS);
					childWBS = ImpexUtil.buildWBSString(childWBS);
				}
			}				
		}	
	}
	
	/*
	 * Generate the task information for ReleasePlan
	 */
	private void generateZerothTaskInfo(Node tasksNode, ImpexBaseObject task, String WBS) throws Exception {		
		// Fills the template itself without cloning, so the plan-level task takes the template's
		// place as the first task element instead of the template being removed.
		Node taskNode = tasksNode.getFirstChild();		
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Name").item(0).setTextContent((String) task.getNamedValuePair().get(""));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Notes").item(0).setTextContent((String) task.getNamedValuePair().get(""));
		// UID, ID and outline level are fixed at 0, with an empty WBS and outline number.
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/UID").item(0).setTextContent("0");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ID").item(0).setTextContent("0");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/WBS").item(0).setTextContent("");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/OutlineNumber").item(0).setTextContent("");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Summary").item(0).setTextContent("0");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/OutlineLevel").item(0).setTextContent("0");
		// Estimate and actual effort are optional here; when absent, those elements are left as
		// they are.
		Object estimate=task.getNamedValuePair().get("estimate");
		if(estimate != null){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Duration").item(0).setTextContent("PT"+task.getNamedValuePair().get("estimate")+"H0M0S");	
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/RemainingDuration").item(0).setTextContent("PT"+task.getNamedValuePair().get("estimate")+"H0M0S");
		}
			// Passing true keeps Duration from being reset to one day.
			setStartAndFinishDates(taskNode, task, true);
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ConstraintType").item(0).setTextContent("0");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ConstraintDate").item(0).setTextContent("");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743737]/Value").item(0).setTextContent("");
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Deadline").item(0).setTextContent("");
		
		if (task.getNamedValuePair().containsKey("snapShotDate")){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743945]/Value").item(0).setTextContent(task.getNamedValuePair().get("snapShotDate")+"T08:00:00");
		}
		else{
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743945]/Value").item(0).setTextContent("");
		}
		if (task.getNamedValuePair().containsKey("ID")){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743767]/Value").item(0).setTextContent((String)task.getNamedValuePair().get("ID"));
		}
		else{
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743767]/Value").item(0).setTextContent("");
		}
		Object actualEffort=task.getNamedValuePair().get("actualEffort");
		if(actualEffort!=null){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ActualWork").item(0).setTextContent("PT"+task.getNamedValuePair().get("actualEffort")+"H0M0S");
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ActualDuration").item(0).setTextContent("PT"+task.getNamedValuePair().get("actualEffort")+"H0M0S");
		}
		
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ActualStart").item(0).setTextContent((String) task.getNamedValuePair().get("actualStartDate"));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ActualFinish").item(0).setTextContent((String) task.getNamedValuePair().get("actualFinishDate"));	
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/PercentComplete").item(0).setTextContent((String) task.getNamedValuePair().get("percentageComplete"));
		ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743734]/Value").item(0).setTextContent("");
		NodeList planIdNodeList=ImpexUtil.retrieveDataList(taskNode,
				"/Project/Tasks/Task/ExtendedAttribute[FieldID= 188743740]/Value");
		// The plan ID comes from the "Project" entry, so getReleasePlan must have run.
		String planID = (String) impexObjectsMap.get("Project").getNamedValuePair().get("ID");
		planIdNodeList.item(0).setTextContent(planID);
		
	}

	/*
	 * Generate a ProjectDocument's task information
	 */
	@SuppressWarnings("unchecked")
	private void generateTasksInfo(Node tasksNode) throws Exception {
		
		String WBS = new String("1");		
		// Only top-level work items start here; children are written through their parent's
		// children list. HashMap iteration order, which is unspecified, decides the WBS numbers of
		// top-level tasks.
		for (Map.Entry<String,ImpexBaseObject> entry : impexObjectsMap.entrySet()) {
			if(entry.getValue().getType().equals("WorkItem")){
				if(!entry.getValue().getNamedValuePair().containsKey("parent")){
					// Key "0" is skipped here and written last as the UID 0 task.
					if(!entry.getKey().equals("0")){
						generateTaskInfo(tasksNode, entry.getValue(), WBS);
						WBS = ImpexUtil.buildWBSString(WBS);
					}
				}				
			}
		}
		
		// With key "0" the template becomes the plan-level task; without it the template has no
		// further use and is removed.
		if(impexObjectsMap.containsKey("0"))
			generateZerothTaskInfo(tasksNode, (ImpexBaseObject) impexObjectsMap.get("0"), WBS);
		else
			// Remove the template task
			tasksNode.removeChild(tasksNode.getFirstChild());
		
		resolveDependencies(tasksNode);
		
	}

	/*
	 * Generate a ProjectDocument's project information
	 */
	private void generateProjectInfo(Node projectNode){
		// Reads the "Project" entry and the plan dates from the actions helper, so initialize and
		// getObjects must have run.
		String projectName = (String) impexObjectsMap.get("Project").getNamedValuePair().get("Name");
		NodeList projectNameNodeList = ImpexUtil.retrieveDataList(projectNode,"/Project/Name");
		projectNameNodeList.item(0).setTextContent(projectName);
		NodeList projectStartDateNodeList = ImpexUtil.retrieveDataList(projectNode,"/Project/StartDate");
		projectStartDateNodeList.item(0).setTextContent(actions.getPlanStartDate());
		NodeList projectFinishDateNodeList = ImpexUtil.retrieveDataList(projectNode,"/Project/FinishDate");
		projectFinishDateNodeList.item(0).setTextContent(actions.getPlanEndDate());
	}

	@SuppressWarnings("unchecked")
	public abstract void doPreExport();

	public abstract void doExport() throws Exception;

	public abstract void doPostExport();

	/*
	 * Get the release plan
	 */
	@SuppressWarnings("unchecked")
	public void getReleasePlan(Map<String, String[]> params) throws Exception{
		
		// Stored under "Project", the key that generateProjectInfo and generateZerothTaskInfo
		// read.
		this.impexObjectsMap.put("Project", this.actions.getReleasePlan(params));
	}
	
	/*
	 * Get the work items
	 */
	@SuppressWarnings("unchecked")
	public void getWorkItems(Map<String, String[]> params) throws Exception{
		// Work item entries replace any existing entries with the same key.
		this.impexObjectsMap.putAll(this.actions.getWorkItems(params));
	}
	
	/*
	 * Get the user calendars
	 */
	@SuppressWarnings("unchecked")
	public void getCalenderForUser(Map<String, String[]> params) throws Exception{
		Map<String,ImpexBaseObject> result;
		result = this.actions.getCalenderForUser(params);
		// A null calendar result adds nothing to impexObjectsMap.
		if(result!=null)
			this.impexObjectsMap.putAll(this.actions.getCalenderForUser(params));
	}
	
	
	/*
	 * Sets the start and finish dates for a task
	 */
	private void setStartAndFinishDates(Node taskNode, ImpexBaseObject task, boolean isZerothTask) throws ParseException {
		
		// Defaults are computed up front: start is the current time and finish is one day later,
		// e.g. a call on a Monday gives Tuesday as the default finish.
		Date startDate = Calendar.getInstance().getTime();
		Date finishDate = DateUtil.addDaysToDate(startDate, 1);
		// Setting start date of task
		String startDateStr = (String) task.getNamedValuePair().get("startDate");
		// A null or an empty string both fall back to the default date.
		if(startDateStr != null && !startDateStr.equals("")){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Start").item(0).setTextContent(startDateStr);
		}
		else{
			String currentStartDateStr = DateUtil.convertToStringWithTime(startDate);
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Start").item(0).setTextContent(currentStartDateStr);
		}
		
		// Setting finish date of task
		String finishDateStr = (String)task.getNamedValuePair().get("finishDate");
		if(finishDateStr !=null && !finishDateStr.equals("")){
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Finish").item(0).setTextContent(finishDateStr);
		}
		else{
			String currentFinishDateStr = DateUtil.convertToStringWithTime(finishDate);
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Finish").item(0).setTextContent(currentFinishDateStr);
		}
		// Default the duration to one work day when a date is missing
		if(!isZerothTask && (startDateStr==null || finishDateStr==null)){
			// Only a null date, not an empty one, resets Duration to eight hours, and the
			// plan-level task is exempt.
			String workTimePerDay = "8";
			ImpexUtil.retrieveDataList(taskNode, "/Project/Tasks/Task/Duration").item(0).setTextContent("PT"+workTimePerDay+"H0M0S");
		}
	}
}
