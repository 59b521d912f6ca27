package com.ibm.team.integration.reporting.ui.utils;

import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.data.utils.DataServiceUtil;
import com.ibm.team.integration.reporting.data.utils.ExportUtil;
import com.ibm.team.integration.reporting.data.utils.XSDGenerateUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds the RPE template (.dta) and specification (.dsx) downloads for a query by replacing %...%
 * tokens in the files under /WEB-INF/templates.
 */
public class RPEExporter {
	/**
	 * These tokens have to match the placeholders in the template files exactly.
	 */
	private static final String P_QueryTitle = "%QueryTitle%";
	private static final String P_QueryDescription = "%QueryDescription%";
	private static final String P_QuerySchema = "%QuerySchema%"; 
	private static final String P_QuerySchemaXSD = "%QuerySchemaXSD%"; 	
	private static final String P_QueryURL = "%QueryURL%"; 	
	private static final String P_QueryHeaderRow = "%QueryHeaderRow%"; 
	private static final String P_QueryDataRow = "%QueryDataRow%";
	private static final String P_QueryVar = "%QueryVar%";
	private static final String P_QueryVarDisplay = "%QueryVarDisplay%";
	private static final String P_QueryVarHeader = "%QueryVarHeader%";
	private static final String P_QueryVarCellId = "%QueryVarCellId%";
	private static final String P_QueryVarTextId = "%QueryVarTextId%";
	private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	public RPEExporter() {
	}
	
	/**
	 * Exports the rpe template file built from the query
	 * @param query
	 * @param response
	 * @param servletContext
	 * @throws IOException
	 */
	public void exportRPETemplate(QueryBean query, HttpServletResponse response, ServletContext servletContext) throws IOException {
		String schemaName = ExportUtil.computeQuerySchemaName(query);
		
		String xsdString = XSDGenerateUtil.generateXSDRPE(query, "UTF-8", DataServiceUtil.getDataServiceNameSpace(query.getIndex()));
		
		List <VariableBean> variables = query.getDataTypes();

		// find the URI (and invisible) variables of the query that have a label
		// that matches to another visible variable
		Map<VariableBean, VariableBean> labelToUriMap = ResultServiceUtil.findLabelToCorrespondingUriVariables(variables);
		
		// Each emitted column consumes two ids, one for the cell and one for its text. The header
		// advances by two per variable, including skipped ones, so the data ids never overlap the
		// header ids. For example, with 5 variables and 1 skipped, the header uses 100–107 and the
		// data starts at 110.
		int elementId = 100;
		
		String queryHeaderRowXML = createTableHeaderRow(servletContext, variables, elementId, labelToUriMap);
		elementId += variables.size() * 2;
		String queryDataRowXML = createTableDataRow(servletContext, variables, elementId, labelToUriMap);

		Map<String, String> params = new HashMap<String, String>();
		
		params.put(P_QueryTitle, query.getTitle4UI());
		params.put(P_QueryDescription, query.getDescription4UI());
		params.put(P_QuerySchema, schemaName);
		params.put(P_QuerySchemaXSD, xsdString);
		params.put(P_QueryHeaderRow, queryHeaderRowXML);
		params.put(P_QueryDataRow, queryDataRowXML);
		params.put(P_QueryURL, query.getDataservice());

		String rpeTemplateFilePath = servletContext.getRealPath("/WEB-INF/templates/RPE_QueryTemplate.dta");
		
		// The template archive is unpacked, its files are substituted, and the folder is zipped
		// into the response.
		File tempFolder = ExportUtil.createTempFolder("rpe_template", false);
		ExportUtil.unzip(rpeTemplateFilePath, tempFolder.getAbsolutePath());
		ExportUtil.substituteFile(tempFolder, params, null);

		String fileName = ExportUtil.computeQueryFilename(query, ".dta");
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/download");
		// The name is given both as a quoted filename and as an RFC 5987 filename* value.
		response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"").append(fileName).append("\"; filename*=UTF-8''").append(fileName).toString());
		ExportUtil.createZipFromDirectory(response, tempFolder);
		tempFolder.delete();
	}
	
	/**
	 * Exports the rpe specification file with substituted schema name and query url
	 * @param query 
	 * @param response
	 * @param servletContext
	 * @throws IOException
	 */
	public void exportRPESpecification(QueryBean query, HttpServletResponse response, ServletContext servletContext) throws IOException{
		String schemaName = ExportUtil.computeQuerySchemaName(query);
		String rpeSpecificationFilePath = servletContext.getRealPath("/WEB-INF/templates/RPE_QueryTemplate.dsx");
		String specificationContent = ExportUtil.readFile(new File(rpeSpecificationFilePath));
		
		String queryURL = query.getDataservice();
		// The URL is HTML-encoded here because the substitution below is a plain text replace with
		// no escaping of its own.
		queryURL = Utils.encodeForHTML(queryURL);

		Map<String, String> params = new HashMap<String, String>();
		
		params.put(P_QuerySchema, schemaName);
		params.put(P_QueryURL, queryURL);
		
		// String.replace is literal and replaces every occurrence of a token.
		for(Map.Entry<String, String> entry : params.entrySet()) {
			specificationContent = specificationContent.replace(entry.getKey(), entry.getValue());
		}
		
		String fileName = ExportUtil.computeQueryFilename(query, ".dsx");
		
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/download");
		response.setHeader("Content-Disposition", new StringBuilder("attachment; filename=\"").append(fileName).append("\"; filename*=UTF-8''").append(fileName).toString());
		OutputStream os = response.getOutputStream();
		os.write(specificationContent.getBytes(UTF8_CHARSET));
		os.flush();
	}
	
	/**
	 * 
	 * @param elementId - start element Id for variables
	 * @param labelToUriMap - visible variables mapped to the URI variables sharing their label
	 * @return the header cells of the table row
	 */
	private String createTableHeaderRow(ServletContext servletContext, List<VariableBean> variables, int elementId, Map<VariableBean, VariableBean> labelToUriMap) {
		// One map is reused across columns. Every key is overwritten on each pass, so no value
		// carries over into the next header cell.
		Map<String, String> params = new HashMap<String, String>();
		String cellFormatFile = servletContext.getRealPath("/WEB-INF/templates/RPE_QueryHeaderCell.xml");
		String cellFormat = ExportUtil.readFile(new File(cellFormatFile));
		StringBuilder rowContent = new StringBuilder();

		for (VariableBean variable : variables) {
			// skip the uri variables that have the same label as another variable
			if (labelToUriMap.values().contains(variable)) {
				continue;
			}

			String label = variable.getLabel();
			// A null or empty label falls back to the variable name.
			if (label == null || label.length() == 0) {
				label = variable.getName();
			}
			
			params.put(P_QueryVarHeader, label);
			params.put(P_QueryVar, variable.getName());
			// Post-increment gives the cell id n and its text id n+1.
			params.put(P_QueryVarCellId, Integer.toString(elementId++));
			params.put(P_QueryVarTextId, Integer.toString(elementId++));
			
			// apply the params into a copy of the format
			String result = cellFormat;
			// HashMap order is unspecified, so no substituted value may itself contain a %...%
			// token.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				result = result.replace(entry.getKey(), entry.getValue());
			}
			
			rowContent.append(result);
		}
		
		return rowContent.toString();
	}
	/**
	 * 
	 * @param variables
	 * @param elementId - starting content.xml id value
	 * @param labelToUriMap - visible variables mapped to the URI variables sharing their label
	 * @return the data cells of the table row
	 */
	private String createTableDataRow(ServletContext servletContext, List<VariableBean> variables, int elementId, Map<VariableBean, VariableBean> labelToUriMap) {
		// The display entry, once set by a link cell, stays in this map for the later cells. It
		// only has an effect where a template contains that token.
		Map<String, String> params = new HashMap<String, String>();

		// Load plain text format and link format template
		String textCellFormatFile = servletContext.getRealPath("/WEB-INF/templates/RPE_QueryDataTextCell.xml");
		String textCellFormat = ExportUtil.readFile(new File(textCellFormatFile));
		String linkCellFormatFile = servletContext.getRealPath("/WEB-INF/templates/RPE_QueryDataLinkCell.xml");
		String linkCellFormat = ExportUtil.readFile(new File(linkCellFormatFile));

		StringBuilder rowContent = new StringBuilder();
		for (VariableBean variable : variables) {
			// skip the uri variables that have the same label as another variable
			if (labelToUriMap.values().contains(variable)) {
				continue;
			}
			
			String result = textCellFormat;
			params.put(P_QueryVar, variable.getName());
			// Ids are assigned before choosing the cell format, so text and link cells consume ids
			// alike.
			params.put(P_QueryVarCellId, Integer.toString(elementId++));
			params.put(P_QueryVarTextId, Integer.toString(elementId++));
			
			VariableBean uriVariable = labelToUriMap.get(variable);
			// A visible variable that has a matching URI variable is rendered as a link. The link
			// target is the URI variable, and the display text is the visible variable.
			if (uriVariable != null) {
				params.put(P_QueryVar, uriVariable.getName());
				params.put(P_QueryVarDisplay, variable.getName());
				result = linkCellFormat;
			}
			
			// apply the params into a copy of the format for the current variable
			
			for (Map.Entry<String, String> entry : params.entrySet()) {
				result = result.replace(entry.getKey(), entry.getValue());
			}

			rowContent.append(result);
		}
		return rowContent.toString();
	}
}
