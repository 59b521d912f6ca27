/*
 * Static helpers for HttpClient responses: collecting one response's caching and
 * conditional-request headers, copying them onto another response, and closing an entity's content
 * stream. No instance can be made, since the private constructor throws even when reached by
 * reflection.
 */
package com.ibm.team.jis.lqe.http;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpMessage;
import org.apache.http.HttpResponse;

public class HttpResponseUtil
{
    public static ArrayList<Header> getCacheAndConditionalResponseHeaders( HttpResponse r )
    {
        if (r == null)
        {
            throw new IllegalArgumentException( "argument response must not be null" );
        }

        ArrayList<Header> headers = new ArrayList<Header> (  );
        // caching headers
        addHeaderFrom ( r, "Cache-Control", headers );
        addHeaderFrom ( r, "Pragma", headers );
        addHeaderFrom ( r, "Expires", headers );
        addHeaderFrom ( r, "Age", headers );
        // conditional request headers
        addHeaderFrom ( r, "ETag", headers );
        addHeaderFrom ( r, "Last-Modified", headers );
        // non-standard extensions
        addHeaderFrom ( r, "X-Last-Modified-XSD", headers );
        addHeaderFrom ( r, "X-Last-Modified-User", headers );

        return headers;

    }
    
    public static void copyCacheAndConditionalResponseHeaders( HttpResponse from, HttpResponse to )
    {
        if (to == null)
        {
            throw new IllegalArgumentException( "argument to must not be null" );
        }
        
        // A null from fails here with IllegalArgumentException, so both arguments are required.
        ArrayList<Header> headers = getCacheAndConditionalResponseHeaders( from );
        for (Header h : headers)
        {
            // addHeader appends, so headers already on to are kept alongside the copies.
            to.addHeader ( h );
        }
    }

    /**
     * Closes the entity's content stream without reading the rest of it; a null response, entity
     * or stream is a no-op, and an IOException from getContent or close is swallowed.
     */
    public static void finalize( HttpResponse response )
    {
        if (response == null)
            return;

        HttpEntity entity = response.getEntity ();
        try
        {
            if (entity != null)
            {
                InputStream is = entity.getContent ();
                if (is != null)
                    is.close ();
            }
        }
        catch (IOException e)
        {
            // ignore
        }
    }

    private static void addHeaderFrom( HttpMessage m, String name, ArrayList<Header> headers )
    {
        if (m.containsHeader ( name ))
        {
            // Every header with this name is added, duplicates included, in the order the response
            // returns them.
            Header[] hs = m.getHeaders ( name );
            for (Header h : hs)
            {
                headers.add ( h );
            }
            
        }
    }
    
    private HttpResponseUtil()
    {
        throw new UnsupportedOperationException( "Instance creation is not supported." );
    }
}
