/*
 * Exposes one test script to XSLT extension code as plain strings and DOM nodes. The constructor
 * resolves the URI to both the script and its versioned form, fetching either the basic or the
 * extended property set. When the URI names a versioned script, that item is fetched first and its
 * handle leads to the script; otherwise the script is fetched and its current versioned state is
 * looked up. The getters read the fetched script, while getDatapoolName, getState and
 * getExecutionResults call the link, workflow and query services and log failures instead of
 * throwing.
 */
package com.ibm.rqm.oslc.xml.xslt.extension.proxy;

import com.ibm.rqm.datapool.common.IDatapool;
import com.ibm.rqm.execution.common.model.ExecutionResult;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultQueryModel;
import com.ibm.rqm.execution.service.util.ExecutionResultUtil;
import com.ibm.rqm.oslc.Messages;
import com.ibm.rqm.oslc.common.IOslcService;
import com.ibm.rqm.oslc.common.IOslcServiceUri;
import com.ibm.rqm.oslc.xml.xslt.extension.TimeUtilsExtension;
import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.ICustomAttributeHandle;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.internal.registry.ExecutionScriptTypeRegistry;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;

import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TestscriptProxy extends AbstractProxy {
	private final IExecutionScript script;
	private final IVersionedExecutionScript vScript;
	private final IExecutionScriptService scriptService;
	private final IQueryService queryService;
	private final IOslcService oslcService;
	private final IWorkflowService workflowService;
	private final ILinkService linkService;
	
	/**
	 * Property names fetched for the script in basic mode; any getter reading a property outside
	 * the fetched set depends on what fetchItem returns for unfetched fields.
	 */
	private static final String[] properties;
	private static final String[] extendedProperties;
	
	private static final String[] vProperties;
	private static final String[] vExtendedProperties;
	
	static {
		properties = new String[]{
				"id",
				"state",
				"projectArea",
				"owner",
				"originator",
				"scriptType"
		};
		// Extended set is the six basic names followed by six more (collections, custom attributes
		// and extension maps), giving twelve names, which getCategories and getCustomAttributes
		// need.
		extendedProperties = (String[]) ArrayUtils.addAll(properties,
				
				new String[]{
						"collections",
						"customAttributes",
						"timestampExtensions",
						"stringExtensions",
						"intExtensions",
						"mediumStringExtensions"
					});
		
		// A versioned script needs only its executionScript handle, which the constructor follows
		// to reach the script itself.
		vProperties = new String[]{
				"executionScript"
		};
		vExtendedProperties = (String[]) ArrayUtils.addAll(vProperties, new String[] {
				
		});
	}
	
	/**
	 * All collaborators arrive as Object and are cast here, so a wrong type fails with
	 * ClassCastException at construction; extended must be a non-null Boolean.
	 */
	public TestscriptProxy(Object uri, Object repoService, Object extended, 
			Object scriptService, Object queryService, Object oslcService, Object workflowService, Object linkService) throws TeamRepositoryException {
		
		super(uri, repoService, null);
		this.scriptService = (IExecutionScriptService) scriptService;
		this.queryService = (IQueryService) queryService;
		this.oslcService = (IOslcService) oslcService;
		this.workflowService = (IWorkflowService) workflowService;
		this.linkService = (ILinkService) linkService;
		// The item type of the URI decides which item is fetched first, and both script and
		// vScript are set on either branch.
		if (IVersionedExecutionScript.ITEM_TYPE.equals(this.uri.getItemType())) {
			vScript = (IVersionedExecutionScript) (
					((Boolean) extended).booleanValue() 
						? fetchItem(this.uri, vExtendedProperties) 
						: fetchItem(this.uri, vProperties));
			// Depends on vScript having been fetched just above, since its executionScript handle
			// is the only route to the script.
			script = (IExecutionScript) (
					((Boolean) extended).booleanValue() 
						? fetchItem(vScript.getExecutionScript(), extendedProperties) 
						: fetchItem(vScript.getExecutionScript(), properties));
		} else {
			script = (IExecutionScript) (
					((Boolean) extended).booleanValue() 
						? fetchItem(this.uri, extendedProperties) 
						: fetchItem(this.uri, properties));
			
			// Only the script was fetched on this branch, so the versioned state is looked up
			// through the script service.
			vScript = this.scriptService.findVersionedTestScriptCurrentState(script, false);
		}

	}
	
	public String getDatapoolName() {
		/* A test script may be linked to several data pools (or none); the name of the first
		 * non-archived one is returned. */
		String name = null;
		try {
			IItemReference sourceRef = IReferenceFactory.INSTANCE.createReferenceToItem(script);
			
			ILinkServiceLibrary linkSvcLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class); 
			// Only links of the data pool link type whose source is this script are considered.
			ILinkCollection links = linkSvcLibrary.findLinksBySource("com.ibm.rqm.datapool.linkType.executionScript", sourceRef).getAllLinksFromHereOn();
			for (Iterator iterator = links.iterator(); iterator.hasNext();) {
				ILink link = (ILink) iterator.next();
				// Each link target is resolved to a handle and the full data pool is fetched with
				// a null property list.
				IItemHandle dpHandle = (IItemHandle) link.getTargetRef().resolve();
				
				IDatapool dp = (IDatapool) repoService.fetchItem(dpHandle, null);
				// Archived data pools are skipped, and the break keeps the first non-archived
				// match in iteration order.
				if (!dp.isArchived()) {
					name = dp.getName();
					break;
				}
			}	
			
		} catch (TeamRepositoryException e) {
			// A repository error leaves name null, so the caller sees the same result as when no
			// data pool is linked.
			logger.warn("an error occurred while trying to find the data pool for the testscript with uri=\""+this.uri+"\"", e);
		}
		return name;
	}

	public int getId() {
		return this.script.getId();
	}
	
	public String getTestscriptName() {
		return this.script.getName();
	}
	
	public String getTestscriptType() {
		// the registered type name is mapped to an i18n key of the form "xslt_i18n_<name>"
		String typeKey = ExecutionScriptTypeRegistry.getInstance().getTypeById(this.script.getScriptType()).getName();
		return Messages.getClientString("xslt_i18n_".concat(typeKey));
	}
	
	public String getProjectAreaName() {
		return super.getProjectAreaName(this.script.getProcessArea());
	}
	
	public String getTeamAreaName() {
		return super.getTeamAreaName(this.script.getProcessArea());
	}
	
	public String getOwner() {
		// A script with no owner yields null rather than a lookup on a missing handle.
		IContributorHandle handle = this.script.getOwner();
		if (handle != null) {
			return super.getContributorName(this.script.getOwner());
		}
		return null;
	}
	
	/**
	 * Unlike the other lookups, a fetch failure here propagates to the caller; only the name
	 * property is fetched.
	 */
	public String getOriginator() throws TeamRepositoryException {
		IContributorHandle originator = this.script.getOriginator();
		if (originator == null) {
			return null;
		}
		return ((IContributor) this.fetchItem(originator, new String[]{IContributor.NAME_PROPERTY})).getName();
	}
	
	/**
	 * Returns the workflow display name for the stored state id, falling back to the raw id when
	 * the lookup fails or returns null.
	 */
	public String getState() {
		StateInfo stateInfo = null;
		try {
			stateInfo = workflowService.getStateInfo(getProjectAreaHandle(this.script.getProcessArea()), IWorkflowService.WorkflowType.TESTSCRIPT.name(),	this.script.getState());
		} catch (TeamRepositoryException e) {
			logger.warn("an error occurred while trying to get the workflow state info for test script with id="+this.script.getId(), e);
		}
		if (stateInfo != null) {
			return stateInfo.getName();
		}
		return this.script.getState();
	}
	
	public String getStateId() {
		return this.script.getState();
	}

	public Node getCategories() {
		
		List<ICategoryHandle> handleList = this.script.getCollections();
		// The base-class helper takes an array, so the list is copied into one of the same length.
		ICategoryHandle[] handles = handleList.toArray(new ICategoryHandle[handleList.size()]);
		
		return super.getCategories(handles); 
	}

	public Node getCustomAttributes() {
		List<ICustomAttributeHandle> handleList = this.script.getCustomAttributes();
		ICustomAttributeHandle[] handles = handleList.toArray(new ICustomAttributeHandle[handleList.size()]);
		
		return super.getCustomAttributes(handles, this.script);
	}
	
	/**
	 * Builds a results element with the newest non-archived results of this versioned script: at
	 * most ten when extended is true, otherwise only the latest one; returns null if the query or
	 * document setup fails.
	 */
	public Node getExecutionResults(boolean extended) {
		
		try {
			
			Document document = super.getDocumentBuilder().newDocument();
			
			Element ext_results = document.createElementNS("http://galbenia.net/xmlns/alm/qm/v0.1/", "results");
			
			BaseExecutionResultQueryModel.ExecutionResultQueryModel resultModel = BaseExecutionResultQueryModel.ExecutionResultQueryModel.ROOT;
			IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(resultModel);
			// Filters to results that are not archived and whose versioned script item id equals
			// this proxy's vScript.
			IPredicate predicate = resultModel.archived()._eq(Boolean.valueOf(false))._and(resultModel.vScript().itemId()._eq(vScript.getItemId()));
			
			query.filter(predicate);
			// The selection order fixes the column indexes read below: 0 start time, 1 state id, 2
			// state name, 3 item id.
			query.select(new ISelectionElement[]{ resultModel.startTime(),
												  resultModel.state().id(),
			   									  resultModel.state().name(),
			   									  resultModel.itemId()
												});
			query.distinct();
			// Descending start time puts the newest result first, so the limit keeps the most
			// recent ones.
			query.orderByDsc(resultModel.startTime());
			if(extended){
				query.setResultLimit(10);
			}else{
				query.setResultLimit(1);
			}
			
			// The page size of 512 exceeds the result limit of at most ten, so this single page
			// holds every row the loop reads.
			IDataQueryPage results = queryService.queryData(query,IQueryService.EMPTY_PARAMETERS,512 /*receiving 512 at a time*/);
			
			// collect cursor results and build document
			for (int i = 0; i < results.getSize(); i++) {
				// Each row is built inside its own try, so a failing row is logged and skipped
				// while the rest are still appended.
				try {
					IDataRow row = (IDataRow) results.getRow(i);
					
					Element ext_result = document.createElementNS("http://galbenia.net/xmlns/alm/qm/v0.1/", "result");
					
					// start time
					Timestamp startTime = row.getTimestamp(0);
					Element ext_startTime = document.createElementNS("http://galbenia.net/xmlns/alm/qm/v0.1/", "startTime");
					// The start time is passed to the formatter as epoch milliseconds.
					ext_startTime.setTextContent(TimeUtilsExtension.resolveMillisecondTimestamp(startTime.getTime()));
					ext_result.appendChild(ext_startTime);
					
					// status, public/display facing
					String resultStateId = row.getString(1);
					String resultStateName = row.getString(2);
					
					// -- state (oslc)
					Element oslcqm_state = document.createElementNS("http://open-services.net/ns/qm#", "state");
					// The raw state id goes into the state element, while the display name below
					// is derived from both id and name.
					oslcqm_state.setTextContent(resultStateId);
					ext_result.appendChild(oslcqm_state);
					
					// -- state display name
					Element ext_stateDisplayName = document.createElementNS("http://galbenia.net/xmlns/alm/qm/v0.1/", "stateDisplayName");
					ext_stateDisplayName.setTextContent(ExecutionResultUtil.getResultStateDisplayName(resultStateId, resultStateName));
					ext_result.appendChild(ext_stateDisplayName);
					
					// resultUri (private, not oslc)
					UUID itemId = row.getUUID(3); 
					// The result URI is built in this script's project area with the result's item
					// id from column 3.
					IOslcServiceUri resultUri = oslcService.createResourceUri(this.uri.getProjectAreaHandle(), ExecutionResult.ITEM_TYPE, itemId);
					Element ext_resultUri = document.createElementNS("http://galbenia.net/xmlns/alm/qm/v0.1/","resultUri");
					ext_resultUri.setTextContent(resultUri.toString());
					ext_result.appendChild(ext_resultUri);
					
					ext_results.appendChild(ext_result);
					
				} catch (Exception e1) {
					logger.warn("an exception was caught while trying to create this ext:result node, it will be skipped", e1);
				}
			}
			
			// The results element is created by the new document but not appended to it; callers
			// receive it as a detached node.
			return ext_results;
		} catch (Exception e) {
			logger.warn("an error occurred while trying to collect execution results for the testscript with uri=\""+this.uri+"\"", e);
		} 
		return null;
	}
	
	
	/**
	 * Being static, the logger is initialized when the class loads, before any instance method can
	 * log.
	 */
	private static final Log logger = LogFactory.getLog(TestscriptProxy.class);
}
