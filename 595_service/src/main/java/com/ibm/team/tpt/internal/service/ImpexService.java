package com.ibm.team.tpt.internal.service;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.calm.foundation.common.SecureDocumentBuilderFactory;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.permission.SecurityHelper;
import com.ibm.team.tpt.common.internal.IImpexService;
import com.ibm.team.tpt.internal.service.impex.AbstractXMLExportService;
import com.ibm.team.tpt.internal.service.impex.AbstractXMLImporterService;
import com.ibm.team.tpt.internal.service.impex.FPExportService;
import com.ibm.team.tpt.internal.service.impex.FPImporterService;
import com.ibm.team.tpt.internal.service.impex.IImpexProxyService;
import com.ibm.team.tpt.internal.service.impex.MSPXMLExportService;
import com.ibm.team.tpt.internal.service.impex.MSPXMLImporterService;
import com.ibm.team.tpt.internal.service.util.ImpexUtil;
import com.ibm.team.workitem.service.internal.util.HttpUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ImpexService extends TeamRawService implements IImpexService {

	private static final Log fLog = LogFactory.getLog(ImpexService.class.getName());

	@Deprecated
	@Override
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		try {

			if(fLog.isTraceEnabled()) {
				fLog.trace("In params for perform Get method ");
				fLog.trace(request.getParameterMap());
			}

			// get the parameters passed from the client
			HashMap<String, String[]> postParams = new HashMap<String, String[]>();
			postParams.put("Plan_ID", new String[] { request.getParameter("Plan_ID")} );
			postParams.put("PROJECT_ID", new String[] { request.getParameter("PROJECT_ID")} );

			AbstractXMLExportService exporter = null;
			if( request.getParameterMap().containsKey("CLIENT")
					&& request.getParameter("CLIENT").equals("FP")){
				exporter = new FPExportService();
			}
			else {
				exporter = new MSPXMLExportService();
			}

			postParams.put("CLIENT", new String[] { request.getParameter("CLIENT")} );

			// Get the service for invoking the methods needed for impex processing
			IImpexProxyService proxyServer = (IImpexProxyService) getService(IImpexProxyService.class);
			exporter.setParams(postParams);
			exporter.initialize(proxyServer);

			exporter.doPreExport();
			exporter.doExport();
			exporter.doPostExport();


			// Retrieve the data from the Exporter
			Document projectDoc = exporter.getDocument();

			if (projectDoc != null) {
				response.setCharacterEncoding("UTF-8");

				// Set response header information
				String fileName = ImpexUtil.retrieveData(projectDoc, "/Project/Name");
				// For Chinese character need the ASCII fallback for the name parameter
				String asciiFallbackName = URLEncoder.encode(fileName, "UTF-8");
				fileName = fileName.concat(".xml");
				response.setContentType("application/xml");

				String content = request.getParameter("CONTENT");

				if (content != null && content.compareTo("INLINE") == 0) {
					response.setHeader("Content-Disposition", "inline;filename=" + asciiFallbackName + ".xml");
				} else {
					response.setHeader("Content-Disposition", HttpUtils.createContentDispositionForAttachment(fileName));
				}

				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");

				DOMSource source = new DOMSource(projectDoc);
				StreamResult streamResult = new StreamResult(response.getOutputStream());

				transformer.transform(source, streamResult);
			}
		}  catch (Exception e) {
				// Log the exception here
			fLog.error("Exception in perform_GET", e);
			throw new IOException(e);
		}
	}

	@Deprecated
	@Override
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

		Document projectDoc = null;

		response.setCharacterEncoding("UTF-8");

		if(fLog.isTraceEnabled()) {
			fLog.trace("In params for perform Post method ");
			fLog.trace(request.getParameterMap());
		}

		String validate =  request.getParameter("VALIDATE");
		if (validate != null  && validate.compareTo("TRUE") == 0) {

			// Handle Plan id wizard specific requests
			if( request.getParameterMap().containsKey("ProcessDefinition")){
				String processId = request.getParameter("ProcessDefinition");
				String processLocale = request.getParameter("FP_LOCALE");
				if(processLocale == null){
					processLocale = "";
				}
				try {
					projectDoc = getTopLevelWorkItems(processId, processLocale);
				} catch (Exception e) {
					fLog.error("Exception in perform_POST method while invoking getTopLevelWorkItems method", e);
					throw new IOException(e);
				}
			} else {

				Document inputFile = null;
				inputFile = ImpexUtil.getDocumentFromInputStream(request);

				if (inputFile != null) {
					ImpexUtil.createSimpleDoc(inputFile);
					String projectAreaName = request.getParameter("Name");
					String planId = request.getParameter("Plan_ID");

					String tempFileName = "";
					if (ImpexUtil.validateDocument(inputFile)) {
						try {
							tempFileName = ImpexUtil.saveDocumentinTempLocation(inputFile);
						} catch (Exception e) {
							fLog.error("Exception in perform_POST method while invoking saveDocumentinTempLocation method", e);
							throw new IOException(e);
						}
					}
					projectDoc = validateProject(inputFile, projectAreaName, planId, tempFileName);
				}
			}
		}
		else
		{

			try {

				AbstractXMLImporterService importer = null;
				HashMap<String, String[]> postParams = new HashMap<String, String[]>();
				if (request.getParameterMap().containsKey("Plan_ID")){
					postParams.put("Plan_ID", new String[] { request.getParameter("Plan_ID")} );
				}
				else {
					postParams.put("ProcessDefinition", new String[] { request.getParameter("ProcessDefinition")} );
				}
				postParams.put("Name", new String[]{request.getParameter("Name")} );
				postParams.put("userMap", new String[]{request.getParameter("userMap")} );
				postParams.put("MappedMSPSummaryTask", new String[]{request.getParameter("MappedMSPSummaryTask")}  );
				postParams.put("MappedMSPTask", new String[]{request.getParameter("MappedMSPTask")} );
				postParams.put("DateRangeOption", new String[]{request.getParameter("DateRangeOption")} );

				String  processLocale = request.getParameter("FP_LOCALE");
				if(processLocale == null){
					processLocale = "";
				}
				postParams.put("FP_LOCALE", new String[]{processLocale} );

				if( request.getContentType().equals("msp")){
					postParams.put("INTERNAL", new String[]{"FALSE"});
					importer = new FPImporterService();
				}
				else {
					postParams.put("INTERNAL", new String[]{"TRUE"});
					importer = new MSPXMLImporterService();
				}

				Document doc = null;
				String fileName = request.getParameter("FileName");

				try {
					if( fileName != null && fileName.length() > 4 ){
						doc = ImpexUtil.getDocumentFromTempLocation(fileName, true);
					}
				}
				catch (Exception e) {
					fLog.error("Exception in perform_POST method while invoking getDocumentFromTempLocation method", e);
					doc = null;
				}

				if( doc == null) {
					InputStream projectFileStream = ImpexUtil.getFileInputStream(request);
					doc = ImpexUtil.buildDocFromStream(projectFileStream);
					projectFileStream.close();
				}

				// Turn off the CSRF attack flag for this request
				SecurityHelper.setCouldBeSCRFAttack(false);

				// Get the service for invoking the methods needed for impex processing
				IImpexProxyService proxyServer = (IImpexProxyService) getService(IImpexProxyService.class);
				importer.setParams(postParams);
				importer.initialize(proxyServer);
				importer.setDocument(doc);
				importer.doPreImport();
				importer.doImport();
				importer.doPostImport();

				// Get the resulting information and send it back to the client
				projectDoc = importer.getSummaryDoc(isIEOrSafari(request));

				if( projectDoc != null) {
					if (importer.importedSucessfully) {
						// set the header
						response.setHeader("Location", importer.exportPlanURI);
						response.setStatus(HttpServletResponse.SC_CREATED);
					}
					else {
						response.setStatus(HttpServletResponse.SC_OK);
					}

				}

			} catch (Exception e) {

				fLog.error("Exception during import in perform_POST method");
				Document projectReportDoc = createErrorDoc(e);
				composeResponse(projectReportDoc,response);
			}
		}

		// Add Projectdoc to the post output stream
		if (projectDoc != null) {
			composeResponse(projectDoc,response);
		}
	}

	/**
	 * Create Error Doc
	 * @param e The exception whose message is reported
	 * @return Document The document containing the import error messages, or null if it could not be built.
	 */
	private Document createErrorDoc(Exception e) {
		try {
			DocumentBuilderFactory dbf = SecureDocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document projectReportDoc = db.newDocument();
			Element root = projectReportDoc.createElement("ProjectReport");
			Node projectNode = projectReportDoc.createElement("Project");
			root.appendChild(projectNode);
			projectReportDoc.appendChild(root);

			Node messagesNode = projectReportDoc.createElement("Messages");
			// Message that the import failed
			Node statusmessageNode = projectReportDoc.createElement("Message");
			statusmessageNode.setTextContent(" import not successful please check the messages for more details");
			messagesNode.appendChild(statusmessageNode);
			Node emptyMessageNode = projectReportDoc.createElement("Message");
			emptyMessageNode.setTextContent(" ");
			messagesNode.appendChild(emptyMessageNode);
			Node messageNode = projectReportDoc.createElement("Message");
			messageNode.setTextContent(e.getMessage());
			messagesNode.appendChild(messageNode);
			projectReportDoc.getFirstChild().appendChild(messagesNode);
			return projectReportDoc;
		} catch (ParserConfigurationException exp) {
			fLog.error("Exception in createErrorDoc", exp);
			return null;
		}

	}

	private void composeResponse(Document projectDoc,HttpServletResponse response){
		try {

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");

			DOMSource source = new DOMSource(projectDoc);
			StreamResult streamResult = new StreamResult(response.getOutputStream());

			transformer.transform(source, streamResult);
		} catch (Exception e) {
			fLog.error("Exception in composeResponse", e);
		  }
	}

	/**
	 * Validate Project area during import process
	 * @param doc
	 * @return Document
	 */
	private Document validateProject(Document doc, String projectAreaName, String planId, String fileName) {

		// Only a valid document is transformed and checked
		if( ImpexUtil.validateDocument(doc)) {

			try {
				// Get the transformer for the import wizard stylesheet
				InputStream is =
						FileLocator.openStream(Platform.getBundle("com.ibm.team.tpt.common"),
								new Path("schema/extractXMLDataForImportWizard.xsl"), false);

				Transformer transformer = ImpexUtil.createTransformer( is );

				if( transformer == null )
				{
					return doc;
				}

				// transform document
				ImpexUtil.transformDoc(doc, transformer );

				// if there is no project name then just return the transformed doc
				if( projectAreaName == null) {
					return doc;
				}

				// run a custom check on the information
				String wiTypes = ";";

				List<String> valdationMessages = new ArrayList<String>();
				try {
					// Get the service for invoking the methods needed for impex processing
					IImpexProxyService proxyServer = (IImpexProxyService) getService(IImpexProxyService.class);

					IProjectAreaHandle projectAreaHandle = proxyServer.getProjectArea(projectAreaName);

					// For the selected project area we will get the work item types
					String[] types = proxyServer.getWorkItemTypes(projectAreaHandle);
					for(String type : types) {
						wiTypes = wiTypes + type + ";";
					}

					// Check to ensure that constraints are defined
					try {
						String CONSTRAINTTYPE = "com.ibm.team.apt.attribute.constrainttype";
						String CONSTRAINTDATE = "com.ibm.team.apt.attribute.constraintdate";

						proxyServer.getWorkItemAttribute(projectAreaHandle, CONSTRAINTTYPE);
						proxyServer.getWorkItemAttribute(projectAreaHandle, CONSTRAINTDATE);
					}
					catch (Exception e) {
						valdationMessages.add(com.ibm.team.tpt.internal.service.util.Messages.getString("CONSTRAINTS_NOT_DEFINED"));
					}

					// testing for category defined by the user
					IIterationPlanRecord planRecord = proxyServer.getIterationPlan(planId);

					boolean categoryIsDefined = true;

					if (((planRecord.getOwner().getItemId().getUuidValue()).equals(projectAreaHandle.getItemId().getUuidValue()))) {

					}
					else {
						// the plan is owned by a team area, which needs a category
						ITeamAreaHandle category = proxyServer.getCategory( (ITeamAreaHandle) planRecord.getOwner());
						if(category == null){
							categoryIsDefined = false;
						}
					}

					// category is not defined at the team area level so return an error
					if( !categoryIsDefined ) {
						return ImpexUtil.createErrorNode(com.ibm.team.tpt.internal.service.util.Messages.getString("CATEGORY_NOT_DEFINED"));
					}

				} catch (TeamRepositoryException e) {
					fLog.error("TeamRepositoryException in validateProject method", e);
					return ImpexUtil.createErrorNode(e.getMessage());
				}

				ImpexUtil.retrieveDataList(doc, "/Project/Types").item(0).setTextContent(wiTypes);
				ImpexUtil.retrieveDataList(doc, "/Project/FileName").item(0).setTextContent(fileName);

				if( valdationMessages.size() > 0) {

					Element messagesNode = doc.createElement("Messages");

					// add any warnings to the document for the plan validation
					for( int count = 0; count < valdationMessages.size(); count++){
						Node warningNode = doc.createElement("WARNING");
						warningNode.setTextContent(valdationMessages.get(count));
						messagesNode.appendChild(warningNode);
					}

					doc.getFirstChild().appendChild(messagesNode);
					return doc;
				}
			} catch (IOException e) {
				fLog.error("IOException in validateProject method", e);
				return ImpexUtil.createErrorNode(e.getMessage());
			} catch (TransformerFactoryConfigurationError e) {
				fLog.error("TransformerFactoryConfigurationError in validateProject method", e);
				return ImpexUtil.createErrorNode(e.getMessage());
			}
		}

		return doc;
	}

	/**
	 * Helper to test whether the client is Microsoft IE or the Safari Browser
	 * @param request
	 * @return true if the User-Agent names IE or Safari
	 */
	private boolean isIEOrSafari( HttpServletRequest request ) {
		String header = request.getHeader("User-Agent");
		if ( header != null && ( header.contains("MSIE") || header.contains("Safari") ) ) {
			return true;

		}
		else {
			return false;
		}
	}

	/**
	 * Get the top level  list of work items and the complete set of work items for a process.
	 *
	 * @return the Document with the top level and all work items.
	 * @throws Exception
	 */
	private Document getTopLevelWorkItems(String processId, String processLocale) throws Exception {

		// Get the service for invoking the methods needed for impex processing
		IImpexProxyService proxyServer = (IImpexProxyService) getService(IImpexProxyService.class);
		// Retrieve the work item identifiers for a process
		String[] workItemTypeInfo = proxyServer.fetchTopLevelItemsFromProcessDefinitions(processId, processLocale);

		// Return the two work item type strings, URL encoded
		Document projectReportDoc = ImpexUtil.createDoc("ProjectReport", null);
		Element project = projectReportDoc.createElement("project");
		project.setAttribute("topLevelWorkItems", URLEncoder.encode(workItemTypeInfo[0], "UTF-8"));
	    project.setAttribute("allWorkItems", URLEncoder.encode(workItemTypeInfo[1], "UTF-8"));
	    projectReportDoc.getFirstChild().appendChild(project);

		return projectReportDoc;
	}

}
