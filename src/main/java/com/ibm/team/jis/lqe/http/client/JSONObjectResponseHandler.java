package com.ibm.team.jis.lqe.http.client;

import com.ibm.team.jis.lqe.http.HttpErrorHandler;
import com.ibm.team.jis.lqe.http.HttpResponseUtil;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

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
 * A Response Handler for JSONObjects. This parses the JSON response into a JSONObject.
 * 
 * @see JSONObject#parse(java.io.Reader)
 */
public class JSONObjectResponseHandler implements ResponseHandler<JSONObject>
{
	/**
	 * Per-call state, so one handler instance should serve one request at a time.
	 */
	protected int _sc = 0;
	protected String _reason = null;

    /**
     * Handles the response from the request. If the content type is text/json or application/json
     * the content is parsed into a JSONObject.
     * 
     * @param response The response from the request
     * @return a JSONObject constructed from the response
     * @throws InvalidJSONException if the response has no content 
     * @throws IOException - as required by the HttpClient#execute flow
     * @throws ClientProtocolException - as required by the HttpClient#execute flow
     */
    @Override
    public JSONObject handleResponse( HttpResponse response )
    	throws ClientProtocolException, IOException
    {
		// Captured first so callers can read the status and reason even when handleResponse
		// throws.
		_sc = response.getStatusLine().getStatusCode();
		_reason = response.getStatusLine().getReasonPhrase();

		JSONObject json;

    	HttpEntity entity = response.getEntity();
    	try
    	{
    		// Any status other than 200 is handed to HttpErrorHandler.responseToException before
    		// the body is checked.
    		if( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK )
    			HttpErrorHandler.responseToException( response, null );

    		if( entity == null )
    			throw new InvalidJSONException( "Missing JSON content" );
    			
    		// Verify the response is JSON
    		Header contentTypeHeader = response.getFirstHeader( "Content-Type" );
    		// Without a Content-Type header the body is still parsed. Only a declared type other
    		// than text/json or application/json fails.
    		if( contentTypeHeader != null )
    		{
    			ContentType contentType = ContentType.parse(contentTypeHeader.getValue());
    			if( contentType != null && !"text/json".equals( contentType.getContentType() )  && 
    					!"application/json".equals( contentType.getContentType() ) )
    			{
    				throw new ClientProtocolException( MessageFormat.format( "Bad Content-Type header.  Expected {0} or {1}, but got {2}.", new Object[]
    																		 { "text/json",
    																		   "application/json",
    																		   contentType.getContentType() }
    																		 ) );
    			}
    		}

			// UTF-8 is used regardless of any charset parameter.
			json = JSONObject.parse( new InputStreamReader( entity.getContent(), "UTF-8" ) );
    		HttpResponseUtil.finalize( response );
    	}
    	finally
    	{
    		// Always drains the entity, on success or failure. IOExceptions from draining are
    		// swallowed so they cannot mask the outcome.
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
