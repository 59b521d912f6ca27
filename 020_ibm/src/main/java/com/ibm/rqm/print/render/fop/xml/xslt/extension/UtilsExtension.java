package com.ibm.rqm.print.render.fop.xml.xslt.extension;

import com.ibm.rational.test.lm.catalog.configuration.Configuration;
import com.ibm.rational.test.lm.service.ConfigUtils;
import com.ibm.rational.test.lm.service.ICatalogUpdateService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.execution.common.IExecutionResultState;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService;
import com.ibm.rqm.integration.common.IIntegrationServiceURI;
import com.ibm.rqm.integration.common.IntegrationServiceURIException;
import com.ibm.rqm.integration.service.IIntegrationService;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.rqm.print.common.util.PrintUtils;
import com.ibm.rqm.print.common.util.PrintingFrameworkURI;
import com.ibm.rqm.print.render.fop.xml.factory.FactoryCache;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.rqm.service.util.URLUtil;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.httpclient.util.URIUtil;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.dtm.ref.DTMNodeIterator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class UtilsExtension {

	private static final Log _logger = LogFactory.getLog(UtilsExtension.class);

	/**
	 * Placeholder element named "null" in the prep namespace, returned when a REST call fails so
	 * the stylesheet receives a node instead of an exception. If the static setup below fails,
	 * this stays null, and the rest methods then return null on failure.
	 */
	private static Node NULL_NODE;

	private static final String PREP_NAMESPACE = "http://com.ibm.rqm.print/prep";

	static {
		try {
			final Document document = FactoryCache.INSTANCE.getDefaultDocBuilderFactory().newDocumentBuilder().newDocument();
			NULL_NODE = document.createElementNS(PREP_NAMESPACE, "null");
		} catch (final Exception e) {
			_logger.error("an unexpected error occurred while trying to setup NULL_NODE", e);
		}

	}

	/**
	 * Create a <code>Node</code> from the results of a REST API call using a given href.
	 *
	 * @param href - the href for the REST resource.
	 * @return a <code>Node</code>.
	 */
	@Deprecated
	public static final Node rest(String href) {
		try {
			final IProjectAliasService aliasService = (IProjectAliasService) TeamServiceRegistry.INSTANCE.getService(IProjectAliasService.class);
			final IRepositoryItemService repoService = (IRepositoryItemService) TeamServiceRegistry.INSTANCE.getService(IRepositoryItemService.class);
			final IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE.getService(IIntegrationService.class);

			if (_logger.isDebugEnabled()) {
				_logger.debug(new StringBuilder("performing get on uri: ").append(href).toString());
			}

			final String xml = PrintUtils.restGet(new PrintingFrameworkURI(href, aliasService, repoService), integrationService);

			final Document document = FactoryCache.INSTANCE.getDefaultDocBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

			return document.getDocumentElement();
		} catch (final Exception e) {
			_logger.error(new StringBuilder("an error occurred while trying to execute a rest request for the resource with href=\"").append(href)
					.append("\".").toString(), e);
		}

		// Every failure is logged and answered with the shared placeholder element.
		return NULL_NODE;
	}

	/**
	 * Create a <code>Node</code> from the results of a REST API call using a given path (without the server/port prefix) and query string.
	 *
	 * @param path - the path of the REST resource.
	 * @param query - the query string to append.
	 * @param baseHref - the baseHref to use for any relative URIs in the path or
	 * query string.
	 * @return a <code>Node</code>.
	 */
	@Deprecated
	public static final Node rest(String path, String query, String baseHref) {
		try {
			final IProjectAliasService aliasService = (IProjectAliasService) TeamServiceRegistry.INSTANCE.getService(IProjectAliasService.class);
			final IRepositoryItemService repoService = (IRepositoryItemService) TeamServiceRegistry.INSTANCE.getService(IRepositoryItemService.class);
			final IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE.getService(IIntegrationService.class);

			// Path and query are encoded separately and joined with "?", which is always added.
			// The result is resolved against baseHref, so relative paths take baseHref's server
			// and context.
			final URI newURI = URI.create(new StringBuilder(URIUtil.encodePath(path)).append("?").append(URIUtil.encodeQuery(query)).toString());
			final IIntegrationServiceURI baseIURI = new PrintingFrameworkURI(baseHref, aliasService, repoService);

			final IIntegrationServiceURI iuri = baseIURI.resolve(newURI);

			if (_logger.isDebugEnabled()) {
				_logger.debug(new StringBuilder("performing get on uri: ").append(newURI).toString());
			}

			final String xml = PrintUtils.restGet(iuri, integrationService);

			final Document document = FactoryCache.INSTANCE.getDefaultDocBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

			return document.getDocumentElement();
		} catch (final Exception e) {
			_logger.error(new StringBuilder("an error occurred while trying to execute a rest request for the resource with href=\"").append(path)
					.append("?").append(query).append("\".").toString(), e);
		}

		return NULL_NODE;
	}

	/**
	 * Create a <code>Node</code> from a {@link Configuration} object.
	 *
	 * @param projectArea - the project area for the {@link Configuration} object.
	 * @param jsonString - the JSON representation of the {@link Configuration}
	 * object.
	 *
	 * @return a <code>Node</code>.
	 *
	 * @throws SAXException
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static final Node getConfiguration(Object projectArea, String jsonString)
			throws SAXException, IOException, ParserConfigurationException {

		final ICatalogUpdateService catUpdateService = (ICatalogUpdateService) TeamServiceRegistry.INSTANCE.getService(ICatalogUpdateService.class);
		final IQueryService queryService = (IQueryService) TeamServiceRegistry.INSTANCE.getService(IQueryService.class);
		final IRepositoryItemService repoService = (IRepositoryItemService) TeamServiceRegistry.INSTANCE.getService(IRepositoryItemService.class);

		// projectArea must be an IProjectAreaHandle, or the cast throws. Unlike the rest methods,
		// errors here propagate, and the whole Document is returned rather than its root element.
		final Configuration config = ConfigUtils.configFromJSONString(catUpdateService, queryService, repoService, (IProjectAreaHandle) projectArea,
				jsonString);

		final String xml = ConfigUtils.configToXmlString(catUpdateService, queryService, repoService, (IProjectAreaHandle) projectArea, config);

		return FactoryCache.INSTANCE.getDefaultDocBuilderFactory().newDocumentBuilder().parse(new InputSource(new StringReader(xml)));

	}

	/**
	 * This method will process JSON Grid Data and turn it into an xhtml table.
	 *
	 * ************************************************** { "columnNames":
	 * [ columnNames], "value": [ [ n=0 row],...,[ n=numRows row] ], },
	 * **************************************************
	 *
	 * Where:
	 *
	 * Column names is a JS array containing n=numColumns strings
	 *
	 * Value is an array with n=numRows elements, each containing its own array
	 * of dataValues where each piece of data is a string.
	 *
	 * @param jsonGrid
	 *            - Is a string containing the structure displayed above
	 * @return - Returns a node containing xhtml which will display the grid.
	 * @throws IOException
	 * @throws ParserConfigurationException
	 */
	public static final Node createXhtmlFromGrid(String jsonGrid) throws IOException, ParserConfigurationException {

		try {

			Document document = FactoryCache.INSTANCE.getDefaultDocBuilderFactory().newDocumentBuilder().newDocument();

			final JSONObject jsonObject = JSONObject.parse(new StringReader(jsonGrid));
			final JSONArray columnNames = (JSONArray) jsonObject.get("columnNames");


			Element table = document.createElementNS("http://www.w3.org/1999/xhtml", "table");
			table.setAttribute("border", "2");


			Element tbody = document.createElementNS("http://www.w3.org/1999/xhtml", "tbody");
			table.appendChild(tbody);


			//Create the top row.
			Element tr = document.createElementNS("http://www.w3.org/1999/xhtml", "tr");

			// Set its style so it will indicate its a header. Use gray background
			tr.setAttribute("style", "background-color:#E6E6E6;");

			tbody.appendChild(tr);



			// A missing "columnNames" key throws here and ends in the placeholder. A missing
			// "value" key still returns a table holding only the header row.
			for (Object o : columnNames) {


				Element th = document.createElementNS("http://www.w3.org/1999/xhtml", "td");

				// Only the first "&nbsp;" in a header is turned into a space, while cells below
				// replace every occurrence and also "&quot;".
				String unescaped = (String) o.toString().replaceFirst("&nbsp;", " ");
				th.setTextContent(unescaped);
				tr.appendChild(th);



			}



			JSONArray values = (JSONArray) jsonObject.get("value");
			if (values != null) {

				int numValues = values.size();
				for (int i = 0; i < numValues; i++) {


					tr = document.createElementNS("http://www.w3.org/1999/xhtml", "tr");
					tbody.appendChild(tr); //append onto table body

					//Each element of value is another array.
					JSONArray row = (JSONArray) values.get(i);

					for (Object data : row) {

						String cellValue;

						// A null or empty cell becomes "". A value starting with "[" is parsed as
						// a JSON array and only its first element is shown, so "[\"a\",\"b\"]"
						// prints a. An empty "[]" throws, and the whole table is then replaced by
						// the placeholder.
						if (data == null || data.toString().length() < 1) {
							cellValue = "";
						} else if (data.toString().substring(0, 1).equals("[")) {
							cellValue = JSONArray.parse(new StringReader(data.toString())).get(0).toString();
						} else
							cellValue = data.toString();



						Element td = document.createElementNS("http://www.w3.org/1999/xhtml", "td");
						//Replace &nbsp; w/a " " so that the space is preserved.
						String unescaped = (String) cellValue.replaceAll("&nbsp;", " ").replaceAll("&quot;", "\"");
						td.setTextContent(unescaped);

						tr.appendChild(td);


					}
				}
				return table;

			}

			return table;
		} catch (Exception e) {

			_logger
					.error(
							"Failed to convert JSON Data to an xhtml grid section. The section will be missing from the print job.",
							e);
			// Any failure in any cell or in the header drops the entire table, not just that row.
			// Each failure builds a new placeholder in its own new document rather than reusing
			// the static one.
			Node NULL_NODE = FactoryCache.INSTANCE.getDefaultDocBuilderFactory().newDocumentBuilder().newDocument().createElementNS(PREP_NAMESPACE,
					"null");


			return NULL_NODE;

		}

	}

	/**
	 * The argument must be a DTMNodeIterator whose node values are UUID strings. A wrong type or
	 * value throws to the caller. The array length is taken from the iterator, and nodes are read
	 * in iterator order.
	 */
	public static UUID[] toUuidArray(Object _uuidIter) throws Exception {

		DTMNodeIterator uuidIter = ((DTMNodeIterator) _uuidIter);
		UUID[] uuids = new UUID[(uuidIter.getDTMIterator().getLength())];

		for (int i = 0; i < (uuidIter.getDTMIterator().getLength()); i++) {
			uuids[i] = UUID.valueOf(uuidIter.nextNode().getNodeValue());
		}

		return uuids;

	}

	public static String getUuidByHref(String href) {

		try {
			final IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE
					.getService(IIntegrationService.class);
			final URI uri = URI.create(href);
			final IIntegrationServiceURI iuri = integrationService.resolveHref(uri);
			final IItemHandle handle = integrationService.resolve(iuri);
			final UUID uuid = handle.getItemId();

			// Failures return "" rather than null, and this includes a malformed href rejected by
			// URI.create.
			return uuid.getUuidValue();
		}
		catch (final Exception e) {
			_logger.error(new StringBuilder(
					"encountered an unexpected exception while trying to get the UUID for the item with href=\"") //$NON-NLS-1$
					.append(href).append("\"").toString(), e); //$NON-NLS-1$
		}

		return "";
	}

	public static final IItemHandle getItemHandleByHref(final String href) {
		try {
			final IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE
					.getService(IIntegrationService.class);

			// Decoding first and then encoding the path means an href arrives encoded once whether
			// or not it was encoded before. "a%20b" decodes to "a b" and becomes "a%20b" again.
			// URLDecoder also turns a literal "+" into a space, which then encodes as "%20".
			final String decoded = URLDecoder.decode(href, "UTF-8");

			final URI uri = URI.create(URIUtil.encodePath(decoded));

			final IIntegrationServiceURI iuri = integrationService.resolveHref(uri);

			final IItemHandle handle = integrationService.resolve(iuri);
			return handle;

		} catch (final Exception e) {
			_logger.error(new StringBuilder(
					"encountered an unexpected exception while trying to get the IItemHandle for the item with href=\"") //$NON-NLS-1$
					.append(href).append("\"").toString(), e); //$NON-NLS-1$
		}

		// Failures return null after logging.
		return null;
	}

	public static final String getIterationNameByTestPlan(final IVersionedTestPlanHandle handle) {

		try {
			final IRepositoryItemService repoService = (IRepositoryItemService) TeamServiceRegistry.INSTANCE
					.getService(IRepositoryItemService.class);
			final IVersionedTestPlan vTestPlan = (IVersionedTestPlan) repoService.fetchItem(handle, new String[] { "testPlan" });
			final ITestPlan testPlan = (ITestPlan) repoService.fetchItem(vTestPlan.getTestPlan(), new String[] { "iteration" });
			final IIterationHandle iterationHandle = testPlan.getIteration();
			// A plan without an iteration returns null. Fetch failures also return null, after
			// logging.
			if (iterationHandle == null) {
				return null;
			}

			final IIteration iteration = (IIteration) repoService.fetchItem(iterationHandle, new String[] { "name" });
			return iteration.getName();
		} catch (final Exception e) {
			_logger.error(new StringBuilder(
					"encountered an unexpected exception while trying to get the iteration for the item with handle=\"") //$NON-NLS-1$
					.append(handle.toString()).append("\"").toString(), e); //$NON-NLS-1$
		}

		return null;
	}

	public static final String absolutifyURL(String publicRepositoryURL, String relativePath) {
		return URLUtil.getAbsoluteURL(publicRepositoryURL, relativePath);
	}

	public static String getCustomResultStateName(String stateId, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		final IExecutionResultStateService stateService = (IExecutionResultStateService) TeamServiceRegistry.INSTANCE
				.getService(IExecutionResultStateService.class);
		final IExecutionResultState state = stateService.findStateById(stateId, projectArea);

		final String stateName = state.getName();

		// Return a state's name only if it differs from the name of its default state.
		final IExecutionResultStateService.DefaultExecutionState defaultState = IExecutionResultStateService.DefaultExecutionState.getStateById(stateId);

		// A state id with no default state is logged and yields null, even when the state has a
		// name.
		if (defaultState == null) {
			_logger.error(new StringBuilder("did not find a default state for the execution result state with id=\"").append(stateId).append("\"")
					.toString());
		}

		// The name is returned only when it differs from the default state's name, so unrenamed
		// states yield null.
		if (defaultState != null && !defaultState.getName().equals(stateName)) {
			return stateName;
		}
		return null;
	}

	// Formats a byte count as whole kilobytes, rounded up.
	public static final String getFileSizeInKb(final double bytes) {

		// Anything under 1025 bytes, including 0, 1024 and negatives, reports "1 KB". From 1025
		// up, the size is rounded up: 1025 gives "2 KB", and 1,572,864 gives "1,536 KB" with a
		// grouping comma.
		if (bytes < 1025) {
			return "1 KB";
		} else {
			double sizeInKb = Math.ceil(bytes / (double) 1024);
			DecimalFormat dec = new DecimalFormat("#,###");
			String out = dec.format(sizeInKb);
			out = out.concat(" KB");
			return (out);
		}

	}

	public static String getStateName(IProjectAreaHandle projectAreaHandle, String workflowType, String stateId) {

		try {
			final IWorkflowService workflowService = (IWorkflowService) TeamServiceRegistry.INSTANCE.getService(IWorkflowService.class);

			final StateInfo stateInfo = workflowService.getStateInfo(projectAreaHandle, workflowType, stateId);

			if (stateInfo == null) {
				return null;
			}

			return stateInfo.getName();

		} catch (Exception e) {
			_logger.error(new StringBuilder("An error occurred while attempting to resolve the state name for state ID '").append(stateId)
					.append("' and workflow type '").append(workflowType).append("'.").toString(), e);

		}
		return null;
	}

	/*
	 * Percent-encodes the ID of an integration service URL, unless the URL has no ID,
	 * has an internal ID, or its ID is already encoded.
	 */
	public static final String encodeURL(final String url) {
		// Null and empty input come back as given.
		if (url == null || url.length() <= 0) {
			return url;
		}
		try {
			final URI uri = new URI(url);
			final IIntegrationService integrationService = (IIntegrationService) TeamServiceRegistry.INSTANCE
					.getService(IIntegrationService.class);
			final IIntegrationServiceURI integrationServiceURI = integrationService.resolveHref(uri);
			// URLs with no ID or an internal ID are never re-encoded.
			if (!integrationServiceURI.hasId() || integrationServiceURI.hasInternalId()) {
				return url;
			}
			String id = integrationServiceURI.getId();
			final CommonUtils.EscapeType idEscapeType = CommonUtils.resolveEscapeType(id);
			if (CommonUtils.EscapeType.URL == idEscapeType || CommonUtils.EscapeType.URL_UNICODE == idEscapeType) {
				/*
				 * ID (and thus URI) is already percent encoded; no further encoding
				 * required.
				 */
				return url;
			}
			// URLEncoder uses form encoding, so a space becomes "+" and "/" becomes "%2F". An ID
			// such as "a b" becomes "a+b".
			final String finalId = URLEncoder.encode(id, "UTF-8"); //$NON-NLS-1$
			// IDs that encoding leaves unchanged return the caller's exact string rather than a
			// rebuilt URL.
			if (id.equals(finalId)) {
				/*
				 * UTF-8 percent encoding of this ID would yield the same value; so
				 * don't create a new URL
				 */
				return url;
			}
			integrationServiceURI.setId(finalId);
			// The flag tells the rebuilt URL whether the original carried a query string.
			return integrationServiceURI.toString(uri.getQuery() != null);
		} catch (final URISyntaxException e) {
		} catch (final IntegrationServiceURIException e) {
		} catch (final UnsupportedEncodingException e) {
		}
		// no encoding or request is bad, just return the URL as-is
		return url;
	}

	/**
	 * Builds the web console URL that shows the results of an execution sequence.
	 * @param url
	 *            raw URL for the sequence result
	 * @param id
	 *            sequence id
	 *
	 * @return the history URL, or an empty string for a blank url
	 */
	public static String getExecScheduleHistoryURL(final String url, final String id) {

		if (url != null && url.trim().length() > 0) {
			final StringBuilder historyURL = new StringBuilder();
			// The url must contain "/service/", and "/resources/" must come before
			// "/executionsequence/". Otherwise substring throws.
			historyURL.append(url.substring(0, url.indexOf("/service/")));
			historyURL.append("/web/console/");

			// For ".../service/x/resources/My%20Project/executionsequence/7", the project is
			// "My%20Project". It is decoded to "My Project" before being appended.
			final String projectName = url.substring(url.indexOf("/resources/") + "/resources/".length(),
					url.indexOf("/executionsequence/"));
			try {
				historyURL.append(URLDecoder.decode(projectName, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				throw new IllegalArgumentException(projectName, e);
			}
			historyURL.append("#action=com.ibm.rqm.planning.home.actionDispatcher&subAction=viewSequenceResults&sequenceId=");
			historyURL.append(id);
			return historyURL.toString();
		}
		return "";
	}

	public static final String createExternalRequirementUrl(final String url) {
		if (url != null && url.length() > 0) {
			if (url.contains("/reqpro/")) {
				final String externalId = url.substring(url.indexOf("/reqpro/") + 1);
				// Limit 4 keeps any further slashes in the last segment. "reqpro/srv/proj/REQ 1"
				// splits into reqpro, srv, proj and "REQ 1".
				final String[] externalIdSegments = externalId.split("/", 4);
				//For RR the Req Pro Id is:
				/*
				 * reqpro/<ReqProServer>/<ReqProData>/<ReqID>
				 */
				return "http://" + externalIdSegments[1] + "/ReqWeb/ReqTabbedProp_Page.jsp?txtProject=" + externalIdSegments[2] + "&ReqKey="
						+ externalIdSegments[3].trim() + "&shortCut=true&showMainFrame=true";
			} else if (url.contains("reqprohttps/")) {
				final String externalId = url.substring(url.indexOf("/reqprohttps/") + 1);
				//For RR the Req Pro Id is:
				/*
				 * reqprohttps/<ReqProServer>/<ReqProData>/<ReqID>
				 */
				final String[] externalIdSegments = externalId.split("/", 4);
				return "https://" + externalIdSegments[1] + "/ReqWeb/ReqTabbedProp_Page.jsp?txtProject=" + externalIdSegments[2] + "&ReqKey="
						+ externalIdSegments[3].trim() + "&shortCut=true&showMainFrame=true";
			} else if (url.contains("doors/")) {
				final String externalId = url.substring(url.indexOf("/doors/") + 1);
				//For RR the DOORS Id is:
				/*
				 * doors/<protocol>/<Server>:<DOORS_Server_Port>/<requirementDetailsURL>
				 */
				final String[] externalIdSegments = externalId.split("/", 3);
				return externalIdSegments[0] + "://" + externalIdSegments[1] + "/?" + externalIdSegments[2].trim().replaceAll("%26", "&");
			}

		}
		// Null, empty and unrecognised URLs are returned unchanged.
		return url;
	}

	/**
	 * This method will encode an URI
	 *
	 * @param uri
	 *            The uri that needs to be encoded
	 *
	 * @return The encoded uri
	 */
	public static final String encodeUri(final String uri) {
		try {
			// The whole string is form-encoded, so "/" and ":" are escaped too. On failure the
			// input is returned as is.
			return URLEncoder.encode(uri, "UTF-8");
		} catch (final Exception e) {
			_logger.error(new StringBuilder("encountered an unexpected exception while trying to encode uri=\"").append(uri).append("\"").toString(),
					e);
		}
		return uri;
	}
}
