/*
 * Runs the setup servlet, which builds the setup page, answers user-lookup requests against the
 * JTS, and on POST creates data sources, imports a ready-to-use report bundle, sets the primary
 * data source or replaces the report manager list. The endpoint store is read from the servlet
 * context attribute "model2" by most paths, and settings are changed on the AppConfiguration
 * singleton and persisted with unloadProperties after each change. Report bundles are chosen by
 * database vendor and imported through nested handlers that hand ownership of imported resources
 * to the functional user. Two static fields shared by every request, the startup import thread and
 * the isSetupInProgress flag, stop a second import or data-source setup from starting while one
 * runs. init may start that background import before any request arrives.
 */
package com.ibm.team.integration.reporting.ui.services;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.integration.reporting.common.auth.HTTPClientManager;
import com.ibm.team.integration.reporting.common.auth.HttpContextFactory;
import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.exceptions.SGGeneralException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.messages.SGSMessages;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetamodelServletResponse;
import com.ibm.team.integration.reporting.common.services.SetupWizardDescriptorServlet;
import com.ibm.team.integration.reporting.common.utils.AppUtils;
import com.ibm.team.integration.reporting.common.utils.AuthenticationUtil;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionReferenceBean;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.ReportDefinitionIOException;
import com.ibm.team.integration.reporting.model.exportimport.ImportActionHandler;
import com.ibm.team.integration.reporting.model.exportimport.ImportResult;
import com.ibm.team.integration.reporting.model.services.DownloadLogHandler;
import com.ibm.team.integration.reporting.model.stores.ITDBResourceStore;
import com.ibm.team.integration.reporting.model.stores.TDBReportDefinitionResourceOperations;
import com.ibm.team.integration.reporting.model.utils.DataSourceTypeRegistry;
import com.ibm.team.integration.reporting.model.utils.EndpointUtil;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.protocol.HttpContext;
import org.apache.log4j.Logger;

/*
	Setup servlet: serves the setup page (GET), looks up users in the JTS, and on POST adds data sources,
	imports the ready-to-use reports, sets the primary data source and updates the report managers.
 */
public class Setup extends HttpServlet {

	private static final long serialVersionUID = -676709647505712635L;
	private static final  String JSP_ROOT = "/WEB-INF/jsp";
	private static final String SETUP_PAGE_JSP = JSP_ROOT + "/setup-page.jsp";
	private static final String NOT_AUTHORIZED_PAGE_JSP = JSP_ROOT + "/not-authorized-page.jsp";
	/**
	 * The {0} placeholder is filled by MessageFormat with the normalized vendor name, so an
	 * endpoint whose vendor is "ORACLE" resolves to reportDefinitionsDW-oracle.zip, relative to
	 * the web application root.
	 */
	private static final String DW_REPORT_ZIPFILE = "WEB-INF/readyToUseReports/reportDefinitionsDW-{0}.zip";

	/**
	 * Static and protected so that the static nested import handlers and the startup thread can
	 * log through it without a servlet instance.
	 */
	protected static Logger logger = Logger.getLogger(Setup.class.getName());

	/**
	 * Holds the thread started by init for the startup import; isSetupInProgress() treats the
	 * setup as busy while this thread is alive, and it stays referenced after it finishes.
	 */
	private static Thread importThread = null;
	/**
	 * Raised by doPost around data-source creation and report imports and lowered when they
	 * finish; read together with importThread by isSetupInProgress() to reject overlapping work
	 * with a 403.
	 */
	private static boolean isSetupInProgress = false;

	/**
	 * Gets the ready-to-use reports file for the endpoint's database vendor from WEB-INF/readyToUseReports.
	 *
	 * @return instance of {@link File}
	 */
	protected File getOOTBZipFile(EndpointBean endpointBean) {
  		// db2i and db2z share the db2 bundle; other vendor names are lower-cased with the English
  		// locale so the file name does not change with the server's default locale. Example:
  		// "db2z" gives reportDefinitionsDW-db2.zip.
  		String dbVendor = endpointBean.getDatabaseVendorName();
  		if("db2i".equals(dbVendor) || "db2z".equals(dbVendor)) dbVendor = "db2";
		else if(dbVendor!=null) dbVendor = dbVendor.toLowerCase(Locale.ENGLISH);

		String filename = MessageFormat.format(DW_REPORT_ZIPFILE, dbVendor);

		// getRealPath maps the relative bundle path onto the deployed web application directory on
		// disk.
		return new File(this.getServletContext().getRealPath(filename));
	}


	/**
	 * Generic method for importing reports to support all types of clients (including automated script).
	 *
	 * @return number of imported reports, or -1 if any report failed to import
	 */
	protected int executeImport(ImportActionHandler handler) throws Exception {
		// The count starts at zero and is replaced by -1 below if the handler reports any failed
		// report.
		boolean error = false;
		int numReports = 0;

		// The handler does the whole import; the two counters are read only after execute returns.
		handler.execute();

		numReports += handler.getNumReportsImported();

		error = handler.getNumReportsWithErrors() > 0;

		// The "import required" flag is cleared and saved whether or not errors occurred, so a
		// failed import is not offered again as required by the setup page.
		AppConfiguration.getInstance().setImportOOTBReportsRequired(false); // No longer need to import reports
		AppConfiguration.getInstance().unloadProperties(); // Save the update

		// A partial failure hides the success count: 10 imported with 2 errors returns -1, not 10.
		if (error)
			return -1;

		return numReports;
	}


	/**
	 * Imports the Out of the Box reports into the Data Warehouse endpoint, on startup or during express and scripted setup.
	 * @return number of imported reports, or -1 on error
	 */
	protected int importOOTBReports(HttpServletRequest request, HttpServletResponse response) {
		// Used by the startup thread with null request and response, and by express and scripted
		// setup after their data sources are created; it always targets the endpoint registered
		// for the "ds.sql.dw" type.
		try {
			ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");

			// The store returns the endpoint as a URL; urlToIndex turns it into the numeric index
			// that getEndpoint expects.
			String endpointURL = model2.getEndpointByType(DataSourceTypeRegistry.getInstance().getDataSourceType("ds.sql.dw"));

			EndpointBean endpointBean = model2.getEndpoint(Utils.urlToIndex(endpointURL));

			File zipFile = getOOTBZipFile(endpointBean);

			// Create an action handler that overwrites existing reports and datasets

			ImportActionHandler handler = new AutoImportActionHandler(getServletContext(), request, response, zipFile, true, endpointBean);

			logger.info(SGSMessages.getString(SGSMessages.Setup_Info_ImportOOTBStarted));

			int numReports = executeImport(handler);

			// Three outcomes are logged: negative for any failed report, zero when the bundle
			// yielded nothing, and the count otherwise.
			if (numReports<0) {
				logger.error(SGSMessages.getString(SGSMessages.Setup_Error_ImportOOTBCompletedWithErrors));
			} else if (numReports==0){
				logger.info(SGSMessages.getString(SGSMessages.Setup_Info_ImportOOTBCompletedNoReports));
			} else {
				logger.info(SGSMessages.getString(SGSMessages.Setup_Info_ImportOOTBCompleted, new String[] { Integer.toString( numReports ) }));
			}

			return numReports;

		} catch (Exception e) {
			logger.error( ErrorMsgWithCode.getExceptionMsg("Setup_importReports_catch_exception"), e);
			return -1;
		}
	}


	/**
	 * Used by the "importreports" POST; unlike the overload above it targets the endpoint the
	 * caller resolved and reports the outcome as HTML in the response.
	 */
	private int importOOTBReports(HttpServletRequest request, HttpServletResponse response, boolean isJTSSetup, EndpointBean endpointBean) {
		try {
			File zipFile = getOOTBZipFile(endpointBean);

			// Create an action handler that overwrites existing reports and datasets

			ImportActionHandler handler = new UIImportActionHandler(getServletContext(), request, response, zipFile, true, isJTSSetup, endpointBean);

			// Set before the import runs so the charset is in place before anything obtains the
			// response writer; a content type set after getWriter no longer changes the encoding.
			response.setContentType("text/html;charset=UTF-8");

			int numReports = executeImport(handler);

			response.getWriter().write("<p>");

			// Both failure and an empty import answer 400, each with its own message; only a
			// positive count gives 200.
			if (numReports<0) {
				response.getWriter().write( SGSMessages.getClientString(SGSMessages.Setup_ImportReports_Results_SeeLog, request) );
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			} else if (numReports==0){
				response.getWriter().write( SGSMessages.getClientString(SGSMessages.Setup_Info_ImportOOTBCompletedNoReports, request) );
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			} else {
				response.setStatus(HttpServletResponse.SC_OK);
			}

			return numReports;

		} catch (Exception e) {
			// The exception is logged for the server and also turned into a localized alert
			// message for the client.
			logger.error( ErrorMsgWithCode.getExceptionMsg("Setup_importReports_catch_exception"), e);
			HttpServletErrHandler.addErrorForAlertSection(request, response,
					ErrorMsgWithCode.getClientExceptionMsg("Setup_importReports_catch_exception", request),
					"Setup_importReports_catch_exception");
			return -1;
		}
	}


	/**
	 * Import handler for unattended imports: it writes no response, treats the caller as an
	 * administrator, gives the functional user ownership of each imported query and report, and
	 * limits which resources of other users may be overwritten. Being static, it reaches the
	 * servlet context only through the base handler.
	 */
	private static class AutoImportActionHandler extends ImportActionHandler {

		public AutoImportActionHandler(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response, File importedZipFile, boolean overwrite, EndpointBean endpointBean) {
			super(servletContext, request, response, importedZipFile, overwrite, endpointBean);
		}

		/**
		 * Left empty so the handler can run with a null response, as the startup thread does.
		 */
		protected void writeResponse() throws IOException {
			// Response contains a simple status code, we don't need to send a response entity
		}

		/**
		 * All imported resources are associated with the functional user
		 * and not with the user who is performing the import.
		 */
		protected String getOwnerURL() {
			// Looked up again on each call; returns the empty string when no functional user
			// account is found.
			UserAccountBean functionalUser = AuthenticationUtil.getUserAccount(UserAccountBean.FUNCTIONAL_USER_URL, getServletContext());

			if (functionalUser != null) {
				return functionalUser.getUserURL();
			}

			return "";
		}

		@Override
		protected int importQuery(Map<String, String> propStrParaNameMap, Map<String, String[]> parameters, Model model, ImportResult result) throws SGGeneralException {

			// Import the query resource
			int index = super.importQuery(propStrParaNameMap, parameters, model, result);

			// The base import returns -1 when the query was not imported, in which case there is
			// nothing to reassign.
			if (index != -1) {

				// Change the creator of the imported query to be the functional user,
				// rather than the user who is performing the import operation.

				QueryBean queryBean = getModel2().getQuery(index);

				// The creator is rewritten only when it differs, avoiding a store update for
				// resources already owned by the functional user.
				if (!getOwnerURL().equals(queryBean.getCreator())) {
					getModel2().updateCreator(queryBean.getUrl(), getOwnerURL());
				}
			}

			return index;
		}

		@Override
		protected int importReportDefinition(Map<String, String[]> parameters, Model model, ImportResult result)
			throws ModelHandleException, ReportDefinitionIOException,
			InfoInsufficientException, UnsupportedEncodingException {

			// Import the report resource
			int index = super.importReportDefinition(parameters, model, result);

			// Same rule as for queries: -1 means the report was not imported, otherwise its
			// creator becomes the functional user.
			if (index != -1) {

				// Change the creator of the imported report to be the functional user,
				// rather than the user who is performing the import operation.
				ReportDefinitionBean reportBean = TDBReportDefinitionResourceOperations
						.getReportDefinition(getModel2(), index, "TURTLE");

				if (!getOwnerURL().equals(reportBean.getCreator())) {
					getModel2().updateCreator(reportBean.getReportDefinitionURL(), getOwnerURL());
				}
			}

			return index;
		}

		/**
		 * Resources owned by the functional user may always be overwritten. For others the related
		 * query is resolved: a QueryBean is used directly, a report definition supplies its own
		 * query, and a reference is first loaded as a report definition by index. Example: a
		 * report owned by another user whose query was built with the query builder returns false
		 * and is kept.
		 */
		protected boolean canOverwrite(IndividualResourceBean bean) {

			// Resources not owned by the functional user may only be overwritten
			// when their query was not created with the query builder.

			if (!getOwnerURL().equals(bean.getCreator())) {

				QueryBean queryBean = null;
				ReportDefinitionBean reportBean = null;

				if (bean instanceof QueryBean) {
					queryBean = (QueryBean) bean;
				} else if (bean instanceof ReportDefinitionBean) {
					reportBean = (ReportDefinitionBean) bean;
				} else if (bean instanceof ReportDefinitionReferenceBean) {
					// A reference carries only an index, so the full report definition is loaded
					// to reach its query; a load failure is logged and leaves reportBean null.
					try {
						reportBean = TDBReportDefinitionResourceOperations.getReportDefinition(getModel2(), bean.getIndex(), "TURTLE");
					} catch (ModelHandleException e) {
						logger.error(e.getTranslatedExceptionCodeMsg(), e);
					}
				}

				if (reportBean!=null) {
					try {
						queryBean = reportBean.getReportQuery(getModel2());
					} catch (SGGeneralException e) {
						logger.error(e.getTranslatedExceptionCodeMsg(), e);
					}
				}

				// If no query could be resolved, or it uses the query builder, the resource is
				// protected and false is returned.
				if (queryBean!=null && !queryBean.usesQueryBuilder()) return true;

				return false;
			}

			return true;
		}

		protected boolean isAdminUser() {
			return true; // The auto-import operation will always be performed by the admin user.
		}
	}


	/**
	 * Adds HTML reporting to the auto-import rules for imports started from the setup page, while
	 * keeping the ownership and overwrite behaviour of its parent.
	 */
	private static class UIImportActionHandler extends AutoImportActionHandler {

		private boolean isJTSSetup;
		/**
		 * Captured when the handler is built so the summary can show which data source received
		 * the reports.
		 */
		private String endpointTitle;

		public UIImportActionHandler(ServletContext servletContext, HttpServletRequest request, HttpServletResponse response, File importedZipFile, boolean overwrite, boolean isJTSSetup, EndpointBean endpointBean) {
			super(servletContext, request, response, importedZipFile, overwrite, endpointBean);
			this.isJTSSetup = isJTSSetup;
			this.endpointTitle = endpointBean.getTitle4UI();
		}

		protected boolean isJTSSetup() {
			return isJTSSetup;
		}

		/**
		 * Writes a short HTML summary into the response: the endpoint title, a link or text with
		 * the imported count when it is above zero, and the error count when there were errors.
		 */
		@Override
		protected void writeResponse() throws IOException {

			PrintWriter writer = getResponse().getWriter();

			writer.write("<p>");

			writer.write(endpointTitle);
			writer.write("<br>");

			int numReports = getNumReportsImported();

			if(numReports>0) {
				writer.write( getReportsLink(getRequest(),numReports) );
				writer.write("<br>");
			}

			int numErrors = getNumReportsWithErrors();

			if(numErrors>0) {
				// The singular and plural message keys are chosen on the exact count, so 1 uses
				// the singular form and 2 or more the plural form.
				if(numErrors==1) {
					writer.write( SGSMessages.getClientString(SGSMessages.Setup_ImportReports_Results_Errors_Singular, getRequest(), new Object[] { Integer.toString(numErrors)}) );
				} else {
					writer.write( SGSMessages.getClientString(SGSMessages.Setup_ImportReports_Results_Errors_Plural, getRequest(), new Object[] { Integer.toString(numErrors)}) );
				}
				writer.write("<br>");
			}
		}

		/**
		 * When embedded in the JTS the plain count text is returned, since the local reports page
		 * is not shown there; otherwise it is wrapped in a link to the context path plus
		 * "/reports#use". Example: context "/rs" and 3 reports gives an anchor to /rs/reports#use
		 * around the plural message.
		 */
		private String getReportsLink(HttpServletRequest request, int numReports) {
			String numReportsStr = null;

			if(numReports==1) {
				numReportsStr = SGSMessages.getClientString(SGSMessages.Setup_ImportReports_Results_Ok_Singular, request, new Object[] { Integer.toString(numReports)});
			} else {
				numReportsStr = SGSMessages.getClientString(SGSMessages.Setup_ImportReports_Results_Ok_Plural, request, new Object[] { Integer.toString(numReports)});
			}

			if (isJTSSetup()) {
				return numReportsStr;
			}

			String reportsLink = new StringBuilder(request.getContextPath()).append("/").append("reports").append("#use").toString();

			return new StringBuilder("<a href=\"").append(reportsLink).append("\">").append(numReportsStr).append("</a>").toString();
		}

	}


	/**
	 * Busy means a POST-driven task has raised the flag or the startup import thread is still
	 * running; once that thread ends, only the flag counts.
	 */
	public static boolean isSetupInProgress() {

		if (isSetupInProgress) {
			return true;
		}

		if (importThread != null && importThread.isAlive()) {
			return true;
		}

		return false;
	}


	/**
	 * When the configuration asks for an import on startup, the import runs on a separate named
	 * thread so servlet initialization does not wait for it.
	 */
	@Override
	public void init() throws ServletException {
		super.init();

		final AppConfiguration appConfig = AppConfiguration.getInstance();

		if (appConfig.importOOTBReportsOnStartup()) {

			importThread = new Thread("Import OOTB Reports on Startup") {
				@Override
				public void run() {
					// Null request and response are accepted here because AutoImportActionHandler
					// writes nothing and the owner comes from the functional user.
					importOOTBReports(null, null);

					// Reset the auto import flag in the configuration file, so that we don't import the OOTB reports next time around.
					appConfig.setImportOOTBReportsOnStartup(false);
					appConfig.setImportOOTBReportsRequired(false);

					try {
						// The cleared flags are persisted; a save failure is only logged, in which
						// case the flags may still be set the next time the configuration is
						// loaded.
						appConfig.unloadProperties(); // Save the update
					} catch (IOException e) {
						logger.error( ErrorMsgWithCode.getExceptionMsg("Setup_importReports_catch_exception"), e);
					}
				}
			};

			importThread.start();
		}
	}

	/**
	 * Serves the user lookups and, for report managers and JTS admins, the report manager list,
	 * the log download and the setup page.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Requests with a "method" parameter are dispatched and never reach the setup page;
		// without one the page attributes are assembled and forwarded to the setup JSP.
		this.logger.trace("Setup doGet");
		AppConfiguration appConfiguration = AppConfiguration.getInstance();

		Map<String, String[]> parameters = request.getParameterMap();
		String method = null;
		// Only the first value of "method" is used; the comparison is case-insensitive through
		// English lower-casing.
		if (parameters.get("method") != null) {
			method = parameters.get("method")[0];
		}

		if (method != null) {
			// The two user lookups are dispatched before the role and account checks below, so
			// they are answered for any caller the container lets reach the servlet.
			if (method.toLowerCase(Locale.ENGLISH).equals("userinfo")) {
				getUserInfo(request, response);
				return;
			} else if (method.toLowerCase(Locale.ENGLISH).equals("users")) {
				getUsers(request, response);
				return;
			}
		}

		boolean isJtsAdmin = request.isUserInRole("JazzAdmins");

		// The remaining methods and the page itself need the JazzAdmins or ReportManager role;
		// anyone else is forwarded to the not-authorized page.
		if (!isJtsAdmin && !request.isUserInRole("ReportManager")) {
			request.getRequestDispatcher(NOT_AUTHORIZED_PAGE_JSP).forward(request, response);
			return;
		}

		UserAccountBean ownerAccount = HttpUtil.getUserAccountFromRequest(request);
		// A missing user account is rejected only while authentication is enabled; with it
		// disabled the page is built without an account.
		if (ownerAccount == null && appConfiguration.isAuthenticationEnabled()) {
			this.logger.trace(ErrorMsgWithCode.getExceptionMsg("Authenication_Failed"));
			HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("Authenication_Failed"),
				ErrorMsgWithCode.getClientExceptionMsg("Authenication_Failed", request), null);
			return;
		}

		if (method != null) {
			if (method.toLowerCase(Locale.ENGLISH).equals("downloadlog")) {
				DownloadLogHandler downloadLogHandler = new DownloadLogHandler(getServletContext(), request, response);
				downloadLogHandler.execute();
				return;
			} else if (method.toLowerCase(Locale.ENGLISH).equals("reportmanagers")) {
				getReportManagers(request, response);
				return;
			} else {
				HttpServletErrHandler.methodNotAllowed(request, response, ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"),
					ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", request), null);
				return;
			}
		}

		boolean isJTSSetup = false;
		if (parameters.get("client") != null) {
			// Check if we are running inside the JTS or not.
			String client = parameters.get("client")[0];
			// Only the value "custom" marks an embedded setup; any other client value leaves
			// isJTSSetup false.
			if (client.toLowerCase(Locale.ENGLISH).equals("custom")) {
				isJTSSetup = true;
				// Marks the setup page as embedded in the JTS.
				request.setAttribute("embeddedSetup", true);
			}
		}

		// Defaults are empty strings so the messages and attributes below never receive null.
		String host = "";
		String user = "";
		String vendor = "";
		String location = "";

		boolean dwExists = false;
		int numEndpoints = 0;

		ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");

		try {
			numEndpoints = model2.sizeEndpoint();

			Map<String, String[]> dwProperties = EndpointUtil.getDataWarehouseProperties(request);

			if (dwProperties!=null) {

				String[] param = dwProperties.get("host");

				if (param!=null && param.length>0) {
					host = param[0] != null ? param[0] : "";
				}

				param = dwProperties.get("user");

				if (param!=null && param.length>0) {
					user = param[0] != null ? param[0] : "";
				}

				param = dwProperties.get("endpointURL");

				if (param!=null && param.length>0) {
					location = param[0] != null ? param[0] : "";
				}

				param = dwProperties.get("databaseVendorName");

				if (param!=null && param.length>0) {
					vendor = param[0] != null ? param[0] : "";
				}
			}

			// With no Data Warehouse location in the request the warehouse counts as existing and
			// no password prompt is shown; with a location, it exists only if the store already
			// holds a data source at that URL.
			if (location.length()>0) {
				dwExists = model2.getDsResourceURL(location)!=null;
			} else {
				dwExists = true;
			}

		} catch (ModelHandleException e) {
			// On a store failure the defaults remain: zero endpoints and, if the failure came
			// before the check, dwExists false.
			this.logger.error(e.getTranslatedExceptionCodeMsg(), e);
		}

		// With no endpoints yet the page runs its steps in sequence.
		request.setAttribute("sequentialMode", numEndpoints == 0);

		StringBuffer desc = new StringBuffer("<p>" + SGSMessages.getClientString(SGSMessages.Setup_AddDataSources_Desc, request));

		if (numEndpoints >0) {
			desc.append("<p>");

			// One endpoint uses a fixed message; two or more pass the count into the second
			// message.
			if (numEndpoints==1) {
				desc.append( SGSMessages.getClientString(SGSMessages.Setup_AddDataSources_Connected1, request));
			} else {
				desc.append( SGSMessages.getClientString(SGSMessages.Setup_AddDataSources_Connected2, request, new Object[] { Integer.toString(numEndpoints) }) );
			}

			// The data-sources link points into this application, so it is left out when the page
			// is embedded in the JTS.
			if (!isJTSSetup) {
				desc.append(" ");
				desc.append(getDataSourcesLink(request));
			}
		}

		request.setAttribute( "addDataSourcesDesc", desc);

		// The task-in-progress notice is shown while a POST task or the startup import is running.
		if (isSetupInProgress()) {

			request.setAttribute("importInProgressMsg", SGSMessages.getClientString(SGSMessages.Setup_Info_TaskInProgress, request));
		}

		// Check if there are existing OOTB reports in the TDB

		boolean existingOOTBReports = false;

		try {

			// The functional user's query list is used as the marker for ready-to-use reports; a
			// store failure leaves existingOOTBReports false.
			if (model2.getQueryList(UserAccountBean.FUNCTIONAL_USER_URL).getMembers().length > 0) {
				// OOTB reports are detected by being owned by the functional user.
				existingOOTBReports = true;
			}

		} catch (SGGeneralException e) {
			logger.error(e.getTranslatedExceptionCodeMsg(), e);
		}

		request.setAttribute("existingOOTBReports", existingOOTBReports);

		// Set the import required flag to indicate whether we should import the ready-to-use reports.
		boolean importRequired = !isSetupInProgress() && appConfiguration.importOOTBReportsRequired();

		// Example: the configuration marks an import as required, nothing is running, two
		// endpoints exist and the functional user owns queries, so importRequired stays true; with
		// no endpoints, or with no ready-to-use reports to update, it is forced to false.
		if( numEndpoints==0 ) {
			importRequired = false; // We can't import OOTB reports at this time.
		} else if(!existingOOTBReports) {
			importRequired = false; // No existing OOTB reports to update.
		}

		request.setAttribute("importRequired", importRequired);

		if(importRequired) {
			// There is an updated set of ready-to-use reports available
			request.setAttribute("importReportsDesc", "<p>" + SGSMessages.getClientString(SGSMessages.Setup_ImportUpdatedReports_Desc, request));
		} else {
			// The user can still import the reports manually.
			request.setAttribute("importReportsDesc", "<p>" + SGSMessages.getClientString(SGSMessages.Setup_ImportReports_Desc, request));
		}

		// Null means no report managers are configured, so the default description is shown; an
		// empty string, returned when no HTTP context could be built, is set as is.
		String reportManagersList = getReportManagersHTMLList(request);

		if (reportManagersList != null) {
			request.setAttribute("manageUsersDesc", reportManagersList);
		} else {
			request.setAttribute("manageUsersDesc", "<p>" + SGSMessages.getClientString( SGSMessages.Setup_ChooseReportManagers_Desc, request ));
		}

		// The prompt data is set only when the requested Data Warehouse location is not yet
		// stored, so the page can offer to create it.
		if (!dwExists)
		{
			// Prompt for a Data Warehouse password unless the database is derby.
			if (vendor.length()>0 && !"derby".equals(vendor)) {
				request.setAttribute("dwPasswordPrompt", true);
			}

			request.setAttribute("dwLocation", location);
			request.setAttribute("dwVendor", vendor);
			request.setAttribute("dwType", "ds.sql.dw");

			String promptDesc = "<p>"	+ SGSMessages.getClientString(SGSMessages.Setup_AddDataSources_Prompt_Desc1, request, new Object[] { user, host })
					+ "<p>" + SGSMessages.getClientString(SGSMessages.Setup_AddDataSources_Prompt_Desc2, request)
					+ "<p>" + SGSMessages.getClientString(SGSMessages.Setup_AddDataSources_Prompt_Desc3, request);

			request.setAttribute("promptDesc", promptDesc);

			// The user name is upper-cased for the password label.
			request.setAttribute("passwordLabel", SGSMessages.getClientString( SGSMessages.Setup_AddDataSources_Password_Label, request, new Object[] { user.toUpperCase() }));
		}

		String primaryDataSource = appConfiguration.getPrimaryDataSource();

		// An empty primary data source is passed as null, so the page treats empty and unset
		// alike.
		request.setAttribute("primarydatasource", primaryDataSource!=null && primaryDataSource.isEmpty() ? null : primaryDataSource );

		try {

			String primaryDataSourceTitle = "";

			if (primaryDataSource!=null && !primaryDataSource.isEmpty()) {

				// primaryDataSource is set to the endpoint URI. Just getting the endpoint index so that we can get the title of the endpoint.
				try {
					// The index is the text after the last slash: a value ending in "/endpoint/3"
					// gives 3. A non-numeric tail leaves the title empty.
					int endPointIndex = Integer.parseInt(primaryDataSource.substring(primaryDataSource.lastIndexOf("/")+1));
					EndpointBean endpoint = model2.getEndpoint(endPointIndex);

					if (endpoint != null) {
						primaryDataSourceTitle = endpoint.getTitle4UI();
					}
				} catch (@SuppressWarnings("unused") NumberFormatException e) {
					// Ignore conversion failure
				}
			}

			request.setAttribute("primarydatasourceTitle" , primaryDataSourceTitle);

			// The list members are partial beans; each full bean is fetched below by index to
			// learn its data source type.
			ListBean allEndpoints = model2.getEndpointList(null);
			boolean modifiable = request.isUserInRole("ReportManager") || request.isUserInRole("JazzAdmins");
			allEndpoints.setModifiable(modifiable);
			request.setAttribute("endpoints", allEndpoints);

			ResourceBean[] endpoints = allEndpoints.getMembers();
			int numDWEndpoints = 0;

			// The two arrays run in parallel with the endpoint list by position; a type stays null
			// when the full bean cannot be found.
			String[] endpointURLs = new String[endpoints.length];
			String[] endpointTypes = new String[endpoints.length];

			for (int i=0; i<endpoints.length; ++i) {
				EndpointBean partialEndpointBean = (EndpointBean) endpoints[i];
				int endpointIndex = partialEndpointBean.getIndex();
				EndpointBean fullEndpointBean = model2.getEndpoint(endpointIndex);

				endpointURLs[i] = Utils.indexToEndpointUrl(partialEndpointBean.getIndex());

				if (fullEndpointBean!=null) {
					endpointTypes[i] = fullEndpointBean.getDataSourceType();
					if ("ds.sql.dw".equals(endpointTypes[i])) {
						++numDWEndpoints;
					}
				}
			}

			request.setAttribute("endpointURLs", endpointURLs);
			request.setAttribute("endpointTypes", endpointTypes);

			// The attribute is set only when there are two or more Data Warehouse endpoints;
			// otherwise it is absent from the request.
			if (numDWEndpoints>1) {
				request.setAttribute("multipleDWEndpoints", (numDWEndpoints>1));
			}

		} catch (ModelHandleException e) {
			logger.error(e.getTranslatedExceptionCodeMsg(), e);
		}

		// The log download link needs the JazzAdmins role, so a report manager alone does not see
		// it, and it is also hidden when no log file is found.
		boolean showDownloadlogLink = isJtsAdmin && DownloadLogHandler.getLogFile(logger) != null;
		request.setAttribute("showDownloadLog", showDownloadlogLink);
		request.setAttribute("helpContext", AppUtils.getHelpContext(request.getServletContext()));

		// The store is read through the configuration's servlet context to check whether the
		// database is flagged as corrupt.
		ITDBResourceStore tdbStore = (ITDBResourceStore) appConfiguration.getServletContext().getAttribute("model2");

		if (tdbStore.isDatabaseCorrupt()) {
			// The localized message is HTML-encoded before it goes into a request attribute for
			// the page.
			String errorMsg = Utils.encodeForHTML(SGSMessages.getClientString("TDB_Database_corrupt", request.getLocale(), new Object[0]));
			request.setAttribute("DATABASE_ERROR", errorMsg);
		}

		RequestDispatcher dispatcher = request.getRequestDispatcher(SETUP_PAGE_JSP);
		dispatcher.forward(request, response);
	}

	/**
	 * Expects a "urls" parameter holding a JSON array of user URLs and answers with a JSON array
	 * of account objects, one for each URL that resolves to an account.
	 */
	private void getUserInfo(HttpServletRequest request, HttpServletResponse response) {
		HttpContext context = HttpContextFactory.createHttpContext(request, AppConfiguration.getInstance());

		// Account lookups need an HTTP context built from the request; without one the request
		// ends with an alert error.
		if (context == null) {
			HttpServletErrHandler.addErrorForAlertSection(request, response,
				ErrorMsgWithCode.getClientExceptionMsg("Setup_UnableToCreateHttpContext", request),
				"Setup_UnableToCreateHttpContext");
			return;
		}

		String urlValues = request.getParameter("urls");
		if (urlValues == null) {
			this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToSearchUsersInJTS"));
			HttpServletErrHandler.addErrorForAlertSection(request, response,
				ErrorMsgWithCode.getClientExceptionMsg("Setup_UnableToSearchUsersInJTS", request),
				"Setup_UnableToSearchUsersInJTS");
			return;
		}

		try {
			// The parsed JSON array is converted to a String array, so each element is expected to
			// be a string.
			String[] userUrls = (String[]) JSONArray.parse(new StringReader(urlValues)).toArray(new String[0]);
			JSONArray userInfos = new JSONArray();
			for (String userUrl : userUrls) {
				// Null and empty entries are skipped without an error.
				if (userUrl != null && userUrl.length() != 0) {
					// Handle the specific case where the JFS functional user has been selected as a dashboard administrator
					if (userUrl.equals(UserAccountBean.FUNCTIONAL_USER_URL)) {
						userInfos.add(AuthenticationUtil.getFunctionalUserAccount(request).toJSON());
					} else {
						String jtsRootURL = AppConfiguration.getInstance().getJTSRootURL();
						// A URL not starting with the configured JTS root URL ends the whole
						// request with a bad-request error, and no JSON is written for the entries
						// already resolved.
						if (!userUrl.toLowerCase().startsWith(jtsRootURL)) {
							HttpServletErrHandler.badRequest(request, response,
								ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"),
								ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", request),
								null);
							return;
						}
						String encodedUserURL = userUrl;
						// Only the last path segment, the user id, is URL-encoded: "users/a b"
						// becomes "users/a%20b". A URL without a slash is used unchanged.
						int slashIndex = userUrl.lastIndexOf('/');
						if (slashIndex != -1) {
							String userId = userUrl.substring(slashIndex + 1);
							try {
								encodedUserURL = userUrl.substring(0, slashIndex + 1) + safeUrlEncoding(userId, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToUpdateReportManagers"));
								HttpServletErrHandler.addErrorForAlertSection(request, response,
									ErrorMsgWithCode.getClientExceptionMsg("Setup_UnableToUpdateReportManagers", request, new Object[] { e.getClass().getName() }),
									"Setup_UnableToUpdateReportManagers");
								return;
							}
						}
						UserAccountBean userAccount = AuthenticationUtil.getUserAccount(context, encodedUserURL);
						// URLs that resolve to no account are left out, so the output can be
						// shorter than the input.
						if (userAccount != null) {
							userInfos.add(userAccount.toJSON());
						}
					}
				}
			}

			response.setContentType("application/json;charset=UTF-8");

			response.getWriter().write(userInfos.toString());
			return;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Proxies a contributor search to the JTS admin REST service and answers with its user list as
	 * JSON, adding to each user a "uri" made from the JTS root URL and its userId.
	 */
	private void getUsers(HttpServletRequest request, HttpServletResponse response) {
		JSONArray users;

		HttpContext context = HttpContextFactory.createHttpContext(request, AppConfiguration.getInstance());
		if (context == null) {
			HttpServletErrHandler.addErrorForAlertSection(request, response,
				ErrorMsgWithCode.getClientExceptionMsg("Setup_UnableToCreateHttpContext", request),
				"Setup_UnableToCreateHttpContext");
			return;
		}

		String searchTerm = request.getParameter("searchTerm");

		// A missing or empty term becomes "%", which is URL-encoded to "%25" in the query string
		// below.
		if (searchTerm == null || searchTerm.isEmpty()) {
			searchTerm = "%";
		}

		try {
			searchTerm = URLEncoder.encode(searchTerm, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToUpdateReportManagers"));
			HttpServletErrHandler.addErrorForAlertSection(request, response,
				ErrorMsgWithCode.getClientExceptionMsg("Setup_UnableToUpdateReportManagers", request),
				"Setup_UnableToUpdateReportManagers");
			return;
		}

		String jtsRootUrl = AppConfiguration.getInstance().getJTSRootURL();
		// The query is fixed to the first page of at most 250 users, sorted by name ascending,
		// with unassigned and archived users hidden.
		String jtsUrl = jtsRootUrl + "service/com.ibm.team.repository.service.internal.IAdminRestService/contributors?searchTerm=" + searchTerm + "&pageSize=250&sortBy=name&sortOrder=asc&hideUnassigned=true&pageNum=0&hideArchivedUsers=true";
		HttpGet get = new HttpGet(jtsUrl);
		get.addHeader("Accept", "text/json");
		HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
		HttpResponse jfsResponse = null;
		try {

			jfsResponse = httpClient.execute(get, context);
			// Only a 200 response with an entity and a content stream is parsed; any other
			// response falls through to the error below.
			if (jfsResponse != null && jfsResponse.getStatusLine().getStatusCode() == HttpServletResponse.SC_OK) {
				if (jfsResponse.getEntity() != null) {
					InputStream input = jfsResponse.getEntity().getContent();
					if (input != null) {
						InputStreamReader reader = new InputStreamReader(input, "UTF-8");
						JSONObject jsonObject = (JSONObject) JSONObject.parse(reader);
						// The user array sits under the nested keys soapenv:Body, response,
						// returnValue, value and elements; if that path yields nothing, the method
						// returns without writing a body.
						users = (JSONArray) Utils.findNestedJSONObject(jsonObject, new String[] { "soapenv:Body", "response", "returnValue", "value", "elements" });
						if (users != null) {
							for (int u = 0; u < users.size(); u++) {
								JSONObject user = (JSONObject) users.get(u);
								// Each entry gains a "uri" of the form root + "users/" + userId so
								// the client can refer to the user by URL.
								user.put("uri", new StringBuilder().append(jtsRootUrl).append("users/").append(user.get("userId")).toString());
							}

							response.setContentType("application/json;charset=UTF-8");
							response.getWriter().write(users.toString());
						}
						return;
					}
				}
			}
			this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToSearchUsersInJTS", new String[] { AppConfiguration.getInstance().getJTSRootURL() }));
			HttpServletErrHandler.addErrorForAlertSection(request, response,
				ErrorMsgWithCode.getClientExceptionMsg("Setup_UnableToSearchUsersInJTS", request, new Object[] { AppConfiguration.getInstance().getJTSRootURL() }),
				"Setup_UnableToSearchUsersInJTS");
			return;
		} catch (Exception e) {
			this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_manageUsers_catch_exception"), e);
			HttpServletErrHandler.addErrorForAlertSection(request, response,
				ErrorMsgWithCode.getClientExceptionMsg("Setup_manageUsers_catch_exception", request),
				"Setup_manageUsers_catch_exception");
		} finally {
			// The JTS response is closed in every outcome so its connection is released; close
			// failures are only traced.
			try {
				if (jfsResponse != null) {
					HttpClientUtils.closeQuietly(jfsResponse);
					this.logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
				}
			} catch (Exception ie) {
				this.logger.trace("An error occurred when trying to close the http repsonse input stream", ie);
			}
		}
	}

	/**
	 * Answers with a JSON array of {userId, name} for each configured report manager whose account
	 * resolves to a user name; ids that do not resolve are left out.
	 */
	private void getReportManagers(HttpServletRequest request, HttpServletResponse response) {
		try {
			Set<String> adminUsers = AppConfiguration.getInstance().getAdminUsers();

			// With no managers configured, an empty JSON array is written without contacting the
			// JTS.
			if (adminUsers.size()==0) {
				response.setContentType("application/json;charset=UTF-8");
				response.getWriter().write("[]");
				return;
			}

			HttpContext context = HttpContextFactory.createHttpContext(request, AppConfiguration.getInstance());
			String baseUrl = AppConfiguration.getInstance().getJTSRootURL() + "users/";

			JSONArray users = new JSONArray();
			for (String userId : adminUsers) {
				String encodedID = userId;
				try {
					encodedID = safeUrlEncoding(userId, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToUpdateReportManagers"));
					HttpServletErrHandler.addErrorForAlertSection(request, response,
						ErrorMsgWithCode.getClientExceptionMsg("Setup_UnableToUpdateReportManagers", request, new Object[] { e.getClass().getName() }),
						"Setup_UnableToUpdateReportManagers");
					return;
				}
				String userUrl = baseUrl + encodedID;
				// Without an HTTP context every lookup is skipped, so the answer is an empty
				// array.
				if (context != null) {
					UserAccountBean userData = AuthenticationUtil.getUserAccount(context, userUrl);
					if (userData != null && userData.getUserName() != null) {
						JSONObject user = new JSONObject();
						// The stored id is returned unencoded; only the lookup URL uses the
						// encoded form.
						user.put("userId", userId);
						user.put("name", userData.getUserName());
						users.add(user);
					}
				}
			}

			response.setContentType("application/json;charset=UTF-8");
			response.getWriter().write(users.toString());
			response.setStatus(HttpServletResponse.SC_OK);
			return;
		} catch (Exception e) {
			this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_manageUsers_catch_exception"), e);
			HttpServletErrHandler.addErrorForAlertSection(request, response,
				ErrorMsgWithCode.getClientExceptionMsg("Setup_manageUsers_catch_exception", request),
				"Setup_manageUsers_catch_exception");
		}
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		this.logger.trace("Setup doPost");

		// When POST is done, DS is created and reports are associated

		boolean expressSetup = false;
		// The "client" parameter selects the mode: "express" and "script" run the full automated
		// setup, "custom" marks a JTS-embedded page, and any other value behaves like no client.
		boolean customSetup = false;
		boolean scriptedSetup = false;

		final Map<String, String[]> parameters = request.getParameterMap();

		if (parameters.get("client") != null) {
			String client = parameters.get("client")[0];
			if (client.toLowerCase(Locale.ENGLISH).equals("express")) {
				expressSetup = true;
			} else if (client.toLowerCase(Locale.ENGLISH).equals("custom")) {
				customSetup = true;
			} else if (client.toLowerCase(Locale.ENGLISH).equals("script")) {
				scriptedSetup = true;
			}
		}

		// Callers without ReportManager are allowed when their request-scoped user account is a
		// JazzAdmin or the functional user; without such an account, the container role JazzAdmins
		// or disabled authentication allows them.
		if (!request.isUserInRole("ReportManager")) {
			Object userObj = request.getAttribute("userAccount");
			boolean allowed;
			if(userObj instanceof UserAccountBean) {
				UserAccountBean userAccountBean = (UserAccountBean)userObj;
				allowed = userAccountBean.isUserInRole("JazzAdmins") || userAccountBean.isFunctionalUser();
			} else {
				allowed = request.isUserInRole("JazzAdmins") || !AppConfiguration.getInstance().isAuthenticationEnabled();
			}
			if (!allowed) {
				this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_postCallByNonAdmin"));
				HttpServletErrHandler.unauthorizedUser(request, response, ErrorMsgWithCode.getExceptionCode("MedthodForbidden"),
					ErrorMsgWithCode.getClientExceptionMsg("MedthodForbidden", request),
					null);
				return;
			}
		}

		// Interactive calls dispatch on "method"; express and scripted setup ignore it and run the
		// combined sequence at the end.
		if (!expressSetup && !scriptedSetup) {

			if (parameters.get("method") != null) {
				String method = parameters.get("method")[0];

				if (method.toLowerCase(Locale.ENGLISH).equals("adddatasources")) {
					String[] dwPassword = parameters.get("dwPassword");

					String dwPasswordValue = dwPassword != null && dwPassword.length>0 ? dwPassword[0] : null;

					// The flag is raised before the work and lowered after it, so a concurrent
					// request gets a 403 with the in-progress message; addDataSources catches its
					// own exceptions, so it returns normally and the flag is lowered.
					if (!isSetupInProgress()) {
						isSetupInProgress = true;

						addDataSources(request, response, dwPasswordValue, customSetup, true);

						isSetupInProgress = false;
					} else {
						response.setContentType("text/html;charset=UTF-8");
						response.getWriter().write(SGSMessages.getClientString(SGSMessages.Setup_Info_TaskInProgress, request));
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					}

				} else if (method.toLowerCase(Locale.ENGLISH).equals("importreports")) {

					if (!isSetupInProgress()) {
						isSetupInProgress = true;

						ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");

						EndpointBean endpointBean = null;

						try {
							String[] endpointURL = parameters.get("endpointURL");

							// Exactly one non-null endpointURL selects that endpoint; anything
							// else, such as two values, falls back to the endpoint registered for
							// the "ds.sql.dw" type.
							if(endpointURL!=null && endpointURL.length==1 && endpointURL[0] != null ) {
								endpointBean = model2.getEndpoint( Utils.urlToIndex(endpointURL[0]) );
							} else {
								String url = model2.getEndpointByType(DataSourceTypeRegistry.getInstance().getDataSourceType("ds.sql.dw"));
								endpointBean = model2.getEndpoint(Utils.urlToIndex(url));
							}
						} catch (Exception e) {
							logger.error( ErrorMsgWithCode.getExceptionMsg("Setup_importReports_catch_exception"), e);
						}

						// A lookup failure leaves endpointBean null and is reported as a missing
						// Data Warehouse endpoint.
						if (endpointBean!=null) {
							importOOTBReports(request, response, customSetup, endpointBean);
						} else {
							this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_MissingDWEndpoint"));
							HttpServletErrHandler.addErrorForAlertSection(request, response,
								ErrorMsgWithCode.getClientExceptionMsg("Setup_MissingDWEndpoint", request),
								"Setup_MissingDWEndpoint");
						}

						isSetupInProgress = false;
					} else {
						response.setContentType("text/html;charset=UTF-8");
						response.getWriter().write(SGSMessages.getClientString(SGSMessages.Setup_Info_TaskInProgress, request));
						response.setStatus(HttpServletResponse.SC_FORBIDDEN);
					}

				} else if (method.toLowerCase(Locale.ENGLISH).equals("updatereportmanagers")) {
					updateReportManagers(request, response);
				} else if (method.toLowerCase(Locale.ENGLISH).equals("primarydatasource")) {

					String[] dds = parameters.get("url");
					// Exactly one url value is needed; it is stored as given and persisted, and
					// the response is left without a body.
					if (dds != null && dds.length == 1) {

						String defaultDataSource = dds[0];

						if (defaultDataSource != null) {
							AppConfiguration.getInstance().setPrimaryDataSource(defaultDataSource);
							AppConfiguration.getInstance().unloadProperties();
						}
					}
				} else {
					HttpServletErrHandler.methodNotAllowed(request, response, ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"),
						ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", request),
						null);
					return;
				}

			} else {
				HttpServletErrHandler.methodNotAllowed(request, response, ErrorMsgWithCode.getExceptionCode("MedthodNotAllowed"),
					ErrorMsgWithCode.getClientExceptionMsg("MedthodNotAllowed", request),
					null);
			}

		} else {

			// The flag covers data-source creation and the import together, so isSetupInProgress()
			// reports busy for the whole sequence.
			isSetupInProgress = true;

			// This default literal is passed as the warehouse password unless a scripted setup
			// supplies the database password parameter.
			String dwPassword = "derbyPassword";

			if (scriptedSetup && parameters.get(SetupWizardDescriptorServlet.DATABASE_PASSWORD_PARAM) != null)  {
				dwPassword = parameters.get(SetupWizardDescriptorServlet.DATABASE_PASSWORD_PARAM)[0];
			}

			// Neither embedded nor waiting: the metamodel is refreshed in the background so the
			// import can start at once.
			addDataSources(request, response, dwPassword, false, false);

			// The import finds its target by type, so it uses the Data Warehouse endpoint
			// registered for "ds.sql.dw", such as the one just created.
			importOOTBReports(request, response);

			isSetupInProgress = false;

			response.setStatus(HttpServletResponse.SC_OK);
		}
	}


	/**
	 * Creates an endpoint for each LQE data source and the Data Warehouse described by the
	 * request, refreshes the metamodel for the new ones, and writes a JSON object with their URLs,
	 * labels and an HTML summary. The returned list holds the endpoints created before any
	 * failure.
	 */
	protected List<EndpointBean> addDataSources(HttpServletRequest request, HttpServletResponse response, String dwPassword, boolean isJTSSetup, boolean waitForMetamodelRefresh) {

		List<EndpointBean> dataSourcesAdded = new ArrayList<EndpointBean>();

		try {
			ITDBResourceStore model2 = (ITDBResourceStore) getServletContext().getAttribute("model2");

			// Add the current user, if this user is not the functional user, as a report manager

			UserAccountBean userAccount = HttpUtil.getUserAccountFromRequest(request);
			String userURL = HttpUtil.getUserURL(userAccount);

			// The functional user is never added; any other caller becomes a report manager,
			// stored under the URL-decoded form of their user URL.
			if (!userAccount.isFunctionalUser()) {
				String decodedUserURL = URLDecoder.decode(userURL, "UTF-8");
				AppConfiguration.getInstance().addAdminUser(decodedUserURL);
				AppConfiguration.getInstance().unloadProperties();
			}

			// The Data Warehouse properties are appended last, so the warehouse is created after
			// any LQE sources.
			List<Map<String, String[]>> dataSourceList = EndpointUtil.getLQEDataSourceProperties(request);

			Map<String, String[]> dwProperties = EndpointUtil.getDataWarehouseProperties(request);

			if (dwProperties!=null) {
				dataSourceList.add(dwProperties);
			}

			for (Map<String, String[]> dsProperties : dataSourceList) {
				EndpointBean dataSource = EndpointUtil.createDataSource(dsProperties, model2, userURL, dwPassword);

				// A null result means that source was not created; it is left out of the list and
				// the response.
				if (dataSource != null) {
					dataSourcesAdded.add(dataSource);

					// Each new Data Warehouse endpoint becomes the primary data source; if several
					// are created the last one wins.
					if ("ds.sql.dw".equals(dataSource.getDataSourceType())) {
						AppConfiguration.getInstance().setPrimaryDataSource(Utils.indexToEndpointUrl(dataSource.getIndex()));
						AppConfiguration.getInstance().unloadProperties();
					}
				}
			}

			// Assemble the JSON response

			StringBuffer responseJson = new StringBuffer();
			StringBuffer dataSourceNames = new StringBuffer();

			// The JSON text is assembled by hand: for two sources it reads
			// {"endpoints":[{"url":...,"label":...},{...}],"responseHTML":"..."}.
			responseJson.append("{ \"endpoints\": [");
			boolean addDelimiter = false;

			List<String> dsLocationURLs = new ArrayList<String>(dataSourcesAdded.size());

			for (EndpointBean dataSource : dataSourcesAdded) {
				dsLocationURLs.add(dataSource.getEndpointURL());

				// The comma goes before every entry but the first.
				if (addDelimiter) {
					responseJson.append(",");
				} else {
					addDelimiter = true;
				}

				responseJson.append("{ \"url\": \"").append(Utils.indexToEndpointUrl(dataSource.getIndex())).append("\",");
				responseJson.append("\"label\": \"").append(dataSource.getTitle4UI()).append("\"}");
				dataSourceNames.append("<br/>").append(dataSource.getTitle4UI());
			}

			// Refresh the meta model cache, obtain the metamodel

			IMetaModelManager metamodelManager = (IMetaModelManager) getServletContext().getAttribute("metamodel");

			// No refresh is attempted when nothing was created or no metamodel manager is
			// registered.
			if (metamodelManager != null && dataSourcesAdded.size() > 0) {

				if (waitForMetamodelRefresh) {
					// Refresh synchronously by forwarding the new endpoints to the metamodel servlet.
					RequestDispatcher rd = getServletContext().getNamedDispatcher("AppContainerServlet");

					if (rd != null) {
						try {
							IMetamodelServletResponse blankResponse = metamodelManager.createMetamodelServletResponse(null);

							// The new endpoint URLs and add=true are placed on the request's
							// parameter map before it is forwarded; a forwarding failure is only
							// traced.
							request.getParameterMap().put("endpointURL", dsLocationURLs.toArray(new String[dsLocationURLs.size()]));
							request.getParameterMap().put("add", new String[] { Boolean.toString(true) });

							rd.forward(request, blankResponse);
						} catch (Exception e) {
							logger.trace(e);
						}
					}
				} else {
					// Non-waiting callers hand the refresh to the manager's background task and
					// return without it.
					metamodelManager.refreshMetamodelInBackground(dsLocationURLs);
				}
			}

			responseJson.append("], \"responseHTML\": ");

			StringBuffer responseHTML = new StringBuffer();

			response.setContentType("application/json;charset=UTF-8");

			// The summary lists the created titles after a localized heading, or a no-data-sources
			// message when none were created; either way the local data-sources link is added
			// outside the JTS.
			if (dataSourcesAdded.size() == 0) {
				responseHTML.append("<p>").append(SGSMessages.getClientString(SGSMessages.Setup_AddDataSources_NoDataSourcesCreated, request));
				responseHTML.append("<p>");

				if (!isJTSSetup) {
					responseHTML.append(getDataSourcesLink(request));
				}

			} else {
				responseHTML.append("<p>").append(SGSMessages.getClientString(SGSMessages.Setup_AddDataSources_DataSourcesCreated, request));
				responseHTML.append(dataSourceNames.toString());
				responseHTML.append("<p>");

				if (!isJTSSetup) {
					responseHTML.append(getDataSourcesLink(request));
				}
			}

			// The HTML summary is inserted as the JSON string value of "responseHTML".
			responseJson.append("\"").append(responseHTML.toString()).append("\"}");

			response.getWriter().write(responseJson.toString());

		} catch ( Exception e) {

			// Any failure, including one part way through creation, is logged and reported as an
			// alert error.
			this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_addDataSources_catch_exception"), e);

			HttpServletErrHandler.addErrorForAlertSection(request, response,
					ErrorMsgWithCode.getClientExceptionMsg("Setup_addDataSources_catch_exception", request),
					"Setup_addDataSources_catch_exception");
		}

		return dataSourcesAdded;
	}


	/**
	 * Replaces the whole report manager set with the submitted "userIds[]" values, each checked
	 * first by fetching its JTS user resource as RDF/XML. The first failed check ends the request
	 * without saving anything; a request with no ids saves an empty set.
	 */
	private void updateReportManagers(HttpServletRequest request, HttpServletResponse response) {
		try {
			String[] userIds = request.getParameterValues("userIds[]");

			Set<String> users = new HashSet<String>();
			if (userIds != null) {
				for (String id : userIds) {
					// A fresh HTTP context is built for each id from the same request.
					HttpContext context = HttpContextFactory.createHttpContext(request, AppConfiguration.getInstance());
					String encodedID = id;
					try {
						encodedID = safeUrlEncoding(id, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToUpdateReportManagers"));
						HttpServletErrHandler.addErrorForAlertSection(request, response,
								ErrorMsgWithCode.getClientExceptionMsg("Setup_UnableToUpdateReportManagers", request),
								"Setup_UnableToUpdateReportManagers");
						return;
					}
					URI userURL = URI.create(AppConfiguration.getInstance().getJTSRootURL() + "users/" + encodedID);
					HttpGet get = new HttpGet(userURL);
					get.addHeader("Accept", "application/rdf+xml");

					HttpClient httpClient = HTTPClientManager.getJazzHttpClient();
					HttpResponse jfsResponse = null;
					try {
						// A transport failure ends the request with 400 and a localized message;
						// nothing is saved.
						jfsResponse = httpClient.execute(get, context);
					} catch (Exception e) {
						response.setContentType("text/html;charset=UTF-8");
						response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						try {
							response.getWriter().write(SGSMessages.getString(SGSMessages.DataService_reservice_needed));
						} catch (IOException e1) {
							logger.trace("An error occurred when trying to write to the http repsonse input stream", e1);
						}
						return;
					} finally {
						// The JTS response is closed before its status is checked below; only the
						// status line is needed from it.
						try {
							if (jfsResponse != null) {
								HttpClientUtils.closeQuietly(jfsResponse);
								logger.trace(SGSMessages.getString("HTTPCLient_CloseIS"));
							}
						} catch (Exception ie) {
							logger.trace("An error occurred when trying to close the http repsonse input stream", ie);
						}
					}
					if (jfsResponse == null) {
						response.setContentType("text/html;charset=UTF-8");
						response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
						try {
							response.getWriter().write(ErrorMsgWithCode.getExceptionMsg("WhoAmIService_Unexpected_response1"));
						} catch (IOException e1) {
							logger.trace("An error occurred when trying to write to the http repsonse input stream", e1);
						}
						return;
					}
					int sc = jfsResponse.getStatusLine().getStatusCode();
					// A non-200 status from the JTS is passed through as this response's status,
					// with an alert error.
					if (sc != HttpServletResponse.SC_OK) {
						HttpServletErrHandler.addErrorForAlertSection(request, response,
								ErrorMsgWithCode.getClientExceptionMsg("Setup_UnableToUpdateReportManagers", request),
								"Setup_UnableToUpdateReportManagers");
						response.setStatus(sc);
						return;
					}
					// The raw id is stored, not its encoded form.
					users.add(id);
				}
			}

			AppConfiguration appConfig = AppConfiguration.getInstance();
			appConfig.setAdminUsers(users);
			appConfig.unloadProperties();
			response.setContentType("text/html;charset=UTF-8");
			// After saving, the new list is written as HTML links, or a no-managers message when
			// the set is empty.
			if (!users.isEmpty()) {
				response.getWriter().write(getReportManagersHTMLList(request));
			} else {
				response.getWriter().write(SGSMessages.getClientString(SGSMessages.Setup_NoReportManagersDefined, request));
			}
		} catch (Exception e) {
			this.logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_manageUsers_catch_exception"), e);
			HttpServletErrHandler.addErrorForAlertSection(request, response,
				ErrorMsgWithCode.getClientExceptionMsg("Setup_manageUsers_catch_exception", request),
				"Setup_manageUsers_catch_exception");
		}
	}

	/**
	 * URLEncoder encodes for form data, turning spaces into "+"; these are replaced with %20 so
	 * the result works as a URL path segment. Example: "a b+c" becomes "a+b%2Bc" and then
	 * "a%20b%2Bc"; a literal plus is already %2B and is not changed.
	 */
	private String safeUrlEncoding(String uri, String encoding) throws UnsupportedEncodingException {
		return URLEncoder.encode(uri, encoding).replace("+", "%20");
	}


	/**
	 * Returns null when no managers are configured, an empty string when no HTTP context can be
	 * built, and otherwise up to five HTML links to the managers' JTS user pages.
	 */
	private String getReportManagersHTMLList(HttpServletRequest request) throws IOException {
		Set<String> reportManagers = AppConfiguration.getInstance().getAdminUsers();

		if (reportManagers.isEmpty()) return null;

		HttpContext context = HttpContextFactory.createHttpContext(request, AppConfiguration.getInstance());
		if (context == null) {
			return "";
		}

		String baseUrl = AppConfiguration.getInstance().getJTSRootURL() + "users/";

		StringBuffer stringBuffer = new StringBuffer();

		int count = 0;
		for (String userId : reportManagers) {

			String encodedID = userId;
			try {
				encodedID = safeUrlEncoding(userId, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				logger.error(ErrorMsgWithCode.getExceptionMsg("Setup_UnableToUpdateReportManagers"));
				return null;
			}
			String userUrl = baseUrl + encodedID;

			UserAccountBean userData = AuthenticationUtil.getUserAccount(context, userUrl);

			// Ids that do not resolve to an account with a name are skipped and do not count
			// toward the limit.
			if (userData == null || userData.getUserName() == null) continue;

			stringBuffer.append("<br/><a href='").append(userUrl).append("'>").append(userData.getUserName()).append("</a>");

			// Show at most five report managers
			++count;
			// The ellipsis is appended as soon as the fifth resolved manager is written, and the
			// loop stops there.
			if (count==5) {
				stringBuffer.append("<br/>").append(SGSMessages.getClientString(SGSMessages.Ellipsis, request));
				break;
			}
		}

		return stringBuffer.toString();
	}

	/**
	 * Builds an anchor to this application's "endpoint" page, labelled with its localized title,
	 * and places it inside the localized add-data-sources link message.
	 */
	private String getDataSourcesLink(HttpServletRequest request) {
		String dataSourcesLink = new StringBuilder("<a href='").append(request.getContextPath()).append("/").append("endpoint").append("'>")
			.append(SGSMessages.getClientString("jazz_webui_endpoints_title",request)).append("</a>").toString();

		return SGSMessages.getClientString(SGSMessages.Setup_AddDataSources_Link, request, new Object[] { dataSourcesLink });
	}
}
