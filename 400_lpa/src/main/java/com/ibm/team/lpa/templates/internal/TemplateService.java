/*
 * Serves HTTP requests for templates. GET returns either the template list, with its locales and
 * artifact containers, or one template's XML; permanent and hidden ids are read from bundled
 * resources. DELETE removes a template through the client. POST imports an uploaded template,
 * redeploys the packaged predefined templates, or instantiates a template by id. init must run
 * before any request method, because it sets the client and front-side URL they all use.
 * Instantiation builds a composite task of optional prevalidation plus the tasks the parser adds,
 * runs it, and answers 202 with a Location pointing at the task status service.
 */
package com.ibm.team.lpa.templates.internal;

import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.AsyncTask;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.MonitoredTaskResultHandler;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.ServiceUtil;
import com.ibm.team.lpa.common.http.params.JfsAppParams;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.tasks.LoggingCompositeTask;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.ClientMessages;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.lpa.tasks.LicenseValidationTask;
import com.ibm.team.lpa.tasks.SampleValidationTask;
import com.ibm.team.lpa.tasks.ValidationTask;
import com.ibm.team.lpa.tasks.io.LicenseValidationTaskInput;
import com.ibm.team.lpa.tasks.io.SampleValidationTaskInput;
import com.ibm.team.lpa.tasks.io.ValidationTaskInput;
import com.ibm.team.lpa.templates.internal.model.Application;
import com.ibm.team.lpa.templates.internal.model.LPAProject;
import com.ibm.team.lpa.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.templates.internal.model.TemplateDescription;
import com.ibm.team.lpa.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.templates.internal.xml.TemplateParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

public class TemplateService extends AbstractLpaRestHandler {
	
	/**
	 * Base URL of the application's front side; doInstantiateTemplate appends "/rootservices" to
	 * it to find the task status service.
	 */
	private String fFrontsideUrl;
	/**
	 * Set only in init; every doGet, doPost and doDelete path reaches it, so it stays null until
	 * init has run.
	 */
	private TemplateClient client;

	public void init(HttpParams params, HttpContext context) throws InitializationException, IOException {
		fFrontsideUrl = JfsAppParams.getAppFrontsideUrl(params);
		client = new TemplateClient(params,context);
	}

	/**
	 * The template id is whatever getPath leaves after the second path segment; an empty id gives
	 * 400 with no body. On success the response status is left as it was, and only a
	 * JfsHttpException produces a JSON error body.
	 */
	public void doDelete(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException,
			IOException {
		if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
			LoggingConcerns.TEMPLATES.trace("TemplateService.doDelete()");
		}

		String path = getPath(request);
		if (path.length() == 0) {
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
		} else {
			try {
				client.deleteTemplate(path, request.getParams(), context);
			} catch (JfsHttpException e) {
				response.setStatusCode(e.getStatusCode());
				
				// format to a JSON response for dojo iframe
				JSONObject errResponse = new JSONObject();
				// The status is read back from the response just set, so it always equals the
				// exception's status code.
				errResponse.put("statusCode", response.getStatusLine().getStatusCode());
				errResponse.put("reasonPhrase", e.getMessage());
				
				formatDojoIframeJsonResponse(response, errResponse);
			}
		}
	}

	public void doGet(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
			LoggingConcerns.TEMPLATES.trace("TemplateService.doGet()");
		}
		
		String path = getPath(request);
		if (path.length() == 0) {
			// discern if hidePermanent query param was set
			Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(request);
			// Boolean.parseBoolean(null) is false, so a missing hidePermanent gives
			// includePermanent true; "hidePermanent=true" gives false and "hidePermanent=TRUE"
			// also gives false because the parse ignores case.
			boolean includePermanent = !Boolean.parseBoolean(queryParams.get("hidePermanent"));
			
			// get all templates
			respondWithAllTemplates(request, response, context, includePermanent);
		} else if (isPermanentOrHiddenTemplate(path)) {
			// Permanent and hidden ids never go to the client; their XML comes straight from the
			// class's packaged resources.
			respondWithPermanentTemplate(path, response);
		} else {
			// get a specified template
			respondWithTemplateData(path, request, response, context);
		}
	}

	/**
	 * Branch order matters: multipart content is tested first, so an upload posted to a path that
	 * carries an id is still treated as an import. Otherwise a non-empty id instantiates, and with
	 * no id only action=deployPredefinedTemplates is accepted.
	 */
	public void doPost(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
			LoggingConcerns.TEMPLATES.trace("TemplateService.doPost()");
		}
		
		HttpServletRequest servletRequest = (HttpServletRequest) RequestParams.getServletRequest(request.getParams());
		
		// Error/status responses use a JSON response body formatted for the dojo iframe client.
		if (ServletFileUpload.isMultipartContent(servletRequest)) {
			// importing a new template file
			try {
				importUploadedTemplate(servletRequest, request, response, context);
				// On success the status set inside importUploadedTemplate is kept; only the error
				// branch passes a JSON body.
				formatDojoIframeJsonResponse(response, null);
			} catch (HttpException e) {
				// format to a JSON response for dojo iframe
				JSONObject errResponse = new JSONObject();
				errResponse.put("statusCode", response.getStatusLine().getStatusCode());
				errResponse.put("reasonPhrase", e.getMessage());
				
				formatDojoIframeJsonResponse(response, errResponse);
			}
		} else if (getPath(request) != null && getPath(request).length() > 0) {
			// a template id was given
			String path = getPath(request);
			
			// Exceptions from instantiation are not converted to the iframe JSON format here; they
			// propagate to the caller as HttpException.
			instantiateTemplate(path, request, response, context);
		} else {
			// discern if query parameter is present
			Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(request);
			String action = queryParams.get("action");
			
			if (action != null && action.equals("deployPredefinedTemplates")) {
				// import predefined templates
				
				HttpServletRequest httpRequest = (HttpServletRequest) request.getParams().
					getParameter("com.ibm.team.jfs.servlet.request");
				// The browser's locale is the default, and a locale query parameter overrides it.
				Locale locale = httpRequest.getLocale();
				
				String localeString = queryParams.get("locale");
				if (localeString != null) {
					// For example "fr_CA" gives Locale("fr","CA") and "de" gives Locale("de");
					// with "a_b_c" only the first two parts are used.
					String[] split = localeString.split("_");
					if (split.length > 1) {
						locale = new Locale(split[0], split[1]);
					} else {
						locale = new Locale(localeString);
					}
					
				}
				
				try {
					deployPredefinedTemplates(request, response, context, locale);
					formatDojoIframeJsonResponse(response, null);
				} catch (HttpException e) {
					// format to a JSON response for dojo iframe
					JSONObject errResponse = new JSONObject();
					errResponse.put("statusCode", response.getStatusLine().getStatusCode());
					errResponse.put("reasonPhrase", e.getMessage());
					
					formatDojoIframeJsonResponse(response, errResponse);
				}
			} else {
				// A missing or unknown action answers 400.
				response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
				formatDojoIframeJsonResponse(response, null);
			}
		}	
	}
	
	/**
	 * @return a json object as a string
	 */
	private static String buildResult(TemplateContext context) {
		// The context's own result object is filled in place, so each call overwrites the same
		// keys; it is invoked through the result handler set in doInstantiateTemplate and reads
		// whichever ProjectArea and LPAProject resources the context holds at that moment.
		JSONObject result = context.getResult();
		TemplateDescription template = context.getTemplateDescription();

		result.put("name", template.getName());

		List<ProjectArea> projectAreas = context.getResources(ProjectArea.class);
		JSONArray array = new JSONArray();
		result.put("projects", array);
		for (ProjectArea projectArea : projectAreas) {
			JSONObject obj = new JSONObject();
			array.add(obj);
			obj.put("name", projectArea.getSummary());
			// resourceUri and webUri are optional and are written only when present, while server,
			// serverUri and domain are always written.
			if (projectArea.hasResourceUri()) {
				obj.put("resourceUri", projectArea.getResourceUri().toString());
			}
			if (projectArea.hasWebUri()) {
				obj.put("webUri", projectArea.getWebUri());
			}
			obj.put("server", projectArea.getApplication().getName());
			obj.put("serverUri", projectArea.getApplication().getBaseUri().toString());
			obj.put("domain", projectArea.getDomain());
		}

		List<LPAProject> lpaProjects = context.getResources(LPAProject.class);
		array = new JSONArray();
		result.put("lpaProjects", array);
		for (LPAProject lpaProject : lpaProjects) {
			JSONObject obj = new JSONObject();
			array.add(obj);
			obj.put("name", lpaProject.getName());
			obj.put("link", lpaProject.getUrl());
		}

		return result.toString();
	}
	
	/**
	 * This method is used to import the predefined templates packaged as resources. It deletes each
	 * template with the same resource name and then re-imports it.
	 * 
	 * @param locale The preferred locale to use when importing templates 
	 */
	private void deployPredefinedTemplates(HttpRequest request, HttpResponse response,
				HttpContext context, Locale locale) throws HttpException, IOException {
		try {
			for (String curPath : Template.PREDEFINED_TEMPLATES) {
				Document templateXml = XmlUtil.parse(this.getClass().getResourceAsStream(Template.getFilesystemPath(curPath)));
				
				// Convert properties keys during import to plain text
				// If there's a properties file to actually do the converting
				if (this.getClass().getResourceAsStream(Template.getPropertiesPath(curPath)) != null) {
					XmlUtil.convertNLSKeys(templateXml, this, curPath, locale, Template.getFilesystemDir(curPath));
				}
				
				Template template = Template.create(templateXml);
				// Deleting by resource name before creating makes the action repeatable: running
				// it twice replaces each template instead of adding a second copy.
				client.deleteTemplate(template.getResourceName(), request.getParams(), context);
				client.createTemplate(template, request.getParams(), context);
			}
			response.setStatusCode(HttpStatus.SC_CREATED);
		} catch (JfsHttpException e) {
			LoggingConcerns.TEMPLATES.error(e);
			response.setStatusCode(e.getStatusCode());
			throw new org.apache.http.HttpException(e.getResponseContent(), e);
		} catch (org.apache.http.HttpException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Throwable e) {
			LoggingConcerns.TEMPLATES.error(e);
			response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
			throw new org.apache.http.HttpException(null, e);
		}
	}
	
	/**
	 * Form fields are skipped and only the first file part is imported; the method returns right
	 * after it, so any later files are ignored. If the request holds no file part, the loop ends
	 * with no status set. A parse or any other unexpected failure maps to 400 with the
	 * invalid-template message.
	 */
	private void importUploadedTemplate(HttpServletRequest servletRequest, HttpRequest request,
			HttpResponse response, HttpContext context) throws HttpException, IOException {
		ServletFileUpload upload = new ServletFileUpload();
		try {
			FileItemIterator iter = upload.getItemIterator(servletRequest);
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				if (item.isFormField())
					continue;
				Template template = Template.create(XmlUtil.parse(item.openStream()));
				
				// An uploaded sample replaces the existing template with the same id.
				if (template.isSample()) {
					// Non-sample uploads go straight to creation; only samples first remove the
					// template with the same id.
					client.deleteTemplate(template.getId(), request.getParams(), context);
				}
				
				HttpResponse resp = client.createTemplate(template, request.getParams(), context);
				// The outgoing status mirrors the status of the create call.
				response.setStatusCode(resp.getStatusLine().getStatusCode());
				return;
			}
		} catch (JfsHttpException e) {
			LoggingConcerns.TEMPLATES.error(e);
			response.setStatusCode(e.getStatusCode());
			throw new org.apache.http.HttpException(e.getResponseContent(), e);
		} catch (org.apache.http.HttpException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Throwable e) {
			LoggingConcerns.TEMPLATES.error(e);
			response.setStatusCode(HttpStatus.SC_BAD_REQUEST);
			throw new org.apache.http.HttpException(Messages.getClientString("TemplateService.INVALID_TEMPLATE", request), e);
		}
	}

	/**
	 * Builds a TemplateContext from the request and its parameter map and converts any failure
	 * into one HttpException. For example, message "Creation failed" with cause "timeout" becomes
	 * "Creation failed (timeout)" with the cause attached. If the cause's text already appears in
	 * the message, or the cause has none, the message alone is used, and a null message falls back
	 * to toString().
	 */
	private void instantiateTemplate(String id, HttpRequest request, HttpResponse response, HttpContext context) throws HttpException {
		try {
			TemplateContext templateContext = new TemplateContext(
				request, context, request.getParams(), ServiceUtil.getRequestParameterMap(request));
			doInstantiateTemplate(id, templateContext, client, fFrontsideUrl, request, response, context);
		} catch (Exception e) {
			String eMsg = e.getMessage();
			if (eMsg == null) {
				throw new org.apache.http.HttpException(e.toString(), e);
			} else {
				Throwable cause = e.getCause();
				if (cause == null) {
					throw new org.apache.http.HttpException(eMsg, e);
				} else {
					String cMsg = cause.getMessage();
					if (cMsg == null || eMsg.indexOf(cMsg) >= 0) {
						throw new org.apache.http.HttpException(eMsg, e);
					} else {
						throw new org.apache.http.HttpException(NLS.bind("{0} ({1})", eMsg, cMsg), cause);
					}
				}
			}
		}
	}

	/**
	 * Static, so it can run with any client and front-side URL supplied by the caller. The
	 * template is looked up with the servlet request's locale, and an unknown id fails before any
	 * task is built. Prevalidation is added only when the context names applications. Then the
	 * result handler is installed, the parser adds its tasks to the same composite, the task is
	 * run, and the response gets 202, a Location header and a small JSON body.
	 */
	public static void doInstantiateTemplate(String id, final TemplateContext templateContext,
		TemplateClient client, String frontsideUrl,
		HttpRequest request, HttpResponse response, HttpContext context) throws Exception {
		ITask task = new LoggingCompositeTask(LoggingConcerns.TEMPLATES);
		
		HttpServletRequest httpRequest = (HttpServletRequest) request.getParams().
				getParameter("com.ibm.team.jfs.servlet.request");
		Locale locale = httpRequest.getLocale();
		
		final Template template = client.getTemplate(id, request.getParams(), context, locale);
		if (template == null) {
			throw new org.apache.http.HttpException(NLS.bind(
				Messages.getClientString("TemplateService.NO_TEMPLATE_WITH_ID", request), id));
		}

		Collection<Application> applications = templateContext.getApplications();
		if (applications.size() > 0) {
			CompositeTask validationTask = new CompositeTask();
			// Fetched only for samples; it stays null otherwise, which is safe because
			// getApplication is called only inside the isSample branch.
			Set<com.ibm.team.lpa.common.util.resources.Application> supportedApplications = null;
			if (template.isSample()) {
				supportedApplications = AppHelper.instance(CommonContextUtil.getJfsRootServicesUtil(context)).getSupportedApplications();
			}
			for (final Application app : applications) {
				final URI rootservices = app.getRootServices();
				// Each anonymous task only fills an input object built on the execution context;
				// the order puts it right before the validation task added after it, so these
				// pairs must stay adjacent and in this order.
				validationTask.addTask(new ITask() {
					@Override
					public void run(IExecutionContext context) throws TaskException {
						ValidationTaskInput input = new ValidationTaskInput(context);
						input.setHttpContext(templateContext.getHttpContext());
						input.setRootServicesUri(rootservices);
					}
				});
				validationTask.addTask(new ValidationTask(templateContext.getHttpClient(), templateContext));
				if (template.isSample()) {
					// If we're instantiating a template for a sample, then we should make sure that we have the
					// right version of the application available
					final com.ibm.team.lpa.common.util.resources.Application resourcesApplication =
							getApplication(supportedApplications, app);
					// When no supported application has the same rootservices URL, the sample
					// version check is skipped for that application and only the generic
					// validation runs.
					if (resourcesApplication != null) {
						validationTask.addTask(new ITask() {
							@Override
							public void run(IExecutionContext context) throws TaskException {
								SampleValidationTaskInput input = new SampleValidationTaskInput(context);
								input.setApplicationIdentifier(resourcesApplication.getIdentifier());
								input.setApplicationTitle(resourcesApplication.getTitle());
								input.setApplicationVersion(resourcesApplication.getVersion().getValue());
								input.setApplicationBaseUrl(app.getBaseUri().toString());
								input.setHttpContext(templateContext.getHttpContext());
							}
						});
						validationTask.addTask(new SampleValidationTask(templateContext.getHttpClient(), templateContext));
					}
				}
			}
			
			// Add a task to validate that we are licensed for the user and all applications we are about to act upon
			// (regardless of if it's a sample or not)			
			validationTask.addTask(new ITask() {
				@Override
				public void run(IExecutionContext context) throws TaskException {
					LicenseValidationTaskInput input = new LicenseValidationTaskInput(context);
					input.setHttpContext(templateContext.getHttpContext());
					input.setUserId(templateContext.getCurrentUserId());
					input.setJfsRootServicesUrl(CommonContextUtil.getJfsRootServicesUtil(templateContext
							.getHttpContext()).getUrl());
				}
			});
			// Added once, after all per-application tasks, so the license check runs last within
			// prevalidation.
			validationTask.addTask(new LicenseValidationTask(templateContext.getHttpClient(), templateContext));
			((CompositeTask) task).addMonitoredTask(Messages.getClientString("TemplateService.RUNNING_PREVALIDATION", request),
				validationTask);
		}

		MonitoredTaskResultHandler handler = new MonitoredTaskResultHandler() {
			public String resultMessage() { return buildResult(templateContext); }
		};
		((CompositeTask) task).setResultHandler(handler);

		// Prevalidation was added to the composite before parsing, so it sits ahead of every task
		// the parser adds from the template content.
		TemplateParser parser = new TemplateParser(templateContext, (CompositeTask) task, template.getContentInputStream());
		parser.parse();

		AsyncTask asyncTask = new AsyncTask(task);
		asyncTask.run(templateContext);

		response.setStatusCode(HttpStatus.SC_ACCEPTED);
		// The status service URL comes from the rootservices document at the front-side URL. For
		// example, service "S" and task status URI "42" give Location "S/42", or
		// "S/42?returnStatusDTO=true" when client=scripted.
		String taskStatusService = RootServicesUtil.instance(frontsideUrl + "/rootservices").
				getService("http://galbenia.net/xmlns/foundation/lpa/1.0/", "taskStatus");
		StringBuffer locationValueSb = new StringBuffer();
		locationValueSb.append(taskStatusService); 
		locationValueSb.append("/");
		locationValueSb.append(((CompositeTask)task).getTaskStatusUri());
		// if the client parameter was set to scripted then return the status DTO when querying the task status
		Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(request);
		if (queryParams.containsKey("client")) {
			if ("scripted".equals(queryParams.get("client").toString())) {
				locationValueSb.append("?");
				locationValueSb.append("returnStatusDTO");
				locationValueSb.append("=true");
			}
		}
		response.setHeader("Location", locationValueSb.toString());

		// The body carries only the template description's name; progress and results are fetched
		// from the Location URL.
		JSONObject parseResult = new JSONObject();
		TemplateDescription templateDescription = templateContext.getTemplateDescription();
		parseResult.put("sampleName", templateDescription.getName());
		
		response.setEntity(JSONEntity.createJSONEntity(parseResult));
	}
	
	/**
	 * Returns the first supported application whose rootservices URL string equals the
	 * application's rootservices URI, or null when none match; the set must not be null.
	 */
	private static com.ibm.team.lpa.common.util.resources.Application getApplication(
			Set<com.ibm.team.lpa.common.util.resources.Application> resourceApplications, Application app) {
		for (com.ibm.team.lpa.common.util.resources.Application resourceApplication: resourceApplications) {
			if (resourceApplication.getRootServicesUrl().equals(app.getRootServices().toString())) {
				return resourceApplication;
			}
		}
		return null;
	}

	
	/**
	 * GET a list of all the templates. The json format is as follows.
	 * 
	 * [
	 *   {
	 *     "id": "...",
	 *     "title": "...",
	 *     "description": "...",
	 *     "locales": [
	 *       {
	 *         "id": "fr_CA",
	 *         "name": "French (Canada)"
	 *       },
     *       {
	 *         "id": "en_US",
	 *         "name": "English (United States)",
	 *         "isClientLocale": "true"
	 *       }
	 *     ]
	 *   },
	 *   {
	 *     ...
	 *   }, ...
	 * ]
	 * @param includePermanent true if Permanent and Hidden templates should be included
	 */
	private void respondWithAllTemplates(HttpRequest request, HttpResponse response, HttpContext context,
			boolean includePermanent) throws HttpException, IOException {
		
		// get the best locale the client browser will accept
		@SuppressWarnings("unchecked")
		Enumeration<Locale> locales = ClientMessages.getLocales(request);
		// The first locale the client accepts wins; with none, the server default is used for
		// display names and matching.
		Locale clientLocale = null;
		if (locales.hasMoreElements()) {
			clientLocale = locales.nextElement();
		} else {
			clientLocale = Locale.getDefault();
		}
		
		JSONArray json = new JSONArray();
		for (Template curTemplate : client.getTemplates(request.getParams(), context, clientLocale, includePermanent)) {
			JSONObject templateJson = new JSONObject();
			templateJson.put("id", curTemplate.getId());
			templateJson.put("title", curTemplate.getTitle());
			templateJson.put("description", curTemplate.getDescription());
			// Every template is treated as requiring user input
			templateJson.put("requireUserInput", true);
			templateJson.put("isSample", curTemplate.isSample());
			
			// Flag that indicates that an exact match for the client's preferred locale has already been found
			// among the locales of this template.
			boolean clientLocaleBestMatchFound = false;
			
			JSONArray localesJson = new JSONArray();
			for (String locale : curTemplate.getLocales()) {
				boolean hasSpecificCountry = false;
				Locale localeObj;

				// "fr_CA" splits into language and country; any parts after the second are
				// dropped.
				String[] localeParts = locale.split("_");
				if (localeParts.length == 1) {
					localeObj = new Locale(localeParts[0]);
				} else {
					hasSpecificCountry = true;
					localeObj = new Locale(localeParts[0], localeParts[1]);
				}
				
				JSONObject localeJson = new JSONObject();
				localeJson.put("id", locale);
				if (hasSpecificCountry) {
					// Names are rendered in the client's locale; for example Locale("fr","CA")
					// seen by an English client binds "French" and "Canada" into the
					// LANGUAGE_COUNTRY message.
					localeJson.put("name", NLS.bind(
							Messages.getClientString("TemplateService.LANGUAGE_COUNTRY", request),
							localeObj.getDisplayLanguage(clientLocale), localeObj.getDisplayCountry(clientLocale)));
				} else {
					localeJson.put("name", localeObj.getDisplayLanguage(clientLocale));
				}
				
				// If there is no best match locale found yet, then we need to determine if this one is the best.
				if (!clientLocaleBestMatchFound) {
					// Example with client en_US and template locales en, en_US, fr: "en" matches
					// the language and is marked, but is not equal, so the search continues.
					// "en_US" is marked and equal, so the flag is set. "fr" is not checked. Both
					// English entries end up marked, and with the order en_US, en_GB only en_US is
					// marked.
					if (localeObj.getLanguage().equals(clientLocale.getLanguage())) {
						// This locale is a match for the client locale's language, but is not necessarily the best locale match.
						// If that's the case, then we will continue to set isClientLocale until a better match is found.
						localeJson.put("isClientLocale", "true");
					}
					
					// Once an exact match is found, no later locale is marked as the client locale.
					clientLocaleBestMatchFound = localeObj.equals(clientLocale);
				}
				
				localesJson.add(localeJson);
			}
			templateJson.put("locales", localesJson);
			
			// A template can have multiple containers
			List<ArtifactContainer> artifactContainers = curTemplate.getArtifactContainers();
			// Empty container, process template, project template and association lists are
			// omitted rather than sent as empty arrays; subject and title are written only when
			// non-null.
			if (!artifactContainers.isEmpty()) {
				JSONArray artifactContainersJson = new JSONArray();
				templateJson.put("artifactContainers", artifactContainersJson);
				for (ArtifactContainer container : artifactContainers) {
					JSONObject containerJson = new JSONObject();
					artifactContainersJson.add(containerJson);
					containerJson.put("id", container.getId());
					containerJson.put("domain", container.getDomain());
					if (container.getSubject() != null) {
						containerJson.put("subject", container.getSubject());
					}
					if (container.getTitle() != null) {
						containerJson.put("title", container.getTitle());
					}
					
					List<NamedIdentifier> processTemplates = container.getProcessTemplates();
					if (!processTemplates.isEmpty()) {
						JSONArray processTemplatesJson = new JSONArray();
						containerJson.put("processTemplates", processTemplatesJson);
						for (NamedIdentifier processTemplate : processTemplates) {
							JSONObject processTemplateJson = new JSONObject();
							processTemplatesJson.add(processTemplateJson);
							processTemplateJson.put("processTemplateId", processTemplate.getId());
							processTemplateJson.put("processTemplateName", processTemplate.getName());
						}
					}
					
					List<NamedIdentifier> projectTemplates = container.getProjectTemplates();
					if (!projectTemplates.isEmpty()) {
						JSONArray projectTemplatesJson = new JSONArray();
						containerJson.put("projectTemplates", projectTemplatesJson);
						for (NamedIdentifier projectTemplate : projectTemplates) {
							JSONObject projectTemplateJson = new JSONObject();
							projectTemplatesJson.add(projectTemplateJson);
							projectTemplateJson.put("projectTemplateId", projectTemplate.getId());
							projectTemplateJson.put("projectTemplateName", projectTemplate.getName());
						}
					}
					List<AssociationProvider> associations = container.getProvidedAssociations();
					if (!associations.isEmpty()) {
						JSONArray associationsJson = new JSONArray();
						containerJson.put("providesAssociations", associationsJson);
						for (AssociationProvider association : associations) {
							JSONObject associationJson = new JSONObject();
							associationsJson.add(associationJson);
							associationJson.put("serviceLabel", association.getServiceLabel(request));
							associationJson.put("linkType", association.getLinkType());
							associationJson.put("target", association.getTargetId());
						}
					}
				}
			}
			
			json.add(templateJson);
		}
		
		response.setStatusCode(HttpStatus.SC_OK);
		// The whole list is serialized once as UTF-8 with content type text/json.
		StringEntity entity = new StringEntity(json.toString(), "UTF-8");
		entity.setContentType("text/json");
		response.setEntity(entity);
	}
	
	/**
	 * Returns the stored template content as an attachment named after the id, looked up with the
	 * servlet request's locale.
	 */
	private void respondWithTemplateData(String id, HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
		HttpServletRequest httpRequest = (HttpServletRequest) request.getParams().
				getParameter("com.ibm.team.jfs.servlet.request");
		Locale locale = httpRequest.getLocale();
		
		Template template = client.getTemplate(id, request.getParams(), context, locale);
		
		StringEntity entity = new StringEntity(template.getContentString(), "UTF-8");
		entity.setContentType("plain/xml");
		response.setHeader("Content-Disposition", "attachment; filename=" + id + ".xml");
		response.setEntity(entity);
		response.setStatusCode(HttpStatus.SC_OK);
	}
	
	private void respondWithPermanentTemplate(String id, HttpResponse response) throws HttpException, IOException {
		InputStream inputStream = this.getClass().getResourceAsStream(Template.getFilesystemPath(id));
		
		// collect all bytes first so multi-byte characters are not split between reads
		ByteArrayOutputStream templateContent = new ByteArrayOutputStream();
		int bytesRead;
		byte[] buffer = new byte[4096];
		// read returns -1 at end of stream, which ends the loop; each chunk is copied with its
		// real length so a short final read adds no stale bytes.
		while ((bytesRead = inputStream.read(buffer)) > 0) {
			templateContent.write(buffer, 0, bytesRead);
		}
		
		StringEntity entity = new StringEntity(templateContent.toString("UTF-8"), "UTF-8");
		entity.setContentType("plain/xml");
		response.setHeader("Content-Disposition", "attachment; filename=" + id + ".xml");
		response.setEntity(entity);
		response.setStatusCode(HttpStatus.SC_OK);
	}
	
	/**
	 * Indicates if the given template id is an instance of a Permanent or Hidden template.
	 *  
	 * @param id The template id
	 * @return true if this is a Permanent (or Hidden) template, or false otherwise.
	 */
	private boolean isPermanentOrHiddenTemplate(String id) {
		// Linear search over both id lists with exact, case-sensitive matching.
		for (String curId : Template.PERMANENT_TEMPLATES) {
			if (curId.equals(id)) return true;
		}
		for (String curId : Template.HIDDEN_TEMPLATES) {
			if (curId.equals(id)) return true;
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	protected String getPath(final HttpRequest request) {
	    String path = RequestParams.getPathInfo(request.getParams());
	    int propStartIndex = path.indexOf('/', 1) + 1;
	    return propStartIndex == 0 ? "" : path.substring(propStartIndex);
	}
}
