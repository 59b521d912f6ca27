/*
 * REST handler for one project's configuration: GET downloads it as an attachment, POST imports an
 * uploaded XML file, and DELETE removes it after an admin-role check. Each handler reads the
 * 'project' query parameter, keeps the part after its last '/' as the resource name, and answers
 * 400 when that is null. All three share one ConfigsClient created lazily under a lock, which
 * turns the name into a frontside URL and talks to the storage area.
 */
package com.ibm.team.lpa.configs.internal;

import com.ibm.team.jfs.app.InitializationException;
import com.ibm.team.jfs.app.RequestParams;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpForbiddenException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.common.http.ContentNegotiationParams;
import com.ibm.team.lpa.common.jfs.clients.JfsUserClient;
import com.ibm.team.lpa.common.services.AbstractLpaRestHandler;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class
    ConfigsService
    extends AbstractLpaRestHandler
{
    /**
     * Called when the handler starts; it fixes the shared client to these params and context,
     * since later getConfigClient calls reuse it.
     */
    public void
    init(
        HttpParams params,
        HttpContext context )
        throws InitializationException, IOException
    {
        // Initialize the shared config client
        getConfigClient( params, context );

        // Declares the JSON entity content types as the request types this handler supports.
        ContentNegotiationParams.setSupportedRequestContentTypes( params,
                                                                  JSONEntity.SUPPORTED_CONTENT_TYPES );
    }

    static
    ConfigsClient
    getConfigClient(
        HttpParams params,
        HttpContext context )
    {
        synchronized( _configClientLock )
        {
            // Creation under the lock builds one client for the whole class; the first caller's
            // params and context are used, and every later caller gets the same instance.
            if( _configClient == null ) {
                _configClient = new ConfigsClient( params, context );
            }
        }
        return _configClient;
    }

    static ConfigsClient _configClient;
    static Object _configClientLock = new Object();

private static final ILog logger = LoggingConcerns.CONFIG;

    protected String getPath( HttpRequest request )
    {
        String path = RequestParams.getPathInfo(request.getParams());
        // Skips the first path segment: '/configs/abc' finds the second '/' at 8 and returns
        // 'abc'; a path with no second '/' gives -1 + 1 = 0 and an empty string.
        int propStartIndex = path.indexOf( '/', 1 ) + 1;
        return propStartIndex == 0 ? "" : path.substring( propStartIndex ); //$NON-NLS-1$
    }
    
    /**
     * Given a project URI, extract the configuration name
     *
     * @param uri - the project URI
     * @return the part after the last '/', or null if there is none
     */
    protected String getPath(final String uri)
    {
        // Null or empty yields null, which each handler turns into a 400 response.
        if ( uri == null || uri.length()==0) {
            return null;
        }
        int propStartIndex = uri.lastIndexOf( '/' );
        // A '/' at index 0 or none at all gives null, so 'abc' and '/abc' are rejected while
        // 'p/abc' yields 'abc'; a trailing '/' yields an empty string, not null.
        return propStartIndex <= 0 ? null : uri.substring( propStartIndex+1 );
    }

    private static final String DOT_XML = ".xml"; //$NON-NLS-1$

    private static final String DOT_TXT = ".txt"; //$NON-NLS-1$

    private static final String UNDERSCORE = "_"; //$NON-NLS-1$

    private static final String SPACE = " "; //$NON-NLS-1$

    /**
     * handles delete
     */
    public void
    doDelete(
        HttpRequest request,
        HttpResponse response,
        HttpContext context )
        throws HttpException,
            IOException
    {
        if(logger.isTraceEnabled()) logger.trace("ConfigService.doDelete()"); //$NON-NLS-1$

        Map<String,String> queryParams = RequestUtil.getSingleValueQueryParams(request);
		String projectUri = queryParams.get("project");
		String resourceName = getPath(projectUri);
        if ( resourceName == null )
        {
            response.setStatusCode( HttpStatus.SC_BAD_REQUEST );
            formatDojoIframeJsonResponse( response, null );
        } else {
            ConfigsClient configClient = getConfigClient( request.getParams(), context );
            // get the previous config
            Config config = configClient.getConfig( configClient.getFrontsideUrl( request.getParams(), context, resourceName ), request.getParams(), context );
            if (config == null) {
                throw new HttpBadRequestException("There is no configuration record to delete");
            }

            // check their ability to update this config, and reject if they don't have privs
            JfsUserClient jfsUserClient = new JfsUserClient();
            List<String> userRoles = Arrays.asList(jfsUserClient.getCurrentUserRoles(context));
            // Only the role list decides; the config and user URI are passed along but
            // isConfigAdmin does not read them.
            if (!configClient.isConfigAdmin(config, jfsUserClient.getCurrentUser(context), userRoles, context)) {
                throw new HttpForbiddenException("You may not perform this action because you are not a member of the JazzAdmins or JazzProjectAdmins groups.");
            }

            HttpResponse jfsResponse = configClient.deleteConfig( config, request.getParams(), context );
            // Storage success for delete is exactly 200; anything else, including 204, goes to
            // ErrorUtils.
            if ( jfsResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK ) {
                ErrorUtils.handleErrorResponse( jfsResponse, null );
            }

            // Content-Location echoes the request URI.
            response.addHeader( HttpHeaders.CONTENT_LOCATION, request.getRequestLine().getUri() );
        }
    }

    /**
     * handles retrieving XML for the config.
     */
    public void
    doGet(
        HttpRequest request,
        HttpResponse response,
        HttpContext context )
        throws HttpException,
            IOException
    {
        if(logger.isTraceEnabled()) logger.trace("ConfigService.doGet()"); //$NON-NLS-1$

        Map<String,String> queryParams = RequestUtil.getSingleValueQueryParams(request);
		String projectUri = queryParams.get("project");
		String resourceName = getPath(projectUri);
        if ( resourceName == null )
        {
            response.setStatusCode( HttpStatus.SC_BAD_REQUEST );
            formatDojoIframeJsonResponse( response, null );
        } else {
            respondWithConfigData( resourceName, request, response, context );
        }
    }

    /**
     * handles create/modify by posting XML for the config
     */
    public void
    doPost(
        HttpRequest request,
        HttpResponse response,
        HttpContext context )
        throws HttpException,
            IOException
    {
        if(logger.isTraceEnabled()) logger.trace("ConfigService.doPost()"); //$NON-NLS-1$

        Map<String,String> queryParams = RequestUtil.getSingleValueQueryParams(request);
		String projectUri = queryParams.get("project");
		String resourceName = getPath(projectUri);
        if ( resourceName == null ) 
        {
            response.setStatusCode( HttpStatus.SC_BAD_REQUEST );
            formatDojoIframeJsonResponse( response, null );
        } else {
            HttpServletRequest servletRequest = (HttpServletRequest)RequestParams.getServletRequest(request.getParams());
            // Only multipart uploads are accepted; a plain XML body gets a 400.
            if( ServletFileUpload.isMultipartContent( servletRequest ) ) {
                try {
                    importUploadedConfig( resourceName, servletRequest, request, response, context );
                    // success
                    formatDojoIframeJsonResponse( response, null );
                } catch( HttpException e )
                {
                    JSONObject errResponse = new JSONObject();
                    // importUploadedConfig sets the status before it throws, so the JSON reports
                    // the storage or error status, with the exception message as reason.
                    errResponse.put("statusCode", response.getStatusLine().getStatusCode());
                    errResponse.put("reasonPhrase", e.getMessage());
                    formatDojoIframeJsonResponse( response, errResponse );
                }
            } else {
                response.setStatusCode( HttpStatus.SC_BAD_REQUEST );
                formatDojoIframeJsonResponse( response, null );
            }
        }
    }

    @SuppressWarnings("unchecked")
    private
    void
    importUploadedConfig(
        String resourceName,
        HttpServletRequest servletRequest,
        HttpRequest request,
        HttpResponse response,
        HttpContext context )
        throws HttpException
    {
        // Streaming API: parts are read in order straight from the request, so each part's stream
        // must be consumed before moving to the next.
        ServletFileUpload upload = new ServletFileUpload();
        try {
            ConfigsClient configClient = getConfigClient( request.getParams(), context );

            FileItemIterator iter = upload.getItemIterator( servletRequest );
			while( iter.hasNext() ) {
				FileItemStream item = iter.next();
				// Form fields are skipped; the first file part is parsed, stored and ends the
				// loop, so later files are ignored. With no file part the method returns without
				// setting a status and doPost reports success.
				if( !item.isFormField() ) {

				    // parse the config XML
				    Config config = Config.create( resourceName, XmlUtil.parse( item.openStream() ) );
				    HttpResponse resp = configClient.updateConfig( config, request.getParams(), context );

                    // pass the storage server's status code through
                    response.setStatusCode( resp.getStatusLine().getStatusCode() );

                    return;
                }
            }
        } catch( JfsHttpException e ) {
            logger.error(e);
            // A storage-side HTTP error keeps its own status, and its response content becomes the
            // message.
            response.setStatusCode(e.getStatusCode());
            throw new HttpException( e.getResponseContent(), e );
        } catch( Throwable e ) {
            logger.error(e);
            // Any other failure, such as unparsable XML or an upload read error, becomes a 500
            // with a localized invalid-config message.
            response.setStatusCode( HttpStatus.SC_INTERNAL_SERVER_ERROR );
            throw new HttpException( Messages.getClientString( "ConfigService.INVALID_CONFIG", request  ), e ); //$NON-NLS-1$
        }
    }

    private
    void
    respondWithConfigData(
        String id,
        HttpRequest request,
        HttpResponse response,
        HttpContext context )
        throws HttpException,
            IOException
    {
        ConfigsClient configClient = getConfigClient( request.getParams(), context );
        // The frontside URL ends in the id, so getConfig's last-segment lookup recovers the same
        // id.
        Config config = configClient.getConfig( configClient.getFrontsideUrl( request.getParams(), context, id ), request.getParams(), context );

        Map<String,String> queryParams = RequestUtil.getSingleValueQueryParams(request);
        // projectName only serves as a file-name hint for Content-Disposition; it plays no part in
        // finding the config.
        String projectName = queryParams.get("projectName");

        String fileName = null;
        String extension = null;
        // A missing config still answers 200, with a localized text message in a .txt attachment
        // instead of XML.
        if ( config == null ) {
            extension = DOT_TXT;
        } else {
            extension = DOT_XML;
        }

        if( projectName != null )
        {   // Use the project name as file name only if, with spaces replaced, it needs no URL encoding
            projectName = projectName.replaceAll( SPACE, UNDERSCORE );
            // Example: 'My Project' becomes 'My_Project', which encodes unchanged, giving
            // 'My_Project.xml'; 'a&b' encodes to 'a%26b', so the file is named after the id
            // instead.
            if( URLEncoder.encode( projectName, "UTF-8" ).equals( projectName ) ) //$NON-NLS-1$
            {
                fileName = projectName + extension;
            }
        }
        if( fileName == null ) {
            // Falls back to the resource id when projectName is absent or would need encoding.
            fileName = id + extension;
        }

        HttpEntity entity;
        if( config == null ) {
            entity = new StringEntity( Messages.getClientString( "ConfigsService.NO_CONFIG_DATA_FOR_PROJECT", request  ), HTTP.UTF_8 ); //$NON-NLS-1$
        } else {
            // Sends the XML as built at creation, with references in URL form, labelled as UTF-8
            // XML.
            entity = config.getResponseEntity( request );
        }
        response.setHeader( HttpHeaders.CONTENT_DISPOSITION, "attachment; filename=" + fileName ); //$NON-NLS-1$
        response.setEntity( entity );
        response.setStatusCode( HttpStatus.SC_OK );
    }

}
