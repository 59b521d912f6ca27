/*
 * Shared, stateless helpers for the project template services. Front-side template URLs are mapped
 * to JFS storage locations by keeping only the last path segment and prefixing the configured
 * storage URL and the service namespace; templates and their archives are then fetched or
 * access-checked through the storage service. validateRequest parses incoming RDF, diffs it
 * against the stored template on PUT or builds a creation descriptor on POST, and runs any
 * registered validator. Other helpers build status URLs, enforce the admin role, set 202 responses
 * and copy last-modified times from a task URI.
 */
package com.ibm.rdm.fronting.server.services.projecttemplates.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.rdm.fronting.server.Activator;
import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffDescriptor;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffService;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.RRMModel;
import com.ibm.rdm.fronting.server.common.jena.core.RRMProjectTemplates;
import com.ibm.rdm.fronting.server.common.projecttemplates.ProjectTemplate;
import com.ibm.rdm.fronting.server.common.query.QueryResults;
import com.ibm.rdm.fronting.server.common.query.Result;
import com.ibm.rdm.fronting.server.common.util.RelativeUriUtil;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.validation.IResourceChangeValidator;
import com.ibm.rdm.fronting.server.common.validation.ValidationError;
import com.ibm.rdm.fronting.server.core.IServiceResponse;
import com.ibm.rdm.fronting.server.core.http.IRestClient;
import com.ibm.rdm.fronting.server.core.http.RestParams;
import com.ibm.rdm.fronting.server.core.internal.DefaultValidatorsService;
import com.ibm.rdm.fronting.server.core.internal.IValidatorsService;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.core.internal.RequestUtils;
import com.ibm.rdm.fronting.server.core.jpi.internal.ServiceResponse;
import com.ibm.rdm.fronting.server.core.request.async.internal.IAsyncRRSCommandResult;
import com.ibm.rdm.fronting.server.core.storage.IStorageService;
import com.ibm.rdm.fronting.server.core.storage.StorageParams;
import com.ibm.rdm.fronting.server.exception.RRSException;
import com.ibm.rdm.fronting.server.services.RRCConstants;
import com.ibm.rdm.fronting.server.services.history.HistoryService;
import com.ibm.rdm.fronting.server.services.projecttemplates.internal.validation.ProjectTemplateDiffService;
import com.ibm.rdm.fronting.server.services.query.internal.QueryServiceUtil;
import com.ibm.rdm.fronting.server.util.Config;
import com.ibm.rdm.fronting.server.util.RepositoryRoleCheck;
import com.ibm.team.jfs.app.http.util.HttpConstants;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpRequest;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicStatusLine;

public class ProjectTemplateUtil {
    private static Log logger = LogFactory.getLog(ProjectTemplateUtil.class);
    private static final String ACCEPTED_TEXT = "Accepted";

    /**
     * The instance is created eagerly and holds no fields of its own, so every caller shares the
     * same helper.
     */
    private static ProjectTemplateUtil INSTANCE = new ProjectTemplateUtil();

    public static ProjectTemplateUtil getInstance() {
        return INSTANCE;
    }


    
    public IServiceResponse doGetProjectTemplateResponse(
    		String frontSideUrl, 
    		InternalHttpExecutionContext context) throws Exception {
    	
        //find the location of the resource in JFS
        String storageUrl = getLocation(frontSideUrl);

        // The retrieve call receives the mapped storage URL, not the front-side URL the caller
        // passed in.
        StorageParams params = (StorageParams) context.getStorageParams().init(new StorageParams());
        return IStorageService.RETRIEVE.create(params.setURI(storageUrl)).execute();
    }
    
    public ProjectTemplate doGetProjectTemplatePojo(
    		String frontSideUrl, 
    		InternalHttpExecutionContext context) throws Exception {

    	    ProjectTemplate projectTemplate = null;
    		// The template keeps the front-side URL as its resource URL, so later relative archive
    		// paths are resolved against the public address.
    		IServiceResponse jfsResponse = doGetProjectTemplateResponse(frontSideUrl, context);
    		
            projectTemplate = new ProjectTemplate();
            projectTemplate.setResourceURL(frontSideUrl);

            projectTemplate.deserialize((InputStream)jfsResponse.getAdapter(InputStream.class));
            return projectTemplate;
    }    


    public byte[] getTemplateArchiveAsBytes(String templateUrl, ProjectTemplate projectTemplate, 
    		InternalHttpExecutionContext context) throws Exception {

            //Let's find the archive in JFS
            String archiveRelUri = projectTemplate.getArchive();
            // The template stores its archive as a relative reference. It is resolved against the
            // template URL and then mapped to storage by its last segment, like the template
            // itself.
            String archiveFrontSideUrl = getLocation(RelativeUriUtil.resolveRelativeUri(templateUrl,archiveRelUri));

            StorageParams params = (StorageParams)context.getStorageParams().init(new StorageParams());

            IServiceResponse httpResponse = IStorageService.RETRIEVE.create(params.setURI(archiveFrontSideUrl)).execute();
            // The whole archive is buffered in memory as a byte array.
            byte [] templateBytes = StreamUtil.toBytes( (InputStream)httpResponse.getAdapter(InputStream.class));
		
			return templateBytes;
 
    }
   
    
    public void checkAccessToTemplateArchive(String templateUrl, ProjectTemplate projectTemplate,
    		InternalHttpExecutionContext context) throws Exception {
            //Let's find the archive in JFS
            String archiveRelUri = projectTemplate.getArchive();
            String archiveFrontSideUrl = getLocation(RelativeUriUtil.resolveRelativeUri(templateUrl,archiveRelUri));

            StorageParams params = (StorageParams)context.getStorageParams().init(new StorageParams());

            // CHECK uses the same URL mapping as getTemplateArchiveAsBytes but only tests access;
            // no archive content is read.
            IStorageService.CHECK.create(params.setURI(archiveFrontSideUrl)).execute();
    }
    
    public static String queryForProjectTemplate(String title, 
    		InternalHttpExecutionContext context) throws Exception {
        // The URI becomes the dc:isPartOf constraint, so only templates belonging to this service
        // match the title.
        String projectTemplatesServiceURI = new StringBuilder(String.valueOf(Config.getInstance().getRDMFrontSideURL())).append("/")
                .append(RRCConstants.Service.ProjectTemplates.getName()).toString();

        // The query matches on type, service membership and an exact title. The title is escaped
        // first, so a title such as say "hi" becomes say \"hi\" inside the quoted literal.
        QueryResults queryResults = QueryServiceUtil.query(new StringBuilder(
        		"rdf:type=<").append(RRMProjectTemplates.projectTemplateType).append(
        		"> and dc:isPartOf=<").append(projectTemplatesServiceURI).append(
        			"> and dc:title=\"").append(escapeQueryLiteral(title)).append("\"").toString(), null,
                    null, context, null, false);


        // The loop returns on its first iteration, so only the first result's resource binding is
        // used. With no results it falls through to null.
        for(Iterator<Result> iterator = queryResults.getResults().iterator();iterator.hasNext();)
        {
        	Result result = iterator.next();
        	return result.getBindingByName("resource").getUri();
        	
        }
        return null;

    }

    private static String escapeQueryLiteral(String value) {
        // A null title stays null; StringBuilder then appends the four characters null into the
        // query text.
        if (value == null) {
            return null;
        }
        // Backslashes are escaped before quotes. The reverse order would double the backslash just
        // added for each quote; with this order, a\b becomes a\\b and a"b becomes a\"b.
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }
    
    public byte[] validateRequest(
    		InternalHttpExecutionContext context, 
    		byte[] resourceBytes, 
    		String resourceURI) throws Exception {
   	
		 HttpRequest request = context.getRequest();

    	//this model will contain the updated set of resource properties coming in the request
		Model toModel = RRMModel.initialiseRRMModel();
		// The resource URI is the base, so relative references in the body, including an empty
		// rdf:about, resolve to the resource itself.
		toModel.read(new ByteArrayInputStream(resourceBytes), resourceURI, null);

    	IResourceDiffService diffService = new ProjectTemplateDiffService();

    	IResourceDiffDescriptor resourceDiffs = null;

    	// The diff kind is chosen from the request method. Any method other than PUT or POST
    	// leaves resourceDiffs null, and that null is still passed to validation.
    	if(HttpConstants.HttpMethod.PUT.name().equals(request.getRequestLine().getMethod()) ){

            //load the current resource from JFS
    		StringWriter bookmarkStringWriter = new StringWriter();
    		// The stored template is serialized to RDF/XML-ABBREV so it can be reparsed the same
    		// way as the incoming body.
    		doGetProjectTemplatePojo(resourceURI, context).getResourceModel().write(
    				bookmarkStringWriter, "RDF/XML-ABBREV");
    		String resourceString = bookmarkStringWriter.toString();
    		resourceString = resourceString.replace(resourceURI+"\"", "\"");
    		byte[] currentResourceBytes = resourceString.getBytes(CharSet.Utf8.toString());

    		//this model will contain the existing resource's current properties
    		Model fromModel = RRMModel.initialiseRRMModel();

    	    fromModel.read(new ByteArrayInputStream(currentResourceBytes), resourceURI, null);

    		try{
    			// The diff service signals disallowed changes with IllegalArgumentException, which
    			// is turned into a forbidden error carrying its message.
    			resourceDiffs = diffService.getDiffDescriptor(fromModel, toModel);
    		}catch (IllegalArgumentException e) {
    			throw RRSException.newMethodForbiddenException( e.getMessage() ); //TODO: externalize this message
			}
    	}else if(HttpConstants.HttpMethod.POST.name().equals(request.getRequestLine().getMethod())){
    		//this resource is new so let's get the descriptor
    		
    		try{
    			// A new resource has nothing to diff against, so the whole incoming model is
    			// described as a creation.
    			resourceDiffs = diffService.getCreationDescriptor(toModel);
    		}catch (IllegalArgumentException e) {
    			throw RRSException.newMethodForbiddenException( e.getMessage() ); //TODO: externalize this message
			}
    	}

    	// Validation failures surface as exceptions; reaching the return means the change was
    	// accepted.
    	validateResourceDiffs(context, RequestUtils.getRequestURI(request), resourceDiffs);

    	// The caller's bytes are returned unchanged, not the reparsed model.
    	return resourceBytes;

    }

    private void validateResourceDiffs(InternalHttpExecutionContext context, String requestURI,
    		IResourceDiffDescriptor resourceDiffs) throws Exception,
			RRSException {

        IValidatorsService validatorsService = new DefaultValidatorsService();

        // A null validator means nothing is registered for these changes, and the request passes
        // without checks.
        IResourceChangeValidator validator = validatorsService.getValidatorForResourceChanges(context, RRCConstants.Service.ProjectTemplates, resourceDiffs);

        if(validator != null){

	        List<ValidationError> errors = validator.validateChanges(resourceDiffs);
            // All errors are collected into one exception, so the client sees every failure at
            // once.
            if(errors.size() > 0) {
                throw DefaultValidatorsService.buildValidationErrorException(errors);
            }
		}
	}

	/**
	 * For example, .../project-templates/abc maps to the JFS storage URL followed directly by the
	 * namespace, then /abc. No separator is added between the storage URL and the namespace.
	 */
	String getLocation(String requestURI){
        String name = getLastSegment(requestURI);
        String namespace = RRCConstants.Service.ProjectTemplates.getNamespace();

        return new StringBuilder(String.valueOf(Config.getInstance().getJFSStorageUrl()))
        	.append(namespace).append("/").append(name).toString();
    }


    /**
     * This works like getLocation but uses the front-side URL, a slash and the service name, so
     * only the last segment of the input survives.
     */
    String getFrontSideUrl(String requestURI) {
        String name = getLastSegment(requestURI);
        String namespace = RRCConstants.Service.ProjectTemplates.getName();

        return new StringBuilder(String.valueOf(Config.getInstance().getRDMFrontSideURL())).append("/")
                .append(namespace).append("/").append(name).toString();
    }

    private String getLastSegment(String requestURI) {
        // When there is no slash, lastIndexOf returns -1 and the whole string is kept. A trailing
        // slash yields an empty name.
        String name = requestURI.substring(requestURI.lastIndexOf("/") + 1);
        return name;
    }


	public String buildStatusUrlForProjectUrl(String projectUrl) {
		// This produces <front-side>/<service>/status?resourceContext=<projectUrl>, the parameter
		// the status service's GET reads to find a project's task. The project URL is appended
		// without encoding.
		String responseUrl = new StringBuilder().append(Config.getInstance().getRDMFrontSideURL())
        .append("/").append(RRCConstants.Service.ProjectTemplates.getName())
        .append("/").append("status")
        .append("?")
        .append("resourceContext")
        .append("=")
        .append(projectUrl).toString();
		return responseUrl;
	}

    public void checkSecurity(InternalHttpExecutionContext context) throws RRSException {
        //If the user doesn't have administrator access, reject the request
        if (!RepositoryRoleCheck.INSTANCE.hasRole(context, RepositoryRoleCheck.RepositoryRole.JazzProjectAdmins)) {
        	// This is the same JazzProjectAdmins check the template service applies to HEAD.
        	throw RRSException.newMethodForbiddenException(	RRSNLS.getNLS(ServerMessages.class).RRSException_0);
        }
    }

    /**
	 * Set the response header to return an Accepted(202) http status code
	 * @param context
	 */
	public void setAcceptedStatusLineOnResponse(InternalHttpExecutionContext context) {
		// The status line reuses the request's protocol version, so the response matches the
		// client's HTTP version.
		BasicStatusLine statusLine = new BasicStatusLine(context.getRequest().getProtocolVersion(), HttpStatus.SC_ACCEPTED,
		        ACCEPTED_TEXT);
		context.getResponse().setStatusLine(statusLine);
	}


	/**
	 * Add the last modified time of this template (fetched using a GET of the task URI) to the http response
	 * @param context
	 * @param status
	 */
	public void addLastModifiedHeader(InternalHttpExecutionContext context, IAsyncRRSCommandResult status) {
		RestParams params = (RestParams) context.getRestParams().init(new RestParams());
	    IServiceResponse headResponse = null;
	    // Without a task URI nothing is fetched and no header is added.
	    if(status.getTaskUri() != null) {
	        try {
	            // get the Resource
	            headResponse = IRestClient.GET.create(params.setURI(status.getTaskUri())).execute();
	            String lastModified = headResponse.getLastModifiedTime();
	            if(lastModified != null) {
	                // The header is added only when the task response reports a last-modified
	                // time.
	                context.getResponse().addHeader("X-Last-Modified-XSD", lastModified);
	            }
	        } catch (Exception e) {
	            HistoryService.logger.error(e);
	        }
	    }
	}


	/**
	 * This variant reads the task resource through the storage service directly and records the
	 * time on the response object instead of adding a header.
	 */
	public void addLastModifiedHeader(ServiceResponse response, IAsyncRRSCommandResult status, StorageParams storageParams) {
	    if(status.getTaskUri() != null) {
	        try {
	            // get the Resource
	        		storageParams.setURI((status.getTaskUri()));
	            IServiceResponse getResponse = ((IStorageService)  
	            		Activator.getInstance().getService(IStorageService.class)).retrieveResource(storageParams);
	            response.setLastModifiedTime(getResponse.getLastModifiedTime());
	        } catch (Exception e) {
	            // Errors are printed and logged but not rethrown, so the response keeps whatever
	            // last-modified time it had before.
	            e.printStackTrace();
	            HistoryService.logger.error(e);
	        }
	    }
	}
 
}
