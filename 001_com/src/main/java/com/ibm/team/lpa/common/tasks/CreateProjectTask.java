package com.ibm.team.lpa.common.tasks;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Date;
import java.util.Locale;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.CreateProjectTaskInput;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Task that creates a project in ccm through utilizing jp06 service
 *
 */
public class CreateProjectTask extends AbstractTask implements ITask {

    /**
     * These element names are written with the jp06 prefix below; NAME is written with the rm
     * prefix.
     */
    private static final String VISIBILITY = "visibility"; //$NON-NLS-1$

    private static final String PROJECT_TEMPLATE_ID = "projectTemplateId"; //$NON-NLS-1$

    private static final String TEMPLATE_ID = "templateId"; //$NON-NLS-1$

    private static final String SUMMARY = "summary"; //$NON-NLS-1$

    private static final String DESCRIPTION = "description"; //$NON-NLS-1$

    private static final String NAME = "name"; //$NON-NLS-1$

    private static final String ACCESS = "access"; //$NON-NLS-1$

    /**
     * Namespace attribute for the jp06 schema
     */
    private static final String XMLNS_JP06_ATTR = "xmlns:jp06"; //$NON-NLS-1$

    private static final String TEMPLATE_LOCALE = "templateLocale"; //$NON-NLS-1$

    private static final String USER_URL = "user-url"; //$NON-NLS-1$

    private static final String MEMBERS = "members"; //$NON-NLS-1$

    private static final String MEMBER = "member"; //$NON-NLS-1$

    /**
     * Namespace attribute for the RM schema
     */
    private static final String XMLNS_RM_ATTR = "xmlns:rm"; //$NON-NLS-1$
    /**
     * Namespace prefix for the RM schema
     */
    private static final String XMLNS_RM_PREFIX = "rm"; //$NON-NLS-1$

    /**
     * Root element name for jp06
     */
    private static final String PROJECT_AREA = "project-area"; //$NON-NLS-1$

    /**
     * Namespace prefix for the jp06 schema
     */
    private static final String XMLNS_JP06_PREFIX = "jp06"; //$NON-NLS-1$

    private HttpClient fHttpClient;



    /**
     * Constructor
     */
    public CreateProjectTask(HttpClient httpClient) {
        super();
        fHttpClient = httpClient;
    }


    /**
     * Task execution
     * @throws TaskException
     */
    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        final CreateProjectTaskInput projInput = (CreateProjectTaskInput) getTaskInput(context);
        
        final HttpContext httpContext = projInput.getHttpContext();
        final HttpHost host = new HttpHost(projInput.getHostname(), projInput.getPort());
        // getProjectServicesUri adds a trailing slash when missing, so the URL may be given with
        // or without one.
        final String uri = this.getProjectServicesUri(projInput.getUrl());
        final HttpPost method = new HttpPost(uri);
        final HttpEntityEnclosingRequest request = (HttpEntityEnclosingRequest)method;
        
        String projectName = projInput.getProjectName();
        // The suffix is an underscore and the current time in milliseconds, so repeated runs get
        // distinct names unless two start in the same millisecond.
        if (projInput.useRandomSuffix()){
            projectName = new StringBuilder(projInput.getProjectName())
            .append("_").append(new Date().getTime()).toString(); //$NON-NLS-1$
        }

        // the XML payload is built by hand
        final StringEntity xml;
        try {
            final StringWriter sw = new StringWriter();
            // The XML declaration must come first, before the root element.
            sw.append(Constants.XML_VERSION);
            // Child elements are written in this order: name, members, template, visibility,
            // summary, description, access.
            sw.append("<").append(PROJECT_AREA).append(" ").  //$NON-NLS-1$ //$NON-NLS-2$
                append(XMLNS_RM_ATTR).append("=\"").append(escapeXml(projInput.getRmUrl())).append("\">").  //$NON-NLS-1$ //$NON-NLS-2$
                append("<").append(XMLNS_RM_PREFIX).append(":").append(NAME).append(">").         //$NON-NLS-1&//$NON-NLS-2$
                 append(escapeXml(projectName)).append("</").append(XMLNS_RM_PREFIX).append(":").  //$NON-NLS-1$ //$NON-NLS-2$
                 append(NAME).append(">");       //$NON-NLS-1$
                 
            // add members if requested
            if(projInput.addMembers()){
               // getMemberUserIds() must not return null when addMembers() is true; an empty array
               // adds no members.
               final String[] userIds = projInput.getMemberUserIds();
               for(int i = 0; i < userIds.length; i++){
                   // Each user id is written in its own members element holding a single member.
                   sw.append("<").append(XMLNS_JP06_PREFIX).  //$NON-NLS-1$
                 append(":").append(MEMBERS).append(">").                  //$NON-NLS-1$
                 append("<").append(XMLNS_JP06_PREFIX).append(":").append(MEMBER).append(">").  //$NON-NLS-1$ //$NON-NLS-2$
                 append("<").append(XMLNS_JP06_PREFIX).append(":").append(USER_URL).append(">"). //$NON-NLS-1$ //$NON-NLS-2$
                 append(escapeXml(projInput.getJazzUserServiceUrl())).append("/oslc/users/").append(escapeXml(userIds[i])). //$NON-NLS-1$
                 append("</").append(XMLNS_JP06_PREFIX).append(":").append(USER_URL).append(">").  //$NON-NLS-1$ //$NON-NLS-2$
                 append("</").append(XMLNS_JP06_PREFIX).append(":").append(MEMBER).append(">").  //$NON-NLS-1$ //$NON-NLS-2$
                 append("</").append(XMLNS_JP06_PREFIX).append(":").append(MEMBERS).append(">"); //$NON-NLS-1$ //$NON-NLS-2$  
               }

            }
            
            // write out template if configured
            if(projInput.useTemplate()){
              // The template locale comes from the JVM default locale, not from the input.
              sw.append("<").append(XMLNS_JP06_PREFIX).append(":").append(TEMPLATE_LOCALE).append(">").            //$NON-NLS-1$ //$NON-NLS-2$
              append(Locale.getDefault().toString()).append("</").          //$NON-NLS-1$
              append(XMLNS_JP06_PREFIX).append(":").        //$NON-NLS-1$
              append(TEMPLATE_LOCALE).append(">");       //$NON-NLS-1$
              sw.append("<").append(XMLNS_JP06_PREFIX).append(":").append(TEMPLATE_ID).append(" ").    //$NON-NLS-1$ //$NON-NLS-2$
              append("item-url=\"").append(escapeXml(projInput.getRmUrl())).append("\"></").
              append(XMLNS_JP06_PREFIX).append(":").append(TEMPLATE_ID).append(">");
              sw.append("<").append(XMLNS_JP06_PREFIX).append(":").append(PROJECT_TEMPLATE_ID).  
              append(" item-url=\"").append(escapeXml(projInput.getRmUrl())).append("\"></").append(XMLNS_JP06_PREFIX).
              append(":").append(PROJECT_TEMPLATE_ID).append(">");
            }
            
            // write out the other stuff
            sw.append("<").append(XMLNS_JP06_PREFIX).append(":").append(VISIBILITY).append(">public</").  //$NON-NLS-1$ //$NON-NLS-2$
            append(XMLNS_JP06_PREFIX).append(":").append(VISIBILITY).
            append(">").          //$NON-NLS-1$
            append("<").append(XMLNS_JP06_PREFIX).append(":").append(SUMMARY).append(">").  //$NON-NLS-1$ //$NON-NLS-2$
            append(escapeXml(projectName)).append("</").append(XMLNS_JP06_PREFIX).append(":").append(SUMMARY).  //$NON-NLS-1$ //$NON-NLS-2$
            append(">").        //$NON-NLS-1$
            append("<").append(XMLNS_JP06_PREFIX).append(":").append(DESCRIPTION).append(">").  //$NON-NLS-1$ //$NON-NLS-2$
            append(escapeXml(projInput.getDesc())).append("</").append(XMLNS_JP06_PREFIX).append(":").  //$NON-NLS-1$ //$NON-NLS-2$
            append(DESCRIPTION).append(">").        //$NON-NLS-1$
            append("<").append(XMLNS_JP06_PREFIX).append(":").append(ACCESS).append(">admin</").  //$NON-NLS-1$ //$NON-NLS-2$
            append(XMLNS_JP06_PREFIX).append(":").append(ACCESS).append(">").          //$NON-NLS-1$ //$NON-NLS-2$
            append("</").append(PROJECT_AREA).append(">");                 //$NON-NLS-1$ //$NON-NLS-2$

            // The body is declared as UTF-8; any failure while building it is wrapped with -1 as
            // its code.
            xml = new StringEntity(sw.getBuffer().toString(), "application/xml", "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (final Exception e) {
            throw new TaskException(this, -1, e);
        }
        
        method.addHeader(Constants.ACCEPT_HEADER_NAME, Constants.XML_TYPE);
        method.addHeader(Constants.CONTENT_TYPE_HEADER_NAME, Constants.XML_TYPE);
        
        // The template id is logged even when useTemplate() is false and no template is sent.
        final String sb = new StringBuilder("Creating ccm project: ") //$NON-NLS-1$
                .append(this.getProjectServicesUri(projInput.getUrl()))
                .append(" using template " + projInput.getTemplateId()).toString(); //$NON-NLS-1$ 
        System.out.println(sb);
        System.out.println("Following is the XML used for this request: \n" + xml); //$NON-NLS-1$
        context.log(sb);
        request.setEntity(xml);
        
        // execute the API call to create the project area
        final HttpResponse response;
        try {
            response = fHttpClient.execute(host, method, httpContext);
        } catch (final IOException e) {
            throw new TaskException(this, -1, e);
        }
        final int statusCode = response.getStatusLine().getStatusCode();
        // Only 200 counts as success; the response body goes into the exception otherwise.
        if(statusCode == HttpStatus.SC_OK){
            context.log("......Project successfully created. " + statusCode); //$NON-NLS-1$
        }else{
            final String responseString = HttpResponseUtil.getResponseText(response);
            throw new TaskException(this, statusCode, responseString);
        }
       
    }
    


    /**
     * Builds the project areas service URI for the given server URL.
     * @param url the server URL
     * @return the project areas service URI
     */
    private String getProjectServicesUri(String url) {
        // Both "ccm" and "ccm/" yield "ccm/service/.../project-areas". A null url throws a
        // NullPointerException.
        if(!url.endsWith("/")){ //$NON-NLS-1$
            url = url + "/"; //$NON-NLS-1$
        }
        return new StringBuilder(url).append("service/com.ibm.team.process.internal.common.IJazzProcessProjectAreaService").  //$NON-NLS-1$
                    append("/project-areas").toString(); //$NON-NLS-1$
    }

    /**
     * Escapes a value for use in XML text or attribute content.
     */
    private static String escapeXml(Object value) {
        // & is replaced first so the entities added after it are not escaped twice: a<b&c becomes
        // a&lt;b&amp;c. The apostrophe is left as is, and the attributes here are quoted with
        // double quotes. A null value becomes the text "null".
        return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                .replace(">", "&gt;").replace("\"", "&quot;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * Return the input object
     * @param context 
     */
    @Override
    public AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new CreateProjectTaskInput(context);
    }  
    
    
    /**
     * Return the output object.
     * @param context
     * @return the output object
     */
    @Override
	public AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return null;
    }
}
