/*
 * Response interceptor that collapses several Expires headers into a single header carrying the
 * latest date that parses. A response with one Expires header, or none, is left untouched.
 */
package com.ibm.team.jis.lqe.http.client;

import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.sql.Timestamp;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

public class ExpiresHeaderFilter implements HttpResponseInterceptor {
	private final static Log _log = LogFactory.getLog(ExpiresHeaderFilter.class);
	
	public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
		// A response may carry multiple Expires headers; merge them into one with the latest date
		Header[] headers = response.getHeaders("Expires");
		if(headers != null && headers.length>1){
			if(_log.isDebugEnabled()){
				_log.error(Messages.getServerString("ExpiresHeaderFilter.multipleHeaders")); //$NON-NLS-1$
			}
			Timestamp greatestExpDate = null;
			for(Header h : headers){
				Timestamp cur = DateUtil.parseTimeRFC2616(h.getValue());
				// An unparsable first value yields null and is replaced by the next header. Later
				// unparsable values are skipped. For example, dates of 10:00, 12:00 and 11:00
				// leave 12:00.
				if(greatestExpDate == null || (cur != null && cur.after(greatestExpDate))){
					greatestExpDate = cur;
				}
			}
			
			// replace all Expires headers with a single one
			if(greatestExpDate != null){
				// Reached only if at least one value parsed; otherwise the duplicate headers stay
				// as received.
				response.removeHeaders("Expires"); //$NON-NLS-1$ 
				response.addHeader("Expires", DateUtil.formatTimeRFC822(greatestExpDate)); //$NON-NLS-1$
			}
		}

	}
}
