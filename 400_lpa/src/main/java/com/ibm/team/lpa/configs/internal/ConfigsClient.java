/*
 * Client for the configuration storage area: builds storage, frontside and post URLs from
 * LpaParams, and sends validated configs as POST, PUT or DELETE requests through the inherited
 * execute with a buffered handler. Every write passes its response to one static
 * LastModifiedHelper shared by all instances. Reads go through getConfig, which takes the last
 * path segment as the resource name and parses the reply into a Config with its server references
 * mapped back to URL form.
 */
package com.ibm.team.lpa.configs.internal;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.lpa.clients.LastModifiedHelper;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.jfs.clients.AbstractResourceClient;
import com.ibm.team.lpa.common.util.XmlUtil;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.w3c.dom.Document;

public class
    ConfigsClient
    extends AbstractResourceClient
{
    public
    ConfigsClient(
        HttpParams params,
        HttpContext context )
    {
        super();
    }

    public
    String
    getStorageUrl(
        HttpParams params,
        HttpContext context,
        String id )
    {
        // Storage and frontside URLs both append the id as one more path segment; the id is not
        // encoded here.
        return LpaParams.getConfigStorageAreaUrl( params, context ) + "/" + id; //$NON-NLS-1$
    }

    public
    String
    getFrontsideUrl(
        HttpParams params,
        HttpContext context,
        String id )
    {
        return LpaParams.getConfigFrontsideUrl( params ) + "/" + id; //$NON-NLS-1$
    }


    public
    String
    getPostUrl(
        HttpParams params,
        HttpContext context )
    {
        return LpaParams.getConfigStorageAreaUrl( params, context );
    }

    public
    HttpResponse
    createConfig(
        Config config,
        HttpParams params,
        HttpContext context )
        throws HttpException,
            IOException
    {
        // Validation runs before any request is built, so a rejected config sends nothing.
        config.validate();
        HttpPost post = createPostRequest( params, context, config );
        HttpResponse response = execute( post, context, _bufferedResponseHandler );
        // The response goes to the helper and back to the caller without a status check here.
        lastModifiedHelper.update( response );
        return response;
    }

    public
    HttpResponse
    deleteConfig(
        Config config,
        HttpParams params,
        HttpContext context )
        throws HttpException,
            IOException
    {
        HttpDelete post = createDeleteRequest( params, context, config );
        HttpResponse response = execute( post, context, _bufferedResponseHandler );
        lastModifiedHelper.update( response );
        return response;
    }
    
    public
    HttpResponse
    updateConfig(
        Config config,
        HttpParams params,
        HttpContext context )
        throws HttpException,
            IOException
    {
        config.validate();
        HttpPut put = createPutRequest( params, context, config );
        HttpResponse response = execute( put, context, _bufferedResponseHandler );
        lastModifiedHelper.update( response );
        // Only 200 and 201 count as success; any other status goes to ErrorUtils, after the
        // last-modified helper has already seen the response.
        if( 200 != response.getStatusLine().getStatusCode() && 201 != response.getStatusLine().getStatusCode() ) {
            ErrorUtils.handleErrorResponse( response, null );
        }
        return response;
    }

    /**
     * @param uri
     * @return the part of uri after its last '/', or an empty string if uri has no '/'
     */
    protected
    String
    getPath(
        final String uri )
    {
        // For example, 'a/b/cfg' gives lastIndexOf 3, start 4 and 'cfg'; with no '/', lastIndexOf
        // is -1 so the start is 0 and the result is empty. A trailing '/' also yields an empty
        // string.
        int propStartIndex = uri.lastIndexOf( '/' ) + 1;
        return propStartIndex == 0 ? "" : uri.substring( propStartIndex ); //$NON-NLS-1$
    }
    
    /**
     * Given a project URI, extract the config name and retrieve the config
     * 
     * @param uri - the URI for the resource to retrieve
     * @param context - the http context
     * @return the Config with the given ID
     * @throws HttpException
     * @throws IOException
     */
    public Config
    getConfig(
        String uri,
        HttpParams params,
        HttpContext context )
        throws HttpException,
            IOException
    {
    	if (uri == null) {
    		return null;
    	}
    	String resourceName = getPath(uri);
        // An empty last segment, as from a trailing '/' or a uri without any '/', means there is
        // no config to fetch.
        if (resourceName == null || resourceName.length() < 1) {
            return null;
        }
		HttpGet get = createGetRequest( params, context, resourceName );
		// The handler builds the Config, so the cast holds; it returns null on 404.
		return (Config)execute( get, context, new ConfigRecordResponseHandler( resourceName, uri ) );
	}

    public
    boolean
    isConfigAdmin(
        Config config,
        String userUri,
        List<String> userRoles,
        HttpContext httpContext )
    {
        // The decision rests only on userRoles, which must not be null: either admin role grants
        // rights, and config, userUri and the context play no part.
        if( userRoles.contains( "JazzAdmins" ) ) { //$NON-NLS-1$
            return true;
        }
        if( userRoles.contains( "JazzProjectAdmins" ) ) { //$NON-NLS-1$
            return true;
        }
        return false;
    }

    // This helper will record any last modified date we're given
    private static LastModifiedHelper lastModifiedHelper = new LastModifiedHelper();

	/**
	 * Turns a GET response into a Config named by the resource name given at construction.
	 */
	protected
    class
    ConfigRecordResponseHandler
    implements ResponseHandler<Config>
{
    public
    ConfigRecordResponseHandler(
        String resourceName,
        String about )
    {
        _resourceName = resourceName;
        _about = about;
    }

    public Config
    handleResponse(
       HttpResponse response )
       throws  ClientProtocolException,
           IOException
    {
        Config config;
        try {
            // A 404 becomes null so callers can tell a missing record from a failure; the finally
            // block still consumes the response.
            if( HttpStatus.SC_NOT_FOUND == response.getStatusLine().getStatusCode() ) {
                // not found, return null.
                return null;
            } else if( HttpStatus.SC_OK != response.getStatusLine().getStatusCode() ) {
                // Otherwise, the server returned an unexpected status code.
                ErrorUtils.handleErrorResponse( response, null );
            }

            // 200 OK
            Document document = XmlUtil.parse( response.getEntity().getContent() );
            // Maps references to URL form, the reverse of the TO_JPI conversion Config applies
            // before storing.
            XmlUtil.convertRenamedServerReferences(document, IRdfJPIMappingService.MappingDirection.TO_URL);

            config = Config.create( _resourceName, document );
        } catch( Exception e ) {
            // Any exception raised here, including parse errors and whatever ErrorUtils throws, is
            // rethrown as an IOException carrying only the message.
            throw new IOException( e.getMessage() );
        } finally {
            // Make sure the response is entirely consumed.
            HttpResponseUtil.finalize( response );
        }
        return config;
    }

    protected final String _resourceName;
    protected final String _about;
    }

} // ConfigsClient
