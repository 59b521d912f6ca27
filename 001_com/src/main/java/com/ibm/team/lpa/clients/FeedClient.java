/*
 * Fetches a syndication feed over HTTP and parses it into a SyndFeed. getFeed builds a GET for the
 * URL and passes it a new SyndFeedHandler for each call. The handler checks the status, the entity
 * and the Content-Type before handing the body to the ROME parser, and consumes the entity on
 * every path. A 304 reply yields null rather than a feed, and any exception reaches the caller as
 * an HttpInternalServerErrorException.
 */
package com.ibm.team.lpa.clients;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.eclipse.osgi.util.NLS;

import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;
import com.sun.syndication.io.XmlReader;

import unnamed.HttpContext;
import unnamed.HttpInternalServerErrorException;
import unnamed.HttpResponse;
import unnamed.HttpResponseUtil;
import unnamed.JfsGet;
import unnamed.SyndFeed;

public class FeedClient {
	
	
	protected Map<String, String> _lastModifiedMap;
	
	public FeedClient(){
		
	}
	
	
	/**
	 * A new handler is made for each request because it carries the feed URL, which is used only
	 * to name the feed in error messages.
	 */
	protected class SyndFeedHandler implements ResponseHandler<SyndFeed> {

		protected String _feedUrl;
		
		public SyndFeedHandler(String feedUrl){
			
			_feedUrl = feedUrl;
			
		}
		
		
		/* (non-Javadoc)
		 * @see org.apache.http.client.ResponseHandler#handleResponse(org.apache.http.HttpResponse)
		 */
		@Override
		public SyndFeed handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			
			// Stays null on the 304 path, so a null return from getFeed means the server answered
			// Not Modified.
			SyndFeed feed = null;
			
			HttpEntity feedEntity = response.getEntity();
			
			try{
			
				int scode = response.getStatusLine().getStatusCode();
				
				switch(scode){
					case HttpStatus.SC_OK:{
						
						if (feedEntity == null) {
							
							throw new FeedException("Feed entity is null for " + this._feedUrl);
						
						} else {
		
							// A missing Content-Type is rejected rather than guessed, because the
							// check below needs it to decide whether to parse.
							Header header = response.getFirstHeader(HTTP.CONTENT_TYPE);
														
							if (header == null){
								
								throw new FeedException("Feed entity has no content type for " + this._feedUrl);
								
							} else {
								
								InputStream is = feedEntity.getContent();
								
								String contentType = header.getValue();
								
								// only XML content is handed to the feed parser
								if ( contentType != null && contentType.toLowerCase().indexOf("xml") != -1 ) {
								
									// Matching any substring "xml" accepts types such as text/xml,
									// application/rss+xml and application/atom+xml. A type such as
									// text/html has no match and is rejected.
									SyndFeedInput inputFeed = new SyndFeedInput();
									
									// XmlReader is built with lenient set to true. The stream is
									// not closed here; EntityUtils.consume in the finally block
									// closes it.
									feed = inputFeed.build(new XmlReader(is, true));
									
								} else {
									
									throw new FeedException("Feed entity not in supported XML format for " + this._feedUrl);
									
								}
								
							}
						
						}
					}
					// The 200 case has no break of its own. After a successful parse it falls
					// through to this break, so both statuses leave the switch normally.
					case HttpStatus.SC_NOT_MODIFIED:{
						
						// ignore
						break;
						
					}
					// Any other status, including redirects and 4xx codes, becomes a server error
					// carrying the response's error string.
					default:{
						
						throw new HttpInternalServerErrorException(HttpResponseUtil.toErrorString(response));
					}
				}
			
			
			} catch (FeedException e) {
				
				// Content checks and parse failures go through FeedException, so they surface as
				// the same exception type as bad statuses.
				throw new HttpInternalServerErrorException(e.toString(), e);
				
			} finally {
				
				// The entity is consumed on success, on 304 and on every error path. Errors from
				// consuming are swallowed so they cannot replace the result or the exception
				// already in flight.
				if (feedEntity != null){
					
					try{
					
						EntityUtils.consume(feedEntity);
						
					} catch (Exception e){
						
						// failures while consuming the content are ignored
					}
				
				}
				
			}
			
			
			return feed;
			
		}
		
	}
	
	
	public SyndFeed getFeed(String feedUrl, final HttpContext context) throws IOException{
		
		SyndFeed feed = null;
		
		try{
			
			ResponseHandler<SyndFeed> feedHandler = new SyndFeedHandler(feedUrl);
			
			JfsGet get = new JfsGet(feedUrl, context); 
				
			feed = get.execute(feedHandler);
			
		} catch (Exception e){
			
			// Any exception, including the handler's own HttpInternalServerErrorException, is
			// wrapped again with the message under FeedClient.UnexpectedError and the cause's
			// text.
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getString("FeedClient.UnexpectedError"), e.toString()), e);
		}

		return feed;
		
	}

	
}
