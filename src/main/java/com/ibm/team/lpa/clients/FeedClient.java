/*
 * Fetches Atom feeds over HTTP, asking only for changes since the last fetch of the same URL.
 * getFeed adds a since parameter taken from the shared per-URL map and runs the request with the
 * client and admin context drawn from the caller's context. SyndFeedHandler parses a 200 body and
 * writes the feed's published date back into that map, so the next call for the URL is
 * incremental.
 */
package com.ibm.team.lpa.clients;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.NLS;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HttpContext;

public class FeedClient {

	/**
	 * Keyed by feed URL; each value is the formatted published date of the last feed parsed from
	 * that URL.
	 */
	protected final Map<String, String> _lastModifiedMap = Collections.synchronizedMap(new HashMap<String, String>());

	protected class SyndFeedHandler implements ResponseHandler<SyndFeed> {
		protected final String _feedUrl;

		public SyndFeedHandler(String feedUrl) {
			_feedUrl = feedUrl;
		}

		public SyndFeed handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			// A feed is returned only for a 200 with both an entity and content; a 200 lacking
			// either falls through to the error at the end.
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream in = entity.getContent();
					try {
						if (in != null) {
							SyndFeedInput input = new SyndFeedInput();
							SyndFeed feed = input.build(new InputStreamReader(in, "UTF-8")); //$NON-NLS-1$
							// Recorded only after a successful parse, so a malformed feed keeps
							// the earlier since value.
							_lastModifiedMap.put(_feedUrl, DateUtil.formatTimeISO8601(feed.getPublishedDate()));
							return feed;
						}
					} catch (IllegalArgumentException e) {
						throw new HttpInternalServerErrorException(Messages.getServerString("FeedClient.UnexpectedError"),
								e);
					} catch (FeedException e) {
						throw new HttpInternalServerErrorException(Messages.getServerString("FeedClient.UnexpectedError"),
								e);
					} finally {
						// Runs on every exit from the try, including parse failures and the case
						// where content is null.
						HttpResponseUtil.finalize(response);
					}
				}
			} else if (response.getStatusLine().getStatusCode() == 304) {
				// Callers get null both when the server reports no change and when it is
				// unavailable.
				return null;
			} else if (response.getStatusLine().getStatusCode() == 503) {
				return null;
			}
			throw new HttpInternalServerErrorException(Messages.getServerString("FeedClient.UnexpectedError"));
		}
	}

	public SyndFeed getFeed(String feedUrl, HttpContext context) throws IOException {
		try {
			String since = _lastModifiedMap.get(feedUrl);
			// With no entry yet the full feed is requested; once a date d is recorded, the URL
			// becomes feedUrl?since=d.
			HttpGet get = new JfsGet(feedUrl + (since == null ? "" : "?since=" + since), "application/atom+xml"); //$NON-NLS-1$ //$NON-NLS-2$
			return CommonContextUtil.getHttpClient(context).execute(get, new SyndFeedHandler(feedUrl),
					CommonContextUtil.getAdminContext(context));
		} catch (URISyntaxException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("FeedClient.InvalidUri"), feedUrl), e);
		}
	}

}
