package com.ibm.rdm.fronting.server.services.projecttemplates.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffDescriptor;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffService;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.validation.IResourceChangeValidator;
import com.ibm.rdm.fronting.server.common.validation.ValidationError;
import com.ibm.rdm.fronting.server.core.CoreParams;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.DefaultValidatorsService;
import com.ibm.rdm.fronting.server.core.internal.FakeContext;
import com.ibm.rdm.fronting.server.core.internal.IValidatorsService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.request.async.internal.IAsyncRRSCommandResult;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.ForbiddenException;
import com.ibm.rdm.fronting.server.exception.PermissionsForbiddenException;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants.Service;
import com.ibm.rdm.fronting.server.services.process.IOperationsService;
import com.ibm.rdm.fronting.server.services.process.OperationsParams;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.validation.ProjectTemplateDiffService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.RepositoryRoleCheck;
import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;

import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicStatusLine;
import org.eclipse.osgi.util.NLS;

/**
 *
 * Utilities for ProjectTemplates.
 *
 *
 */

public class ProjectTemplateUtil {

	/**
	 * Each constant carries the display title returned by getTemplateName. The constant names
	 * differ from those titles.
	 */
	public static enum ProjectTemplates {
		JKEClassic 						("JKE Banking Sample"),
		JKEBusinessRecoveryMatters 		("Agile Requirements Sample"),
		JKEEnterprise					("Traditional Requirements Sample"),
		JKEPrivateBankingAndSecurities  ("Use Case Requirements Sample"),
		AMR								("Systems Requirement Sample"),
		AgileTemplate  					("Agile Requirements Template"),
		RequirementsTemplateForTesters  ("Requirements Template for Testers"),
		SystemsTemplate        			("Systems Requirement Template"),
		TraditionalRequirements  		("Traditional Requirements Template"),
		UseCaseRequirements  			("Use Case Requirements Template"),
		MedicalDevicesTemplate  		("Medical Devices Template"),
		SAFeAgileTemplate  				("SAFe 4.0 Portfolio Component Template"),;

		private String queryName = "";
		private ProjectTemplates(String name) {
			queryName = name;
		}

		public String getTemplateName() {
			return queryName;
		}
	}

	//The logger
	private static Log logger = LogFactory.getLog(ProjectTemplateUtil.class);
	/**
	 * This is the reason phrase paired with status 202 in setAcceptedStatusLineOnResponse.
	 */
	private static final String ACCEPTED_TEXT = "Accepted";
	private static final String PROCESS_ACTIONS_CREATE = "create"; //$NON-NLS-1$

	/**
	 * Singleton ProjectTemplateUtil.
	 */
	private static ProjectTemplateUtil INSTANCE = new ProjectTemplateUtil();

	/**
	 * Get the ProjectTemplateUtil singleton instance.
	 *
	 * @return The ProjectTemplateUtil singleton instance.
	 */
	public static ProjectTemplateUtil getInstance() {
		// The instance is created when the class loads, and it holds no per-request state.
		return INSTANCE;
	}

	/**
	 * Given a front-side URL for a ProjectTemplate resource, retrieve the
	 * ProjectTemplate resource from the (RRS-internal) storage layer.
	 *
	 * @param frontSideUrl An RDM front-side URL.
	 *
	 * @return A successful response.
	 */
	private IServiceResponse doGetProjectTemplateResponse(String frontSideUrl) {
		return IStorageService.RETRIEVE.execute(new StorageParams().setURI(frontSideUrl));
	}

	/**
	 * Given a front-side URL for a ProjectTemplate resource, retrieve the
	 * ProjectTemplate resource from the (RRS-internal) storage layer.
	 *
	 * @param frontSideUrl An RDM front-side URL.
	 *
	 * @return The ProjectTemplate resource pojo.
	 */
	public ProjectTemplate doGetProjectTemplatePojo(String frontSideUrl) {
		ProjectTemplate projectTemplate = null;

		IServiceResponse jfsResponse = doGetProjectTemplateResponse(frontSideUrl);
		projectTemplate = new ProjectTemplate();
		projectTemplate.setResourceURL(frontSideUrl);
		// The response body is read as the template's serialized form.
		projectTemplate.deserialize(((InputStream)jfsResponse.getAdapter(InputStream.class)));

		return projectTemplate;
	}

	/**
	 * Using the RRS2 internal URL for the RDM1 resource and the archive attribute from the resource
	 * get a byte array representation of the RDM1 resource
	 *
	 * @param templateUrl URL for the current resource in RRS2 (internal URL). http://server/storage/projecttemplates/<id>
	 * @param projectTemplate Template for the resource
	 * @param context Context in which we are running
	 *
	 * @return byte array representation of the RDM1 resource
	 *
	 * @throws Exception
	 */
	public byte[] getTemplateArchiveAsBytes(String templateUrl, ProjectTemplate projectTemplate, InternalHttpExecutionContext context) throws Exception {

		//Get the path relative to the RRS2 internal URL of the archive
		String archiveRelUri = projectTemplate.getArchive();

		//Resolve relative url from template URI
		String archiveFrontSideUrl = getLocation(RelativeUriUtil.resolveRelativeUri(templateUrl,  archiveRelUri));

		// This starts from the request context's storage params, unlike
		// doGetProjectTemplateResponse, which uses bare params.
		StorageParams params = (StorageParams) context.getStorageParams().init(new StorageParams());
		IServiceResponse httpResponse = IStorageService.RETRIEVE.create(params.setURI(archiveFrontSideUrl)).execute();

		byte[] templateBytes = StreamUtil.toBytes((InputStream)httpResponse.getAdapter(InputStream.class));

		return templateBytes;
	}

	/**
	 * Using the RRS2 internal URL for the RDM1 resource and the archive attribute from the resource
	 * check the permission required to access to archive
	 *
	 * @param templateUrl URL for the current resource in RRS2 (internal URL). http://server/storage/projecttemplates/<id>
	 * @param projectTemplate Template for the resource
	 *
	 * @throws Exception
	 */
	public void checkAccessToTemplateArchive(String templateUrl, ProjectTemplate projectTemplate) throws Exception {

		//Get the path relative to the RRS2 internal URL of the archive
		String archiveRelUri = projectTemplate.getArchive();

		//Resolve relative url from template URI
		String archiveFrontSideUrl = getLocation(RelativeUriUtil.resolveRelativeUri(templateUrl,  archiveRelUri));

		logger.debug("archiveRelUri: " + archiveRelUri + ", archiveFrontSideUrl: " + archiveFrontSideUrl);
		RestParams restParams = new RestParams();
		// HEAD avoids moving the archive body. The response is discarded, so any denial has to
		// surface as an exception from execute().
		IRestClient.HEAD.create(restParams.setURI(archiveFrontSideUrl)).execute();
	}

	/**
	 * Query for a ProjectTemplate resource's URL.
	 *
	 * @param title The ProjectTemplate's title (filter).
	 * @param context The current HTTP request's context.
	 *
	 * @return The ProjectTemplate resource's URL, or null if the ProjectTemplate is not found.
	 * @throws Exception
	 */
	public static String queryForProjectTemplate(String title, InternalHttpExecutionContext context) throws Exception {
		String projectTemplatesServiceURI = Config.getInstance().getRDMFrontSideURL() + "/" + Service.ProjectTemplates.getFrontingName();
		// The title is placed inside a double-quoted literal, so it has to go through
		// escapeQueryLiteral. The type and isPartOf filters limit the matches to resources of this
		// service.
		QueryResults queryResults = QueryServiceUtil.query("rdf:type=<" + RRMProjectTemplates.projectTemplateType + "> and dc:isPartOf=<" + projectTemplatesServiceURI + "> and dc:title=\"" + escapeQueryLiteral(title) + "\"", null, null, context, null, false);
		// Only the first result is used, in whatever order the query returns them. Duplicate
		// titles are not reported.
		for (Iterator iterator = queryResults.getResults().iterator(); iterator.hasNext();)
		{
			Result result = (Result)iterator.next();
			return result.getBindingByName("resource").getUri();
		}
		return null;
	}

	/**
	 * Escape a value for use inside a double-quoted query string literal.
	 */
	private static String escapeQueryLiteral(String value) {
		// A null title passes through unchanged. String concatenation then puts the text null
		// between the quotes of the query.
		if (value == null) {
			return null;
		}
		// Backslashes are doubled before quotes are escaped, so the backslash added in front of
		// each quote is not doubled again. For example, x" becomes x\", while the reverse order
		// would give x\\", which ends the literal right after the backslash.
		return value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	/**
	 * This will validate the project template RDF model
	 */
	public void validateRequest(Model toModel, String resourceURI, String method) {

		//Get the project template diff service
		IResourceDiffService diffService = new ProjectTemplateDiffService();
		if (diffService!=null) {
			IResourceDiffDescriptor resourceDiffs = null;
			// Only PUT and POST build a descriptor; any other method reaches validation with null.
			// A PUT diffs the stored model against the incoming one, so the stored template must
			// already exist.
			if (HttpMethod.PUT.name().equals(method)) {
				Model fromModel = this.doGetProjectTemplatePojo(resourceURI).getResourceModel();
				try{
					resourceDiffs = diffService.getDiffDescriptor(fromModel, toModel);
				}catch (IllegalArgumentException e) {
					// A model the diff service rejects with IllegalArgumentException is reported
					// to the client as method-forbidden.
					throw RRSException.newMethodForbiddenException(e.getMessage());
				}
			} else if (HttpMethod.POST.name().equals(method)) {
				try {
					resourceDiffs = diffService.getCreationDescriptor(toModel);
				} catch (IllegalArgumentException e) {
					throw RRSException.newMethodForbiddenException(e.getMessage());
				}
			}
			validateResourceDiffs(resourceURI, resourceDiffs, method);
		}
	}

	/**
	 * Validate the diff object.
	 *
	 * @param requestURI
	 * @param resourceDiffs
	 */
	private void validateResourceDiffs(String requestURI, IResourceDiffDescriptor resourceDiffs, String method) {

		//Get the validators service
		IValidatorsService validatorsService = new DefaultValidatorsService();

		//Using the Diff object to choose the right validator
		IResourceChangeValidator validator = validatorsService.getValidatorForResourceChanges(
				FakeContext.fakeContext(new CoreParams(), method), Service.ProjectTemplates, resourceDiffs);
		// With no matching validator, the change is accepted without checks.
		if (validator != null) {

			//Invoke the validator with the diff object and get the validation errors
			List<ValidationError> errors = validator.validateChanges(resourceDiffs);
			// A single error rejects the whole request, and all errors are reported together.
			if (errors.size() > 0) {
				//Map the validation error to an exception and return the response
				throw DefaultValidatorsService.buildValidationErrorException(errors);
			}
		}
	}

	/**
	 * Resolve RRS URL to jfs URL
	 *
	 * @param requestURI
	 *
	 * @return resolved JFS URL
	 */
	String getLocation(String requestURI) {
		// Only the last segment of the resolved URL survives. For example,
		// .../projecttemplates/abc maps to the storage URL, then the storage namespace, then /abc.
		String name = getLastSegment(requestURI);
		String namespace = Service.ProjectTemplates.getStorageName();
	 	// Unlike getFrontSideUrl, no separator is added between the storage URL and the namespace.
	 	return Config.getInstance().getJFSStorageUrl() + namespace + "/" + name;
	}

	/**
	 * Resolve RRS URL to front-side URL
	 *
	 * @param requestURI
	 *
	 * @return resolved front-side URL
	 */
	String getFrontSideUrl(String requestURI) {
		String name = getLastSegment(requestURI);
		String namespace = Service.ProjectTemplates.getFrontingName();
	 	return Config.getInstance().getRDMFrontSideURL() + "/" + namespace + "/" + name;
	}

	/**
	 * Get the last path segment of a URL
	 *
	 * @param requestURI
	 *
	 * @return the last segment
	 */
	private String getLastSegment(String requestURI) {
		// When there is no slash, lastIndexOf gives -1, so the whole string is returned. A
		// trailing slash gives an empty name. Query strings and fragments are kept as part of the
		// name.
		String name = requestURI.substring(requestURI.lastIndexOf("/")  +1);
		return name;
	}

	/*
	 * Take in a Project/Model/Component URL and return the URL to this template's status endpoint
	 */
	public String buildStatusUrlForProjectUrl(String projectUrl) {
		
		// projectUrl is appended as the resourceContext value as it is, with no URL encoding.
		String responseUrl = Config.getInstance().getRDMFrontSideURL() + "/" +
				Service.ProjectTemplates.getFrontingName() + "/" + 
				"status" + "?" + 
				"resourceContext" + "=" +
				projectUrl;
		
		return responseUrl;
	}
	/**
	 * This method checks for repository role required to execute the operation.
	 *
	 * @throws RRSException and repository exception.
	 *
	 * @return void
	 */
	public void checkSecurity(String auditMessage) {

		if(!RepositoryRoleCheck.INSTANCE.isJazzAdminOrJazzProjectAdmin("projecttemplate", auditMessage)){
			throw RRSException.newMethodForbiddenException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).RRSException_0);
		}
	}

	/**
	 * This method checks permission and roles required to apply a template.
	 *
	 * @throws RRSException and repository exception.
	 *
	 * @return void
	 */
	public void checkSecurityForApplyTemplate(String projectUrl) {

		// Admins return here and skip the process permission check entirely.
		if(RepositoryRoleCheck.INSTANCE.isJazzAdminOrJazzProjectAdmin("projecttemplate", NLS.bind(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).AuditAdminApplyProjectTemplate, projectUrl))){
			return;
		}
		// Others need the create action on the components operation within the project's process
		// area.
		OperationsParams params = new OperationsParams();
		params.setOperation("com.ibm.rrs.team.cm.components");
		params.setProcessArea(projectUrl);
		params.setActions(new String[]{PROCESS_ACTIONS_CREATE});
		try{
			IOperationsService.CHECK.create(params).execute();
		}catch(ForbiddenException e){
			// Only a permission failure is turned into the generic forbidden message. Every other
			// ForbiddenException is rethrown unchanged.
			if(e.getCause().getClass().equals(PermissionsForbiddenException.class)){
				throw RRSException.newMethodForbiddenException(((ServerMessages) RRSNLS.getNLS(ServerMessages.class)).RRSException_0);
			}else{
				throw e;
			}
		}

	}

	/*
	 * Set the response status line to ACCEPTED - a value of 202
	 */
	public void setAcceptedStatusLineOnResponse (InternalHttpExecutionContext context) {
		// The request's protocol version is reused so that the status line matches the client's
		// HTTP version.
		BasicStatusLine statusLine = new BasicStatusLine(
				context.getRequest().getProtocolVersion(), 
				HttpStatus.SC_ACCEPTED,
				ACCEPTED_TEXT
				);
		context.getResponse().setStatusLine(statusLine);
	}

	/**
	 * Add the last-modified time for request status as a header on the 202 response.
	 */
	public void addLastModifiedHeader(InternalHttpExecutionContext context, IAsyncRRSCommandResult status) {

		RestParams params = (RestParams) context.getRestParams().init(new RestParams());
		IServiceResponse headResponse = null;
		if (status.getTaskUri() != null) {
			try {
				// GET rather than HEAD
				headResponse = IRestClient.GET.create(params.setURI(status.getTaskUri())).execute();
				String lastModified = headResponse.getLastModifiedTime();
				// The header is omitted when there is no task URI, when the task has no
				// last-modified time, or when the GET fails.
				if (lastModified != null) {
					context.getResponse().addHeader("X-Last-Modified-XSD", lastModified);
				}
			} catch (Exception e) {
				//don't kill the response if this fails...
				logger.error(e);
			}
		}
	}

	/**
	 * Add the last-modified time for request status as a header on the 202 response.
	 */
	public void addLastModifiedHeader(ServiceResponse response, IAsyncRRSCommandResult status, StorageParams storageParams) {
		if (status.getTaskUri() != null) {
			try {
				// This overwrites the URI on the caller's storageParams, so the caller sees the
				// task URI afterwards.
				storageParams.setURI(status.getTaskUri());
				IServiceResponse getResponse = ((IStorageService)Activator.getInstance()
						.getService(IStorageService.class)).retrieveResource(storageParams);
				// A failed retrieval leaves the response's last-modified time as it was, since the
				// exception is only logged.
				response.setLastModifiedTime(getResponse.getLastModifiedTime());
			} catch (Exception e) {
				//don't kill the response if this fails...
				e.printStackTrace();
				logger.error(e);
			}
		}
	}

}
