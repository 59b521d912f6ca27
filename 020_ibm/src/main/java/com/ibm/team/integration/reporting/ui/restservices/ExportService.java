/*
 * Serves GET requests that export a query or report definition. It first refuses a private report
 * definition to anyone who is not in the ReportManager or JazzAdmins role and is not a contributor
 * or creator. It then rewrites the dataservice parameters so the export runs with no row limit.
 * The request path, after the context path and the /query or /reportdefinition prefix, is split on
 * "/", and the third token picks the branch: excel, rpe, rdf, image or wa, or the selection page
 * when there is no third token. Most branches either forward to a JSP with request attributes set
 * or stream a file to the servlet response. getReportDefinition is called again by reportHasChart
 * and showGraphicalLayoutOption, so each of those loads the definition from the store again.
 */
package com.ibm.team.integration.reporting.ui.restservices;

import com.ibm.rational.rpe.common.utils.Credential;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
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
import com.ibm.team.integration.reporting.ui.rrdg.docgen.RRDGDocGenUtil;
import com.ibm.team.integration.reporting.ui.utils.AppContainerServletUtil;
import com.ibm.team.integration.reporting.ui.utils.CSVExporter;
import com.ibm.team.integration.reporting.ui.utils.ExcelExporter;
import com.ibm.team.integration.reporting.ui.utils.ResultServiceUtil;
import com.ibm.team.integration.reporting.ui.utils.ViewQueryUtil;
import com.ibm.team.integration.reporting.ui.utils.WatsonAnalyticsOutputStream;
import com.ibm.team.integration.reporting.ui.utils.WatsonAnalyticsSDK;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.log4j.Logger;

/**
 * Handles export of queries and report definitions (Excel, RPE, RDF, image, Watson Analytics).
 */
public class ExportService extends ResultBaseService {

	/**
	 * The plain segment constants below are compared with tokens of the request URI in doGet, and
	 * each *_JSP value is the forward target for one of the export pages.
	 */
	private static final String JSP_ROOT                 = "/WEB-INF/jsp"; 
	private static final String EXPORT_JSP               = JSP_ROOT + "/query-export-page.jsp";
	private static final String QUERY_PATH               = "/query";
	private static final String REPORTDEFINITION_PATH    = "/reportdefinition";
	private static final String EXPORT_EXCEL             = "excel";
	private static final String EXCEL_LIVE               = "live";
	private static final String EXCEL_STATIC             = "static";
	private static final String EXPORT_RPE               = "rpe";
	private static final String EXPORT_RPE_DTA           = "dta";
	private static final String EXPORT_RPE_DSX           = "dsx";
	private static final String EXPORT_RPE_DOCGEN_PAGE   = "docgenPage";
    private static final String EXPORT_RPE_DOCGEN_PROGRESS   = "docgenProgress";
	private static final String EXPORT_RPE_DOCGEN_EXECUTE   = "docgenExec";
	private static final String EXPORT_RDF               = "rdf";
	private static final String EXPORT_IMAGE             = "image";
	private static final String EXPORT_IMAGE_PNG         = "png";
	private static final String EXPORT_IMAGE_SVG         = "svg";
	private static final String EXPORT_EXCEL_JSP         = JSP_ROOT + "/query-export-excel-page.jsp";
	private static final String EXPORT_WA_JSP            = JSP_ROOT + "/query-export-wa-page.jsp";
	private static final String EXPORT_RPE_JSP           = JSP_ROOT + "/query-export-rpe-page.jsp";
	private static final String EXPORT_RDF_JSP           = JSP_ROOT + "/query-export-rdf-page.jsp";
	private static final String EXPORT_RPE_DOC_GEN_JSP   = JSP_ROOT + "/query-export-rpe-doc-gen-page.jsp";
	/**
	 * A single static logger is shared by every instance, both in doGet's branches and in its
	 * outer catch.
	 */
	private static Logger exportServiceLogger = Logger.getLogger(ExportService.class.getName());
		
	/**
	 * Both constructors hand their bean to ResultBaseService, which supplies the getQuery,
	 * queryEndpoint and repDef members that doGet uses but this class does not declare.
	 */
	public ExportService(ReportDefinitionBean reportDef) throws SGGeneralException 
	{
		super(reportDef);
	}

	public ExportService(QueryBean query) throws ModelHandleException 
	{
		super(query);
	}

	/**
	 * Handles every export route. The HttpRequest/HttpResponse pair is used for the access
	 * refusal, the 400 status and the internal-error replies, while the servlet request and
	 * response taken from ServletThreadContext carry parameters, attributes, forwards and streamed
	 * file bodies. Any exception not handled inside a branch reaches the outer catch, where it is
	 * logged and answered as an internal error.
	 */
	@Override
	public void doGet(HttpRequest request, HttpResponse response)
			throws IOException 
	{	
		try
		{	
		    // The servlet request comes from the current thread's context, so doGet has to run on
		    // the servlet thread that owns the request.
		    HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest(); 

	        // This is null when there is no "report" parameter, when the id is negative, or when
	        // the store lookup throws ModelHandleException. A non-numeric value makes parseInt
	        // throw, and the outer catch turns that into an internal error.
	        ReportDefinitionBean reportDefinition = getReportDefinition(servletRequest);
	        
	        UserAccountBean user = HttpUtil.getUserAccountFromRequest(request);
	        // userURL identifies the caller for the contributor check, for the Watson Analytics
	        // data set lookup and for the data set association.
	        String userURL = user.getUserURL();
            // We want to prevent export if the user does not have access
            // to this report definition
            boolean isAdmin = servletRequest.isUserInRole("ReportManager") || servletRequest.isUserInRole("JazzAdmins");
            // The inherited repDef wins, and the definition named by the request's "report"
            // parameter is used only when repDef is null.
            ReportDefinitionBean exportedDefinition = (repDef != null) ? repDef : reportDefinition;
            // This is false whenever userURL or the definition is null, so an unknown caller
            // counts as neither owner nor contributor.
            boolean isOwnerOrContributor = ((userURL != null) && (exportedDefinition != null) && (exportedDefinition.isContributorOrCreator(userURL)));
            
            // Only a definition whose visibility is exactly "private" is guarded; with no
            // definition at all, as for a bare query, isPrivate is false and the export goes
            // ahead.
            boolean isPrivate = (exportedDefinition != null) && "private".equals(exportedDefinition.getVisibility()); 
            // Example: the visibility is "private", the caller holds neither role and is not a
            // contributor or creator, so the refusal is written and nothing is exported.
            if(isPrivate && !isAdmin && !isOwnerOrContributor)
            {
                String clientMsg = SGSMessages.getClientString("WebUI_Gadget_Report_Not_Available", servletRequest);
                response.setHeader("Content-Type", "text/html");
                // The refusal is sent as status 200 with a bold HTML message instead of an error
                // status, so the message itself is what the client displays.
                response.setStatusCode(200);
                // The entity is encoded with the servlet request's character encoding.
                StringEntity entity = new StringEntity("<b>" + clientMsg + "</b>", servletRequest.getCharacterEncoding());
                response.setEntity(entity);
                return; // don't allow access to the reportdefinition for export.
            }
            
	        // The query comes from the base class, and every branch below uses it.
	        QueryBean query = getQuery();

	        // Example: a dataservice of ".../dataservice" gives ".../dataservice/xsd". The RPE
	        // template and specification exports receive this value, and the RPE pages get it as
	        // the "queryXSD" attribute.
	        String queryXSD = query.getDataservice() + "/xsd";

	        // In the case of export dataservice is different (they do not have all of the same parameters)
	        // Rebuild the dataservice parameters to make sure they are correct.
	        // Also make sure that the limit parameter is -1 (which means no limit)
	        // This parameter is there to limit web views but for export we do not want this limit
	        Map<String, String[]> parameterMap = new HashMap<String,String[]>(servletRequest.getParameterMap());	        
	        // The map is a HashMap copy of the request parameters, so the two puts below change
	        // only the copy, which then replaces the query's dataservice parameters.
	        String [] basicAuth = {"true"};
	        parameterMap.put("basicAuthenticationEnabled", basicAuth);
	        String [] limit = {"-1"};
	        // A limit of -1 overrides any limit sent by the client, so exports are not cut to the
	        // size used for web views.
	        parameterMap.put("limit", limit);
	        query.setDataServiceParameters(parameterMap);
	        
	        // When you use parameter controls that have more than 10 values a warning will appear
	        // saying that this could be slow (exporting)
	        int maxValues = 10;
	        // Example: eleven "pName" values give paramWarning true, while ten or none give false.
	        // The flag is only read on the default Excel page.
	        String [] params = parameterMap.get("pName");
	        boolean paramWarning = ((params != null) && (params.length > maxValues));
	        
	        // Reset the limit for the request as well.
	        Map<String, String[]> requestParamMap = servletRequest.getParameterMap();
            // The same -1 limit is also written into the servlet request's own parameter map, so
            // code that reads the request directly sees it as well.
            requestParamMap.put("limit", limit);
			HttpServletResponse servletResponse = ServletThreadContext.getCurrent().getServletResponse();
	        String contextPath = servletRequest.getContextPath(); 
			String path = servletRequest.getRequestURI();
			// Example: with context "/rs" and URI "/rs/query/myQuery/export/excel/live", path
			// becomes "/myQuery/export/excel/live". Any URI not under /query has the length of
			// "/reportdefinition" removed instead.
			if (path.startsWith(contextPath + QUERY_PATH)) {  // routed via /query path
				path = path.substring(contextPath.length() + QUERY_PATH.length(), path.length());
			} else {  // routed via /reportdefinition path
				path = path.substring(contextPath.length() + REPORTDEFINITION_PATH.length(), path.length());
			}
			// The example path gives the tokens "myQuery", "export", "excel" and "live". The two
			// nextToken calls below assume at least two tokens exist.
			StringTokenizer st = new StringTokenizer(path, "/");
			st.nextToken(); // subsequent path token (e.g., "/myQueryPath")
			st.nextToken(); // skip e.g., "export"  "export/excel" or "export/excel/static" etc...
			// With only two tokens, no export type was chosen, so the general selection page is
			// shown.
			if (st.hasMoreTokens() == false) {
				// No parameter has been set - then we want to allow selection.
				AppContainerServletUtil.forwardRequest(EXPORT_JSP, request, response,
	                    servletRequest, servletResponse);
			} else {
				// We came in on a specific page (excel or rdf or ...)
				String excelView = st.nextToken(); // e.g., excel rdf rpe
				// Excel has two forms. Without a sub-token the options page is shown; "live" or
				// "static" produce the workbook directly.
				if (excelView.equals(EXPORT_EXCEL) == true) {
					if (st.hasMoreTokens() == true) {
						// We have more parameters - live or static
						excelView = st.nextToken(); // e.g., "live", "static" or incorrect
						// Any other sub-token returns with nothing written to the response.
						if (excelView.equals(EXCEL_LIVE) == false && excelView.equals(EXCEL_STATIC) == false) {
							// We have an incorrect parameter - just return
							return;
						}
						// The workbook is built only from a non-null result. The live flag passed
						// below is true only for the "live" sub-path.
						IQueryResults queryResultResponse = this.queryEndpoint(request, response, query, 1);
				        if (queryResultResponse != null) {
				            ExcelExporter ee = new ExcelExporter();
				            ee.exportExcelWorkbook(query, servletRequest, servletResponse, queryResultResponse, excelView.equals(EXCEL_LIVE), reportDefinition);
				        }
					} else {
						// Default export excel view - we can display the page now
						servletRequest.setAttribute("query", query);
						// The options page receives ready-made URLs for both workbook forms.
						String dataserviceURL = query.getDataservice();
						// String.replace changes every occurrence of "dataservice". Example:
						// ".../myQuery/dataservice?p=1" becomes
						// ".../myQuery/export/excel/live?p=1".
						String xlsLive = dataserviceURL.replace("dataservice", "export/excel/live");
						String xlsStatic = dataserviceURL.replace("dataservice", "export/excel/static");
						servletRequest.setAttribute("exportExcelLive", xlsLive);
						servletRequest.setAttribute("exportExcelStatic", xlsStatic);
						
						// When you use parameter controls that have more than 10 values a warning will appear
	                    // saying that this could be slow (exporting)
                        if (paramWarning == true) {
                            // maxValues is passed as the message argument, so the warning text
                            // shows the threshold of ten.
                            String warningMsg = SGSMessages.getClientString("WebUI_ExportExcelDynamicFilterWarning", servletRequest, new Object[] { maxValues });
                            servletRequest.setAttribute("dynamicFilterWarning", warningMsg);
                        }
						AppContainerServletUtil.forwardRequest(EXPORT_EXCEL_JSP, request, response,
			                    servletRequest, servletResponse);
					}
				// RPE export code - set the JSP and do the DTA.
				} else if (excelView.equals(EXPORT_RPE) == true) {
					// A sub-token after "rpe" selects dta, dsx, docgenPage, docgenExec or
					// docgenProgress. Without a sub-token the RPE links page is shown.
					if (st.hasMoreTokens() == true) {
						// we have rpe/<sub path>: dta, dsx, docgenPage, docgenExec or docgenProgress
						excelView = st.nextToken(); // dta or docgenPage
						// The servlet context is needed only by exportRPETemplate, but it is
						// fetched before the sub-path is checked.
						ServletContext servletContext = ServletThreadContext.getCurrent().getServlet().getServletContext();
		                RRDGDocGenUtil docGenUtil = new RRDGDocGenUtil();
						// A sub-token that matches none of the five names falls through every test
						// and writes nothing to the response.
						if (excelView.equals(EXPORT_RPE_DTA) == true) {
						    // Each RPE call gets its credentials from the query and the request
						    // just before use.
						    Credential credentials = docGenUtil.getCredential(query, servletRequest);
						    docGenUtil.exportRPETemplate(query, queryXSD, servletRequest, servletResponse, servletContext, credentials);
						    return;
						} else if (excelView.equals(EXPORT_RPE_DSX) == true)  {
						    Credential credentials = docGenUtil.getCredential(query, servletRequest);
							docGenUtil.exportRPESpecification(query, queryXSD, servletRequest, servletResponse, credentials);
							return;
		                } else if ( excelView.equals(EXPORT_RPE_DOCGEN_PAGE)) {
                            // Forward over to the JSP that will fill out the template options
                            servletRequest.setAttribute("query", query);
                            // The doc-gen page receives the same attributes as the RPE links page,
                            // plus the live request parameters.
                            servletRequest.setAttribute("queryXSD", queryXSD); // Used for dtsx generation

                            // Pass existing query parameters to the servlet response
                            Map<String,String[]> runtimeParamMap = servletRequest.getParameterMap();
                            // The request's current parameter map is passed to the page as a
                            // single "runtimeParams" attribute.
                            servletRequest.setAttribute("runtimeParams", runtimeParamMap);
                            
                            String dataserviceURL = query.getDataservice();
                            String exportRPEDta = dataserviceURL.replace("dataservice", "export/rpe/dta");
                            servletRequest.setAttribute("exportRPEDta", exportRPEDta);
                            String exportRPEDsx = dataserviceURL.replace("dataservice", "export/rpe/dsx");
                            servletRequest.setAttribute("exportRPEDsx", exportRPEDsx);
                            
                            // The format list depends on showGraphicalLayoutOption, which is true
                            // only when the report has a chart and its default visualization type
                            // is "graph", ignoring case.
                            List<String> templateFormatList = docGenUtil.getTemplateFormatList(showGraphicalLayoutOption(servletRequest));
                            servletRequest.setAttribute("templateFormats", templateFormatList);

                            AppContainerServletUtil.forwardRequest(EXPORT_RPE_DOC_GEN_JSP, request, response, servletRequest, servletResponse);
                            return;
                        } else if ( excelView.equals(EXPORT_RPE_DOCGEN_EXECUTE)) {
                            Map<String,String[]> docGenParams = servletRequest.getParameterMap();
                            // Progress state for this request is cleared before generateDocument
                            // starts, and outputFileName is passed as null.
                            docGenUtil.clearDocGenProgress(servletRequest);
                            String outputFileName = null;
                            Credential credentials = docGenUtil.getCredential(query, servletRequest);
                            docGenUtil.generateDocument(query, queryXSD, servletRequest, servletResponse, credentials, docGenParams,outputFileName);
                            return;
						}  else if (excelView.equals(EXPORT_RPE_DOCGEN_PROGRESS) == true)  {
						  // The progress sub-path renders the progress table straight to the
						  // response.
						  docGenUtil.displayProgressTable(servletRequest,servletResponse);
						  return; 
						}
					} else {
						// rpe - go to the export rpe page (it has links for dsx/dta or docgenPage)
						servletRequest.setAttribute("query", query);
						servletRequest.setAttribute("queryXSD", queryXSD); // Used for dtsx generation
						// reportHasChart loads the definition again from the "report" parameter,
						// so a chart preview URL is set only when that parameter names a
						// definition with a chart visualization.
						if (reportHasChart(servletRequest)) { // Chart to display
						    String chartServiceURL = query.getDataservice();
						    // Example: ".../dataservice?report=3" becomes ".../view?report=3", and
						    // then ".../view?report=3&imgType=png" for the preview image.
						    String viewServiceURL = chartServiceURL.replace("/dataservice", "/view");
						    String imageURL = viewServiceURL + "&imgType=png";
						    servletRequest.setAttribute("queryImageURL", imageURL);
						}
						String dataserviceURL = query.getDataservice();
						String exportRPEDta = dataserviceURL.replace("dataservice", "export/rpe/dta");
						servletRequest.setAttribute("exportRPEDta", exportRPEDta);
						String exportRPEDsx = dataserviceURL.replace("dataservice", "export/rpe/dsx");
						servletRequest.setAttribute("exportRPEDsx", exportRPEDsx);
						// A new RRDGDocGenUtil is made here because the one above exists only
						// inside the sub-path branch.
						RRDGDocGenUtil docGenUtil = new RRDGDocGenUtil();
						List<String> templateFormatList = docGenUtil.getTemplateFormatList(showGraphicalLayoutOption(servletRequest));
						servletRequest.setAttribute("templateFormats", templateFormatList);
						AppContainerServletUtil.forwardRequest(EXPORT_RPE_JSP, request, response,
			                    servletRequest, servletResponse);
					}
				} else if (excelView.equals(EXPORT_RDF) == true) {
					// The RDF export only forwards to its page with the query attached.
					servletRequest.setAttribute("query", query);
					AppContainerServletUtil.forwardRequest(EXPORT_RDF_JSP, request, response,
		                    servletRequest, servletResponse);
				} else if (excelView.equals(EXPORT_IMAGE) == true && repDef != null) {
				    // Code for image export
				    Locale reqLocale = servletRequest.getLocale();
				    // Image export runs only when the inherited repDef is set. With repDef null,
				    // an "image" token falls through to the last else and gets status 400. Setting
				    // the locale changes repDef itself to the request's language tag.
				    repDef.setLocale(StringUtils.toLanguageTag(reqLocale));
				    // PNG is the default, and only an "svg" sub-token changes it. Any other
				    // sub-token, including "png", keeps ".png".
				    String extension = ".png";
				    if (st.hasMoreTokens() == true) {
				        excelView = st.nextToken();
				        if (excelView.equals(EXPORT_IMAGE_SVG) == true) {
				            // SVG check
				            extension = ".svg";
				        }
				    }
				    // The "viz" parameter names the visualization whose chart settings are used.
				    String pathViz = servletRequest.getParameter("viz");
				    ReportVisualizationBean viz = null;
                    if (repDef != null) {
                        viz = repDef.getReportVisualization(pathViz);
                    }

                    // Get style elements out of the request
                    ViewQueryUtil viewQueryUtil = new ViewQueryUtil(servletRequest, repDef, pathViz);
                    Map<String, Object> cfgParams = viewQueryUtil.getConfigurationParameters();

				    // The query runs before rendering so that modifyChartConfigurationParameters
				    // can adjust the configuration from the actual results.
				    IQueryResults queryResultResponse = this.queryEndpoint(request, response, query, 1);
				    ResultServiceUtil.modifyChartConfigurationParameters( servletRequest, repDef, viz, query, 
				            queryResultResponse, cfgParams, exportServiceLogger);
				    // Add named result services parameters
				    for (String confKey : cfgParams.keySet()) {
				        // Each configuration entry is also copied into a request attribute of the
				        // same name, and the servlet request is then passed to getChartImage.
				        servletRequest.setAttribute(confKey, cfgParams.get(confKey));
				    }

				    // Removing the leading dot gives "png" or "svg".
				    String imageFormat = extension.substring(1);
				    if (imageFormat == null || imageFormat.isEmpty()) {
				        return; // no mime type
				    }
				    // The only accepted MIME type is derived from the extension, for example
				    // "image/svg".
				    String[] possibleMimeTypes = { "image/" + imageFormat };

				    String locale = reqLocale.toString();
				    try {
				        ChartRenderProvider crp = new ChartRenderProvider();
				        
				        Map<String, String[]> parameterMapForChart = new HashMap<String, String[]>();
				        // The debugPort parameter is passed on as a one-element array, which holds
				        // null when the parameter is absent.
				        String debugPort = servletRequest.getParameter("debugPort");
				        String [] debugPortSetting = {debugPort};
				        parameterMapForChart.put("debugPort", debugPortSetting);
                        ChartRenderProvider.TypedImage result = crp.getChartImage(servletRequest, cfgParams, locale, possibleMimeTypes, parameterMapForChart);

                        // Put together the filename
                        String entryFilename = ExportUtil.computeQueryFilename(query, extension);
                        servletResponse.setCharacterEncoding("UTF-8");
                        servletResponse.setContentType ("application/download");
                        // The same name is given both as a quoted filename and in the UTF-8
                        // filename* form.
                        servletResponse.setHeader("Content-Disposition", "attachment; filename=\"" + entryFilename + "\"; filename*=UTF-8''" + entryFilename);
                        OutputStream outputStream = servletResponse.getOutputStream();

                        // The whole rendered image is written in one call and then flushed.
                        outputStream.write(result.getImageBytes());
                        outputStream.flush();
				    } catch (Exception e) {
				        exportServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RawResultService_catch_exception"), e);
                        HttpErrHandler.internalError(
                                request,
                                response,
                                ErrorMsgWithCode
                                        .getExceptionCode("RawResultService_catch_exception"),
                                ErrorMsgWithCode.getClientExceptionMsg(
                                        "RawResultService_catch_exception",
                                        ServletThreadContext.getCurrent()
                                                .getServletRequest()), e);
				    }
				} else if("wa".equals(excelView)){
				    //Export to WA path
					Locale locale = servletRequest.getLocale();
					// Watson Analytics export. "wa" alone shows the export page, "wa/upload" sends
					// the query results as CSV, and any other sub-token is a bad request.
					String waExistingAssetId = null;				
					
					//user must click on an existing report definition.  Search/Explore results are not supported
					if(reportDefinition == null){
						// Without a report definition from the "report" parameter, the request is
						// rejected before any Watson Analytics call is made.
						String badRequestMsg = SGSMessages.getClientString("WAExport_NoReportDefinition", servletRequest);
						HttpServletErrHandler.badRequest(servletRequest, servletResponse, ErrorMsgWithCode.getExceptionCode("WAExport_NoReportDefinition"), badRequestMsg, null);
						return;
					}
					
					//check that WA is setup - and get an authentication token
					WatsonAnalyticsSDK.WATokenResponse waToken = WatsonAnalyticsSDK.getWAAuthenticationToken(servletRequest);
					if(waToken.redirect != null){
						// The redirect is checked before availability, so a redirect always wins.
						servletResponse.sendRedirect(waToken.redirect);
						return;
					}
					if(!waToken.isWAAvailable){
						//Send back page with error that WA hasn't been setup yet
						HttpServletErrHandler.badRequest(servletRequest, servletResponse, ErrorMsgWithCode.getExceptionCode("WAExport_NotSetup"), ErrorMsgWithCode.getClientExceptionMsg("WAExport_NotSetup", servletRequest), null);
						return;
					}
					
				    // The data set already associated with this report and user may be null. When
				    // it is set, the page shows it and the upload passes it on.
				    waExistingAssetId = WatsonAnalyticsSDK.getAssociatedWADataSet(reportDefinition, userURL);
				    exportServiceLogger.debug("Existing Watson Analytics Data Set: "+waExistingAssetId);
					WatsonAnalyticsSDK sdk = new WatsonAnalyticsSDK(waToken.authToken, locale);
					
					// With no sub-token, the export page is shown with the existing asset id and,
					// where it can be fetched, its name.
					if(!st.hasMoreTokens()) {
					    servletRequest.setAttribute("waAssetId", waExistingAssetId);
					    if(waExistingAssetId != null){
					    	try {
					    		// An IOException here is only logged, so the page still loads with
					    		// waAssetId set but without waAssetName.
					    		JSONObject dataSetJson = sdk.getDataSet(waExistingAssetId); // do a get against the asset ID to verify that it still exists.
							    if(dataSetJson != null){
							    	servletRequest.setAttribute("waAssetName", dataSetJson.get("name"));
							    }
					    	} catch (IOException e) {
								exportServiceLogger.warn("Watson Analytics asset ID is not null, but error occurred trying to do a GET: " + waExistingAssetId);
							}
					    }
					    servletRequest.setAttribute("waUrl", WatsonAnalyticsSDK.getWatsonAnalyticsURL());
						AppContainerServletUtil.forwardRequest(EXPORT_WA_JSP, request, response, servletRequest, servletResponse);
					} else {
						String nextToken = st.nextToken();
						// Only the "upload" sub-token is accepted.
						if("upload".equals(nextToken)){
						    // WA path
							exportServiceLogger.debug("Running query...\n");
							// run the query
							IQueryResults queryResultResponse = this.queryEndpoint(request, response, query, 1);
							
							// now create the stream and write the csv
							exportServiceLogger.debug("Query Complete. Exporting to CSV...\n");
					        CSVExporter csv = new CSVExporter(locale);
					        
					    	// The output stream is built from the query's title and description,
					    	// the existing asset id (which may be null) and the auth token, and
					    	// the CSV is written into it.
					    	final WatsonAnalyticsOutputStream waOut = new WatsonAnalyticsOutputStream( query.getTitle(), query.getDescription(), waExistingAssetId, waToken.authToken, locale);
					    	try {
					        	csv.export(query, queryResultResponse, waOut);
					        } catch(WatsonAnalyticsSDK.WaIOException e){
					            //want to put this message at the top of the page and still allow the user to verify the mapping
					        	HttpServletErrHandler.addErrorForAlertSection(servletRequest, servletResponse, e.getMessage(), e.getMsgKey());
					        	servletResponse.getWriter().flush();
					        	return;
					        } catch (IOException e) {
					        	HttpServletErrHandler.internalError(servletRequest, servletResponse, ErrorMsgWithCode.getExceptionCode("WAExport_WaFailure"), ErrorMsgWithCode.getClientExceptionMsg("WAExport_WaFailure", servletRequest), e);
					            return;
							} finally {
								try {
									waOut.close();
								} catch (Exception e) {
									//we know this is an error at this point - nothing will be displayed to the user
									return;
								}
								exportServiceLogger.debug("Export complete..." + (waOut.getFinalStatus()?"Successful":"Failed"));
							}
				        	
					        
					        exportServiceLogger.debug("Saving Watson Analytics data set with report...\n");
					        // The asset id is read from waOut after close and saved against the
					        // report and the user.
					        WatsonAnalyticsSDK.associateWADataSet(servletRequest, reportDefinition, userURL, waOut.getAssetId());
					        
						} else {
							// Any unsupported sub-token is logged with the user's URL, name and
							// the requested URI, then rejected as a bad request.
							exportServiceLogger.error("An invalid path has been attempted by user: " + userURL + " (" + user.getName() + "), URL tried: " + servletRequest.getRequestURI());
							HttpServletErrHandler.badRequest(servletRequest, servletResponse, ErrorMsgWithCode.getExceptionCode("WAExport_unsupportedPath"), "WAExport_unsupportedPath", null);
							return;
						} 
					}
				} else {
					// An unknown export type gets status 400 with no body.
					response.setStatusCode(HttpServletResponse.SC_BAD_REQUEST);
				}
			}
			
		}
		catch(Exception e)
		{
	        // Unexpected failures from any branch land here: they are logged with the exception
	        // and answered as an internal error through the HttpResponse.
	        exportServiceLogger.error(ErrorMsgWithCode.getExceptionMsg("RawResultService_catch_exception"), e);
	        HttpErrHandler.internalError(
	                request, 
	                response,
	                ErrorMsgWithCode.getExceptionCode("RawResultService_catch_exception"), 
	                ErrorMsgWithCode.getClientExceptionMsg("RawResultService_catch_exception", ServletThreadContext.getCurrent().getServletRequest()),
	                e);
		}
		
		return;
	}

	/**
     * <p>
     * Gets the report definition named by the "report" request parameter.
     * </p>
     * @param servletRequest
     * @return the report definition, or null if there is none
     */
    private ReportDefinitionBean getReportDefinition(HttpServletRequest servletRequest) {

        // -1 means that no report is named. A parsed id of 0 or more is looked up.
        int reportDefinitionId = -1;
        String reportDefinitionIdStr = servletRequest.getParameter("report");

        if (reportDefinitionIdStr != null) {
            // parseInt throws NumberFormatException on a non-numeric value, and nothing in this
            // method catches it.
            reportDefinitionId = Integer.parseInt(reportDefinitionIdStr);
        }
        
        ReportDefinitionBean reportDefinition = null;
        if (reportDefinitionId >= 0) {
            try {
				// The store is read from the servlet context attribute "model2", and the
				// definition is loaded in "TURTLE" format.
				ITDBResourceStore model2 = (ITDBResourceStore)ServletThreadContext.getCurrent().getServlet().getServletContext().getAttribute("model2");
				reportDefinition = TDBReportDefinitionResourceOperations
						.getReportDefinition(model2, reportDefinitionId,
								"TURTLE");
			} catch (ModelHandleException e) {
				// A store failure is treated the same as having no report definition.
				return null;
			}
        }
        return reportDefinition;
    }

    private boolean reportHasChart(HttpServletRequest servletRequest)
    {
        // Every call loads the definition again from the request, so no result is cached between
        // calls.
        ReportDefinitionBean reportDefinition = getReportDefinition(servletRequest);
        
        if (reportDefinition == null) {
            return false;
        }
        return reportDefinition.hasChartVisualization();
    }

    /**
     * Returns true only when the report has a chart and its default visualization type is "graph",
     * ignoring case. The second load below relies on reportHasChart having already found a
     * definition.
     */
    private Boolean showGraphicalLayoutOption(HttpServletRequest servletRequest) {
        boolean showGraphicalLayoutOption = false;
        if (reportHasChart(servletRequest)) {
            ReportDefinitionBean reportDefinition = getReportDefinition(servletRequest);
            String defaultVisualization = reportDefinition.getDefaultVisualizationSimpleType();
            if ("graph".equalsIgnoreCase(defaultVisualization)) {
                showGraphicalLayoutOption = true;
            }
        }
        return showGraphicalLayoutOption;
    }
}
