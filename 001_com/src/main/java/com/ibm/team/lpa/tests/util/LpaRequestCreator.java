package com.ibm.team.lpa.tests.util;

import com.ibm.team.lpa.tests.http.nonapi.ProjectObject;
import com.ibm.team.lpa.tests.http.nonapi.TemplateObject;

import java.io.File;
import java.text.MessageFormat;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.protocol.HTTP;

import org.apache.http.HttpRequest;

/**
 * Static factories for HTTP requests against the LPA frontside; the public constructor holds no
 * state.
 */
public class LpaRequestCreator
{
	// Formatting for JSON is too difficult where java templating is used
	// (a literal { in JSON would be read as a MessageFormat element)
	// So write { as LCURLY and substitute it back after formatting
	private static final String PROJECT_JSON_NAME = "LCURLY\"\":LCURLY\"http://purl.org/dc/terms/title\":[LCURLY\"type\":\"literal\",\"value\":\"{0}\"}],\"http://purl.org/dc/terms/description\":[LCURLY\"type\":\"literal\",\"value\":\"\"}],\"http://www.w3.org/1999/02/22-rdf-syntax-ns#type\":[LCURLY\"type\":\"uri\",\"value\":\"http://jazz.net/xmlns/foundation/lpa/1.0/Project\"}],\"http://jazz.net/xmlns/foundation/lpa/1.0/context\":[]}}";
	/**
	 * Same body as PROJECT_JSON_NAME, but {1} fills the description, which the other template
	 * leaves empty.
	 */
	private static final String PROJECT_JSON_NAME_DESC = "LCURLY\"\":LCURLY\"http://purl.org/dc/terms/title\":[LCURLY\"type\":\"literal\",\"value\":\"{0}\"}],\"http://purl.org/dc/terms/description\":[LCURLY\"type\":\"literal\",\"value\":\"{1}\"}],\"http://www.w3.org/1999/02/22-rdf-syntax-ns#type\":[LCURLY\"type\":\"uri\",\"value\":\"http://jazz.net/xmlns/foundation/lpa/1.0/Project\"}],\"http://jazz.net/xmlns/foundation/lpa/1.0/context\":[]}}";
    /**
     * LpaTemplatesService action prefix to process a template
     */
    public static final String TEMPLATES_ACTION = "action="; //$NON-NLS-1$
	/**
	 *  LpaTemplatesService action value recognised to deploy predefined templates
	 */
	public static final String TEMPLATES_ACTION_DEPLOY = "deployPredefinedTemplates"; //$NON-NLS-1$
    
	
	/**
	 * Values are inserted as is, without JSON escaping, so a double quote or backslash in a name
	 * breaks the body. A null argument is written as "null". The replacement runs after
	 * formatting, so any "LCURLY" inside an argument also becomes {.
	 */
	private static String getContent(String pattern, Object... params)
	{
		// The order matters: replacing first would leave { in the pattern for MessageFormat to
		// parse as an argument element.
		return MessageFormat.format(pattern, params).replace("LCURLY", "{"); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	
	public LpaRequestCreator()
	{
		// Empty constructor.
	}

	/**
	 * Create a Request to add a current project.
	 *  
	 * @param projectName The String name to embed in the project json data.
	 * @return The new Request.
	 */
	public static HttpPost createProjectPostRequest(final String projectName, final String projectDescription) throws Exception
	{
		final HttpPost request;
		
		request = new HttpPost(LpaUriConstants.LPA_PROJECTS_URI);
		// A null description selects the template whose description is empty; an empty string
		// gives the same body through the other template.
		if (projectDescription == null)
		{
			request.setEntity(new StringEntity(getContent(PROJECT_JSON_NAME, projectName), HTTP.UTF_8));
		}
		else
		{
			request.setEntity(new StringEntity(getContent(PROJECT_JSON_NAME_DESC, projectName, projectDescription), HTTP.UTF_8));
		}		
		request.setHeader("Accept", "application/json"); //$NON-NLS-1$//$NON-NLS-2$
		request.setHeader("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		return request;
	}

	public static HttpRequest createProjectPutRequest(final ProjectObject projectObject, final String newName, final String newDescription) throws Exception
	{
		final HttpPut  request;
		
		// The PUT goes to the project's own URI and carries the full body, so the description sent
		// is empty when newDescription is null.
		request = new HttpPut(projectObject.getProjectUri());
		
		if (newDescription == null)
		{
			request.setEntity(new StringEntity(getContent(PROJECT_JSON_NAME, newName), HTTP.UTF_8));
		}
		else
		{
			request.setEntity(new StringEntity(getContent(PROJECT_JSON_NAME_DESC, newName, newDescription), HTTP.UTF_8));
		}		
		request.setHeader("Accept", "application/json"); //$NON-NLS-1$//$NON-NLS-2$
		request.setHeader("Content-Type", "application/json"); //$NON-NLS-1$ //$NON-NLS-2$
		return request;
	}
	

	/**
	 * Create a delete request for the project
	 * @param projects
	 * @return
	 */
	public static HttpRequest createProjectDeleteRequest(final ProjectObject projects)
	{
		final HttpDelete request;
		
		request = new HttpDelete(projects.getProjectUri());
		return request;
	}

    /**
     * Create a POST request to deploy default templates.
     * 
     * @return a POST Request.
     * @throws Exception 
     */
    public static HttpPost createDeployTemplatesPostRequest() throws Exception
    {
        HttpPost request;
        StringEntity entity;

        // Create the request
        request = new HttpPost(LpaUriConstants.LPA_TEMPLATES_URI);

        // Form-encoded body "action=deployPredefinedTemplates"; unlike the project requests it
        // sets no Accept header.
        entity = new StringEntity(TEMPLATES_ACTION + TEMPLATES_ACTION_DEPLOY, HTTP.UTF_8);
        entity.setContentType("application/x-www-form-urlencoded"); //$NON-NLS-1$
        request.setEntity(entity);

        return request;
    }
    

    /**
     * Create a DELETE request for the specified template instance.
     * 
     * @param template
     *            The single instance of a template to be deleted.
     * @return The DELETE request to be processed by the LPA Templates service.
     * @throws Exception 
     */
    public static HttpDelete createTemplateDeleteRequest(
            final TemplateObject template) throws Exception
    {
        HttpDelete request;
        
        // Create the request
        request = new HttpDelete(LpaUriConstants.LPA_TEMPLATES_URI + "/" + template.getTemplateUri()); //$NON-NLS-1$

        return request;
    }
    
    /**
     * Create a POST request to upload a template.
     * 
     * @param templateLocation
     *            The location where the template file/s can be obtained.
     * @return a POST Request.
     * @throws Exception 
     */
    public static HttpPost createTemplateUploadRequest(
            File templateLocation) throws Exception
    {
        HttpPost request;

        // Create the request
        request = new HttpPost(LpaUriConstants.LPA_TEMPLATES_URI);
        // Create a MultipartEntity for the request and add in the template file
        @SuppressWarnings("deprecation")
		MultipartEntity entity = new MultipartEntity();
        // The file is sent under the form field "catalogImportFile"; FileBody reads it when the
        // request is written, so it must still exist then.
        ContentBody fileBody = new FileBody(templateLocation);

        entity.addPart("catalogImportFile", fileBody); //$NON-NLS-1$

        request.setEntity(entity);
        return request;
    }
}
