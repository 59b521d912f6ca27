package com.ibm.team.jis.lqe.http.client;

import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jis.lqe.http.HttpResponseUtil;
import com.ibm.team.jis.lqe.resource.json.JSONArray;

import java.io.IOException;
import java.io.InputStreamReader;
import java.text.MessageFormat;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.apache.jena.atlas.web.ContentType;

/**
 * A Response Handler for JSONArrays. This parses the JSON response into a JSONArray.
 * 
 * @see JSONArray#parse(java.io.Reader)
 */
public class JSONArrayResponseHandler implements ResponseHandler<JSONArray>
{
	/**
	 * Per-call state, so a handler instance should not be shared between concurrent requests.
	 */
	protected int _sc = 0;
	protected String _reason = null;

    /**
     * Handles the response from the request. If the content type is text/json or application/json
     * the content is parsed into a JSONArray.
     * 
     * @param response
     *            The response from the request
     * @throws InvalidJSONException if the response has no content 
     * @throws IOException - as required by the HttpClient#execute flow
     * @throws ClientProtocolException - as required by the HttpClient#execute flow
     */
    @Override
    public JSONArray handleResponse( HttpResponse response )
    	throws ClientProtocolException, IOException
    {
		// Recorded before any check, so the status and reason stay readable after handleResponse
		// throws.
		_sc = response.getStatusLine().getStatusCode();
		_reason = response.getStatusLine().getReasonPhrase();

		JSONArray json;

    	HttpEntity entity = response.getEntity();
    	try
    	{
    		// Non-200 responses go to HttpErrorHandler.responseToException before the content is
    		// examined.
    		if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK )
    			HttpErrorHandler.responseToException( response, null );
    		
    		if( entity == null )
    			throw new InvalidJSONException( "Missing JSON content" );

    		// Verify the response is JSON
    		Header contentTypeHeader = response.getFirstHeader( "Content-Type" );
    		// A missing Content-Type is accepted and parsed as JSON. Only an explicit non-JSON
    		// type is rejected.
    		if( contentTypeHeader != null )
    		{
    			ContentType contentType = ContentType.parse(contentTypeHeader.getValue());
    			if( contentType != null && !"text/json".equals( contentType.getContentType() ) && 
    					!"application/json".equals( contentType.getContentType() ) )
    			{
    				throw new ClientProtocolException( MessageFormat.format( "Bad Content-Type header.  Expected {0} or {1}, but got {2}.", new Object[]
    																		 { "text/json",
    																		   "application/json",
    																		   contentType.getContentType() }
    																		 ) );
    			}
    		}

			// The body is always decoded as UTF-8, whatever charset the header names.
			json = JSONArray.parse( new InputStreamReader( entity.getContent(), "UTF-8" ) );
    		HttpResponseUtil.finalize( response );
    	}
    	finally
    	{
    		// Runs on every path, including exceptions, so the rest of the entity is consumed.
    		// Errors here are ignored so they do not replace the result or the original exception.
    		try
    		{
    			if( entity != null )
    				EntityUtils.consume( entity );
    		}
    		catch( IOException e )
    		{
    			// ignore
    		}
    	}
    	return json;
    }
    
    public int getStatusCode()
    {
    	return _sc;
    }
    
    public String getReasonPhrase()
    {
    	return _reason;
    }
    
}
