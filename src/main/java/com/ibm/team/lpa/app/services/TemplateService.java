package com.ibm.team.lpa.app.services;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.LicenseValidationTask;
import com.ibm.team.lpa.app.tasks.SampleValidationTask;
import com.ibm.team.lpa.app.tasks.ValidationTask;
import com.ibm.team.lpa.app.tasks.io.LicenseValidationTaskInput;
import com.ibm.team.lpa.app.tasks.io.SampleValidationTaskInput;
import com.ibm.team.lpa.app.tasks.io.ValidationTaskInput;
import com.ibm.team.lpa.app.templates.internal.ArtifactContainer;
import com.ibm.team.lpa.app.templates.internal.AssociationProvider;
import com.ibm.team.lpa.app.templates.internal.NamedIdentifier;
import com.ibm.team.lpa.app.templates.internal.Template;
import com.ibm.team.lpa.app.templates.internal.TemplateClient;
import com.ibm.team.lpa.app.templates.internal.model.Application;
import com.ibm.team.lpa.app.templates.internal.model.LPAProject;
import com.ibm.team.lpa.app.templates.internal.model.ProjectArea;
import com.ibm.team.lpa.app.templates.internal.model.TemplateDescription;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateContext;
import com.ibm.team.lpa.app.templates.internal.xml.TemplateParser;
import com.ibm.team.lpa.automation.AsyncTask;
import com.ibm.team.lpa.automation.CompositeTask;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.MonitoredTaskResultHandler;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.LpaConfiguration;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.lpa.common.tasks.LoggingCompositeTask;
import com.ibm.team.lpa.common.util.AppHelper;
import com.ibm.team.lpa.common.util.ClientMessages;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.common.util.XmlUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.TeamServiceContext;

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
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.http.HttpException;
import org.apache.http.entity.StringEntity;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;

/**
 * The templates of lifecycle projects ("templates" under the LPA service): GET lists them or
 * returns one, POST imports an uploaded template, deploys the predefined ones or instantiates one
 * (in the background, answering 202 with the task status to poll), DELETE removes one.
 */
public class TemplateService extends AbstractLpaResource {

	private static TemplateClient _templateClient;
	private static final Object _templateClientLock = new Object();

	static TemplateClient getTemplateClient() {
		synchronized (_templateClientLock) {
			if (_templateClient == null) {
				_templateClient = new TemplateClient();
			}
		}
		return _templateClient;
	}

	@Override
	public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
			LoggingConcerns.TEMPLATES.trace("TemplateService.doDelete()"); //$NON-NLS-1$
		}

		String path = getPath(relativeUri);
		// Without a template id in the path, there is nothing to delete. A 400 is returned with no
		// body.
		if (path.length() == 0) {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		} else {
			try {
				getTemplateClient().deleteTemplate(path);
			} catch (JfsHttpException e) {
				// The status comes from the remote failure, and the JSON body mirrors it for the
				// dojo iframe client.
				formatDojoIframeJsonResponse(e.getStatusCode(), e.getMessage(), response);
			} catch (Exception e) {
				throw new TeamRepositoryException(e);
			}
		}
	}

	@Override
	public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
			LoggingConcerns.TEMPLATES.trace("TemplateService.doGet()"); //$NON-NLS-1$
		}

		try {
			String path = getPath(relativeUri);
			if (path.length() == 0) {
				// discern if hidePermanent query param was set
				Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(request);
				// When hidePermanent is absent, parseBoolean(null) is false, so permanent and hidden
				// templates are included by default.
				boolean includePermanent = !Boolean.parseBoolean(queryParams.get("hidePermanent")); //$NON-NLS-1$

				// get all templates
				respondWithAllTemplates(request, response, includePermanent);
			} else if (isPermanentOrHiddenTemplate(path)) {
				// Permanent and hidden templates are served from bundled resources, not fetched
				// through the client.
				respondWithPermanentTemplate(path, response);
			} else {
				// get a specified template
				respondWithTemplateData(path, request, response);
			}
		} catch (TeamRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	@Override
	public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
		if (LoggingConcerns.TEMPLATES.isTraceEnabled()) {
			LoggingConcerns.TEMPLATES.trace("TemplateService.doPost()"); //$NON-NLS-1$
		}

		try {
			String path = getPath(relativeUri);
			// Error/status responses use a JSON response body formatted for the dojo iframe client.
			if (ServletFileUpload.isMultipartContent(request)) {
				// importing a new template file
				try {
					importUploadedTemplate(request, response);
					// The dojo iframe body carries the status the import set.
					formatDojoIframeJsonResponse(response.getStatus(), null, response);
				} catch (HttpException e) {
					formatDojoIframeJsonResponse(response.getStatus(), e.getMessage(), response);
				}
			} else if (path.length() > 0) {
				// A non-empty path is taken as the id of the template to instantiate.
				instantiateTemplate(path, request, response);
			} else {
				// discern if query parameter is present
				Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(request);
				String action = queryParams.get("action"); //$NON-NLS-1$

				if (action != null && action.equals("deployPredefinedTemplates")) { //$NON-NLS-1$
					// import predefined templates
					Locale locale = request.getLocale();

					String localeString = queryParams.get("locale"); //$NON-NLS-1$
					// A locale query parameter overrides the browser locale. "fr_CA" gives
					// Locale("fr", "CA"), and "fr" gives Locale("fr").
					if (localeString != null) {
						String[] split = localeString.split("_"); //$NON-NLS-1$
						if (split.length > 1) {
							locale = new Locale(split[0], split[1]);
						} else {
							locale = new Locale(localeString);
						}
					}

					try {
						deployPredefinedTemplates(response, locale);
						formatDojoIframeJsonResponse(response.getStatus(), null, response);
					} catch (HttpException e) {
						formatDojoIframeJsonResponse(response.getStatus(), e.getMessage(), response);
					}
				} else {
					// A POST with no file, no path and no recognised action is rejected with 400
					// in the dojo body.
					formatDojoIframeJsonResponse(HttpServletResponse.SC_BAD_REQUEST, "Bad Request", response); //$NON-NLS-1$
				}
			}
		} catch (TeamRepositoryException e) {
			throw e;
		} catch (Exception e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * @return a json object as a string
	 */
	private static String buildResult(TemplateContext context) {
		JSONObject result = context.getResult();
		TemplateDescription template = context.getTemplateDescription();

		result.put("name", template.getName()); //$NON-NLS-1$

		List<ProjectArea> projectAreas = context.getResources(ProjectArea.class);
		JSONArray array = new JSONArray();
		result.put("projects", array); //$NON-NLS-1$
		for (ProjectArea projectArea : projectAreas) {
			JSONObject obj = new JSONObject();
			array.add(obj);
			obj.put("name", projectArea.getSummary()); //$NON-NLS-1$
			// resourceUri and webUri are only written when present, so clients must treat them as
			// optional.
			if (projectArea.hasResourceUri()) {
				obj.put("resourceUri", projectArea.getResourceUri().toString()); //$NON-NLS-1$
			}
			if (projectArea.hasWebUri()) {
				obj.put("webUri", projectArea.getWebUri()); //$NON-NLS-1$
			}
			obj.put("server", projectArea.getApplication().getName()); //$NON-NLS-1$
			obj.put("serverUri", projectArea.getApplication().getBaseUri().toString()); //$NON-NLS-1$
			obj.put("domain", projectArea.getDomain()); //$NON-NLS-1$
		}

		List<LPAProject> lpaProjects = context.getResources(LPAProject.class);
		array = new JSONArray();
		result.put("lpaProjects", array); //$NON-NLS-1$
		for (LPAProject lpaProject : lpaProjects) {
			JSONObject obj = new JSONObject();
			array.add(obj);
			obj.put("name", lpaProject.getName()); //$NON-NLS-1$
			obj.put("link", lpaProject.getUrl()); //$NON-NLS-1$
		}

		return result.toString();
	}

	/**
	 * Imports the predefined templates packaged as resources. It deletes each template with the
	 * same resource name and then re-imports it.
	 * 
	 * @param locale The preferred locale to use when importing templates
	 */
	private void deployPredefinedTemplates(HttpServletResponse response, Locale locale) throws HttpException, IOException {
		try {
			TemplateClient client = getTemplateClient();
			for (String curPath : Template.PREDEFINED_TEMPLATES) {
				Document templateXml = XmlUtil.parse(this.getClass().getResourceAsStream(Template.getFilesystemPath(curPath)));

				// Convert properties keys during import to plain text
				// If there's a properties file to actually do the converting
				if (this.getClass().getResourceAsStream(Template.getPropertiesPath(curPath)) != null) {
					XmlUtil.convertNLSKeys(templateXml, this, curPath, locale, Template.getFilesystemDir(curPath));
				}

				Template template = Template.create(templateXml);
				// Deleting first makes redeploying replace the existing copy with the same
				// resource name rather than conflict with it.
				client.deleteTemplate(template.getResourceName());
				client.createTemplate(template);
			}
			response.setStatus(HttpServletResponse.SC_CREATED);
		} catch (JfsHttpException e) {
			LoggingConcerns.TEMPLATES.error(e);
			response.setStatus(e.getStatusCode());
			throw new HttpException(e.getResponseContent(), e);
		} catch (IOException e) {
			throw e;
		} catch (Throwable e) {
			LoggingConcerns.TEMPLATES.error(e);
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			throw new HttpException(null, e);
		}
	}

	private void importUploadedTemplate(HttpServletRequest request, HttpServletResponse response) throws HttpException, IOException {
		ServletFileUpload upload = new ServletFileUpload();
		try {
			TemplateClient client = getTemplateClient();
			FileItemIterator iter = upload.getItemIterator(request);
			// Form fields are skipped and only the first file item is imported, because the method
			// returns right after it. If there are no file items, the status is left untouched.
			while (iter.hasNext()) {
				FileItemStream item = iter.next();
				if (item.isFormField())
					continue;
				Template template = Template.create(XmlUtil.parse(item.openStream()));

				// An uploaded sample replaces the existing template with the same id.
				if (template.isSample()) {
					client.deleteTemplate(template.getId());
				}

				client.createTemplate(template);
				response.setStatus(HttpServletResponse.SC_CREATED);
				return;
			}
		} catch (JfsHttpException e) {
			LoggingConcerns.TEMPLATES.error(e);
			response.setStatus(e.getStatusCode());
			throw new HttpException(e.getResponseContent(), e);
		} catch (IOException e) {
			throw e;
		} catch (Throwable e) {
			LoggingConcerns.TEMPLATES.error(e);
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			throw new HttpException(Messages.getClientString("TemplateService.INVALID_TEMPLATE", request), e); //$NON-NLS-1$
		}
	}

	private void instantiateTemplate(String id, HttpServletRequest request, HttpServletResponse response) throws HttpException {
		try {
			TemplateContext templateContext = new TemplateContext(request);
			doInstantiateTemplate(id, templateContext, getTemplateClient(), request, response);
		} catch (Exception e) {
			String eMsg = e.getMessage();
			if (eMsg == null) {
				// An exception without a message falls back to toString(), so the HttpException
				// always carries some text.
				throw new HttpException(e.toString(), e);
			} else {
				Throwable cause = e.getCause();
				if (cause == null) {
					throw new HttpException(eMsg, e);
				} else {
					String cMsg = cause.getMessage();
					// If the cause message is null or already contained in the outer message, only
					// the outer message is used. Otherwise both are combined, for example "Failed
					// (timeout)", and the cause becomes the chained exception.
					if (cMsg == null || eMsg.indexOf(cMsg) >= 0) {
						throw new HttpException(eMsg, e);
					} else {
						throw new HttpException(NLS.bind("{0} ({1})", eMsg, cMsg), cause); //$NON-NLS-1$
					}
				}
			}
		}
	}

	/**
	 * Instantiates the template with the given id in the background: validates the user, the
	 * applications (and, for a sample, their versions) and the licences first, then runs the tasks
	 * the template parses into. Answers 202 with the Location of the task status to poll and the
	 * sample's name in a JSON body.
	 */
	public static void doInstantiateTemplate(String id, final TemplateContext templateContext, TemplateClient client,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The later casts to CompositeTask rely on this being a LoggingCompositeTask.
		ITask task = new LoggingCompositeTask(LoggingConcerns.TEMPLATES);

		Locale locale = request.getLocale();

		final Template template = client.getTemplate(id, locale);
		// An unknown id fails before any task is built, so no asynchronous work starts.
		if (template == null) {
			throw new HttpException(NLS.bind(
				Messages.getClientString("TemplateService.NO_TEMPLATE_WITH_ID", request), id)); //$NON-NLS-1$
		}

		// The tasks run on another thread: the request's contexts are set again there first.
		final LPAServiceContext lpaContext = LPAServiceContext.duplicateContext();
		final TeamServiceContext teamServerContext = TeamServiceContext.duplicateContextForBackground();
		((CompositeTask) task).addTask(new ITask() {
			public void run(IExecutionContext context) throws TaskException {
				LPAServiceContext.setCurrent(lpaContext);
				TeamServiceContext.setCurrent(teamServerContext);
			}
		});

		Collection<Application> applications = templateContext.getApplications();
		// With no applications, no prevalidation group is added and instantiation goes straight to
		// the parsed template tasks.
		if (applications.size() > 0) {
			CompositeTask validationTask = new CompositeTask();
			Set<com.ibm.team.lpa.common.util.resources.Application> supportedApplications = null;
			if (template.isSample()) {
				// Only fetched for samples. getApplication is only called under the same isSample
				// condition, so it never sees a null set.
				supportedApplications = AppHelper.instance(LpaConfiguration.getJfsRootServicesUtil()).getSupportedApplications();
			}
			for (final Application app : applications) {
				final URI rootservices = app.getRootServices();
				// This task only fills the execution context with the input that the
				// ValidationTask added right after it reads. The two must stay adjacent and in
				// this order for each application.
				validationTask.addTask(new ITask() {
					public void run(IExecutionContext context) throws TaskException {
						ValidationTaskInput input = new ValidationTaskInput(context);
						input.setHttpContext(templateContext.getHttpContext());
						input.setRootServicesUri(rootservices);
					}
				});
				validationTask.addTask(new ValidationTask(templateContext));
				if (template.isSample()) {
					// If we're instantiating a template for a sample, then we should make sure that we have the
					// right version of the application available
					final com.ibm.team.lpa.common.util.resources.Application resourcesApplication =
							getApplication(supportedApplications, app);
					if (resourcesApplication != null) {
						// This input task must precede its SampleValidationTask for the same
						// reason. When the application is not among the supported applications,
						// the sample check is skipped for it and no error is raised.
						validationTask.addTask(new ITask() {
							public void run(IExecutionContext context) throws TaskException {
								SampleValidationTaskInput input = new SampleValidationTaskInput(context);
								input.setApplicationIdentifier(resourcesApplication.getIdentifier());
								input.setApplicationTitle(resourcesApplication.getTitle());
								input.setApplicationVersion(resourcesApplication.getVersion().getValue());
								input.setApplicationBaseUrl(app.getBaseUri().toString());
								input.setHttpContext(templateContext.getHttpContext());
							}
						});
						validationTask.addTask(new SampleValidationTask(templateContext));
					}
				}
			}

			// Add a task to validate that we are licensed for the user and all applications we are about to act upon
			// (regardless of if it's a sample or not)
			validationTask.addTask(new ITask() {
				public void run(IExecutionContext context) throws TaskException {
					LicenseValidationTaskInput input = new LicenseValidationTaskInput(context);
					input.setHttpContext(templateContext.getHttpContext());
					input.setUserId(templateContext.getCurrentUserId());
					input.setJfsRootServicesUrl(LpaConfiguration.getJfsRootServicesUrl());
				}
			});
			validationTask.addTask(new LicenseValidationTask(templateContext));
			((CompositeTask) task).addMonitoredTask(Messages.getClientString("TemplateService.RUNNING_PREVALIDATION", request), //$NON-NLS-1$
				validationTask);
		}

		// The result JSON is built when the handler asks for it, so it reflects the resources the
		// context holds at that time rather than at submission.
		MonitoredTaskResultHandler handler = new MonitoredTaskResultHandler() {
			public String resultMessage() { return buildResult(templateContext); }
		};
		((CompositeTask) task).setResultHandler(handler);

		// The validation group is registered on the composite task before the template is parsed
		// into it.
		TemplateParser parser = new TemplateParser(templateContext, (CompositeTask) task, template.getContentInputStream());
		parser.parse();

		// Runs asynchronously. The caller receives 202 and a Location to poll instead of the final
		// result.
		AsyncTask asyncTask = new AsyncTask(task);
		asyncTask.run(templateContext);

		response.setStatus(HttpServletResponse.SC_ACCEPTED);
		// The Location is "<taskStatus service>/<task status uri>", with "?returnStatusDTO=true"
		// appended only when client=scripted.
		String taskStatusService = LpaConfiguration.getJfsRootServicesUtil().
				getService("http://galbenia.net/xmlns/foundation/lpa/1.0/", "taskStatus"); //$NON-NLS-1$ //$NON-NLS-2$
		StringBuffer locationValueSb = new StringBuffer();
		locationValueSb.append(taskStatusService);
		locationValueSb.append("/"); //$NON-NLS-1$
		locationValueSb.append(((CompositeTask) task).getTaskStatusUri());
		// if the client parameter was set to scripted then return the status DTO when querying the task status
		Map<String, String> queryParams = RequestUtil.getSingleValueQueryParams(request);
		if (queryParams.containsKey("client")) { //$NON-NLS-1$
			if ("scripted".equals(queryParams.get("client").toString())) { //$NON-NLS-1$ //$NON-NLS-2$
				locationValueSb.append("?"); //$NON-NLS-1$
				locationValueSb.append("returnStatusDTO"); //$NON-NLS-1$
				locationValueSb.append("=true"); //$NON-NLS-1$
			}
		}
		response.setHeader("Location", locationValueSb.toString()); //$NON-NLS-1$

		JSONObject parseResult = new JSONObject();
		TemplateDescription templateDescription = templateContext.getTemplateDescription();
		parseResult.put("sampleName", templateDescription.getName()); //$NON-NLS-1$

		writeJsonResponse(response, parseResult);
	}

	private static com.ibm.team.lpa.common.util.resources.Application getApplication(
			Set<com.ibm.team.lpa.common.util.resources.Application> resourceApplications, Application app) {
		// Applications are matched by comparing the rootservices URL strings. It returns null when
		// no supported application matches.
		for (com.ibm.team.lpa.common.util.resources.Application resourceApplication : resourceApplications) {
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
	private void respondWithAllTemplates(HttpServletRequest request, HttpServletResponse response,
			boolean includePermanent) throws Exception {

		// get the best locale the client browser will accept
		Enumeration<Locale> locales = ClientMessages.getLocales(request);
		Locale clientLocale = null;
		// This is the first locale from the client's accepted list, and when the list is empty it
		// is the JVM default. It decides both the display names and the isClientLocale marking.
		if (locales.hasMoreElements()) {
			clientLocale = locales.nextElement();
		} else {
			clientLocale = Locale.getDefault();
		}

		JSONArray json = new JSONArray();
		for (Template curTemplate : getTemplateClient().getTemplates(clientLocale, includePermanent)) {
			JSONObject templateJson = new JSONObject();
			templateJson.put("id", curTemplate.getId()); //$NON-NLS-1$
			templateJson.put("title", curTemplate.getTitle()); //$NON-NLS-1$
			templateJson.put("description", curTemplate.getDescription()); //$NON-NLS-1$
			// Every template is treated as requiring user input
			templateJson.put("requireUserInput", true); //$NON-NLS-1$
			templateJson.put("isSample", curTemplate.isSample()); //$NON-NLS-1$

			// Flag that indicates that an exact match for the client's preferred locale has already been found
			// among the locales of this template.
			boolean clientLocaleBestMatchFound = false;

			JSONArray localesJson = new JSONArray();
			for (String locale : curTemplate.getLocales()) {
				boolean hasSpecificCountry = false;
				Locale localeObj;

				// Only the first two parts are used. "fr_CA" gives language fr with country CA,
				// and "fr" gives a language-only locale.
				String[] localeParts = locale.split("_"); //$NON-NLS-1$
				if (localeParts.length == 1) {
					localeObj = new Locale(localeParts[0]);
				} else {
					hasSpecificCountry = true;
					localeObj = new Locale(localeParts[0], localeParts[1]);
				}

				JSONObject localeJson = new JSONObject();
				localeJson.put("id", locale); //$NON-NLS-1$
				if (hasSpecificCountry) {
					localeJson.put("name", NLS.bind( //$NON-NLS-1$
							Messages.getClientString("TemplateService.LANGUAGE_COUNTRY", request), //$NON-NLS-1$
							localeObj.getDisplayLanguage(clientLocale), localeObj.getDisplayCountry(clientLocale)));
				} else {
					localeJson.put("name", localeObj.getDisplayLanguage(clientLocale)); //$NON-NLS-1$
				}

				// If there is no best match locale found yet, then we need to determine if this one is the best.
				if (!clientLocaleBestMatchFound) {
					if (localeObj.getLanguage().equals(clientLocale.getLanguage())) {
						// This locale is a match for the client locale's language, but is not necessarily the best locale match.
						// If that's the case, then we will continue to set isClientLocale until a better match is found.
						localeJson.put("isClientLocale", "true"); //$NON-NLS-1$ //$NON-NLS-2$
					}

					// Once an exact match is found, no later locale is marked as the client locale.
					clientLocaleBestMatchFound = localeObj.equals(clientLocale);
				}

				localesJson.add(localeJson);
			}
			templateJson.put("locales", localesJson); //$NON-NLS-1$

			// A template can have multiple containers
			List<ArtifactContainer> artifactContainers = curTemplate.getArtifactContainers();
			// Containers and their nested lists are only written when non-empty, so clients must
			// treat these keys as optional.
			if (!artifactContainers.isEmpty()) {
				JSONArray artifactContainersJson = new JSONArray();
				templateJson.put("artifactContainers", artifactContainersJson); //$NON-NLS-1$
				for (ArtifactContainer container : artifactContainers) {
					JSONObject containerJson = new JSONObject();
					artifactContainersJson.add(containerJson);
					containerJson.put("id", container.getId()); //$NON-NLS-1$
					containerJson.put("domain", container.getDomain()); //$NON-NLS-1$
					if (container.getSubject() != null) {
						containerJson.put("subject", container.getSubject()); //$NON-NLS-1$
					}
					if (container.getTitle() != null) {
						containerJson.put("title", container.getTitle()); //$NON-NLS-1$
					}

					List<NamedIdentifier> processTemplates = container.getProcessTemplates();
					if (!processTemplates.isEmpty()) {
						JSONArray processTemplatesJson = new JSONArray();
						containerJson.put("processTemplates", processTemplatesJson); //$NON-NLS-1$
						for (NamedIdentifier processTemplate : processTemplates) {
							JSONObject processTemplateJson = new JSONObject();
							processTemplatesJson.add(processTemplateJson);
							processTemplateJson.put("processTemplateId", processTemplate.getId()); //$NON-NLS-1$
							processTemplateJson.put("processTemplateName", processTemplate.getName()); //$NON-NLS-1$
						}
					}

					List<NamedIdentifier> projectTemplates = container.getProjectTemplates();
					if (!projectTemplates.isEmpty()) {
						JSONArray projectTemplatesJson = new JSONArray();
						containerJson.put("projectTemplates", projectTemplatesJson); //$NON-NLS-1$
						for (NamedIdentifier projectTemplate : projectTemplates) {
							JSONObject projectTemplateJson = new JSONObject();
							projectTemplatesJson.add(projectTemplateJson);
							projectTemplateJson.put("projectTemplateId", projectTemplate.getId()); //$NON-NLS-1$
							projectTemplateJson.put("projectTemplateName", projectTemplate.getName()); //$NON-NLS-1$
						}
					}
					List<AssociationProvider> associations = container.getProvidedAssociations();
					if (!associations.isEmpty()) {
						JSONArray associationsJson = new JSONArray();
						containerJson.put("providesAssociations", associationsJson); //$NON-NLS-1$
						for (AssociationProvider association : associations) {
							JSONObject associationJson = new JSONObject();
							associationsJson.add(associationJson);
							associationJson.put("serviceLabel", association.getServiceLabel(request)); //$NON-NLS-1$
							associationJson.put("linkType", association.getLinkType()); //$NON-NLS-1$
							associationJson.put("target", association.getTargetId()); //$NON-NLS-1$
						}
					}
				}
			}

			json.add(templateJson);
		}

		response.setStatus(HttpServletResponse.SC_OK);
		StringEntity entity = new StringEntity(json.toString(), "UTF-8"); //$NON-NLS-1$
		entity.setContentType("text/json"); //$NON-NLS-1$
		writeEntityResponse(response, entity);
	}

	private void respondWithTemplateData(String id, HttpServletRequest request, HttpServletResponse response) throws Exception {
		Locale locale = request.getLocale();

		Template template = getTemplateClient().getTemplate(id, locale);

		StringEntity entity = new StringEntity(template.getContentString(), "UTF-8"); //$NON-NLS-1$
		entity.setContentType("plain/xml"); //$NON-NLS-1$
		// The id becomes the download file name, for example "abc" gives "abc.xml".
		response.setHeader("Content-Disposition", "attachment; filename=" + id + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		response.setStatus(HttpServletResponse.SC_OK);
		writeEntityResponse(response, entity);
	}

	private void respondWithPermanentTemplate(String id, HttpServletResponse response) throws Exception {
		InputStream inputStream = this.getClass().getResourceAsStream(Template.getFilesystemPath(id));

		// collect all bytes first so multi-byte characters are not split between reads
		ByteArrayOutputStream templateContent = new ByteArrayOutputStream();
		int bytesRead;
		byte[] buffer = new byte[4096];
		// read returns -1 at end of stream, which ends the loop. The whole content is decoded as
		// UTF-8 once, after all reads.
		while ((bytesRead = inputStream.read(buffer)) > 0) {
			templateContent.write(buffer, 0, bytesRead);
		}

		StringEntity entity = new StringEntity(templateContent.toString("UTF-8"), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		entity.setContentType("plain/xml"); //$NON-NLS-1$
		response.setHeader("Content-Disposition", "attachment; filename=" + id + ".xml"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		response.setStatus(HttpServletResponse.SC_OK);
		writeEntityResponse(response, entity);
	}

	/**
	 * Indicates if the given template id is an instance of a Permanent or Hidden template.
	 * 
	 * @param id The template id
	 * @return true if this is a Permanent (or Hidden) template, or false otherwise.
	 */
	private boolean isPermanentOrHiddenTemplate(String id) {
		// Permanent ids are checked first and hidden ids second. A match in either list is enough.
		for (String curId : Template.PERMANENT_TEMPLATES) {
			if (curId.equals(id)) return true;
		}
		for (String curId : Template.HIDDEN_TEMPLATES) {
			if (curId.equals(id)) return true;
		}
		return false;
	}

	/**
	 * The part of the URI after its first segment ("templates"): "templates/abc" gives "abc",
	 * "templates/a/b" gives "a/b", and "templates" or "templates/" gives "".
	 */
	protected String getPath(String relativeUri) {
		int propStartIndex = relativeUri.indexOf('/') + 1;
		return propStartIndex == 0 ? "" : relativeUri.substring(propStartIndex); //$NON-NLS-1$
	}
}
