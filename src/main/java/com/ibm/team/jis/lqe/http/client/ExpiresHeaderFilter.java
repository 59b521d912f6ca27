/*
 * Response interceptor that collapses repeated Expires headers into one. With two or more, each
 * value is parsed with DateUtil.parseTimeRFC2616, the latest parsed time wins, and all Expires
 * headers are replaced by a single one formatted with DateUtil.formatTimeRFC822. A response with
 * zero or one Expires header passes through unchanged.
 */
package com.ibm.team.jis.lqe.http.client;

import com.ibm.team.jis.lqe.util.DateUtil;

import java.io.IOException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Combines multiple Expires headers in a response into a single header carrying the latest of the parsed times.
 */
public class ExpiresHeaderFilter implements HttpResponseInterceptor
{
    private final static Log _log = LogFactory.getLog( ExpiresHeaderFilter.class ); 

    @Override
    public void process(final HttpResponse response, final HttpContext context) throws HttpException, IOException
    {
        Header[] expiresHeaders = response.getHeaders( "Expires" );
        
        if ( _log.isDebugEnabled() ) {
            if ( expiresHeaders != null && expiresHeaders.length > 1 ) {
                _log.error( "Multiple Expires Headers" ); //$NON-NLS-1$
            }
        }
        
        Timestamp latest = null;
        if (expiresHeaders != null && expiresHeaders.length > 1 )
        {
            for ( Header expires : expiresHeaders )
            {
                Timestamp expiresTime = DateUtil.parseTimeRFC2616( expires.getValue() );
                // A value that fails to parse never replaces a parsed one; it can only leave
                // latest null while nothing has parsed yet. For 10:00, an unparseable value, then
                // 12:00, the result is 12:00.
                if ( latest == null || (expiresTime != null && expiresTime.after( latest )) ) {
                    latest = expiresTime;
                }
            }
            
            // If no value parsed, the original headers are left in place rather than removed.
            if ( latest != null ) 
            {
                response.removeHeaders( "Expires" );
                response.addHeader( "Expires",  DateUtil.formatTimeRFC822(latest) );
            }
        }
    }

}
