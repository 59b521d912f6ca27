/*
 * Serves a REST endpoint for promotion. GET requests return promotion info or report XML stored
 * with a build result, or the XSL stylesheets that render them. A POST to promoteWorkItem promotes
 * work items through a promotion build definition: the body is read as text, parsed into a
 * PromoteWorkItemInputs holder, validated, turned into work item handles and a checked build
 * definition, and passed to IPromotionService. Other paths get a plain-text usage message from
 * both handlers. GET stores the request locales in a static field that the stylesheet lookups then
 * read.
 */
package com.ibm.team.enterprise.promotion.service;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.internal.promotion.service.Util;
import com.ibm.team.enterprise.internal.promotion.service.nls.Messages;
import com.ibm.team.enterprise.promotion.common.IPromotionRestService;
import com.ibm.team.enterprise.promotion.common.IPromotionService;
import com.ibm.team.enterprise.promotion.common.build.PromotionBuildPropertyFactory;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.advice.IObjectsResponse;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.teamz.langdef.common.model.IStringHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each request path is matched by prefix against the path constants below; platform services are
 * looked up per call through getService rather than held in fields.
 */
public class PromotionRestService extends TeamRawService implements IPromotionRestService {

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	private static final String PROMOTEWORKITEM_PATH = "promoteWorkItem"; //$NON-NLS-1$
	private static final String PROMOTEWORKITEM_NAMESPACE = "http://www.ibm.com/enterprise/promotion/promoteworkitem"; //$NON-NLS-1$
	private static final String RDF_NAMESPACE = "http://www.w3.org/1999/02/22-rdf-syntax-ns#"; //$NON-NLS-1$
	private static final String HELP_PATH = "help"; //$NON-NLS-1$
	private static final String PARAMETER_WORKITEM = "workItem"; //$NON-NLS-1$
	private static final String PARAMETER_BUILDDEFINITION = "buildDefinition"; //$NON-NLS-1$
	private static final String PARAMETER_PREVIEW = "preview"; //$NON-NLS-1$
	private static final String PARAMETER_PROMOTEBINARY = "promoteBinary"; //$NON-NLS-1$
	private static final String PARAMETER_INCLUDEWORKITEMCHILDREN = "includeWorkItemChildren"; //$NON-NLS-1$
	private static final String ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	private static final String ATTRIBUTE_RESOURCE = "resource"; //$NON-NLS-1$

	/**
	 * Empty base type for request input holders; PromoteWorkItemInputs is its only subtype here.
	 */
	public class PromotionInputs {

	}

	/**
	 * Holds one parsed promoteWorkItem request. The field defaults match those
	 * readPromoteWorkItemInputs applies when an element is absent: promoteBinary true, preflight
	 * and includeWorkItemChildren false.
	 */
	public class PromoteWorkItemInputs extends PromotionInputs {
		/**
		 * Work item URIs in document order, each taken from an rdf:resource attribute;
		 * validateInputs rejects null or empty.
		 */
		String[] workItems;
		/**
		 * Taken from the name attribute of the first buildDefinition element; empty when that
		 * element is missing.
		 */
		String buildDefinitionID;
		boolean preflight = false;
		boolean promoteBinary = true;
		boolean includeWorkItemChildren = false;
	}

	/**
	 * Used only by log, which writes at debug level.
	 */
	public static Log logger = LogFactory.getLog(PromotionRestService.class);

	/**
	 * Static, so it is shared by every request on this service instance. perform_GET replaces it
	 * only when an Accept-Language header is present; otherwise the earlier list, or null, reaches
	 * the stylesheet lookups.
	 */
	private static Vector<Locale> locales;

	private static final String PROMOTION_INFO_PATH = "promotionInfo"; //$NON-NLS-1$
	/**
	 * Classpath location of the stylesheet served when the path is
	 * promotionInfo/promotionInfo.xsl.
	 */
	private static final String PROMOTION_INFO_XSL_RESOURCE_PATH = "/com/ibm/team/enterprise/internal/promotion/service/promotionInfo.xsl"; //$NON-NLS-1$
	private static final String PROMOTION_INFO_XSL = "promotionInfo.xsl"; //$NON-NLS-1$
	private static final String PROMOTION_REPORT_PATH = "promotionReport"; //$NON-NLS-1$
	private static final String PROMOTION_REPORT_XSL_RESOURCE_PATH = "/com/ibm/team/enterprise/internal/promotion/service/promotionReport.xsl"; //$NON-NLS-1$
	private static final String PROMOTION_REPORT_XSL = "promotionReport.xsl"; //$NON-NLS-1$

	/**
	 * Writes the string as UTF-8 to the servlet output stream and closes it, so no more can be
	 * written to this response after the call.
	 */
	private void buildResponse(HttpServletResponse response, String xml) throws UnsupportedEncodingException, IOException {
		PrintStream printStream = new PrintStream(response.getOutputStream(), false, UTF_8);

		printStream.append(xml);

		printStream.flush();
		printStream.close();

		response.setStatus(HttpServletResponse.SC_OK);
	}

	/**
	 * Resolves the work item URIs and the build definition ID, then asks the promotion service to
	 * promote or preview. Exceptions go to perform_POST, which turns them into a 500 response.
	 */
	private String promoteWorkItems(PromoteWorkItemInputs inputs) throws TeamRepositoryException, URISyntaxException {

		IWorkItemHandle[] workItemHandles = getWorkItemHandles(inputs);

		ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class);
		IBuildDefinition buildDefinition = buildService.getBuildDefinition(inputs.buildDefinitionID);
		// Throws before any promotion starts if the definition is missing or lacks source and
		// target definition properties.
		verifyBuildDefinition(inputs.buildDefinitionID, buildDefinition);
		IBuildDefinitionHandle promotionBuildDefinition = (IBuildDefinitionHandle) buildDefinition.getItemHandle();

		IPromotionService service = (IPromotionService) getService(IPromotionService.class);
		IObjectsResponse promoteResponse = service.promoteWorkItems(workItemHandles, promotionBuildDefinition,
				inputs.promoteBinary, inputs.includeWorkItemChildren, inputs.preflight);

		// Only the first client object counts. A string helper gives its string and a work item
		// gives its HTML description as XML text; any other type, or no client objects at all,
		// leaves the output null.
		String output = null;
		Object[] clientObjects = promoteResponse.getClientObjects();
		if (clientObjects != null && clientObjects.length > 0) {
			if (clientObjects[0] instanceof IStringHelper) {
				IStringHelper sHelper = (IStringHelper) promoteResponse.getClientObjects()[0];
				output = sHelper.getString();
			} else if (promoteResponse.getClientObjects()[0] instanceof IWorkItem) {
				IWorkItem workItem = (IWorkItem) promoteResponse.getClientObjects()[0];
				output = workItem.getHTMLDescription().getXMLText();
			}
		}

		return output;
	}

	/**
	 * Picks the response by path prefix. For example, "promotionInfo/promotionInfo.xsl" sends the
	 * stylesheet, "promotionInfo/_buildResultUUID=<id>" sends that build's stored document, and
	 * any other path gets the usage text.
	 */
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		// handle the GET request
		// serves promotion info and report documents with their stylesheets, otherwise help

		Enumeration<String> acceptLanguage = request.getHeaders("Accept-Language"); //$NON-NLS-1$
		// The header is checked first because getLocales falls back to the server default locale
		// when no header is sent; the locale list is rebuilt only when the client names languages.
		if (acceptLanguage != null && acceptLanguage.hasMoreElements()) {
			locales = new Vector<Locale>();
			Enumeration<Locale> e = request.getLocales();
			while (e.hasMoreElements()) {
				locales.add(e.nextElement());
			}
		}

		if (uri.startsWith(PROMOTION_INFO_PATH)) {

			// Drops the prefix plus one separator character: "promotionInfo" is 13 characters, so
			// substring(14) of "promotionInfo/promotionInfo.xsl" gives "promotionInfo.xsl". This
			// assumes at least one character follows the prefix.
			String infoUri = uri.substring(PROMOTION_INFO_PATH.length() + 1);

			if (PROMOTION_INFO_XSL.equals(infoUri)) {
				sendPromotionInfoXsl(uri, response, locales);
			} else {
				sendPromotionInfo(uri, response, infoUri);
			}

		} else if (uri.startsWith(PROMOTION_REPORT_PATH)) {

			String infoUri = uri.substring(PROMOTION_REPORT_PATH.length() + 1);

			if (PROMOTION_REPORT_XSL.equals(infoUri)) {
				sendPromotionReportXsl(uri, response, locales);
			} else {
				sendPromotionReport(uri, response, infoUri);
			}

		} else {
			buildResponse(response, getHelp());
		}

	}

	/**
	 * Loads the localized info stylesheet through Util using the request locales. A null result is
	 * answered with a 500 error that names the requested uri.
	 */
	private void sendPromotionInfoXsl(String uri, HttpServletResponse response, Vector<Locale> locales)
			throws UnsupportedEncodingException, IOException {
		String xslString = Util.getStringFromResource(PROMOTION_INFO_XSL_RESOURCE_PATH, true, locales);
		if (xslString != null) {
			buildResponse(response, xslString);
		} else {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, NLS.bind(
					Messages.getClientString("PromotionRestService_DOES_NOT_EXIST_EXCEPTION"), uri)); //$NON-NLS-1$
		}
	}

	/**
	 * Looks up the build result whose UUID follows "_buildResultUUID=" in reportUri and sends its
	 * extended artifact contribution whose file name is promotionInfo.xml. Every path that does
	 * not send that file, including a repository failure, ends in the same 500 error naming the
	 * uri.
	 */
	private void sendPromotionInfo(String uri, HttpServletResponse response, String reportUri) throws IOException {

		if (reportUri != null & reportUri.startsWith("_buildResultUUID=")) { //$NON-NLS-1$

			IRepositoryItemService fRepositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IInternalTeamBuildService fInternalTeamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);;
			IContentService fContentService = (IContentService) getService(IContentService.class);;

			// Skips the 17 characters of "_buildResultUUID=" and keeps the rest as the UUID text;
			// UUID.valueOf then parses it.
			String buildResultUUID = reportUri.substring("_buildResultUUID=".length()); //$NON-NLS-1$

			IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
					UUID.valueOf(buildResultUUID), null);

			try {
				IBuildResult buildResult = (IBuildResult) fRepositoryItemService.fetchItem(buildResultHandle,
						IRepositoryItemService.COMPLETE);

				// Only artifact extended contributions are requested; the file name property then
				// picks the one to send.
				IBuildResultContribution[] contributions = fInternalTeamBuildService.getBuildResultContributions(
						buildResult, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

				if (contributions.length > 0) {

					// The first contribution with a matching file name wins and the method returns
					// at once; later matches are ignored.
					for (IBuildResultContribution contribution : contributions) {
						String fileName = contribution
								.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
						if ("promotionInfo.xml".equals(fileName)) { //$NON-NLS-1$

							IContent content = contribution.getExtendedContributionData();
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
							// The stored content is copied into memory in full before decoding, so
							// the whole document is held as a byte array and then as a string.
							fContentService.retrieveContent(content, outputStream);

							String encoding = content.getCharacterEncoding();
							// Content stored without a recorded character encoding is decoded as
							// UTF-8.
							if (null == encoding) {
								encoding = UTF_8;
							}

							String fileContent = ""; //$NON-NLS-1$
							fileContent = outputStream.toString(encoding);

							buildResponse(response, fileContent);

							return;

						}
					}

				}

			} catch (TeamRepositoryException e) {

			}

		}

		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				NLS.bind(Messages.getClientString("PromotionRestService_DOES_NOT_EXIST_EXCEPTION"), uri)); //$NON-NLS-1$

	}

	/**
	 * Same as sendPromotionInfoXsl, but for the report stylesheet resource.
	 */
	private void sendPromotionReportXsl(String uri, HttpServletResponse response, Vector<Locale> locales)
			throws UnsupportedEncodingException, IOException {
		String xslString = Util.getStringFromResource(PROMOTION_REPORT_XSL_RESOURCE_PATH, true, locales);
		if (xslString != null) {
			buildResponse(response, xslString);
		} else {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, NLS.bind(
					Messages.getClientString("PromotionRestService_DOES_NOT_EXIST_EXCEPTION"), uri)); //$NON-NLS-1$
		}
	}

	/**
	 * Same lookup as sendPromotionInfo, but sends the contribution whose file name is
	 * promotionReport.xml.
	 */
	private void sendPromotionReport(String uri, HttpServletResponse response, String reportUri) throws IOException {

		if (reportUri != null & reportUri.startsWith("_buildResultUUID=")) { //$NON-NLS-1$

			IRepositoryItemService fRepositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IInternalTeamBuildService fInternalTeamBuildService = (IInternalTeamBuildService) getService(IInternalTeamBuildService.class);;
			IContentService fContentService = (IContentService) getService(IContentService.class);;

			String buildResultUUID = reportUri.substring("_buildResultUUID=".length()); //$NON-NLS-1$

			IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
					UUID.valueOf(buildResultUUID), null);

			try {
				IBuildResult buildResult = (IBuildResult) fRepositoryItemService.fetchItem(buildResultHandle,
						IRepositoryItemService.COMPLETE);

				IBuildResultContribution[] contributions = fInternalTeamBuildService.getBuildResultContributions(
						buildResult, new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID });

				if (contributions.length > 0) {

					for (IBuildResultContribution contribution : contributions) {
						String fileName = contribution
								.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
						if ("promotionReport.xml".equals(fileName)) { //$NON-NLS-1$

							IContent content = contribution.getExtendedContributionData();
							ByteArrayOutputStream outputStream = new ByteArrayOutputStream(8192);
							fContentService.retrieveContent(content, outputStream);

							String encoding = content.getCharacterEncoding();
							if (null == encoding) {
								encoding = UTF_8;
							}

							String fileContent = ""; //$NON-NLS-1$
							fileContent = outputStream.toString(encoding);

							buildResponse(response, fileContent);

							return;

						}
					}

				}

			} catch (TeamRepositoryException e) {

			}

		}

		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
				NLS.bind(Messages.getClientString("PromotionRestService_DOES_NOT_EXIST_EXCEPTION"), uri)); //$NON-NLS-1$

	}

	/**
	 * promoteWorkItem is the only action. Any exception from parsing, validation, lookup or
	 * promotion is logged at debug level, printed, and sent as a 500 error whose message is
	 * XML-escaped.
	 */
	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		// handle the POST request
		// right now there is a single method - promoteWorkItem
		// this is passes a raw xml document with the workItem and build definition

		try {

			if (uri.startsWith(PROMOTEWORKITEM_PATH)) {
				PromoteWorkItemInputs inputs = getInputsFromRequest(request);
				validateInputs(inputs);

				String output = promoteWorkItems(inputs);
				buildResponse(response, output);

			} else {
				buildResponse(response, getHelp());
			}

		} catch (Exception e) {
			log(e.getMessage());
			e.printStackTrace();

			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, escape(e.getMessage()));
		}

	}

	/**
	 * Converts plain text to XML text so that markup characters in an exception message are
	 * escaped before they go into the error response.
	 */
	private String escape(String s) {
		return XMLString.createFromPlainText(s).getXMLText();
	}

	/**
	 * Builds the usage text returned for unmatched GET and POST paths, including a sample
	 * promoteWorkItem body with its namespaces and optional flags.
	 */
	private String getHelp() {

		StringBuffer buffer = new StringBuffer();

		buffer.append("\nUsage:");
		buffer.append("\nhttps://<jazzhost>:<port>/jazz/teamz_promote/<request>");
		buffer.append("\nWhere request is:");
		buffer.append("\n\t" + PROMOTEWORKITEM_PATH + " (POST only)");
		buffer.append("\n\t" + "/ or " + HELP_PATH + " (GET, POST)");
		buffer.append("\n");
		buffer.append("\n" + PROMOTEWORKITEM_PATH + " body:");
		buffer.append("\n\t" + "<pwi:PromoteWorkItem xmlns:pwi=\"" + PROMOTEWORKITEM_NAMESPACE + "\"  xmlns:rdf=\""
				+ RDF_NAMESPACE + "\">");
		buffer.append("\n\t\t" + "<pwi:workItem rdf:resouce=\"https://<jazzhost>:<port>/jazz/resource/itemName/"
				+ "com.ibm.team.workitem.WorkItem" + "/<workitem id>" + "\"/>");
		buffer.append("\n\t\t" + "<pwi:workItem rdf:resouce=\"https://<jazzhost>:<port>/jazz/resource/itemName/"
				+ "com.ibm.team.workitem.WorkItem" + "/<workitem id>" + "\"/>");
		buffer.append("\n\t\t" + "<pwi:buildDefinition name=\"<Promotion Build Definition Name>\"/>");
		buffer.append("\n\t\t" + "<pwi:preview>true</pwi:preview>");
		buffer.append("\n\t\t" + "<pwi:promoteBinary>true</pwi:promoteBinary>");
		buffer.append("\n\t\t" + "<pwi:includeWorkItemChildren>true</pwi:includeWorkItemChildren>");
		buffer.append("\n\t" + "</pwi:PromoteWorkItem>");

		return buffer.toString();

	}

	/**
	 * Resolves each work item URI through the location service, keeping order and duplicates. A
	 * URI that is not valid syntax throws URISyntaxException; the cast assumes each location names
	 * a work item.
	 */
	private IWorkItemHandle[] getWorkItemHandles(PromoteWorkItemInputs inputs) throws TeamRepositoryException,
			URISyntaxException {

		ILocationService locationService = (ILocationService) getService(ILocationService.class);

		List<IWorkItemHandle> handles = new ArrayList<IWorkItemHandle>();

		for (String workItem : inputs.workItems) {

			IItemHandle itemHandle = locationService.resolveItemHandle(Location.location(new URI(workItem)));
			handles.add((IWorkItemHandle) itemHandle);

		}

		return handles.toArray(new IWorkItemHandle[handles.size()]);

	}

	/**
	 * Checks only that values are present: at least one work item and a non-empty build definition
	 * ID. Whether they exist is checked later, during resolution and verifyBuildDefinition.
	 */
	private void validateInputs(PromoteWorkItemInputs inputs) throws TeamBuildException {
		if (inputs.workItems == null || inputs.workItems.length == 0) {
			throw new TeamBuildException(NLS.bind(Messages.PromotionRestService_MISSING_REQUIRED_PARAMETER,
					new String[] { PARAMETER_WORKITEM }));
		}

		if (inputs.buildDefinitionID == null || inputs.buildDefinitionID.length() == 0) {
			throw new TeamBuildException(NLS.bind(Messages.PromotionRestService_MISSING_REQUIRED_PARAMETER,
					new String[] { PARAMETER_BUILDDEFINITION }));
		}

		return;

	}

	/**
	 * Reads the raw request body and hands the text to the string overload for parsing.
	 */
	private PromoteWorkItemInputs getInputsFromRequest(HttpServletRequest request) throws IOException, SAXException,
			ParserConfigurationException {

		// read the body of the HTTP request
		// it should be a promoteWorkItem xml document

		int contentLength = request.getContentLength();

		StringBuffer buffer = null;
		// getContentLength returns -1 when the length is unknown; in that case the buffer starts
		// at 1024 characters and grows as needed.
		if (contentLength != -1) {
			buffer = new StringBuffer(contentLength + 1);
		} else {
			buffer = new StringBuffer(1024);
		}

		ServletInputStream sis = request.getInputStream();

		byte[] bytes = new byte[1024];
		int count = sis.read(bytes);
		while (count != -1) {
			// Each chunk of up to 1024 bytes is decoded on its own with the request's declared
			// character encoding, then appended.
			buffer.append(new String(bytes, 0, count, request.getCharacterEncoding()));
			count = sis.read(bytes);
		}

		return getInputsFromRequest(buffer.toString());
	}

	/**
	 * Parses the promoteWorkItem XML into an inputs holder. Parse failures surface as
	 * SAXException, and missing elements fall back to the defaults set in
	 * readPromoteWorkItemInputs.
	 */
	public PromoteWorkItemInputs getInputsFromRequest(String xml)
			throws UnsupportedEncodingException, SAXException,
			IOException, ParserConfigurationException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		try {
			// Secure processing is requested; a parser that does not support the feature is still
			// used.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
		} catch (Exception ignore) { /*
										 * if not supported - carry on... best
										 * effort
										 */
		}

		// reject document type declarations so no external entities are resolved
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
		} catch (Exception ignore) {
		}
		// Entity references are left unexpanded in the DOM.
		factory.setExpandEntityReferences(false);

		// Namespace awareness is required because every lookup below uses getElementsByTagNameNS
		// with the promoteWorkItem namespace; without it those lookups find nothing.
		factory.setNamespaceAware(true);

		Document document = null;
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The string is turned back into bytes with the platform default charset before parsing.
		document = builder.parse(new ByteArrayInputStream(xml.getBytes()));

		// read the inputs from the document

		PromoteWorkItemInputs inputs = new PromoteWorkItemInputs();
		readPromoteWorkItemInputs(inputs, document);

		return inputs;

	}

	/**
	 * Fills each field from the parsed document. Missing flag elements give preview false,
	 * promoteBinary true and includeWorkItemChildren false.
	 */
	private void readPromoteWorkItemInputs(PromoteWorkItemInputs inputs, Document document) {

		inputs.workItems = processWorkItems(document);
		inputs.buildDefinitionID = getBuildDefinitionID(document);
		inputs.preflight = getElementValue(new QName(PROMOTEWORKITEM_NAMESPACE, PARAMETER_PREVIEW), document, false);
		inputs.promoteBinary = getElementValue(new QName(PROMOTEWORKITEM_NAMESPACE, PARAMETER_PROMOTEBINARY), document, true);
		inputs.includeWorkItemChildren = getElementValue(new QName(PROMOTEWORKITEM_NAMESPACE, PARAMETER_INCLUDEWORKITEMCHILDREN),
				document, false);

		return;

	}

	/**
	 * Collects the rdf:resource attribute of every workItem element in the promoteWorkItem
	 * namespace, wherever it sits in the document. Elements with no attribute or an empty one are
	 * skipped, so the result can be empty.
	 */
	private String[] processWorkItems(Document document) {

		NodeList elements = document.getElementsByTagNameNS(PROMOTEWORKITEM_NAMESPACE, PARAMETER_WORKITEM);
		List<String> workItems = new ArrayList<String>();

		for (int i = 0; i < elements.getLength(); i++) {
			if (!(elements.item(i) instanceof Element)) {
				continue;
			}

			Element element = (Element) elements.item(i);
			// getAttributeNS returns an empty string when the attribute is absent, which the
			// length check below catches.
			String uri = element.getAttributeNS(RDF_NAMESPACE, ATTRIBUTE_RESOURCE);
			if (uri == null || uri.length() <= 0) {
				continue;
			}

			workItems.add(uri);
		}

		return workItems.toArray(new String[workItems.size()]);

	}

	/**
	 * Only the first buildDefinition element is read. A missing element, or one without a name
	 * attribute, yields "", which validateInputs rejects.
	 */
	private String getBuildDefinitionID(Document document) {

		NodeList elements = document.getElementsByTagNameNS(PROMOTEWORKITEM_NAMESPACE, PARAMETER_BUILDDEFINITION);
		String value = "";

		if (elements.getLength() > 0 && elements.item(0) instanceof Element) {

			Element element = (Element) elements.item(0);
			value = element.getAttribute(ATTRIBUTE_NAME);

		}

		return value;

	}

	/**
	 * Reads the first element with the given qualified name as a boolean, falling back to defValue
	 * when there is no such element.
	 */
	private boolean getElementValue(QName name, Document document, boolean defValue) {

		NodeList elements = document.getElementsByTagNameNS(name.getNamespaceURI(), name.getLocalPart());

		if (elements.getLength() > 0 && elements.item(0) instanceof Element) {

			Element element = (Element) elements.item(0);
			String value = element.getTextContent();

			// Boolean.valueOf matches "true" in any case and treats all else as false, so "TRUE"
			// gives true while "yes" or " true " with spaces give false, even when defValue is
			// true.
			return Boolean.valueOf(value);

		}

		return defValue;

	}

	private void log(String log) {
		logger.debug(log);
	}

	/**
	 * Accepts only a definition that exists and whose promotion configuration element holds both a
	 * source and a target definition property; otherwise it throws TeamBuildException naming the
	 * ID.
	 */
	private void verifyBuildDefinition(String buildDefinitionID, IBuildDefinition buildDefinition)
			throws TeamBuildException {

		if (buildDefinition == null) {
			throw new TeamBuildException(NLS.bind(Messages.PromotionRestService_INVALID_BUILD_DEFINITION,
					new String[] { buildDefinitionID }));

		}

		// The configuration element ID is resolved for this definition rather than fixed, and both
		// property reads below use it.
		String promotionElementId = PromotionBuildPropertyFactory.getInstance().resolvePropertyId(
				"com.ibm.team.enterprise.promotion.build", buildDefinition); //$NON-NLS-1$

		String sourceBuildDefinitionUUID = buildDefinition.getConfigurationPropertyValue(promotionElementId,
				"team.enterprise.promotion.sourceDefinition", null); //$NON-NLS-1$
		String targetBuildDefinitionUUID = buildDefinition.getConfigurationPropertyValue(promotionElementId,
				"team.enterprise.promotion.targetDefinition", null); //$NON-NLS-1$

		// A null for either property means the definition is not set up for promotion, so it is
		// rejected with the definition's own ID.
		if ((sourceBuildDefinitionUUID == null) || (targetBuildDefinitionUUID == null)) {
			throw new TeamBuildException(NLS.bind(Messages.PromotionRestService_INVALID_BUILD_DEFINITION,
					new String[] { buildDefinition.getId() }));
		}

	}

}
