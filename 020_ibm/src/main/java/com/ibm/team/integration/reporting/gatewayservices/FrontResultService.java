/*
 * Routes each REST request to a sub-service chosen from its URI path segments and parameters,
 * makes sure the caller's identity is known, and then runs the chosen service. service first calls
 * getDataService, which splits the path and picks a service for metamodel, endpoint, report
 * definition, report, stored-query or on-the-fly SPARQL requests; any exception there becomes an
 * error response. When authentication is enabled and no user account is on the servlet request,
 * service either runs the configured authenticator or a WhoAmIService, which also stands in when
 * no delegate was found. A delegate whose service returns false is kept in the static
 * delegateServices map under the request, and the do* overrides later fetch it, run it and remove
 * it.
 */
package com.ibm.team.integration.reporting.gatewayservices;

import com.ibm.team.integration.reporting.common.auth.AuthenticatorFactory;
import com.ibm.team.integration.reporting.common.auth.IAuthenticator;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.OauthHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.restservices.WhoAmIService;
import com.ibm.team.integration.reporting.common.utils.HttpErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.data.restservices.CognosXmlDataService;
import com.ibm.team.integration.reporting.data.restservices.RawResultService;
import com.ibm.team.integration.reporting.data.restservices.ReportDefinitionService;
import com.ibm.team.integration.reporting.data.restservices.RestDataService;
import com.ibm.team.integration.reporting.data.restservices.ResultBaseService;
import com.ibm.team.integration.reporting.data.restservices.TestSparqlConnectService;
import com.ibm.team.integration.reporting.data.restservices.XSDService;
import com.ibm.team.integration.reporting.data.utils.Utils;
import com.ibm.team.integration.reporting.metamodel.internal.MetamodelService;
import com.ibm.team.integration.reporting.metamodel.internal.MetamodelServletResponse;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.EndpointUtil;
import com.ibm.team.integration.reporting.model.utils.JRSServletUtil;
import com.ibm.team.integration.reporting.ui.restservices.ExportService;
import com.ibm.team.integration.reporting.ui.restservices.UIResultService;
import com.ibm.team.integration.reporting.ui.restservices.WidgetResultService;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.jfs.app.ThreadContext;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthContextUtil;
import com.ibm.team.jfs.app.oauth.OAuthHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.log4j.Logger;

/**
 * Gateway service that dispatches to a variety of sub-services, based on the path and on the parameters 
 * 
 */
public class FrontResultService extends BaseRestService{

	/**
	 * Shared by every instance and thread: holds a delegate whose service returned false, keyed by
	 * the request object, until one of the do* overrides below runs it and removes the entry.
	 */
	private static Map<HttpRequest,BaseRestService> delegateServices=new HashMap();


	private static Logger logger = Logger.getLogger(FrontResultService.class.getName());

	public FrontResultService(){
	}

	/**
	 * Returns true when the response was already written here (an error, a not-found, or an early
	 * who-am-i answer). Otherwise it returns the delegate's own result, after storing a delegate
	 * that returned false so that the matching do* override can reach it.
	 */
	@Override
	public boolean service(String method, HttpRequest request, HttpResponse response) throws IOException
	{
		BaseRestService dataService=null;
		try
		{
			dataService=getDataService(method,request,response);			
		} 
		catch (NumberFormatException ne) {
			// Non-numeric ids, such as the segment after reportdefinition or report or a bad
			// queryIndex parameter, end here with an internal-error response under the same
			// message key as the generic case below.
			logger.error(ErrorMsgWithCode.getExceptionMsg("FrontResultService_Catch_Exception_WhenFindDelegateService"), ne);
			HttpErrHandler.internalError(request, 
					response,
					ErrorMsgWithCode.getExceptionCode("FrontResultService_Catch_Exception_WhenFindDelegateService"),
					ErrorMsgWithCode.getClientExceptionMsg("FrontResultService_Catch_Exception_WhenFindDelegateService", ServletThreadContext.getCurrent().getServletRequest()), 
					ne);
			return true;
		} 
		catch (SGGeneralException e) {
			// Known application errors carry their own translated code and message, which are
			// logged and passed to handleKnownException unchanged.
			logger.error(e.getTranslatedExceptionCodeMsg());
			HttpErrHandler.handleKnownException(request, response, e);
			return true;
		} 				
		catch (Exception e) {
			// Anything else ends here as an internal error, including the
			// ArrayIndexOutOfBoundsException that a path with fewer than five split elements
			// causes.
			logger.error(ErrorMsgWithCode.getExceptionMsg("FrontResultService_Catch_Exception_WhenFindDelegateService"), e);
			HttpErrHandler.internalError(request, 
					response,
					ErrorMsgWithCode.getExceptionCode("FrontResultService_Catch_Exception_WhenFindDelegateService"),
					ErrorMsgWithCode.getClientExceptionMsg("FrontResultService_Catch_Exception_WhenFindDelegateService", ServletThreadContext.getCurrent().getServletRequest()), 
					e);
			return true;
		}

		///////////////////////////////////////////
		//Checking the authentication status
		///////////////////////////////////////////

		if ( AppConfiguration.getInstance().isAuthenticationEnabled() ) {
			// The user account is looked up on, and later added to, the servlet request from the
			// thread context, not on the HttpRequest passed in.
			HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
			com.ibm.team.integration.reporting.common.beans.UserAccountBean userAccount = com.ibm.team.integration.reporting.common.utils.HttpUtil.getUserAccountFromRequest(servletRequest);
			if ( userAccount == null ) {
				// With the jsa auth type the authenticator may return a different servlet request,
				// and an OAuth failure becomes a known-error response; on success control
				// continues to the delegate dispatch below.
				if ( AppConfiguration.getInstance().getAuthType().equals("authtype.jsa") ) {
					IAuthenticator authenticator = AuthenticatorFactory.getAuthenticator( AppConfiguration.getInstance() );
		 			try {
		 				servletRequest = authenticator.authenticate( servletRequest, ServletThreadContext.getCurrent().getServletResponse() );
		 			}
		 			catch ( OauthHandleException e ) {
		 				logger.error(e.getMessage());
						HttpErrHandler.handleKnownException(request, response, e);
						return true;
		 			}
		 		}
				else{
	 				// With no delegate, the who-am-i service itself becomes the service to run, so
	 				// such a request is answered by it instead of getting the not-found response.
	 				WhoAmIService whoAmI = new WhoAmIService();
	 				if ( dataService == null ) {
	 					dataService = whoAmI;
	 				}
	 				else {
	 					// With a delegate, who-am-i runs first; if it handled the request with any
	 					// status other than 200, that response stands and the delegate is skipped.
	 					boolean handled = whoAmI.service( method, request, response );
	 					int responseCode = response.getStatusLine().getStatusCode();
	 					if ( handled && responseCode != 200 ) {
	 						return true;
	 					}
						try {
							// The OAuth Authorization header, built from the thread's consumer
							// properties and access token, is added only when the request has
							// none, so an existing header is kept; any failure ends the request
							// with an error response.
							if (!BaseRestService.hasAuthorizationHeader(request)){
								OAuthConsumerProperties  consumerProps = OAuthContextUtil.getOAuthConsumerProperties( ThreadContext.get() );
								OAuthAccessToken accessToken = OAuthContextUtil.getOAuthAccessToken( ThreadContext.get() );
								OAuthHelper.setAuthorizationHeader(request,null,consumerProps,
										accessToken,false);
							}
						}
						catch(Exception ex){
							logger.error(ex.getMessage());
							HttpErrHandler.handleKnownException(request, response, ex);
							return true;
						}
						// The resolved account is attached only when both it and the servlet
						// request exist; a null account leaves the request unchanged and the
						// delegate still runs.
						userAccount = whoAmI.getUserAccount(request, response);
						if ( servletRequest != null && userAccount != null) {
							com.ibm.team.integration.reporting.common.utils.HttpUtil.addUserAccountToRequest( servletRequest, userAccount );
						}
	 				}
	 			}
			}
		}

		// Each typed branch below performs the same steps as the general non-null branch: log, run
		// the delegate, and store it in delegateServices when it returns false so that the do*
		// override can find it.
		if (dataService instanceof ReportDefinitionService)
		{
			logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getDataService,new String[]{dataService.getClass().getName()}));
			boolean result=dataService.service(method, request, response);
			if (result==false) delegateServices.put(request, dataService);
			return result;
		}
		if (dataService instanceof ResultBaseService)
		{
			logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getDataService,new String[]{dataService.getClass().getName()}));
			boolean result=dataService.service(method, request, response);
			if (result==false) delegateServices.put(request, dataService);
			return result;
		}
		if (dataService instanceof MetamodelService)
		{
			logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getDataService,new String[]{dataService.getClass().getName()}));
			boolean result=dataService.service(method, request, response);
			if (result==false) delegateServices.put(request, dataService);
			return result;

		}

		// Covers every other delegate, including a WhoAmIService substituted above.
		if (dataService !=null)
		{
			logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getDataService,new String[]{dataService.getClass().getName()}));
			boolean result=dataService.service(method, request, response);
			if (result==false) delegateServices.put(request, dataService);
			return result;	
		}


		// delegated-service not found
		String msg = ErrorMsgWithCode.getExceptionMsg("FrontResultService_NoDelegateServiceFound", new String[]{request.getRequestLine().getUri()});
		// Reached only when no delegate was chosen and who-am-i did not stand in (authentication
		// disabled, an account already present, or the jsa path taken); answers 404 with the
		// request URI in the message.
		String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("FrontResultService_NoDelegateServiceFound", ServletThreadContext.getCurrent().getServletRequest(), new Object[]{request.getRequestLine().getUri()});
		logger.error(msg);
		HttpErrHandler.notFound(
				request, 
				response, 
				ErrorMsgWithCode.getExceptionCode("FrontResultService_NoDelegateServiceFound"),
				clientMsg, 
				null);
		return true;
	}

	/**
	 * Returns the sub-service for this request, or null when the base service already handled it
	 * or no route matches; the declared exceptions propagate to service, which turns them into
	 * error responses.
	 */
	private BaseRestService getDataService(String method, HttpRequest request, HttpResponse response) throws NumberFormatException, SGGeneralException, IOException
	{
		int queryID=-1;
		String fullServiceURI = request.getRequestLine().getUri();

		logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_requestURL,new String[]{fullServiceURI}));

		String fullServiceURIWithoutParameter = Utils.removeParameters(fullServiceURI);
		// Parameters are stripped before splitting, and the leading slash gives an empty first
		// element, so /x/y/z/query/12/results becomes ["", "x", "y", "z", "query", "12",
		// "results"], length 7, with the service name at index 4 and its id at index 5.
		String[] fullServicePath = fullServiceURIWithoutParameter.split("/");
		int startIndex = 5;// index of the segment following the service name
		logger.trace("Transform path:"+fullServiceURIWithoutParameter +" to an array which length is "+fullServicePath.length);
		// Metamodel requests are recognised either by the response type installed in the thread
		// context or by the path suffix, and are tried on the base service before a
		// MetamodelService delegate is returned.
		if (ServletThreadContext.getCurrent().getServletResponse() instanceof MetamodelServletResponse ||
				fullServiceURIWithoutParameter.endsWith("metamodelInfoFetch")) {
			logger.trace("Obtained a MetaModelService");
			boolean result= super.service(method, request, response);
			// true means the request is already handled, so no delegate is needed
			if (result) return null;
			return new MetamodelService();
		}
		else {
			// deal with endpoint
			if (fullServicePath.length == startIndex && fullServicePath[startIndex-1].equals("endpoint") 
					)
			{
				// Only a path whose fifth element is endpoint, with nothing after it, reaches
				// here; the bean must already be set as the endpointBean request attribute,
				// otherwise no service is chosen.
				HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
				Object endpointAttr = servletRequest.getAttribute("endpointBean");
				if (endpointAttr != null && endpointAttr instanceof EndpointBean)
				{
					return new TestSparqlConnectService((EndpointBean)endpointAttr);
				}
				else
				{
					return null; 
				}
			}

			// This store, read from the servlet context attribute model2, serves every id-based
			// query and report definition lookup below.
			ITDBResourceStore model2 = (ITDBResourceStore)ServletThreadContext.getCurrent().getServlet().getServletContext().getAttribute("model2");

			if (fullServicePath.length > startIndex)
			{
				// reportdefinition/<id>/json needs exactly seven elements, while view and export
				// accept further segments; any other reportdefinition path falls through to the
				// query handling below with queryID still -1, so it then needs endpoint and SPARQL
				// parameters.
				if ("reportdefinition".equals(fullServicePath[startIndex-1]))
				{
					if ( fullServicePath.length == startIndex + 2 && "json".equals(fullServicePath[startIndex+1]))
					{
						int repDefID = Integer.parseInt(fullServicePath[startIndex]);
						return new ReportDefinitionService(repDefID);
					}
					else if ( fullServicePath.length >= startIndex + 2 && "view".equals(fullServicePath[startIndex+1])){
						logger.trace("Obtained a WidgetResultService");
						int repDefID = Integer.parseInt(fullServicePath[startIndex]);
						ReportDefinitionBean repDef = TDBReportDefinitionResourceOperations.getReportDefinition(model2, repDefID, "TURTLE");
						return new WidgetResultService(repDef);
					}
					else if ( fullServicePath.length >= startIndex + 2 && "export".equals(fullServicePath[startIndex+1])){
						int repDefID = Integer.parseInt(fullServicePath[startIndex]);
						ReportDefinitionBean repDef = TDBReportDefinitionResourceOperations.getReportDefinition(model2, repDefID, "TURTLE");
						return new ExportService(repDef);
					}
				}
				else if ("report".equals(fullServicePath[startIndex-1]))
				{
					// The id is parsed before the action is checked, so a non-numeric id fails
					// even when no preview is asked for; without preview the path falls through to
					// the query handling below with queryID -1.
					int repDefID = Integer.parseInt(fullServicePath[startIndex]);
					ReportDefinitionBean repDef;
					//Is the sgs in preview mode?
					String parameterAction[] = ((String[])ServletThreadContext.getCurrent().getServletRequest().getParameterMap().get("action"));
					// In preview mode the report's query is found from the numeric last segment of
					// its query URL; a URL ending in /7 gives index 7.
					if (parameterAction != null && parameterAction[0].equals("preview")) {
						repDef = TDBReportDefinitionResourceOperations.getReportDefinition(model2, repDefID, "TURTLE");
						String queryURL = repDef.getReportQueryURL();
						int queryIndex = Integer.parseInt(queryURL.substring(queryURL.lastIndexOf("/")+1));
						QueryBean query = model2.getQuery(queryIndex);
						return new UIResultService(query);		
					}
				}
				if ("query".equals(fullServicePath[startIndex-1]))
				{
					try
					{
						queryID = Integer.parseInt(fullServicePath[startIndex]);
						logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getQueryID,new String[]{queryID+""}));
					}
					catch(NumberFormatException e)
					{
						queryID=-1; // it may originate from query with blank text
						logger.trace(SGSMessages.getString(SGSMessages.FrontResultService_info_getQueryID,new String[]{"Execute passed query."}));
					}
				}

				QueryBean query = null;
				// A non-negative id loads a stored query; otherwise a blank query is built from
				// request parameters, and a missing endpoint or empty SPARQL text means no
				// service.
				if (queryID>=0)
				{
					query = model2.getQuery(queryID);
				}
				else
				{
					query = JRSServletUtil.createBlankQueryBean();
					HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
					// sparql query requests on the fly run against the endpoint given in the request parameters
					EndpointBean epBean = EndpointUtil.getEndpointInParameter(model2, servletRequest);
					if (epBean==null)
					{
						logger.trace("No sparql endpoint");
						return null;
					}
					query.setEndpoint(epBean);
					String sparql = com.ibm.team.integration.reporting.data.utils.Utils.getSparqlInParameter(servletRequest);
					if (sparql==null || sparql.length()<=0)
					{
						logger.trace("No sparql query");
						return null;
					}
					query.setQueryString(sparql);
				}

				HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
				// Drill-down is on whenever a dd parameter is present, even an empty one; the
				// modifier clearing then runs only when a user account is on the request, and it
				// receives that user's URL, the request locale and the HTML-decoded fields
				// parameter.
				boolean drilldown = servletRequest.getParameter("dd")!=null;
				if (drilldown)
				{
					IMetaModelManager metamodel = MetaModelManager.getInstance();
					com.ibm.team.integration.reporting.common.beans.UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(servletRequest);
					if ( ownerAccount != null ) {
						String userURL = HttpUtil.getUserURL(ownerAccount);
						Locale locale = servletRequest.getLocale();
						String fields = Utils.decodeForHTML(servletRequest.getParameter("fields"));
						query.clearModifiersInQueryBuilderOutput(metamodel, userURL, locale, fields);						
					}
				}


				// From here the route depends on the array length: with seven elements the
				// operation is the element after the id, so /x/y/z/query/12/export gives an
				// ExportService.
				if (fullServicePath.length==startIndex +2)
				{
					String fullServiceNoParams = Utils.removeParameters(fullServicePath[startIndex+1]);
					if ("results".equals(fullServiceNoParams))
					{
						logger.trace("Obtained a UIResultService");
						return new UIResultService(query);
					}
					else if ("export".equals(fullServiceNoParams))
					{	
						logger.trace("Obtained a ExportService");
						return new ExportService(query);
					}
					else if ("view".equals(fullServiceNoParams))
					{	
						logger.trace("Obtained a WidgetService");
						return new WidgetResultService(query);
					}
					else if ("sparqlresults".equals(fullServiceNoParams)) {
						logger.trace("Obtained a rawresultService");
						return new RawResultService(query);
					}
					else if ("cognosxml".equals(fullServiceNoParams)) {
						logger.trace("Obtained a CognosXmlDataService");
						return new CognosXmlDataService(query);
					}
					else if ("dataservice".equals(fullServiceNoParams)){

						// Check the 'metadata' query parameter: a value of "schema" obtains a schema service.
						// Parameter name and value are case sensitive.
						String metadataVal = ServletThreadContext.getCurrent().getServletRequest().getParameter("metadata");
						// An empty metadata value is treated like a missing one and yields a
						// RestDataService; any other non-schema value, such as metadata=xml,
						// yields null.
						if ( metadataVal != null ) {
							if ( "schema".equals(metadataVal) ) {
								logger.trace("Obtained a XSDService as there is a schema parameter. ");
								return  new XSDService(query);
							}
							else if ( metadataVal != null & metadataVal.length() > 0 ) {
								return null;
							}
						}
						logger.trace("Obtained a RestDataService. ");
						return new RestDataService(query);

					}
				}
				else if (fullServicePath.length == startIndex + 3) // startIndex +2 +1
				{				
					// Eight elements allow one more segment after the operation: dataservice needs
					// it to be xsd, while results, view and any operation starting with export
					// ignore it, as in /x/y/z/query/12/dataservice/xsd.
					if ("dataservice".equals(Utils.removeParameters(fullServicePath[startIndex+1]))){
						String fullServiceNoParams = Utils.removeParameters(fullServicePath[startIndex+2]);
						if ("xsd".equals(fullServiceNoParams))
						{
							logger.trace("Obtained a XSDService. ");
							return new XSDService(query);
						}
					}
					else if ("results".equals(Utils.removeParameters(fullServicePath[startIndex+1]))){
						logger.trace("Obtained a UIResultService");
						return new UIResultService(query);
					}
					else if ("view".equals(Utils.removeParameters(fullServicePath[startIndex+1]))){
						logger.trace("Obtained a WidgetService");
						return new WidgetResultService(query);
					}
					else if (Utils.removeParameters(fullServicePath[startIndex+1]).startsWith("export")){
						logger.trace("Obtained a ExportService");
						return new ExportService(query);
					}
				}//end of length==startIndex + 3
				else if ( fullServicePath.length == startIndex + 4 ) { //startIndex + 2 + 2

					// Nine elements are accepted only for export-style operations, for example
					// /x/y/z/query/12/export/a/b.
					if (Utils.removeParameters(fullServicePath[startIndex+1]).startsWith("export"))
					{
						logger.trace("Obtained a ExportService");
						return new ExportService(query);
					}
				}
				else if (fullServicePath.length==startIndex +1){
					// Six elements mean no operation after the name. For
					// /x/y/z/query/sparqlresults the parseInt above fails, queryID stays -1, the
					// query comes from the endpoint and SPARQL parameters, and here a sparql
					// parameter must be present.
					String fullServiceNoParams = Utils.removeParameters(fullServicePath[startIndex]);
					if ("sparqlresults".equals(fullServiceNoParams) && 
							com.ibm.team.integration.reporting.data.utils.Utils.getSparqlInParameter(
									ServletThreadContext.getCurrent().getServletRequest()
									) != null){
						logger.trace("Obtained a rawresultService");
						return new RawResultService(query);
					}
				}			
			} // if fullServicePath.length > startIndex
			else if ("report".equals(fullServicePath[startIndex-1]))
			{
				// Reached for paths of at most five elements, since fewer than five makes the
				// index above throw; configureChart takes both the report definition and its query
				// from the report and query request attributes rather than from the store.
				String parameterAction[] = ((String[])ServletThreadContext.getCurrent().getServletRequest().getParameterMap().get("action"));
				if (parameterAction != null && parameterAction[0].equals("configureChart")) {
					HttpServletRequest servletRequest = ServletThreadContext.getCurrent().getServletRequest();
					ReportDefinitionBean repDef = (ReportDefinitionBean)servletRequest.getAttribute("report");
					QueryBean query = (QueryBean)servletRequest.getAttribute("query");
					return new UIResultService(repDef, query);
				}	
			}
			else
			{
				// Any other five-element path can still select a stored query through the
				// queryIndex parameter, whose first value must be numeric.
				String parameterQueryIndex[] = ((String[])ServletThreadContext.getCurrent().getServletRequest().getParameterMap().get("queryIndex"));
				if (parameterQueryIndex != null) {
					queryID = Integer.parseInt(parameterQueryIndex[0]);
					QueryBean query = model2.getQuery(queryID);
					return new UIResultService(query);
				}
			}

			// For a null result, service then either substitutes who-am-i or answers 404.
			return null;
		} // end of non-metamodel request

	}

	@Override
	public void doDelete(HttpRequest request, HttpResponse response) throws IOException{
		// Runs the delegate that service stored for this same request object; the finally removes
		// the entry even when the delegate throws. Without a stored delegate nothing is written to
		// the response.
		BaseRestService delegateService = (BaseRestService) delegateServices.get(request);
		if (delegateService!=null)
		{
			try
			{
				delegateService.doDelete(request, response);
			}
			finally
			{
				delegateServices.remove(request);
			}
		}
	}

	@Override
	public void doGet(HttpRequest request, HttpResponse response) throws IOException{

		// The same lookup, run and remove steps as doDelete, for GET requests routed to a stored
		// delegate.
		BaseRestService delegateService = (BaseRestService) delegateServices.get(request);
		if (delegateService!=null)
		{
			try
			{
				delegateService.doGet(request, response);
			}
			finally
			{
				delegateServices.remove(request);
			}
		}
	}

	@Override
	public void doHead(HttpRequest request, HttpResponse response) throws IOException{
		// HEAD requests follow the same pattern; the entry is removed whether or not the delegate
		// succeeds.
		BaseRestService delegateService = (BaseRestService) delegateServices.get(request);
		if (delegateService!=null)
		{
			try
			{
				delegateService.doHead(request, response);
			}
			finally
			{
				delegateServices.remove(request);
			}
		}
	}
	@Override
	public void doOptions(HttpRequest request, HttpResponse response) throws IOException{
		// OPTIONS requests are forwarded only when service left a delegate for this request.
		BaseRestService delegateService = (BaseRestService) delegateServices.get(request);
		if (delegateService!=null)
		{
			try
			{
				delegateService.doOptions(request, response);
			}
			finally
			{
				delegateServices.remove(request);
			}
		}
	}
	@Override
	public void doPost(HttpRequest request, HttpResponse response) throws IOException{
		// POST requests reach the delegate chosen during service; the entry is removed afterwards,
		// so a second call with the same request finds nothing.
		BaseRestService delegateService = (BaseRestService) delegateServices.get(request);
		if (delegateService!=null)
		{
			try
			{
				delegateService.doPost(request, response);
			}
			finally
			{
				delegateServices.remove(request);
			}
		}
	}
	@Override
	public void doPut(HttpRequest request, HttpResponse response) throws IOException{
		// PUT requests are forwarded and the stored entry is cleared in the finally block.
		BaseRestService delegateService = (BaseRestService) delegateServices.get(request);
		if (delegateService!=null)
		{
			try
			{
				delegateService.doPut(request, response);
			}
			finally
			{
				delegateServices.remove(request);
			}
		}
	}

	@Override
	public void doTrace(HttpRequest request, HttpResponse response) throws IOException{
		// TRACE requests follow the same pattern as the other overrides.
		BaseRestService delegateService = (BaseRestService) delegateServices.get(request);
		if (delegateService!=null)
		{
			try
			{
				delegateService.doTrace(request, response);
			}
			finally
			{
				delegateServices.remove(request);
			}
		}

	}
	@Override
	public void doOther(String method,HttpRequest request, HttpResponse response) throws IOException{
		// The method name is passed through unchanged so the delegate can handle non-standard HTTP
		// methods; the entry is removed as in the other overrides.
		BaseRestService delegateService = (BaseRestService) delegateServices.get(request);
		if (delegateService!=null)
		{
			try
			{
				delegateService.doOther(method,request, response);
			}
			finally
			{
				delegateServices.remove(request);
			}
		}

	}


}
