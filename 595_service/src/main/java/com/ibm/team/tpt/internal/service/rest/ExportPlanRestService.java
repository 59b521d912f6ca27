/*
 * Serves a plan as Microsoft Project XML on GET and records a posted JSON export request on POST.
 * The GET path takes query parameters, runs an MSPStAXExportService through its pre-export, export
 * and post-export steps, and then re-serializes the result as indented UTF-8 XML into the
 * response. The POST path reads the JSON body and stores it as content in a new IImportRequest
 * item. It then returns a Location header that carries the same planId and projectAreaName plus
 * the new item's id, so a later GET can name that item through contentItemId.
 */
package com.ibm.team.tpt.internal.service.rest;

import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.tpt.internal.common.Impex.IImportRequest;
import com.ibm.team.tpt.internal.service.ImpexService;
import com.ibm.team.tpt.internal.service.impex.IImpexProxyService;
import com.ibm.team.tpt.internal.service.impex.MSPStAXExportService;
import com.ibm.team.tpt.internal.service.util.ImpexUtil;
import com.ibm.team.workitem.service.internal.util.HttpUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;

public class ExportPlanRestService extends TeamRawService implements IExportPlanRestService {
	
	/**
	 * Logs under the ImpexService logger name, so entries from this class appear in that category
	 * rather than one of their own.
	 */
	private static final Log fLog = LogFactory.getLog(ImpexService.class.getName());
	
	/**
	 * query parameters: planId, projectAreaName
	 */
	@SuppressWarnings({ "rawtypes" })
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Any failure below, including the parameter checks, is logged and rethrown wrapped in an
		// IOException, so the caller only ever sees IOException.
		try {
			if (fLog.isTraceEnabled()) {
				fLog.trace("Parameter map in perform_GET: ");
				fLog.trace(request.getParameterMap());
			}
			
			// Renames the request parameters to the keys the exporter reads: planId becomes
			// Plan_ID and projectAreaName becomes PROJECT_ID, while contentItemId keeps its name
			// and is added only when present.
			HashMap<String, String[]> postParams = new HashMap<String, String[]>();
	        
	        String planId = request.getParameter("planId");
	        if (planId == null) throw new IOException("Invalid parameters: empty plan Id");
	        postParams.put("Plan_ID", new String[] { planId });
	        
	        String projectAreaName = request.getParameter("projectAreaName");
	        if (projectAreaName == null) throw new IOException("Invalid parameters: empty project area name");
	        postParams.put("PROJECT_ID", new String[] { projectAreaName });
	        
	        String contentItemId = request.getParameter("contentItemId");
	        if (contentItemId != null) {
	        	postParams.put("contentItemId", new String[] { contentItemId });
	        }
	        
	        IImpexProxyService proxyServer = (IImpexProxyService) getService(IImpexProxyService.class);
	        MSPStAXExportService staxExporter = new MSPStAXExportService();
	        // The parameters are set before initialize, and the three export phases run in this
	        // fixed order on the same exporter instance.
	        staxExporter.setParams( postParams );
	        staxExporter.initialize(proxyServer);
	        
	        // export	       
	        staxExporter.doPreExport();
	        staxExporter.doExport();
	        staxExporter.doPostExport();
            
	        //encode the filename as a fallback
            String fileName = staxExporter.getProjectName();
            // The project name is URL-encoded for the inline header; for example "My Plan" becomes
            // "My+Plan", giving "inline;filename=My+Plan.xml".
            String asciiFallbackName = URLEncoder.encode(fileName, "UTF-8");

            //encode file name and append to http header
            fileName = fileName.concat(".xml");
            response.setContentType("application/xml");

            String contentStax = (String) request.getParameter("CONTENT");
            // Only the exact value INLINE, which is case-sensitive, selects inline display; a
            // missing or any other value makes the response an attachment named after the
            // unencoded project name plus ".xml".
            if (contentStax != null && contentStax.compareTo("INLINE") == 0) {
            	//display xml in browser. ‘inline’ means “display in browser”
            	response.setHeader("Content-Disposition", 
            			new StringBuilder("inline;filename=").append( asciiFallbackName.concat(".xml") ).toString() );
            } else {
            	response.setHeader("Content-Disposition", HttpUtils.createContentDispositionForAttachment(fileName));
            }
            
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The exporter's stream is parsed into a DOM and written back out through an identity
            // Transformer, which re-encodes it as UTF-8 with indentation before it reaches the
            // client.
            DOMSource source = new DOMSource(ImpexUtil.buildDocFromStream(staxExporter.asInputStream()));
            StreamResult streamResult = new StreamResult(response.getOutputStream());
            transformer.transform(source, streamResult);
	        
		} catch (Exception e) {
			fLog.error("Exception in perform_GET", e);
            throw new IOException(e);
		}
	}

	/*
	 *  It MUST point to the same entry of the newly created ImportRequest. 
	 *  It may also add additional query parameters to it. 
	 */
	public void perform_POST(String uri, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		
		
		try {
			//read the POST javascript object string from servlet
			StringBuffer buffer = new StringBuffer();
			String line = null;
			BufferedReader reader = request.getReader();
			while ((line = reader.readLine()) != null) {
				buffer.append(line);
			}

			//parse it to JSON object (DTO object)
			JSONObject exportPlanDTO = parseJSONParameter(buffer.toString());
			
	        String projectAreaName = (String) getParameter(exportPlanDTO, "projectAreaName");
	        String planId = (String) getParameter(exportPlanDTO, "planId");
	        
	        // The JSON must contain both planId and projectAreaName; a missing or empty body has
	        // already failed in parseJSONParameter.
	        if (planId == null)
	        	throw new IOException("Invalid parameters: empty plan Id");
	        if (projectAreaName == null)
	        	throw new IOException("Invalid parameters: empty project area name");

	        String locationUri = request.getRequestURL().toString();
	        // Builds the query the GET handler expects; for planId "P 1" and projectAreaName "A&B"
	        // this appends "?planId=P+1&projectAreaName=A%26B".
	        locationUri += "?planId=" + URLEncoder.encode(planId, "UTF-8");
	        locationUri += "&projectAreaName=" + URLEncoder.encode(projectAreaName, "UTF-8");
			
			//save the request body into an import request item
	        ByteArrayInputStream inputStrem = new ByteArrayInputStream(buffer.toString().getBytes("UTF-8")); 

	        byte[] buf = read(inputStrem);
			// The hash is computed from its own stream over the same bytes, because storeContent3
			// consumes the separate stream passed to it along with the exact length.
			HashCode hashCode = HashCode.createHashCode(new ByteArrayInputStream(buf));
			IContent content = getContentService().storeContent3("application/xml", "UTF-8", LineDelimiter.LINE_DELIMITER_NONE, 
					new ByteArrayInputStream(buf), buf.length, null, hashCode);
			
			IImportRequest contentItem = (IImportRequest) IImportRequest.ITEM_TYPE.createItem();
			
			contentItem.setContent(content);
			contentItem.setContextId(IContext.PUBLIC);
			
			// The request id has the form projectAreaName/planId, for example "A&B/P 1".
			contentItem.setImportRequestID( new StringBuilder().append(projectAreaName).append("/").append(planId).toString() );
			
			// The item must be saved before its id is read into the Location header.
			getRepositoryItemService().saveItem(contentItem);
			locationUri = new StringBuilder(locationUri).append("&").append("contentItemId")
														.append("=").append(contentItem.getItemId().getUuidValue()).toString();
			
			response.setHeader("Location", locationUri);
						
		} catch (TeamRepositoryException e) {
			// Only repository errors are wrapped here; IOExceptions from reading the body or from
			// the parameter checks propagate unchanged.
			throw new IOException("Error parsing JSON request string: ", e);
		}
	}

	private Object getParameter(JSONObject json, String field) {
		// Returns null both for a null object and for an absent field.
		return (json != null) ? json.get(field) : null;
	}
	
	/**
	 * Accepts only a non-empty string that parses to a valid JSON object; null, empty or
	 * non-object input throws a TeamRepositoryException whose message includes the raw input, and
	 * a parse IOException is rethrown with only its message.
	 */
	private JSONObject parseJSONParameter(String jsonValue) throws TeamRepositoryException {
		try {
			if (jsonValue != null && jsonValue.length() > 0) {
				JSONObject jsonObject = JSONObject.parse(new StringReader(jsonValue));
				if (JSONObject.isValidObject(jsonObject)) {
					return jsonObject;
				}
			}
		} catch (IOException ioException) {
			throw new TeamRepositoryException(ioException.getMessage());
		}

		throw new TeamRepositoryException(NLS.bind(Messages.getServerString("ExportPlanRestService.INVALID_JSON_PARAMETER"), jsonValue, new Object[0]));
	}
	
	/**
	 * Copies the whole stream in 1024-byte chunks and closes it, so the caller must not reuse the
	 * stream afterwards.
	 */
	private byte[] read(InputStream stream) throws IOException {
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    byte[] data = new byte[1024];
	    int read;
	    while ((read = stream.read(data)) != -1) {
	      out.write(data, 0, read);
	    }
	    stream.close();

	    return out.toByteArray();
	  }
	
	private IContentService getContentService() {
		return (IContentService) getService(IContentService.class);
	}
	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}
}
