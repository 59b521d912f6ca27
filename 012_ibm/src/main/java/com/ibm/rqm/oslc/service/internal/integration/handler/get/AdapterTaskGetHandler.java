/*
 * Serves adapter tasks (execution requests) over HTTP as adaptertask XML resources, either as a
 * list of task links for one adapter, as a paged query or as a single resource. handle() chooses
 * the path: with no id it answers with the adapter's open task links or a generic query, otherwise
 * it defers to the superclass resource handling. getItem() finds the request behind an id, and
 * marshal() turns it into the XML object, filling each element only when the requested field set
 * allows it. runPagedQuery() builds the repository query for the generic listing. Query arguments
 * are added to one list in the same order as their placeholders in the predicate.
 */
package com.ibm.rqm.oslc.service.internal.integration.handler.get;

import com.ibm.rational.test.lm.service.RestUtils;
import com.ibm.rqm.buildintegration.common.IBuildRecord;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.RepositoryUtils;
import com.ibm.rqm.draft.common.IDraftContainer;
import com.ibm.rqm.draft.common.IDraftContainerHandle;
import com.ibm.rqm.execution.common.IExecutionRequest;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultGroup;
import com.ibm.rqm.execution.common.IExecutionResultGroupHandle;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.ITestSuiteExecutionRecord;
import com.ibm.rqm.execution.common.ITestSuiteExecutionRecordHandle;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.execution.common.IToolAdapter;
import com.ibm.rqm.execution.common.IToolAdapterHandle;
import com.ibm.rqm.execution.common.model.query.BaseExecutionRequestQueryModel;
import com.ibm.rqm.execution.common.service.IToolAdapterRegistrationService;
import com.ibm.rqm.execution.common.service.rest.IAdapterRequestRestService;
import com.ibm.rqm.execution.service.ExecutionFrameworkConstants;
import com.ibm.rqm.execution.service.ExecutionRestServiceUtil;
import com.ibm.rqm.integration.common.IFields;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.handler.AbstractGetHandler;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.integration.service.fields.binding.DateTimePredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.IPredicateBinding;
import com.ibm.rqm.integration.service.fields.binding.StringPredicateBinding;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.IRemoteExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.xml.bind.Adaptertask;
import com.ibm.rqm.xml.bind.adapter.Task;
import com.ibm.rqm.xml.service.IJAXBContextService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.query.ast.ISelectionElement;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * The purpose of this handler is to expose adapter tasks (execution requests) as
 * oslc-resources
 */

public class AdapterTaskGetHandler extends AbstractGetHandler<Adaptertask> implements ExecutionFrameworkConstants {

	/**
	 * Placeholder last path segment used only while building the resource link in marshal; it is
	 * cut out again after the href has been resolved, so its value has no meaning of its own.
	 */
	protected static final String DUMMY_ID = "DummyId35fssffu324u4324243rtgdxd";
	/**
	 * Built lazily and shared by all instances of the handler; it stays null until the first call
	 * to getPredicateBindingMap.
	 */
	private static volatile HashMap<String, IPredicateBinding> predicateBindingMap = null;

	/**
	 * Returns the two property names, creationDate and state, that can be bound to predicates on
	 * the execution request query model. The map is built once, with a second null check inside
	 * the class lock so that threads racing past the first check do not each build their own map.
	 */
	protected HashMap<String, IPredicateBinding> getPredicateBindingMap() {
		if (predicateBindingMap == null) {
			synchronized (AdapterTaskGetHandler.class) {
				if (predicateBindingMap == null) {
					BaseExecutionRequestQueryModel.ExecutionRequestQueryModel executionRequestQueryModel = BaseExecutionRequestQueryModel.ExecutionRequestQueryModel.ROOT;
					predicateBindingMap = new HashMap<>();
					predicateBindingMap.put("creationDate", new DateTimePredicateBinding(executionRequestQueryModel.creationDate()));
					predicateBindingMap.put("state", new StringPredicateBinding(executionRequestQueryModel.state()));
				}
			}
		}
		return predicateBindingMap;
	}
	@Override
	public void handle(IIntegrationServiceURI uri, HttpServletRequest request, HttpServletResponse response)
			throws TeamRepositoryException {

		// Set before any branch writes to the response, so the marshalled XML and the query output
		// are both encoded as UTF-8.
		response.setCharacterEncoding("UTF-8");
		// extract the id
		String id = uri.getId();
		// Without an id in the URI this is a collection request, and this branch always returns,
		// so the single-resource code below never runs for it.
		if (!uri.hasId()) {
			String adapterIdParam = request.getParameter("adapterId"); // adapterId
			if (adapterIdParam != null) { // if adapterId was specified, retrieve
				// the tasks for this adapterId
				try {
					// Set before the collection call, which can overwrite it with 400 for a blank
					// adapterId; in that case the call returns null and no body is written.
					response.setStatus(HttpServletResponse.SC_OK);
					Adaptertask jaxbTasks = handleResourceCollectionRequest(uri, request, response, adapterIdParam);
					if (jaxbTasks != null) {
						response.setContentType("application/xml");
						getJAXBContextService().marshalWriter(IJAXBContextService.RQM_CONTEXT_PATH_v2, jaxbTasks,
								response.getWriter(), null);
					}

				} catch (Exception e) {
					// Any failure, including one from marshalling or from the writer, is logged
					// with the request URL and remote host and then rethrown wrapped, so the
					// caller sees a TeamRepositoryException.
					LogUtils.error("com.ibm.rqm.execution.service", e, "ADAPTER_TASK_GET_HANDLER_ERROR",
							new Object[] { request.getRequestURL(), request.getRemoteHost() });
					throw new TeamRepositoryException(e);
				}
			} else { // otherwise, run the generic query
				// Without an adapterId parameter the generic query runs, which goes through
				// runPagedQuery below; its own adapterId and modifiedSince filters come from the
				// request headers map it receives.
				handleQueryRequest(uri, request, response, isXmlOutput(request, uri));
			}

			return;
		}
		if (isHtmlRequest(uri, request)) {
			handleHTMLRequest(uri, request, response);
			// When handleHTMLRequest has set a Location header, a redirect is already answered and
			// nothing else is written; otherwise the request falls back to the normal resource
			// response.
			if (!response.containsHeader("Location")) {
				handleResourceRequest(uri, id, request, response, isXmlOutput(request, uri));
				return;
			}
			// redirects only if this handler knows how
			return;
		}

		// Request for a specific resource, let the superclass handle it
		handleResourceRequest(uri, id, request, response, isXmlOutput(request, uri));

	}

	@Override
	protected String resolveIdentifierProperty(IIntegrationServiceURI uri, IItem item) throws TeamRepositoryException {
		// A blank or missing external id is replaced by a built one, e.g. for id 42 and resource
		// type tasks it becomes the IRI prefix plus "tasks:42"; the result is then resolved
		// against the URI as a full identifier.
		IExecutionRequest executionRequest = (IExecutionRequest) item;
		String resourceId = executionRequest.getExternalId();
		if (resourceId == null || resourceId.trim().isEmpty()) {
			resourceId = getIRIPrefix() + uri.getResourceType() + ":" + executionRequest.getId();
		}
		return uri.resolve(uri.getResourceType(), resourceId).toString(true);
	}

	/**
	 * marshal the IExecutionRequest object to an OSLC adaptertask object
	 * 
	 * @param item			The item handle of the IExecutionRequest object
	 * @param uri			The URI of the resource to export
	 * @param abbreviate 	whether the resource should be abbreviated
	 * @param fields		A {@link IFields} instance to limit the populated fields for this resource
	 * @return the OSLC adaptertask object
	 */
	@Override
	protected Adaptertask marshal(IItemHandle item, IIntegrationServiceURI uri, boolean abbreviate, IFields fields) throws TeamRepositoryException 
	{
		// The handle passed in is cast straight to the full request, so callers must hand over a
		// fetched IExecutionRequest and not a bare handle.
		IExecutionRequest task = (IExecutionRequest) item;
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IIntegrationService integrationService = (IIntegrationService) getService(IIntegrationService.class);
		Adaptertask jaxbTasks = new Adaptertask();
		// Read once because both values are used twice: as the relativepath and shareprefix
		// elements and as the resourceURN query value of the resource link.
		String relativePath = task.getResourceRelativePath();
		String sharePrefix = task.getResourceSharePrefix();

		// Every element follows the same rule: a null field set means all fields, otherwise an
		// element is filled only if its name is selected.
		if(fields == null || fields.select("identifier"))
		{
			jaxbTasks.setIdentifier(resolveIdentifierProperty(uri, task));
		}

		if(fields == null || fields.select("creator")) {
			// creator
			IContributorHandle creator = task.getCreator();
			if (creator != null) {
				// The creator is set only when the contributor can be fetched; its link points at
				// the contributor URI and its text is the user id.
				IContributor originatorContributor = (IContributor) RepositoryUtils.fetchItem(itemService, creator);
				if (originatorContributor != null) {
					com.ibm.rqm.xml.bind.Creator creator1 = new com.ibm.rqm.xml.bind.Creator();
					creator1.setResource(getContributorURI(originatorContributor));
					creator1.setContent(originatorContributor.getUserId());
					jaxbTasks.setCreator(creator1);
				}
			}
		}


		if(fields == null || fields.select("owner"))
		{
			jaxbTasks.setOwner(utilGetJazzUser(uri, itemService ,task.getOwner()));
		}

		if(fields == null || fields.select("selectedAdapterId"))
		{
			IToolAdapterHandle adapterH = task.getSelectedAdapter();
			// The existence check keeps a link to an adapter that no longer exists in the
			// repository from being fetched; in that case selectedAdapterId is left unset.
			if (adapterH != null && itemService.itemExists(adapterH)) {
				IToolAdapter adapter = (IToolAdapter) RepositoryUtils.fetchItem(itemService, adapterH);
				jaxbTasks.setSelectedAdapterId(String.valueOf(adapter.getId()));
			}
		}

		if(fields == null || fields.select("title"))
		{
			jaxbTasks.setTitle(task.getName());
		}

		if(fields == null || fields.select("creationDate"))
		{
			Date creationDate = task.getCreationDate();
			if (creationDate != null) {
				// The date conversion is given the ETL mode flag of the URI, so the same creation
				// date may be written differently for ETL requests.
				jaxbTasks.setCreationDate(Util.getGregorianCalendar(creationDate, uri.isEtlMode()));
			}
		}
		if(fields == null || fields.select("type"))
		{
			jaxbTasks.setType(task.getRequestType());
		}
		if(fields == null || fields.select("progress"))
		{
			jaxbTasks.setProgress(task.getProgress());
		}
		if(fields == null || fields.select("taken"))
		{
			jaxbTasks.setTaken(task.isTaken());
		}
		if(fields == null || fields.select("fullpath"))
		{
			jaxbTasks.setFullpath(task.getResourceFullPath());
		}
		if(fields == null || fields.select("relativepath"))
		{
			jaxbTasks.setRelativepath(relativePath);
		}
		if(fields == null || fields.select("shareprefix"))
		{
			jaxbTasks.setShareprefix(sharePrefix);
		}

		if(fields == null || fields.select("managedbyadapter"))
		{
			jaxbTasks.setManagedbyadapter(task.isManagedByAdapter());
		}
		if(fields == null || fields.select("state"))
		{
			com.ibm.rqm.xml.bind.State state = new com.ibm.rqm.xml.bind.State();
			state.setContent(task.getState());
			jaxbTasks.setState(state);
		}
		if(fields == null || fields.select("variables"))
		{
			jaxbTasks.setVariables(JaxbUtils.toJaxbVariables( task.getVariableMap()));
		}

		// Used only as a factory for the DOM elements added to the open "any" list: the custom
		// properties and the configuration and testCaseName values.
		Document doc = documentBuilder.newDocument();




		// Each custom property becomes its own XML element named after the property key, and the
		// key also serves as the field name for selection.
		for (Iterator<IPropertyEntry> it = task.getPropertiesMap().iterator(); it.hasNext();) {
			IPropertyEntry entry = (IPropertyEntry) it.next();
			String propertyKey = entry.getKey();
			if(fields == null || fields.select(propertyKey))
			{
				String nsuri = entry.getPropertyType();
				// A property type with no "http" inside it, or one under the remotescript or
				// executionscript namespaces, is written in the default task namespace; any other
				// http type is kept as the element's namespace.
				if ((nsuri == null) || (nsuri.indexOf("http") < 0)) {
					nsuri = "http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1"; //According to default property type.
				}else{
					if(nsuri.startsWith("http://galbenia.net/xmlns/alm/qm/remotescript/v0.1/") || nsuri.startsWith("http://galbenia.net/xmlns/alm/qm/executionscript/v0.1/")){
						nsuri = "http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1";//Remove uri for remotescript as it does not want to be pre-defined as known namespace.
					}
				}
				Element propertyType = doc.createElementNS(nsuri, propertyKey);
				propertyType.setTextContent(entry.getValue());

				jaxbTasks.getAny().add(propertyType); // Add to any
			}
		}
		if (fields == null || fields.select("resource")) {
			// The link is resolved with a placeholder segment, and then "/" plus the placeholder
			// is removed, so the href ends at the resource path. For share prefix "a/" and
			// relative path "b.txt", "?resourceURN=a/b.txt" is appended; if either is unset the
			// value after "=" stays empty.
			String linkTargetURI = "resource/" + DUMMY_ID;
			String resourceId = "?resourceURN=";
			if (isSet(relativePath) && isSet(sharePrefix))
			{
				resourceId += sharePrefix + relativePath;
			}
			IIntegrationServiceURI resourceUri = uri.resolveHref(linkTargetURI);
			com.ibm.rqm.xml.bind.Adaptertask.Resource linkResource = new com.ibm.rqm.xml.bind.Adaptertask.Resource();
			String href = resourceUri.toString();
			href = href.replaceFirst("/" + DUMMY_ID, "");
			href += resourceId;
			linkResource.setHref(href);

			jaxbTasks.setResource(linkResource);
		}
		// remotescript
		if(fields == null || fields.select("remotescript") || fields.select("testscript")){
			IVersionedExecutionScriptHandle vScriptH = task.getVScript();
			if (vScriptH != null) {
				IVersionedExecutionScript vScript = (IVersionedExecutionScript) RepositoryUtils.fetchItem(itemService, vScriptH);
				IExecutionScriptService srv = (IExecutionScriptService) getService(IExecutionScriptService.class);
				IExecutionScript script = srv.getExecutionScript(vScript);
				String scriptExternalId = script.getExternalId();
				if (script instanceof IRemoteExecutionScript) {
					if(fields == null || fields.select("remotescript")){
						com.ibm.rqm.xml.bind.Adaptertask.Remotescript linkRemoteScript = new com.ibm.rqm.xml.bind.Adaptertask.Remotescript();
						// For OSLC link requests the href is built from the project area and the
						// versioned script handle instead of from the script's external id.
						if(uri.isOslcLinksRequest()) {
							URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), vScriptH);
							linkRemoteScript.setHref(oslcURI.toString());
						}
						else {
							// Without an external id the script id is used in a urn, e.g.
							// urn:com.ibm.rqm:remotescript:7, which is then resolved as a
							// remotescript resource.
							if (!(RestUtils.isParameterSet(scriptExternalId))) {
								scriptExternalId = "urn:com.ibm.rqm:remotescript:" + script.getId();
							}
							IIntegrationServiceURI scriptUri = uri.resolve("remotescript", scriptExternalId);
							linkRemoteScript.setHref(scriptUri.toString());
						}
						jaxbTasks.setRemotescript(linkRemoteScript);
					}
				} else {
					if(fields == null || fields.select("testscript")){
						com.ibm.rqm.xml.bind.Adaptertask.Testscript linkTestScript = new com.ibm.rqm.xml.bind.Adaptertask.Testscript();
						if(uri.isOslcLinksRequest()) {
							URI oslcURI = createOslcURI(uri.getProjectAreaHandle(), vScriptH);
							linkTestScript.setHref(oslcURI.toString());
						}
						else {
							// Same fallback as for remote scripts but with the testscript urn and
							// resource type; this link can later be replaced by the draft script
							// link at the end of marshal.
							if (!(RestUtils.isParameterSet(scriptExternalId))) {
								scriptExternalId = "urn:com.ibm.rqm:testscript:" + script.getId();
							}
							IIntegrationServiceURI scriptUri = uri.resolve("testscript", scriptExternalId);
							linkTestScript.setHref(scriptUri.toString());
						}
						jaxbTasks.setTestscript(linkTestScript);
					}
				}
			}
		}
		// executionworkitem
		if (fields == null || fields.select("executionworkitem") || fields.select("executionworkitem") || fields.select("configuration") ||
				fields.select("testCaseName")) {
			// The test case execution record is fetched only once and feeds the executionworkitem
			// link, the ewi link, the configuration name and the test case name.
			ITestcaseExecutionRecordHandle terH = task.getTer();

			if (terH != null) {
				ITestcaseExecutionRecord ter = (ITestcaseExecutionRecord) RepositoryUtils.fetchItem(itemService, terH);
				if(fields == null || fields.select("executionworkitem") || fields.select("executionworkitem")){
					com.ibm.rqm.xml.bind.Adaptertask.Executionworkitem linkExecutionworkitem = new com.ibm.rqm.xml.bind.Adaptertask.Executionworkitem();

					String terExternalId = ter.getExternalId();
					if (!(RestUtils.isParameterSet(terExternalId))) {
						terExternalId = "urn:com.ibm.rqm:executionworkitem:" + ter.getId();
					}
					// The ewi element below reuses this same resolved URI, so both elements always
					// carry the same href.
					IIntegrationServiceURI terUri = uri.resolve("executionworkitem", terExternalId);
					linkExecutionworkitem.setHref(terUri.toString());
					if(fields == null || fields.select("executionworkitem")){
						jaxbTasks.setExecutionworkitem(linkExecutionworkitem);
					}
					// OSLC might be better placed in the handler for the link itself
					// not as part of the task, as a workaround, add an oslc:Ewi element to the Tasks resource
					if(fields == null || fields.select("executionworkitem")){
						com.ibm.rqm.xml.bind.tasks.Ewi linkEwi = new com.ibm.rqm.xml.bind.tasks.Ewi();
						linkEwi.setHref(terUri.toString());
						jaxbTasks.setEwi(linkEwi);
					}

				}
				if(fields == null || fields.select("configuration")){
					// The configuration and test case name are added as plain elements in the task
					// namespace and only when a name is found.
					String configurationName = ExecutionRestServiceUtil.getConfigurationName(itemService, ter.getConfiguration());
					if (configurationName != null ) {
						Element pE = doc.createElementNS("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "configuration");
						pE.setTextContent(configurationName);
						jaxbTasks.getAny().add(pE);
					}
				}
				if(fields == null || fields.select("testCaseName")){
					String testCaseName = ExecutionRestServiceUtil.getTestCaseName(itemService, ter.getTestCase());
					if (testCaseName != null) {
						Element pE1 = doc.createElementNS("http://galbenia.net/xmlns/alm/qm/qmadapter/task/v0.1", "testCaseName");
						pE1.setTextContent(testCaseName);
						jaxbTasks.getAny().add(pE1);
					}
				}
			}
		}
		// executionresult
		if (fields == null || fields.select("executionresult") || fields.select("resultURL")) {
			// Starts as null so that a task without a result still gets a link: the id becomes
			// empty and the href is the executionresult base URI plus a trailing "/".
			String resultExternalId = null;
			IExecutionResultHandle resultH = task.getTerResult();
			if (resultH != null) {
				IExecutionResult result = (IExecutionResult) RepositoryUtils.fetchItem(itemService, resultH);
				resultExternalId = result.getExternalId();
				if (!(RestUtils.isParameterSet(resultExternalId))) {
					resultExternalId = "urn:com.ibm.rqm:executionresult:" + result.getId();
				}
			}
			if (resultExternalId == null) {
				resultExternalId = "";
			}
			IIntegrationServiceURI resultUri = uri.resolve("executionresult", resultExternalId);
			// For a result with id 5 and no external id, the href is the URI for
			// urn:com.ibm.rqm:executionresult:5; with no result at all it is the resolved empty id
			// followed by "/".
			String resultHref = resultExternalId.length() > 0 ? resultUri.toString() : resultUri.toString() + "/";
			if(fields == null || fields.select("executionresult")){
				com.ibm.rqm.xml.bind.Adaptertask.Executionresult linkExecutionResult = new com.ibm.rqm.xml.bind.Adaptertask.Executionresult();
				linkExecutionResult.setHref(resultHref);
				jaxbTasks.setExecutionresult(linkExecutionResult);
			}
			if(fields == null || fields.select("resultURL")){
				// executionResultURL
				com.ibm.rqm.xml.bind.tasks.ResultURL linkResultUrl = new com.ibm.rqm.xml.bind.tasks.ResultURL();
				linkResultUrl.setHref(resultHref);
				jaxbTasks.setResultURL(linkResultUrl);
			}
		}

		// executionLog
		if (fields == null || fields.select("testsuitelog") || fields.select("suiteLogURL")) {
			// The suite result group gives one resolved URI that is shared by the testsuitelog and
			// suiteLogURL elements.
			IExecutionResultGroupHandle ergH = task.getTserResult();
			if (ergH != null) {
				IExecutionResultGroup erg = (IExecutionResultGroup) RepositoryUtils.fetchItem(itemService, ergH);
				String ergExternalId = erg.getExternalId();
				if (!(RestUtils.isParameterSet(ergExternalId))) {
					ergExternalId = "urn:com.ibm.rqm:testsuitelog:" + erg.getId();
				}
				IIntegrationServiceURI ergUri = uri.resolve("testsuitelog", ergExternalId);
				if(fields == null || fields.select("testsuitelog")){
					com.ibm.rqm.xml.bind.Adaptertask.Testsuitelog linkTestSuiteLog = new com.ibm.rqm.xml.bind.Adaptertask.Testsuitelog();
					linkTestSuiteLog.setHref(ergUri.toString());
					jaxbTasks.setTestsuitelog(linkTestSuiteLog);
				}


				if(fields == null || fields.select("suiteLogURL")){
					com.ibm.rqm.xml.bind.tasks.SuiteLogURL linkSuiteLogURL = new com.ibm.rqm.xml.bind.tasks.SuiteLogURL();
					linkSuiteLogURL.setHref(ergUri.toString());
					jaxbTasks.setSuiteLogURL(linkSuiteLogURL);
				}
			}
		}
		// Suiteexecutionrecord
		if(fields == null || fields.select("suiteexecutionrecord")){
			// The suite execution record link uses the record's external id, or
			// urn:com.ibm.rqm:suiteexecutionrecord plus its id when none is set.
			ITestSuiteExecutionRecordHandle tserH = task.getTser();
			if (tserH != null) {
				ITestSuiteExecutionRecord tser = (ITestSuiteExecutionRecord) RepositoryUtils.fetchItem(itemService, tserH);
				String tserExternalId = tser.getExternalId();
				if (!(RestUtils.isParameterSet(tserExternalId))) {
					tserExternalId = "urn:com.ibm.rqm:suiteexecutionrecord:" + tser.getId();
				}
				IIntegrationServiceURI tserUri = uri.resolve("suiteexecutionrecord", tserExternalId);
				com.ibm.rqm.xml.bind.Adaptertask.Suiteexecutionrecord linkTser = new com.ibm.rqm.xml.bind.Adaptertask.Suiteexecutionrecord();
				linkTser.setHref(tserUri.toString());
				jaxbTasks.setSuiteexecutionrecord(linkTser);
			}
		}
		// buildrecord
		if(fields == null || fields.select("buildrecord")){
			if (task.getBuildRecord() != null) {
				// Only the id and external id properties are requested in the fetch, which covers
				// the two values read below.
				IBuildRecord buildRecordId = (IBuildRecord) RepositoryUtils.fetchItem(itemService, task.getBuildRecord(), new String[] {
						IBuildRecord.ID_PROPERTY, IBuildRecord.EXTERNID_PROPERTY });

				String buildExternalId = buildRecordId.getExternalId();
				if (!(RestUtils.isParameterSet(buildExternalId))) {
					// Unlike the other links, the fallback here uses the IRI prefix and not a
					// fixed urn, e.g. the prefix plus "buildrecord:12".
					buildExternalId = getIRIPrefix() + "buildrecord:" + buildRecordId.getId();
				}
				IIntegrationServiceURI bRecordUri = uri.resolve("buildrecord", buildExternalId);

				com.ibm.rqm.xml.bind.Adaptertask.Buildrecord jaxbBuildRecord = new com.ibm.rqm.xml.bind.Adaptertask.Buildrecord();
				jaxbBuildRecord.setHref(bRecordUri.toString());
				// Besides the href, the build record also carries the UUID of its item id.
				jaxbBuildRecord.setId(buildRecordId.getItemId().getUuidValue());

				jaxbTasks.setBuildrecord(jaxbBuildRecord);
			}
		}
		if(fields == null || fields.select("task") || fields.select("updateURL")){
			// Always built from the numeric request id and never from an external id, and it is
			// shared by the task link and the updateURL, so both point to the same tasks resource.
			String taskExternalid = "urn:com.ibm.rqm:tasks:" + task.getId();
			IIntegrationServiceURI tasksUri = uri.resolve("tasks", taskExternalid);
			if(fields == null || fields.select("task")){
				com.ibm.rqm.xml.bind.adapter.Task linkTask = new com.ibm.rqm.xml.bind.adapter.Task();
				linkTask.setHref(tasksUri.toString());
				jaxbTasks.getTask().add(linkTask);
			}
			if(fields == null || fields.select("updateURL")){
				com.ibm.rqm.xml.bind.tasks.UpdateURL linkUpdateUrl = new com.ibm.rqm.xml.bind.tasks.UpdateURL();
				linkUpdateUrl.setHref(tasksUri.toString());
				jaxbTasks.setUpdateURL(linkUpdateUrl);
			}
		}
		// recordingURL
		if(fields == null || fields.select("recordingURL")){
			// Only record requests get a recording URL; it is a testscript feed URI for the task's
			// project area with draft=true as its only parameter.
			if("RECORD".equals(task.getRequestType())){
				Map<String, String[]> testscriptParams = new HashMap<String, String[]>(1);
				testscriptParams.put("draft", new String[]{"true"});
				com.ibm.rqm.xml.bind.tasks.RecordingURL recordingUrl = new com.ibm.rqm.xml.bind.tasks.RecordingURL();
				IIntegrationServiceURI recordedScriptUri = integrationService.createFeedURI( task.getProjectArea(), "testscript",testscriptParams);
				recordingUrl.setHref(recordedScriptUri.toString(true));
				jaxbTasks.setRecordingURL(recordingUrl);
			}
		}
		// Runs after the script section, so when a draft script exists its link replaces any
		// testscript link set earlier from the versioned script.
		if(fields == null || fields.select("testscript")) {
			IDraftContainerHandle draftScriptH = task.getDraftScript();
			if(draftScriptH != null) {
				IDraftContainer draftContainer= (IDraftContainer) RepositoryUtils.fetchItem(itemService, draftScriptH);
				// The draft link is the testscript path with the draft container's external id and
				// a draft=true query, resolved relative to the request URI.
				IIntegrationServiceURI draftScriptUri=  uri.resolveHref("testscript/"+draftContainer.getExternalId()+"?draft=true");
				com.ibm.rqm.xml.bind.Adaptertask.Testscript jaxbDraftScript = new  com.ibm.rqm.xml.bind.Adaptertask.Testscript ();
				jaxbDraftScript.setHref( draftScriptUri.toString());
				jaxbTasks.setTestscript(jaxbDraftScript);
			}
		}


		return jaxbTasks;
	}

	@Override
	public IItemHandle getItem(IIntegrationServiceURI iuri) throws TeamRepositoryException {
		IItemHandle itemHandle = null;


		// retrieve the adapter request with the requested id.
		IAdapterRequestRestService taskRestService = (IAdapterRequestRestService) getService(IAdapterRequestRestService.class);
		IAdapterRequestRestService.ParamsSearchRequest getParams = new IAdapterRequestRestService.ParamsSearchRequest();

		// Ids of the form IRI prefix plus "tasks" are looked up by numeric request id; the +1
		// skips the one separator character, e.g. prefix+"tasks:17" gives 17. Any other id is
		// looked up as an external id.
		String externalId = iuri.getId();
		String iriPrefix = getIRIPrefix() + "tasks";
		if (externalId.startsWith(iriPrefix)) {
			externalId = externalId.substring(iriPrefix.length()+1);
			try {
				getParams.requestId = Integer.valueOf(externalId);
			}
			catch (NumberFormatException e) {
				// A prefixed id whose remainder is not a number yields no item instead of an
				// error.
				return null; // not a numeric request id
			}
		}
		else {
			getParams.externalId = externalId;
		}
		// The lookup is restricted to the project area of the URI, so the same id in another
		// project area is not found.
		getParams.projectAreaItemId = iuri.getProjectArea().getItemId().getUuidValue();

		IExecutionRequest[] results = taskRestService.getRequest(getParams);

		// Only the first match is used; the assertion that there is just one is checked only when
		// assertions are enabled.
		if (results != null && results.length >0 ) {
			assert(results.length == 1);
			itemHandle = results[0];
		}

		return itemHandle;
	}

	@Override
	public boolean isArchived(IItem item) {
		// Execution requests are never reported as archived.
		return false;
	}

	@Override
	public boolean isPurged(IItem item) {
		// Execution requests are never reported as purged.
		return false;
	}

	protected Adaptertask handleResourceCollectionRequest(IIntegrationServiceURI uri,
			HttpServletRequest request, HttpServletResponse response, String adapterId)
					throws TeamRepositoryException {

		// A blank adapter id sets 400 and returns null, which makes handle() skip writing a body.
		if (!isSet(adapterId)) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			return null;
		}

		Adaptertask jaxbTasks = new Adaptertask();

		try {
			// retrieve all adapter requests for this adapter.
			IAdapterRequestRestService.ParamsSearchRequest params = new IAdapterRequestRestService.ParamsSearchRequest();
			// Requests are selected by the external id of the chosen adapter within the project
			// area of the URI.
			params.selectedAdapterExternalId = adapterId;
			params.projectAreaItemId = uri.getProjectArea().getItemId().getUuidValue();

			final IAdapterRequestRestService taskService = (IAdapterRequestRestService) getService(IAdapterRequestRestService.class);
			final IExecutionRequest[] requests = taskService.getRequest(params);

			// traverse the list of retrieved requests and generate an OSLC adaptertask resource
			// for each task, which is not:
			// (1) taken
			// (2) cancelled
			// (3) paused
			// (4) awaitingreservation
			for (IExecutionRequest adapterRequest : requests) {
				// filter some tasks
				final String state = adapterRequest.getState();
				// A request is skipped if it is taken or in the cancelled, paused or
				// awaiting-reservation state; every other request gets a link to its tasks
				// resource built from its numeric id.
				if ( adapterRequest.isTaken() ||
						"com.ibm.rqm.executionframework.common.requeststate.cancelled".equals(state) ||
						"com.ibm.rqm.executionframework.common.requeststate.paused"     .equals(state) ||
						"com.ibm.rqm.executionframework.common.requeststate.awaitingreservation"   .equals(state)
						) {}
				else {
					// schedule a task for this one
					Task jaxbTask = new Task();

					String taskExternalid = "urn:com.ibm.rqm:tasks:" + adapterRequest.getId();
					IIntegrationServiceURI tasksUri = uri.resolve("tasks", taskExternalid);
					jaxbTask.setHref(tasksUri.toString());
					jaxbTasks.getTask().add(jaxbTask);
				}
			}
		}
		catch (TeamRepositoryException tre) {
			// A repository error is only logged, so the method still answers 200 with whatever
			// task links were gathered before the failure, possibly none.
			LogUtils.error("com.ibm.rqm.execution.service", tre, "ADAPTER_TASK_GET_HANDLER_TEAMREPO_ERROR",
					new Object[] {tre.getMessage() });
		}

		response.setStatus(HttpServletResponse.SC_OK);

		return jaxbTasks;
	}


	/**
	 * Run a paged query to retrieve {@link IExecutionRequest}s stored in the repository, based on the client request parameters.
	 * @param iuri 					The integration URI of the requested items
	 * @param requestHeaders 		The parameters of the client request
	 * @param maxPageSize			The maximum number of results returned by the query
	 * @param includeArchived		True when the request includes archived items
	 * @param includeSnapshot		True when the client requested to perform a snapshot query
	 * @param fields				A {@link IFields} instance to limit the populated fields for this resource
	 * @return A paged query on the repository
	 */

	@Override
	public IQueryPage runPagedQuery(IIntegrationServiceURI iuri, Map<String,String> requestHeaders, int maxPageSize,
			boolean includeArchived, boolean includeSnapshot, IFields fields) throws TeamRepositoryException {

		BaseExecutionRequestQueryModel.ExecutionRequestQueryModel queryModel = BaseExecutionRequestQueryModel.ExecutionRequestQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);


		List<Object> parameters = new ArrayList<Object>();
		// Fills the parameters list with the project area arguments first, so all later arguments
		// must be appended after them in the order their placeholders are added.
		IPredicate predicate = resolveProjectAreasFilter(iuri, query, parameters, queryModel.projectArea());

		// A null predicate means no project area applies, and the shared empty page is returned
		// without running a query.
		if (predicate == null) {
			// no PAs
			return IItemQueryPage.EMPTY_RESULT;
		}

		// Every query leaves out requests without an id and requests in the paused state.
		predicate = predicate._and(queryModel.id()._isNull()._not()); // Add filter on non-null ids
		predicate = predicate._and(queryModel.state()._notEq("com.ibm.rqm.executionframework.common.requeststate.paused")); // filter out paused requests

		// add filters
		String adapterId = requestHeaders.get("adapterId");
		String dateString = requestHeaders.get("modifiedSince");
		// adapterId takes precedence: when it is present, modifiedSince is ignored. If no adapter
		// matches the external id, no adapter filter is added and the query covers all requests in
		// the project areas.
		if (adapterId != null) {
			// retrieve the Tool Adapter
			IToolAdapterRegistrationService toolSvc = 
					(IToolAdapterRegistrationService) getService(IToolAdapterRegistrationService.class);
			IToolAdapter toolAdapter = toolSvc.findToolAdapterByExternalId(adapterId, iuri.getProjectArea().getProjectArea());
			if (toolAdapter != null) {
				predicate = predicate._and(queryModel.selectedAdapter()._eq(query.newItemHandleArg()));
				parameters.add(toolAdapter);
			}
		}
		else if (dateString != null) {
			try {
				// The date placeholder is added to the predicate before the date is parsed; if
				// parsing fails the method throws, so the predicate is never used without its
				// argument.
				predicate = predicate._and(queryModel.modified()._gt(query.newDateTimeArg()));
				Timestamp modifiedDate = new Timestamp(Util.parseDate(dateString).getTime());
				parameters.add(modifiedDate); // add the timestamp
			} catch (IllegalArgumentException e) {
				log.warn("Cannot parse modifiedSince request parameter: " + dateString, e);
				// A bad date is logged with its text and then rethrown to the caller instead of
				// being ignored.
				throw e;
			}
		}

		// Field filters are applied last, so their arguments follow the project area and adapter
		// or date arguments in the list.
		predicate = resolveFieldsFilter(iuri, fields, query, predicate, parameters );

		query.filter(predicate);
		sortQueryResults(iuri, query, queryModel, queryModel.projectArea());
		// distinct keeps a request from being listed more than once when the project area or sort
		// joins give several rows for it.
		query.distinct();

		//
		// run the query
		//
		IQueryService qSvc = (IQueryService) getService(IQueryService.class);
		IItemQueryPage queryPage =
				qSvc.queryItems(query, parameters.toArray(new Object[parameters.size()]), maxPageSize);

		return queryPage;
	}


	@Override
	public IItemType getItemType() {
		return IExecutionRequest.ITEM_TYPE;
	}


	/**
	 * Provides the URL part following the (External) Item Id when resource representation is requested in html.
	 */
	@Override
	public String getSubactionURLPart(IItemHandle itemHandle) throws TeamRepositoryException {
		// The same sub-action is returned for every item, so the HTML view of any task opens the
		// execution console.
		return "&subAction=viewExecutionConsole";
	}

	@Override
	protected ISelectionElement[] getCreatorSelectionElements(IQueryModel model) {
		return super.getCreatorSelectionElements(model);
	}

	@Override
	protected ISelectionElement[] getOwnerSelectionElements(IQueryModel model) {
		// Owner selection is resolved through the owner contributor model of the execution request
		// query; for any other query model there are no owner selection elements.
		if (model instanceof  BaseExecutionRequestQueryModel.ExecutionRequestQueryModel) {
			BaseContributorQueryModel.ContributorQueryModel contributorModel = ((BaseExecutionRequestQueryModel.ExecutionRequestQueryModel) model).owner();
			return super.getOwnerSelectionElements(contributorModel);
		}
		return null;
	}


}
