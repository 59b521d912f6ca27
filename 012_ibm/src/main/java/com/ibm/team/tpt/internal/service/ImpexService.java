/*
 * Serves plan export and import over raw HTTP, with XML as the exchange format. GET turns the plan
 * named by the request into an XML document through an export service and writes it as a download
 * or inline content. POST either validates input ahead of an import (a process definition lookup,
 * or a check of an uploaded project file against the project area and plan) or runs a full import,
 * then writes a summary or error document back. The two handlers share no state: each request
 * builds its own parameter map, picks an exporter or importer, and drives it through a fixed call
 * sequence using the IImpexProxyService obtained from the service registry.
 */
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
import com.ibm.team.tpt.internal.service.util.Messages;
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
import org.w3c.dom.NodeList;

/**
 * Each handler wraps the relevant request parameters into single-element String arrays, because
 * the export and import services take their parameters in the shape of a servlet parameter map.
 */
public class ImpexService extends TeamRawService implements IImpexService {
	
	private static final Log fLog = LogFactory.getLog(ImpexService.class.getName());
	
	@Override
	@Deprecated
	public void perform_GET(final String uri, final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {

		// Any failure during export, including XML serialization, is logged and rethrown as an
		// IOException, so the caller sees one checked exception type.
		try {
			if (fLog.isTraceEnabled()) {
				fLog.trace("In params for perform Get method ");
				fLog.trace(request.getParameterMap());
			}
			HashMap<String, String[]> postParams = new HashMap<String, String[]>();
			postParams.put("Plan_ID",new String[] { request.getParameter("Plan_ID") });
			postParams.put("PROJECT_ID", new String[] { request.getParameter("PROJECT_ID") });
			AbstractXMLExportService exportService = null;
			// A missing CLIENT parameter, or any value other than "FP", selects the MSP XML
			// exporter; only an exact "FP" selects the FP exporter.
			if (!request.getParameterMap().containsKey("CLIENT")|| !request.getParameter("CLIENT").equals("FP")) {
				exportService = new MSPXMLExportService();
			} else {
				exportService = new FPExportService();
			}
			postParams.put("CLIENT", new String[] { request.getParameter("CLIENT") });
			IImpexProxyService proxyServer = getService(IImpexProxyService.class);

			// The exporter must be driven in this order: parameters first, then initialize with
			// the proxy service, then the pre-export, export and post-export phases, and only
			// after that getDocument.
			exportService.setParams(postParams);
			exportService.initialize(proxyServer);
			exportService.doPreExport();
			exportService.doExport();
			exportService.doPostExport();

			Document projectDoc = exportService.getDocument();

			// When the exporter produces no document, nothing is written and the response is left
			// empty.
			if (projectDoc != null) {
				// Setting the response character encoding to support special character beyond ISO-8859-1
				response.setCharacterEncoding("UTF-8");
				// The download name comes from the /Project/Name element of the exported document.
				String fileName = (String) ImpexUtil.retrieveData(projectDoc,"/Project/Name"); //Name of the plan path : /Project/Name
				// The inline header uses a URL-encoded copy of the name, while the attachment
				// header gets the raw name through HttpUtils. For example, "Plan A" becomes
				// "Plan+A.xml" inline but stays "Plan A.xml" for the attachment.
				String asciiFallbackName = URLEncoder.encode(fileName, "UTF-8");
				fileName = fileName.concat(".xml");
				response.setContentType("application/xml");
				String content = request.getParameter("CONTENT");
				// Only the exact value "INLINE" (case-sensitive) asks the browser to show the XML
				// in place; any other value, or none, produces an attachment header.
				if (content != null	&& content.compareTo("INLINE") == 0) {
					response.setHeader("Content-Disposition",
							"inline;filename="+ asciiFallbackName.concat(".xml"));
				} else {
					// Setting the Content-Disposition to support special character beyond ISO-8859-1 
					response.setHeader("Content-Disposition", 
							HttpUtils.createContentDispositionForAttachment(fileName) );
				}
				// The document is serialized as indented UTF-8 XML directly onto the response
				// stream, so the headers must be set before this point.
				TransformerFactory transformerFactory = TransformerFactory.newInstance();
				Transformer transformer = transformerFactory.newTransformer();
				transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				transformer.setOutputProperty(OutputKeys.INDENT, "yes");
				DOMSource source = new DOMSource(projectDoc);
				StreamResult streamResult = new StreamResult(response.getOutputStream());
				transformer.transform(source, streamResult);
			}
		} catch (Exception e) {
			fLog.error("Exception in perform_GET", e);
			throw new IOException(e);
		}
	}

	@Override
	@Deprecated
	public void perform_POST(final String uri, final HttpServletRequest request,
			final HttpServletResponse response) throws IOException {
	
		// Setting the response character encoding to support special character beyond ISO-8859-1 		
		response.setCharacterEncoding("UTF-8");	
		if (fLog.isTraceEnabled()) {
			fLog.trace("In params for perform Post method ");
			fLog.trace(request.getParameterMap());
		}
		// projectDoc collects whichever document the validation branch produces, and it is written
		// once at the end. The import branch also sets it from the importer's summary.
		Document projectDoc = null;
		String validate = request.getParameter("VALIDATE");
		// Only VALIDATE equal to "TRUE" (case-sensitive) runs a validation; any other value runs
		// an actual import.
		if (validate != null && validate.compareTo("TRUE") == 0) {
			
			// A ProcessDefinition parameter means the client wants the top-level work item types
			// of a process rather than a check of a project file. A missing FP_LOCALE is passed on
			// as an empty string.
			if (request.getParameterMap().containsKey("ProcessDefinition")) {
				String processId = request.getParameter("ProcessDefinition");
				String processLocale = request.getParameter("FP_LOCALE");
				if (processLocale == null) {
					processLocale = "";
				}
				try {
					projectDoc = getTopLevelWorkItems(processId, processLocale);
				} catch (Exception e) {
					fLog.error("Exception in perform_POST method while invoking getTopLevelWorkItems method",e);
					throw new IOException(e);
				}
			} else {
				Document inputFile = ImpexUtil.getDocumentFromInputStream(request);

				// When no document can be read from the request, projectDoc stays null and the
				// response body is left empty.
				if (inputFile != null) {
					ImpexUtil.createSimpleDoc(inputFile);
					String projectAreaName = request.getParameter("Name");
					String planId = request.getParameter("Plan_ID");
					String tempFileName = "";
					// The uploaded document is saved to a temporary location only if it passes
					// validation. Its temp file name is then placed in the result, so a later
					// import can reload it by FileName instead of uploading it again.
					if (ImpexUtil.validateDocument(inputFile)) {
						try {
							tempFileName = ImpexUtil.saveDocumentinTempLocation(inputFile);
						} catch (Exception e) {
							fLog.error("Exception in perform_POST method while invoking saveDocumentinTempLocation method",e);
							throw new IOException(e);
						}
					}
					projectDoc = validateProject(inputFile, projectAreaName,
							planId, tempFileName);
				}
			}

		} else {
			AbstractXMLImporterService importService = null;

			try {

				// Plan_ID takes precedence: when present, the import targets that plan; otherwise
				// it targets the ProcessDefinition.
				HashMap<String, String[]> postParams = new HashMap<String, String[]>();
				if (request.getParameterMap().containsKey("Plan_ID")) {
					postParams.put("Plan_ID", new String[] { request.getParameter("Plan_ID") });
				} else {
					postParams.put("ProcessDefinition", new String[] { request.getParameter("ProcessDefinition") });
				}
				postParams.put("Name", new String[] { request.getParameter("Name") });
				postParams.put("userMap", new String[] { request.getParameter("userMap") });
				postParams.put("MappedMSPSummaryTask", new String[] { request.getParameter("MappedMSPSummaryTask") });
				postParams.put("MappedMSPTask", new String[] { request.getParameter("MappedMSPTask") });
				postParams.put("DateRangeOption", new String[] { request.getParameter("DateRangeOption") });
				String processLocale = request.getParameter("FP_LOCALE");

				if (processLocale == null) {
					processLocale = "";
				}

				postParams.put("FP_LOCALE",	new String[] { processLocale });
				// A request content type of exactly "msp" selects FPImporterService with INTERNAL
				// set to "FALSE". Every other content type selects MSPXMLImporterService with
				// INTERNAL set to "TRUE".
				if (request.getContentType().equals("msp")) {
					postParams.put("INTERNAL", new String[] { "FALSE" });
					importService = new FPImporterService();
				} else {
					postParams.put("INTERNAL", new String[] { "TRUE" });
					importService = new MSPXMLImporterService();
				}

				Document doc = null;
				String fileName = request.getParameter("FileName");
				
				// A FileName longer than four characters is looked up in the temporary location
				// saved by an earlier validation. A failed lookup is logged and treated as no
				// document, so the code falls back to reading the file from the request.
				try {
					if (fileName != null && fileName.length() > 4) {
						doc = ImpexUtil.getDocumentFromTempLocation(fileName, true);
					}
				} catch (Exception e) {
					fLog.error("Exception in perform_POST method while invoking getDocumentFromTempLocation method",	e);
					doc = null;
				}
				// The stream is closed only after the document has been built from it. If building
				// throws, the close is skipped and the outer catch reports the error.
				if (doc == null) {			
					InputStream projectFileStream = ImpexUtil.getFileInputStream(request);
					doc = ImpexUtil.buildDocFromStream(projectFileStream);
					projectFileStream.close();
				}
			
				SecurityHelper.setCouldBeSCRFAttack(false);
				IImpexProxyService proxyServer = getService(IImpexProxyService.class);
				// The importer follows the same order as the exporter: parameters, initialize,
				// document, then the pre-import, import and post-import phases before the summary
				// is read.
				importService.setParams(postParams);
				importService.initialize(proxyServer);
				importService.setDocument(doc);
				importService.doPreImport();
				importService.doImport();
				importService.doPostImport();
				
				// The summary format depends on the browser family detected from the User-Agent
				// header.
				projectDoc = importService.getSummaryDoc(isIEOrSafari(request));
				if (projectDoc != null) {
					// A successful import answers 201 Created with a Location header pointing to
					// the importer's exportPlanURI. A finished but unsuccessful import answers 200
					// with the summary.
					if (importService.importedSucessfully) {
						response.setHeader("Location",importService.exportPlanURI);
						response.setStatus(HttpServletResponse.SC_CREATED);
					} else {
						response.setStatus(HttpServletResponse.SC_OK);
					}
				}
			} catch (Exception e) {
				// Import failures are not rethrown. Instead an error report document is written
				// straight to the response, and the response status is not set here.
				fLog.error("Exception during import in perform_POST method");
				Document projectReportDoc = createErrorDoc(e);
				composeResponse(projectReportDoc, response);
			}

		}
		if (projectDoc != null) {
			composeResponse(projectDoc, response);
		}
	}

	/**
	 * Builds a ProjectReport root holding an empty Project element and a Messages element with
	 * three Message children: a fixed failure notice, a blank spacer, and the exception message.
	 * It returns null if no document builder can be created.
	 */
	private Document createErrorDoc(Exception e) {

		Document projectReportDoc;
		try {
			DocumentBuilderFactory dbf = SecureDocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			projectReportDoc = db.newDocument();
			Element root = projectReportDoc.createElement("ProjectReport");
			Node projectNode = projectReportDoc.createElement("Project");
			root.appendChild(projectNode);
			projectReportDoc.appendChild(root);

			Node messagesNode = projectReportDoc.createElement("Messages");
			Node statusmessageNode = projectReportDoc.createElement("Message");
			statusmessageNode
					.setTextContent(" import not successful please check the messages for more details");
			messagesNode.appendChild(statusmessageNode);

			Node emptyMessageNode = projectReportDoc.createElement("Message");
			emptyMessageNode.setTextContent(" ");
			messagesNode.appendChild(emptyMessageNode);

			Node messageNode = projectReportDoc.createElement("Message");
			messageNode.setTextContent(e.getMessage());
			messagesNode.appendChild(messageNode);
			
			// The first child of the new document is the ProjectReport root appended above, so
			// Messages becomes a sibling of Project.
			projectReportDoc.getFirstChild().appendChild(messagesNode);
			
			return projectReportDoc;
		} catch (ParserConfigurationException exp) {
			fLog.error("Exception in createErrorDoc", exp);
			return null;
		}
	}

	/**
	 * Serializes the document as UTF-8 without indentation onto the response stream. Errors are
	 * only logged, so a partial body may already have been sent.
	 */
	private void composeResponse(Document projectDoc, HttpServletResponse response) {
		try {
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer;

			transformer = transformerFactory.newTransformer();

			//Setting the output encoding of XML to UTF-8
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); 
			
			DOMSource source = new DOMSource(projectDoc);
			StreamResult streamResult = new StreamResult(response.getOutputStream());
			transformer.transform(source, streamResult);

		} catch (Exception e) {
			fLog.error("Exception in composeResponse", e);
		}
	}
	
	/**
	 * Returns the input document unchanged when it fails validation or when no project area name
	 * is given. When the area name is present, it fills in the work item types and temp file name,
	 * and may add warnings. It returns an error document when the plan's owner has no category or
	 * when a repository or IO call fails.
	 */
	private Document validateProject(Document doc, String projectAreaName,
			String planId, String fileName) {

		if (ImpexUtil.validateDocument(doc)) {
			try {
				// The stylesheet reshapes the uploaded document in place into the structure the
				// import wizard reads, including the /Project/Types and /Project/FileName nodes
				// written below.
				InputStream is = FileLocator.openStream(Platform.getBundle("com.ibm.team.tpt.common"),new Path("schema/extractXMLDataForImportWizard.xsl"), false);
				Transformer transformer = ImpexUtil.createTransformer(is);

				if (transformer != null) {
					ImpexUtil.transformDoc(doc, transformer);

					if (projectAreaName != null) {
						// The types are joined with a leading and trailing semicolon. For example,
						// types Task and Story give ";Task;Story;", and no types give ";", so each
						// type can be matched as ";name;".
						String wiTypes = ";";
						List<String> valdationMessages = new ArrayList<String>();

						try {
							IImpexProxyService proxyServer = getService(IImpexProxyService.class);

							IProjectAreaHandle projectAreaHandle = proxyServer.getProjectArea(projectAreaName);
							String[] types = proxyServer.getWorkItemTypes(projectAreaHandle);
							for (String type : types) {
								wiTypes = wiTypes + type + ";";
							}

							// Both constraint attributes must exist in the project area. If either
							// lookup throws, one warning is recorded and validation continues.
							try {
								proxyServer.getWorkItemAttribute(projectAreaHandle,	"com.ibm.team.apt.attribute.constrainttype");
								proxyServer.getWorkItemAttribute(projectAreaHandle,	"com.ibm.team.apt.attribute.constraintdate");
							} catch (Exception e) {
								valdationMessages.add(Messages.getString("CONSTRAINTS_NOT_DEFINED"));
							}

							IIterationPlanRecord planRecord = proxyServer.getIterationPlan(planId);
							// A plan owned by a team area needs a category for that team area
							if (planRecord.getOwner().getItemId().getUuidValue().equals(projectAreaHandle.getItemId().getUuidValue())
																			|| (proxyServer.getCategory((ITeamAreaHandle) planRecord.getOwner())) != null) {
							} else {
								return ImpexUtil.createErrorNode(Messages.getString("CATEGORY_NOT_DEFINED"));
							}

						} catch (TeamRepositoryException e) {
							fLog.error("TeamRepositoryException in validateProject method", e);
							return ImpexUtil.createErrorNode(e.getMessage());
						}

						NodeList nodes = ImpexUtil.retrieveDataList(doc,"/Project/Types");
						nodes.item(0).setTextContent(wiTypes);
						nodes = ImpexUtil.retrieveDataList(doc, "/Project/FileName");
						nodes.item(0).setTextContent(fileName);

						// Warnings are appended as WARNING elements under a Messages node on the
						// document's first child. The document is returned in both cases, so the
						// early return only shortens the path.
						if (valdationMessages.size() > 0) {
							Element messagesNode = doc.createElement("Messages");
							for (int count = 0; count < valdationMessages.size(); count++) {
								Node warningNode = doc.createElement("WARNING");
								warningNode.setTextContent(valdationMessages.get(count));
								messagesNode.appendChild(warningNode);
							}
							doc.getFirstChild().appendChild(messagesNode);
							return doc;
						}
					}
				}
			} catch (IOException e) {
				fLog.error("IOException in validateProject method", e);
				return ImpexUtil.createErrorNode(e.getMessage());
			}

			catch (TransformerFactoryConfigurationError e) {
				fLog.error("TransformerFactoryConfigurationError in validateProject method", e);
				return ImpexUtil.createErrorNode(e.getMessage());
			}

		}
		return doc;
	}

	/**
	 * Asks the proxy service for the process's work item types. Element 0 holds the top-level
	 * items and element 1 holds all items, and each is stored URL-encoded as an attribute of a
	 * project element under a ProjectReport root.
	 */
	private Document getTopLevelWorkItems(String processId, String processLocale)	throws Exception {

		IImpexProxyService proxyServer = getService(IImpexProxyService.class);
		
		
		//Getting the workitem types
		
		String[] workItemTypeInfo = proxyServer.fetchTopLevelItemsFromProcessDefinitions(processId, processLocale);
		Document projectReportDoc = ImpexUtil.createDoc("ProjectReport", null);
		Element project = projectReportDoc.createElement("project");
		project.setAttribute("topLevelWorkItems", URLEncoder.encode(workItemTypeInfo[0], "UTF-8"));
		project.setAttribute("allWorkItems", URLEncoder.encode(workItemTypeInfo[1], "UTF-8"));
		projectReportDoc.getFirstChild().appendChild(project);

		return projectReportDoc;

	}

	/**
	 * Returns true when the User-Agent contains "MSIE" or "Safari" (case-sensitive), and false
	 * when the header is missing.
	 */
	private boolean isIEOrSafari(HttpServletRequest request){
	    String header = request.getHeader("User-Agent");
	    if(header != null && (header.contains("MSIE") || header.contains("Safari"))){
	        return true;
	    }
	    return false;
	}
 

}
