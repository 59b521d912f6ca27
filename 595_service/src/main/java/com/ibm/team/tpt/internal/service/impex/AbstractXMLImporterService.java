/*
 * Turns a parsed import XML document into in-memory objects grouped by type, then creates a
 * project area, a release plan and work items through an actions object picked by importer type,
 * and finally rewires predecessor and parent links. Callers set the type, call initialize, supply
 * the document and params, and run generateObjectsFromDocument before any create method. The
 * create methods fill idMap with XML-to-repository ID pairs, which updateWorkItem and
 * getSummaryDoc later read. Messages pile up in summaryResults for the summary methods. Once
 * initializeImportProgressMonitor has run, each created, duplicate or updated work item publishes
 * a fresh progress snapshot for the job.
 */
package com.ibm.team.tpt.internal.service.impex;

import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.tpt.internal.service.mspimport.ImportProgressMonitor;
import com.ibm.team.tpt.internal.service.mspimport.ImportProgressStates;
import com.ibm.team.tpt.internal.service.mspimport.ImportSummary;
import com.ibm.team.tpt.internal.service.rest.IMSPImportRestService;
import com.ibm.team.tpt.internal.service.util.ImpexUtil;
import com.ibm.team.tpt.internal.service.util.Messages;
import com.ibm.team.workitem.common.internal.util.SequenceValue;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Abstract class processing MSPXML and FP documents. This class implements common functionalities shared by the
 * importers. Importer specific actions (CRUD operations) are delegated to an "AbstractImpexActions" implementation.
 * 
 */

public abstract class AbstractXMLImporterService {
	private static final Log log = LogFactory.getLog(AbstractXMLImporterService.class.getName());

	private Document xmlDocument = null;
	/**
	 * Compared by exact, case-sensitive match against MSPXML and FP in initialize and
	 * getSummaryDoc.
	 */
	private String importerType = "MSPXML";
	/**
	 * Request parameters; every read in this class uses only the first element of a value array.
	 */
	private Map<String, String[]> params = null;
	/**
	 * Maps the ID an object carries in the XML to the ID returned by the actions object. It is
	 * filled by the create methods and passed to resolveIDs during updates.
	 */
	private Map<String, String> idMap = new HashMap<String, String>();
	/**
	 * When a subclass has already set this map, generateObjectsFromDocument skips parsing the
	 * userMap parameter.
	 */
	protected Map<String, String> userMap = null;
	/**
	 * Keyed by each object's type, such as ProjectArea, ReleasePlan, WorkItem or UpdateWorkItem;
	 * each list keeps document order.
	 */
	protected Map<String, List<ImpexBaseObject>> impexObjects = new HashMap<String, List<ImpexBaseObject>>();
	public AbstractImpexActions actions = null;
	public List<String> summaryResults = new ArrayList<String>();
	public boolean importedSucessfully = false;
	/**
	 * Filled by getSummaryDoc only when the import succeeded; otherwise it stays empty.
	 */
	public String exportPlanURI = "";

	/**
	 * Progress reporting is a no-op until initializeImportProgressMonitor sets this to true.
	 */
	private boolean fImportProgressMonitorInitialized;
	private IMSPImportRestService fMSPImportRestService;
	private String fJobId;

	/**
	 * A object of UpdatesForSingleWorkItem captures the update operations performed on given WorkItem instance. It also
	 * stores the information about if workItem is new or it is updated. It also indicates if this work item is skipped
	 * from import or not.
	 */

	private class UpdatesForSingleWorkItem {
		public String workitemId;

		public UpdatesForSingleWorkItem(String workitemId) {
			this.workitemId = workitemId;
		}

		/**
		 * Holds the named-value map of the last WorkItem object seen for this ID. A parent link is
		 * added only if this map has a Parent key.
		 */
		public Map<String, Object> newParent = null;
		/**
		 * One map per UpdateWorkItem object for this work item; these are added as links in the
		 * second update pass.
		 */
		public List<Map<String, Object>> newPredecessors = new ArrayList<Map<String, Object>>();
		/**
		 * Set to true once a WorkItem object for this ID is both a duplicate and marked
		 * createNewTasksOnly; it is never reset to false.
		 */
		public boolean skip = false;
		/**
		 * Stays true for IDs seen only in UpdateWorkItem objects, so the removal pass skips them.
		 */
		public boolean isNew = true;
	}

	/**
	 * This method initializes the Action class for a given importer and hands the input IImpexProxyService
	 * implementation to the action class.
	 */
	public void initialize(IImpexProxyService proxyServer) {
		if (this.importerType.equals("MSPXML"))
			this.actions = new MSPXMLActions();
		else if (this.importerType.equals("FP"))
			this.actions = new FPActions();
		// Runs after the type check, so the chosen actions object always gets the proxy before any
		// create call.
		this.actions.setImpexProxyServer(proxyServer);
	}

	public void setImporterType(String type) {
		this.importerType = type;
	}

	public void setDocument(Document xmlDocument) {
		this.xmlDocument = xmlDocument;
	}

	public Document getDocument() {
		return xmlDocument;
	}

	public void setParams(Map<String, String[]> params) {
		this.params = params;
	}

	public Map<String, String[]> getParams() {
		return params;
	}

	public abstract void transformDocument();

	/**
	 * This method processes the imported XML document and generates memory objects representation.
	 */
	public void generateObjectsFromDocument() {
		try {
			if (xmlDocument != null) {
				if (userMap == null) {
					userMap = new HashMap<String, String>();
					// The userMap parameter is split on semicolons, and each piece is split on a
					// colon. For "x;alice:A;bob:B" the first piece is skipped, because count
					// starts at 1, and the map becomes alice→A and bob→B.
					String users = getParams().get("userMap")[0];
					if (users != null) {
						String tempUsers[] = users.split(";");
						int count = 1;
						while (count < tempUsers.length) {
							String mappedUser[] = tempUsers[count++].split(":");
							userMap.put(mappedUser[0], mappedUser[1]);
						}
					}
				}
				// Every child node of the root, not only elements, becomes one ImpexBaseObject,
				// grouped by the type that setProperties gives it.
				NodeList nodeList = xmlDocument.getFirstChild().getChildNodes();
				if (nodeList != null) {
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						ImpexBaseObject obj = new ImpexBaseObject();
						obj.setProperties(node);
						String key = obj.getType();
						List<ImpexBaseObject> value = (impexObjects.containsKey(key)) ? impexObjects.get(obj.getType())
								: new ArrayList<ImpexBaseObject>();
						value.add(obj);
						impexObjects.put(key, value);
					}
				}
			}
		} catch (Exception e) {
			log.error("Exception occured while generating the objects from xml document. Exception : "
					+ e.getMessage());
			summaryResults.add("Exception occured while generating the objects from xml document. Exception : "
					+ e.getMessage());
		}
	}

	public abstract void doPreImport();

	public abstract void doImport() throws Exception;

	public abstract void doPostImport();

	public String[] getSummary() {
		String results[] = new String[0];
		// Passing a zero-length array makes toArray allocate a String array of exactly the list's
		// size.
		return summaryResults.toArray(results);
	}

	/**
	 * This method populates the summary object with the status of import process and summary messages.
	 * 
	 * @throws TeamRepositoryException
	 */

	public ImportSummary getImportResults() throws TeamRepositoryException {
		ImportSummary importSummary = new ImportSummary();
		importSummary.fMessage = "";
		importSummary.fSuccess = importedSucessfully;
		for (String summ : summaryResults) {
			// Each message is followed by a break, so ["a","b"] becomes "a<br />b<br />".
			importSummary.fMessage += summ + "<br />";
		}
		return importSummary;
	}

	/**
	 * This method generates the import summary report in XML format. This docuemnt may or may not contain any importer
	 * sepecific report data.
	 * 
	 * @throws TeamRepositoryException
	 */

	public Document getSummaryDoc(boolean beXMLSafe) throws TeamRepositoryException {
		Document d;
		try {
			// The report root is ProjectReport; the Project element and then the Messages element
			// are appended under it.
			d = ImpexUtil.createDoc("ProjectReport", null);
		} catch (ParserConfigurationException e) {
			throw new TeamRepositoryException(e.getMessage());
		}
		Element project = d.createElement("Project");

		String projectName = (getParams().get("Name"))[0];
		if (importedSucessfully) {
			String planURI = null;
			try {
				// For MSPXML both the plan URI and the whole query string are URL-encoded. With
				// Name "A B" and idMap "0"→"P1", the query becomes
				// "PROJECT_ID%3DA+B%26Plan_ID%3DP1". For FP only the name is encoded:
				// "PROJECT_ID=A+B&Plan_ID=P1". If no ID was mapped for "0", the text null appears.
				if (this.importerType.equals("MSPXML")) {
					planURI = actions.getPlanUri();
					planURI = URLEncoder.encode(planURI, "UTF-8");
					exportPlanURI = URLEncoder.encode("PROJECT_ID=" + projectName + "&" + "Plan_ID"
							+ "=" + idMap.get("0"), "UTF-8");
				} else {
					planURI = actions.getPlanUri();
					exportPlanURI = "PROJECT_ID=" + URLEncoder.encode(projectName, "UTF-8") + "&"
							+ "Plan_ID" + "=" + idMap.get("0");
				}
			} catch (UnsupportedEncodingException e) {
				throw new TeamRepositoryException(e.getMessage());
			}
			project.setAttribute("planHref", planURI);
			project.setAttribute("exportPlanHref", exportPlanURI);

			// Only the FP importer lists work-item-to-FP link pairs; the Tasks element is added
			// even when the link map is null.
			if (this.importerType.equals("FP")) {
				Element tasks = d.createElement("Tasks");
				if (actions.getWorkItemsLinkMap() != null) {
					for (Map.Entry<String, String> entry : actions.getWorkItemsLinkMap().entrySet()) {
						Element task = d.createElement("Task");
						task.setAttribute("workItemHref", entry.getKey());
						task.setAttribute("fpHref", entry.getValue());
						tasks.appendChild(task);
					}
				}
				project.appendChild(tasks);
			}
			

		}

		// The Project element is always appended, but it carries no attributes when the import
		// failed.
		d.getFirstChild().appendChild(project);

		Node messagesNode = d.createElement("Messages");
		// add a Message node containing the import successful message
		String statusMessage = importedSucessfully ? (Messages.getString("SUMMARY_IMPORT_SUCESSFUL"))
				: (Messages.getString("SUMMARY_IMPORT_NOT_SUCESSFUL"));
		Node statusmessageNode = d.createElement("Message");
		statusmessageNode.setTextContent(statusMessage);
		messagesNode.appendChild(statusmessageNode);
		// add a space after the status message
		if (summaryResults.size() > 0) {
			Node emptyMessageNode = d.createElement("Message");
			emptyMessageNode.setTextContent(" ");
			messagesNode.appendChild(emptyMessageNode);
		}
		
		for (String summ : summaryResults) {
			Node messageNode = d.createElement("Message");
			// Escaping applies only to MSPXML reports and only when the caller asks for XML-safe
			// output.
			if (this.importerType.equals("MSPXML") && beXMLSafe) {
				summ = ImpexUtil.getXMLSafeString(summ);
			}
			messageNode.setTextContent(summ);
			messagesNode.appendChild(messageNode);
		}

		d.getFirstChild().appendChild(messagesNode);
		return d;
	}

	/**
	 * This method invokes the action method to create a project area.
	 * 
	 * @throws Exception
	 */
	public void createProjectArea() throws Exception {
		// Only the first ProjectArea object is used.
		Iterator<ImpexBaseObject> iterator = impexObjects.get("ProjectArea").iterator();
		if (iterator.hasNext()) {
			ImpexBaseObject obj = iterator.next();
			// A Plan_ID parameter marks an import into an existing project area: only Name is
			// overridden. Otherwise the process definition and FP locale come from the params.
			boolean existingProjectArea = getParams().containsKey("Plan_ID");
			if (existingProjectArea) {
				obj.getNamedValuePair().put("Name", (getParams().get("Name"))[0]);
			} else {
				obj.getNamedValuePair().put("ProcessDefinition", (getParams().get("ProcessDefinition"))[0]);
				obj.getNamedValuePair().put("FP_LOCALE", (getParams().get("FP_LOCALE"))[0]);
			}

			String workItemID = actions.createProjectArea(obj.getNamedValuePair());
			obj.setID("cpf", workItemID);
			// The returned ID is recorded on the object and mapped from its XML ID, so later
			// resolveIDs calls can translate references to it.
			idMap.put(obj.getID("xml"), workItemID);
		}
	}

	/**
	 * This method invokes the action method to create a release plan in the target repository.
	 * 
	 * @throws Exception
	 */
	public void createReleasePlan() throws Exception {
		Iterator<ImpexBaseObject> iterator = impexObjects.get("ReleasePlan").iterator();
		if (iterator.hasNext()) {
			ImpexBaseObject obj = iterator.next();
			boolean existingProjectArea = getParams().containsKey("Plan_ID");
			if (existingProjectArea) {
				obj.getNamedValuePair().put("Plan_ID", (getParams().get("Plan_ID"))[0]);
				// PlanIDinXML is optional and defaults to an empty string; the other three values
				// must be present when Plan_ID is given.
				String planIdInXML = (getParams().get("PlanIDinXML") != null ? (getParams().get("PlanIDinXML"))[0]
						: "");
				obj.getNamedValuePair().put("PlanIDinXML", planIdInXML);
				obj.getNamedValuePair().put("Name", (getParams().get("Name"))[0]);
				obj.getNamedValuePair().put("DateRangeOption", (getParams().get("DateRangeOption"))[0]);
			}
			String planId = actions.createReleasePlan(obj.getNamedValuePair());
			obj.setID("cpf", planId);
			idMap.put(obj.getID("xml"), planId);
		}
	}

	/**
	 * This method invokes the action to create Work Item in target repository. For microsoft project/FP imports, this
	 * method also takes care of setting sequence values to all created Work items.
	 * 
	 * @throws Exception
	 */
	public void createWorkItem() throws Exception {
		if (!impexObjects.containsKey("WorkItem"))
			return;

		/*******************************************************************************************************************
		 * 
		 * Sort by: (owner name, start date, workitem id) MSP and FP importer needs to send impexObjects sorted by owner
		 * and date ascending So, once we have owner, start date and work item id, we can sort the workItems.
		 * Calculation of sequenceValue needs sorted WorkItems.
		 * 
		 ******************************************************************************************************************/

		long startTime = System.currentTimeMillis();
		// Taken before sorting; this is the total that progress snapshots report as work items to
		// be created.
		int workItemsToBeCreated = impexObjects.get("WorkItem").size();

		// Keys are owner;startDate followed by ID, compared without case. Owner Bob, startDate S1
		// and ID 7 give "Bob;S17". A missing startDate appears as null in the key. Two objects
		// with equal keys leave only the later one to be created.
		TreeMap<String, ImpexBaseObject> tMap = new TreeMap<String, ImpexBaseObject>(String.CASE_INSENSITIVE_ORDER);
		for (ImpexBaseObject obj : impexObjects.get("WorkItem")) {
			if (obj == null)
				continue;
			String owner = "Unassigned";
			if (obj.getNamedValuePair().containsKey("owner")) {
				owner = (String) obj.getNamedValuePair().get("owner");
				// Relies on userMap having been built by generateObjectsFromDocument or set
				// beforehand.
				if (userMap.containsKey(owner))
					owner = userMap.get(owner);
			}
			// Writes the mapped owner back, or Unassigned when no owner was given, so the action
			// receives the name used for sorting.
			obj.getNamedValuePair().put("owner", owner);
			String key = owner + ";" + obj.getNamedValuePair().get("startDate") + obj.getNamedValuePair().get("ID");
			tMap.put(key, obj);
		}
		SequenceValue temp = null;
		String repeatOwner = "Unassigned";

		// Project for this work item
		ImpexBaseObject projObj = impexObjects.get("ProjectArea").get(0);
		String projName = (String) projObj.getNamedValuePair().get("ProjectName");
		String projId = (String) projObj.getNamedValuePair().get("ID");

		// ReleasePlan for this WorkItem
		ImpexBaseObject planObj = impexObjects.get("ReleasePlan").get(0);
		String planId = (String) planObj.getNamedValuePair().get("Plan_ID");
		String planIdInXML = (String) planObj.getNamedValuePair().get("PlanIDinXML");
		
		for (ImpexBaseObject obj : tMap.values()) {
			if (obj == null)
				continue;
			// The sequence restarts for each owner. The first item of an owner gets
			// SequenceValue.INITIAL and each following item gets the successor of the previous
			// value, so ordering within an owner follows the sorted key.
			if (!repeatOwner.equals(obj.getNamedValuePair().get("owner"))) {
				temp = null;
				repeatOwner = (String) obj.getNamedValuePair().get("owner");
			}
			temp = calculateSequenceMethod(temp, null);
			obj.getNamedValuePair().put("SequenceValue", temp.getRawValue());
			obj.getNamedValuePair().put("ProjectName", projName);
			obj.getNamedValuePair().put("ProjectID", projId);
			if (planId != null) {
				// Set only when createReleasePlan copied Plan_ID from the params, which means an
				// existing plan.
				obj.getNamedValuePair().put("PlanId", planId);
			}
			if (planIdInXML != null) {
				obj.getNamedValuePair().put("PlanIdInXML", planIdInXML);
			}
			
			String workItemID = actions.createWorkItem(obj.getNamedValuePair());
			// A null ID means the item was not created: it gets no idMap entry and no progress
			// update.
			if (workItemID != null) {
				obj.setID("cpf", workItemID);
				idMap.put(obj.getID("xml"), workItemID);

				// Any isDup value at all counts the item as a duplicate; only an absent one counts
				// it as newly created.
				if ((String) obj.getNamedValuePair().get("isDup") == null) {
					updateWorkItemsCreated(startTime, workItemsToBeCreated);
				} else {
					updateDupWorkItems(startTime);
				}

			}
		}
		// Called once after the loop, including when every item was skipped or deduplicated by
		// key.
		actions.allItemsCreated();
	}

	private void updateDupWorkItems(long startTime) throws TeamRepositoryException {
		if (fImportProgressMonitorInitialized) {
			ImportProgressMonitor importProgressMonitor = getImportProgressMonitor();

			// Average time = elapsed / (created + duplicates including this one). With 3 created,
			// 1 earlier duplicate and 1000 ms elapsed, the count becomes 2, the total 5 and the
			// average 200 ms.
			int dupWorkItems = importProgressMonitor.getDuplicateWorkItems() + 1;
			long curTime = System.currentTimeMillis();
			long timeElapsed = curTime - startTime;
			int totalWorkItemsDone = importProgressMonitor.getWorkItemsCreated() + dupWorkItems;
			long avgProcessTimePerWorkItem = importProgressMonitor.getAvgTimePerWorkItem();
			if (totalWorkItemsDone > 0)
				avgProcessTimePerWorkItem = (timeElapsed / totalWorkItemsDone);

			// The stored monitor is never mutated; a new snapshot with all other counters copied
			// replaces it for this job.
			ImportProgressMonitor newImportProgressMonitor = new ImportProgressMonitor(importProgressMonitor.getWorkItemsCreated(), importProgressMonitor
					.getWorkItemsToBeCreated(), importProgressMonitor.getWorkItemsUpdated(), importProgressMonitor.getWorkItemsToBeUpdated(), dupWorkItems,
					avgProcessTimePerWorkItem, importProgressMonitor.isSuccessful(), importProgressMonitor.getMessages(), ImportProgressStates.Creating);
			fMSPImportRestService.updateTasksMap(fJobId, newImportProgressMonitor);
		}
	}

	private void updateWorkItemsCreated(long startTime, int workItemsToBeCreated) throws TeamRepositoryException {
		if (fImportProgressMonitorInitialized) {
			ImportProgressMonitor importProgressMonitor = getImportProgressMonitor();

			int workItemsCreated = importProgressMonitor.getWorkItemsCreated() + 1;
			long curTime = System.currentTimeMillis();
			long timeElapsed = curTime - startTime;
			// The divisor is the created count before this item. With 4 earlier and 1000 ms
			// elapsed the average is 250 ms. With none earlier, the previous average is kept,
			// which avoids a division by zero.
			int totalWorkItemsDone = importProgressMonitor.getWorkItemsCreated();
			long avgProcessTimePerWorkItem = importProgressMonitor.getAvgTimePerWorkItem();
			if (totalWorkItemsDone > 0)
				avgProcessTimePerWorkItem = (timeElapsed / totalWorkItemsDone);
			ImportProgressMonitor newImportProgressMonitor = new ImportProgressMonitor(workItemsCreated, workItemsToBeCreated, importProgressMonitor
					.getWorkItemsUpdated(), importProgressMonitor.getWorkItemsToBeUpdated(), importProgressMonitor.getDuplicateWorkItems(), avgProcessTimePerWorkItem,
					importProgressMonitor.isSuccessful(), importProgressMonitor.getMessages(), ImportProgressStates.Creating);
			fMSPImportRestService.updateTasksMap(fJobId, newImportProgressMonitor);
		}
	}

	/**
	 * This method invokes the action to create the calendars for users.
	 * 
	 * @throws Exception
	 */
	public void createCalenderForUser() throws Exception {

		// Passes null to the actions object, whose handling of it decides which calendars are
		// created.
		actions.createCalenderForUser(null);

	}

	/**
	 * Removes outdated predecessor and parent links of already existing work items and then adds the new predecessor
	 * and parent links of every work item that is not skipped.
	 * 
	 * @throws Exception
	 */
	public void updateWorkItem() throws Exception {

		long startTime = System.currentTimeMillis();
		int numberOfWorkItems = 0;
		if (impexObjects.containsKey("WorkItem"))
			numberOfWorkItems = impexObjects.get("WorkItem").size();

		// All removals run before any link is added, so the second pass starts from items whose
		// outdated links are already gone.
		List<UpdatesForSingleWorkItem> updatesByWorkItem = createUpdatesList();

		// First pass, remove any old predecessors that will be replaced by new ones
		for (UpdatesForSingleWorkItem updates : updatesByWorkItem) {
			// Newly created and skipped items have no old links to remove.
			if (!updates.isNew && !updates.skip) {
				actions.removeDeletedPredecessors(updates.workitemId, updates.newPredecessors);
				if (updates.newParent != null)
					actions.removeDeletedParentRelationships(updates.newParent);
			}
		}

		// Second pass, create new predecessor and parent links
		for (UpdatesForSingleWorkItem updates : updatesByWorkItem) {
			if (!updates.skip) {
				List<Map<String, Object>> newLinks = new ArrayList<Map<String, Object>>(updates.newPredecessors);
				if (updates.newParent != null && updates.newParent.containsKey("Parent")) {
					newLinks.add(updates.newParent);
				}
				actions.addLinksToWorkItem(newLinks);
			}
			// Progress counts every entry, including skipped ones, so the updated count reaches
			// the list size.
			updateWorkItemsUpdated(startTime, numberOfWorkItems);
		}
	}

	private List<UpdatesForSingleWorkItem> createUpdatesList() {
		// We gather all the updates by workitem, so we can process them together.
		List<UpdatesForSingleWorkItem> updateList = new ArrayList<UpdatesForSingleWorkItem>();
		Map<String, UpdatesForSingleWorkItem> updatesByWorkItem = new HashMap<String, UpdatesForSingleWorkItem>();
		// First apply the updates from WorkItem tags
		if (impexObjects.containsKey("WorkItem")) {
			for (ImpexBaseObject obj : impexObjects.get("WorkItem")) {
				if (obj == null)
					continue;
				// resolveIDs receives idMap, so this must run after the create methods have filled
				// it.
				obj.resolveIDs(idMap);
				String workItemID = (String) obj.getNamedValuePair().get("WorkItemID");
				// Entries are merged by resolved WorkItemID; updateList keeps first-seen order,
				// which both passes follow.
				UpdatesForSingleWorkItem updatesForThisWorkItem = updatesByWorkItem.get(workItemID);
				if (updatesForThisWorkItem == null) {
					updatesForThisWorkItem = new UpdatesForSingleWorkItem(workItemID);
					updatesByWorkItem.put(workItemID, updatesForThisWorkItem);
					updateList.add(updatesForThisWorkItem);
				}
				updatesForThisWorkItem.newParent = obj.getNamedValuePair();
				String isDup = (String) obj.getNamedValuePair().get("isDup");
				String createNewTasksOnly = (String) obj.getNamedValuePair().get("createNewTasksOnly");
				// Both flags must read TRUE, ignoring case, for the item to be skipped.
				if ("TRUE".equalsIgnoreCase(isDup) && "TRUE".equalsIgnoreCase(createNewTasksOnly)) {
					updatesForThisWorkItem.skip = true;
				}
				updatesForThisWorkItem.isNew = !"TRUE".equalsIgnoreCase(isDup);
			}
		}

		// Then add the updates from UpdateWorkItem tags
		if (impexObjects.containsKey("UpdateWorkItem")) {
			for (ImpexBaseObject obj : impexObjects.get("UpdateWorkItem")) {
				if (obj == null)
					continue;
				obj.resolveIDs(idMap);
				String workItemID = (String) obj.getNamedValuePair().get("WorkItemID");
				UpdatesForSingleWorkItem updatesForThisWorkItem = updatesByWorkItem.get(workItemID);
				if (updatesForThisWorkItem == null) {
					updatesForThisWorkItem = new UpdatesForSingleWorkItem(workItemID);
					updatesByWorkItem.put(workItemID, updatesForThisWorkItem);
					updateList.add(updatesForThisWorkItem);
				}
				updatesForThisWorkItem.newPredecessors.add(obj.getNamedValuePair());
			}
			return updateList;
		}
		return updateList;
	}

	private void updateWorkItemsUpdated(long startTime, int workItemsToBeUpdated) throws TeamRepositoryException {
		if (fImportProgressMonitorInitialized) {
			ImportProgressMonitor importProgressMonitor = getImportProgressMonitor();

			// The divisor is the updated count before this item; with none so far, the earlier
			// average is kept.
			int workItemsUpdated = importProgressMonitor.getWorkItemsUpdated() + 1;
			long curTime = System.currentTimeMillis();
			long timeElapsed = curTime - startTime;
			long avgProcessTimePerWorkItem = importProgressMonitor.getAvgTimePerWorkItem();
			int totalWorkItemsDone = importProgressMonitor.getWorkItemsUpdated();
			if (totalWorkItemsDone > 0)
				avgProcessTimePerWorkItem = (timeElapsed / totalWorkItemsDone);
			ImportProgressMonitor newImportProgressMonitor = new ImportProgressMonitor(importProgressMonitor.getWorkItemsCreated(), importProgressMonitor
					.getWorkItemsToBeCreated(), workItemsUpdated, workItemsToBeUpdated, importProgressMonitor.getDuplicateWorkItems(), avgProcessTimePerWorkItem,
					importProgressMonitor.isSuccessful(), importProgressMonitor.getMessages(), ImportProgressStates.Updating);
			fMSPImportRestService.updateTasksMap(fJobId, newImportProgressMonitor);
		}
	}

	public ImportProgressMonitor getImportProgressMonitor() throws TeamRepositoryException {
		// Returns the snapshot stored for this job ID in the service's tasks map.
		return fMSPImportRestService.getTasksMap().get(fJobId);
	}

	public void initializeImportProgressMonitor(String jobId, IMSPImportRestService mspImportRestService) {
		fJobId = jobId;
		fImportProgressMonitorInitialized = true;
		fMSPImportRestService = mspImportRestService;
	}
	
	/* 
	 * Calculates a sequence value placed between the given predecessor and successor sequence values.
	 */
	private SequenceValue calculateSequenceMethod(SequenceValue predecessorSeq, SequenceValue successorSeq) {
		// Every call here passes a null successor, so the result is INITIAL for a null predecessor
		// and the predecessor's successor otherwise.
		if (predecessorSeq != null) {
			if (successorSeq != null) {
				return SequenceValue.FACTORY.between(predecessorSeq, successorSeq);
			}
			return SequenceValue.FACTORY.successor(predecessorSeq);
		} else if (successorSeq != null) {
			return SequenceValue.FACTORY.predecessor(successorSeq);
		}
		return SequenceValue.INITIAL;
	}
}
