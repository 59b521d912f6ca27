package com.ibm.team.integration.reporting.ui.restservices;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.data.restservices.ResultBaseService;
import com.ibm.team.integration.reporting.data.utils.ExportUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportVisualizationBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.ui.image.ChartRenderProvider;
import com.ibm.team.integration.reporting.ui.utils.AppContainerServletUtil;
import com.ibm.team.integration.reporting.ui.utils.ExcelExporter;
import com.ibm.team.integration.reporting.ui.utils.RPEExporter;
import com.ibm.team.integration.reporting.ui.utils.ResultServiceUtil;
import com.ibm.team.integration.reporting.ui.utils.ViewQueryUtil;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.log4j.Logger;

/**
 * Service for exporting query.
 *
 */
public class ExportService extends ResultBaseService {

	/**
	 * location of all JSP files used by the app
	 */
	private final static String JSP_ROOT               = "/WEB-INF/jsp";
	
	/**
     * JSP used when forwarding to export query jsp page 
	 */
	private final static String EXPORT_JSP             = JSP_ROOT + "/query-export-page.jsp";
	
	/**
     * filter path for requests of queries
     */
    private final static String QUERY_PATH = "/query";
    
	/**
     * filter path for requests of report definition
     */
    private final static String REPORTDEFINITION_PATH = "/reportdefinition";
	
	/** string parameter value for exporting Excel */
	private final static String EXPORT_EXCEL           = "excel";
	
	/** string parameter value for exporting Excel with 'live' queries */
	private final static String EXCEL_LIVE             = "live";
	
	/** string parameter value for exporting Excel with 'static' queries */
	private final static String EXCEL_STATIC           = "static";
	
	/** string parameter value for exporting RPE XML */
	private final static String EXPORT_RPE             = "rpe";
	
	/** string parameter value for exporting the RPE template (dta) */
	private final static String EXPORT_RPE_DTA         = "dta";
	
	/** string parameter value for exporting the RPE specification (dsx) */
	private final static String EXPORT_RPE_DSX         = "dsx";
	
	/** string parameter value for exporting RDF */
	private final static String EXPORT_RDF             = "rdf";
	
	/** string parameter value for exporting Image (chart) */
	private final static String EXPORT_IMAGE           = "image";
	
	/** string parameter value for exporting Image (chart) in PNG format (default) */
	private final static String EXPORT_IMAGE_PNG       = "png";
	
	/** string parameter value for exporting Image (chart) in SVG format */
	private final static String EXPORT_IMAGE_SVG       = "svg";
	
	/**
	 * JSP used when forwarding to export query as Excel page 
	 */
	private final static String EXPORT_EXCEL_JSP       = JSP_ROOT + "/query-export-excel-page.jsp";
	
	/**
	 * JSP used when forwarding to export query as RPE page 
	 */
	private final static String EXPORT_RPE_JSP         = JSP_ROOT + "/query-export-rpe-page.jsp";
	
	/**
	 * JSP used when forwarding to export query as RDF page 
	 */
	private final static String EXPORT_RDF_JSP         = JSP_ROOT + "/query-export-rdf-page.jsp";
	
	private static Logger exportServiceLogger = Logger.getLogger(ExportService.class.getName());
	
	/**
	 * report definition based constructor
	 */
	public ExportService(ReportDefinitionBean repDef) throws SGGeneralException {
		// Report definition based services fill repDef, which image export requires.
		super(repDef);
	}

	/**
	 * query based constructor
	 */
	public ExportService(QueryBean datasource) throws ModelHandleException {
		// Query based services support only the Excel, RPE and RDF exports.
		super(datasource);
	}

	/**
	 * Driving method for Export query service
	 */
	public void doGet(HttpRequest req, HttpResponse resp) throws IOException {
		try {
			HttpServletRequest servletRequest = ServletThreadContext.getCurrent()
					.getServletRequest();
			QueryBean query = getQuery();
			// Only the RPE page uses this schema URL.
			String queryXSD    = query.getDataservice() + "/xsd";
			
			// create the data service parameters
			Map<String, String[]> params = new HashMap<String, String[]>(servletRequest.getParameterMap());
			// By default, the data service associated with this query requires basic authentication.
			String[] basicAuthEnabled ={"true"};
			// These puts come after the copy of the request parameters, so they override any
			// client-sent basicAuthenticationEnabled or limit.
			params.put("basicAuthenticationEnabled",basicAuthEnabled);
			//there is no limit: selects all available data	
			String[] limit = { "-1" };
			// A limit of -1 asks for all rows, so exports are never truncated to a page size.
			params.put("limit", limit);
			query.setDataServiceParameters(params);
			//Also add the limit to the request parameter map
			servletRequest.getParameterMap().put("limit", limit);
			
			HttpServletResponse servletResponse = ServletThreadContext
					.getCurrent().getServletResponse();
			// now decide based on the 'action' value
			String contextPath = servletRequest.getContextPath();
			String path = servletRequest.getRequestURI();
			// Any URI not under the query prefix is assumed to be under the report definition
			// prefix, and only that prefix's length is cut off.
			if(path.startsWith(contextPath + QUERY_PATH)){
				path = path.substring(contextPath.length() + QUERY_PATH.length());
			}else{
				path = path.substring(contextPath.length() + REPORTDEFINITION_PATH.length());
			}
			StringTokenizer st = new StringTokenizer(path, "/");
			// Example: URI "/ctx/query/42/export/excel/live" leaves path "/42/export/excel/live",
			// giving the tokens 42, export, excel, live. A path with fewer than two segments makes
			// nextToken throw, and the outer catch reports that as an internal error.
			st.nextToken(); // skip over query ID
			st.nextToken(); // skip past the export segment

			// With no action segment, the generic export page is shown.
			if (!st.hasMoreTokens()) {
				
				servletRequest.getRequestDispatcher(EXPORT_JSP).forward(servletRequest,
						servletResponse);
				// The forward writes to the servlet response. resp is then updated from it so both
				// reflect the forwarded page.
				AppContainerServletUtil.updateResponseAfterForwarding(resp,
						servletResponse);
				return;
			} else {
				String action = st.nextToken();
				if (action.equals(EXPORT_EXCEL)) {
					if (st.hasMoreTokens()) {
						//get the parameter following excel
						action = st.nextToken();
						
						// Get type of export
						if (action.equals(EXCEL_LIVE) || action.equals(EXCEL_STATIC)) {
							// Get the data to export
							IQueryResults queryResult = queryEndpoint(req, resp, query, 1);
							// Create the Excel workbook, and export the data
							if ( queryResult != null ) {
								ExcelExporter excelExporter = new ExcelExporter();
								// The last argument is true only for "live", selecting live rather
								// than static queries in the workbook.
								excelExporter.exportExcelWorkbook(query, servletRequest, servletResponse, queryResult, action.equals(EXCEL_LIVE));
							}
							// When the query returns null results, nothing is written and no
							// status is set.
							return;
						}
						else {
							// Invalid request
							return;
						}
					} 
					else {
						// Just display Excel page
						servletRequest.setAttribute("query", query);
						String excelExportPathBase = query.getDataservice();
						// replace rewrites every occurrence of "dataservice" in the URL, so
						// ".../dataservice?x=1" becomes ".../export/excel/live?x=1".
						servletRequest.setAttribute("exportExcelLive",     excelExportPathBase.replace("dataservice", "export/excel/live"));
						servletRequest.setAttribute("exportExcelStatic",   excelExportPathBase.replace("dataservice", "export/excel/static"));
						
						servletRequest.getRequestDispatcher(EXPORT_EXCEL_JSP).forward(servletRequest,
								servletResponse);
						AppContainerServletUtil.updateResponseAfterForwarding(resp,
								servletResponse);
						return;
					}
				} else if (action.equals(EXPORT_RPE)) {
					if (st.hasMoreTokens()) {
						RPEExporter rpeExporter = new RPEExporter();
						
						// Get type of export
						action = st.nextToken();
						if (action.equals(EXPORT_RPE_DTA)) {
							ServletContext servletCtx = ServletThreadContext.getCurrent().getServlet().getServletContext();
							
							rpeExporter.exportRPETemplate(query, servletResponse, servletCtx);
							return;
						}
						else if (action.equals(EXPORT_RPE_DSX)) {
							ServletContext servletCtx = ServletThreadContext.getCurrent().getServlet().getServletContext();

							rpeExporter.exportRPESpecification(query, servletResponse, servletCtx);
						}
						// An RPE subtype other than dta or dsx ends the request without writing a
						// body or setting a status.
						return;
					} 
					else {
						// Just display RPE page
						servletRequest.setAttribute("query", query);
						servletRequest.setAttribute("queryXSD", queryXSD);
						
						if (reportHasChart(servletRequest)) {
							String queryImageURL = query.getDataservice();
							// Appending "&imgType=png" assumes the data service URL already
							// carries a query string.
							queryImageURL = queryImageURL.replace("/dataservice", "/view") + "&imgType=png"; 
							servletRequest.setAttribute("queryImageURL", queryImageURL);
						}

						String rpeExportPathBase = query.getDataservice();
						servletRequest.setAttribute("exportRPEDta",     rpeExportPathBase.replace("dataservice", "export/rpe/dta"));
						servletRequest.setAttribute("exportRPEDsx",   rpeExportPathBase.replace("dataservice", "export/rpe/dsx"));
						
						servletRequest.getRequestDispatcher(EXPORT_RPE_JSP).forward(servletRequest,
								servletResponse);
						AppContainerServletUtil.updateResponseAfterForwarding(resp,
								servletResponse);
					}
				} 
				else if (action.equals(EXPORT_RDF)) {
					servletRequest.setAttribute("query", query);
					servletRequest.getRequestDispatcher(EXPORT_RDF_JSP).forward(servletRequest,
								servletResponse);
					AppContainerServletUtil.updateResponseAfterForwarding(resp,
								servletResponse);
					return;
				} 
				else if (action.equals(EXPORT_IMAGE) && repDef != null) {
					// The locale is set before the visualization and configuration are read, so
					// chart text follows the caller's language.
					repDef.setLocale(StringUtils.toLanguageTag(servletRequest.getLocale()));
					
					// Set default export type (PNG)
					String exportType = ".png";
					
					// Get type of export
					if (st.hasMoreTokens()) {
						action = st.nextToken();
						// Only "svg" switches the format. Any other trailing segment, including
						// "png", keeps the PNG default.
						if (action.equals(EXPORT_IMAGE_SVG)) {
							exportType = ".svg";
						}
					}

					// Get reportVisualization if provided
					String reportVisualizationId = servletRequest.getParameter("viz");
					ReportVisualizationBean reportVisualization = null;
					
					if (repDef != null) {
						reportVisualization = repDef.getReportVisualization(reportVisualizationId);
					}
					
	 				ViewQueryUtil viewQueryHelper = new ViewQueryUtil(servletRequest, repDef, reportVisualizationId);

	 				// local map which needs to be loaded from report definition information and query results for 
	 				// chart computation
	 				Map<String, Object> configurationParameters = viewQueryHelper.getConfigurationParameters();
	 				// get query result needed for chart computation

					IQueryResults queryResult = queryEndpoint(req, resp, query, 1);
	 				// modify the configuration map 
					ResultServiceUtil.modifyChartConfigurationParameters(servletRequest, repDef, reportVisualization,
																		 query, queryResult, configurationParameters,
																		 exportServiceLogger);
               		// The chart configuration is also exposed as request attributes, because the
               		// renderer is handed the request.
               		for (String visconfigkey : configurationParameters.keySet()) {
                		servletRequest.setAttribute(visconfigkey, configurationParameters.get(visconfigkey));
               		}

               		String imageName = null;
               		if (exportType != null && !exportType.isEmpty()) {
               			// Drops the leading dot, for example ".svg" becomes "svg", to build the
               			// "image/svg" type requested from the renderer.
               			imageName = exportType.substring(1);
               		} else {
               			return;
               		}

					String[] qualifiedExtensionNames = new String[1];
					qualifiedExtensionNames[0] = "image/" + imageName;

					// Pass the locale of the current request as a string parameter.
					String locale = servletRequest.getLocale().toString();
					try {
						// the image is rendered by ChartRenderProvider
						ChartRenderProvider chartRPovider = new ChartRenderProvider();
						// params is reused here as a new map holding only debugPort, so the data
						// service parameters are not passed to the renderer. If the request has no
						// debugPort, the array holds a single null.
						params = new HashMap<String, String[]>();
						String debugPort = servletRequest.getParameter("debugPort");
						String[] debugPortList = new String[1];
						debugPortList[0] = debugPort;
						params.put("debugPort", debugPortList);
						
						ChartRenderProvider.TypedImage chartImage = chartRPovider.getChartImage(
														   servletRequest,
		 												   configurationParameters,
														   locale, 
														   qualifiedExtensionNames,
														   params);
						String fileName = ExportUtil.computeQueryFilename(query, exportType);

						// Output image
						servletResponse.setCharacterEncoding("UTF-8");
						// A generic download type makes browsers save the image rather than
						// display it.
						servletResponse.setContentType("application/download");
						// Both the plain filename and the RFC 5987 filename* form are sent, so
						// clients that understand UTF-8 names can use the latter.
						servletResponse.setHeader("Content-Disposition",
								"attachment; filename=\"" + fileName
								+ "\"; filename*=UTF-8''" + fileName);
						OutputStream os = servletResponse.getOutputStream();
						os.write(chartImage.getImageBytes());;
						os.flush();

					} catch (Exception e){
						exportServiceLogger.error(ErrorMsgWithCode.getExceptionMsg(
									"RawResultService_catch_exception", new String[] { e.getClass().getName() }), e);
						HttpErrHandler.internalError(
								req,
								resp,
								ErrorMsgWithCode
								.getExceptionCode("RawResultService_catch_exception"),
								ErrorMsgWithCode.getClientExceptionMsg(
										"RawResultService_catch_exception",
										ServletThreadContext.getCurrent()
										.getServletRequest(), new Object[] { e
										.getClass().getName() }), e);
						return;						
					}
				}
				else {
					// Invalid request
					resp.setStatusCode(HttpStatus.SC_BAD_REQUEST);
					return;
				}
			}
		} catch (Exception e) {
			exportServiceLogger.error(ErrorMsgWithCode.getExceptionMsg(
						"RawResultService_catch_exception", new String[] { e.getClass().getName() }), e);
			HttpErrHandler.internalError(
					req,
					resp,
					ErrorMsgWithCode
							.getExceptionCode("RawResultService_catch_exception"),
					ErrorMsgWithCode.getClientExceptionMsg(
							"RawResultService_catch_exception",
							ServletThreadContext.getCurrent()
									.getServletRequest(), new Object[] { e
									.getClass().getName() }), e);
			return;						
		}
	}

	/**
	 * Determine if the report has a chart.
	 *
	 * @param request	The current HTTPServletRequest
	 * 
	 * @return true if the report definition has a chart visualization
	 */
	private boolean reportHasChart(HttpServletRequest request ) {
		boolean reportHasChart = false;

		// -1 means no report was given. A missing or negative id skips the lookup and yields
		// false.
		int reportId = -1;
		String reportParam = request.getParameter("report");
		if (reportParam != null) {
			// A non-numeric report parameter throws NumberFormatException, which the
			// ModelHandleException catch below does not handle. It reaches the catch in doGet and
			// becomes an internal error.
			reportId = Integer.parseInt(reportParam);
		}
		
		if (reportId >= 0) {
			try {
				// The report store is read from the servlet context attribute "model2".
				ITDBResourceStore reportModel2Store = (ITDBResourceStore) ServletThreadContext.getCurrent()
				.getServlet().getServletContext().getAttribute("model2");
			
				// get a report model
				ReportDefinitionBean reportDef = TDBReportDefinitionResourceOperations.getReportDefinition(
						reportModel2Store, reportId, "TURTLE");
				
				// Any ModelHandleException from the lookup leaves the result false, so the RPE
				// page just omits the chart image URL.
				reportHasChart = reportDef.hasChartVisualization();
			} catch (ModelHandleException e) {
				// Something went wrong, so just return false
			}
		}
		
		return reportHasChart;
	}
	
}
