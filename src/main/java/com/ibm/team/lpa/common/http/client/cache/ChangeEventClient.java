/*
 * Fetches Atom change-event feeds over HTTP and parses them, remembering for each feed URL where
 * the last read stopped. Each getter builds a GET from the stored position and sends it with the
 * admin context. SyndFeedHandler then parses the body and records the next starting time in the
 * shared map. A 304 response yields null instead of a feed, and other failures become internal
 * server errors. The map is filled only after a successful parse, so the first call for a URL has
 * no stored position.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.client.methods.JfsGet;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.Constants;
import com.ibm.team.lpa.common.LpaParams;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.util.ILog;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.common.util.NLS;
import com.sun.syndication.feed.synd.SyndFeed;
import com.sun.syndication.io.FeedException;
import com.sun.syndication.io.SyndFeedInput;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ChangeEventClient {
	/**
	 * Turns one feed response into a SyndFeed and, as a side effect, updates the outer map entry
	 * for its feed URL.
	 */
	protected class SyndFeedHandler implements ResponseHandler<SyndFeed> {
		protected final String	_feedUrl;

		public SyndFeedHandler(String feedUrl) {
			_feedUrl = feedUrl;
		}

		public SyndFeed handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					if (_logger.isDebugEnabled()) {
						// Logging reads the whole body, so a one-shot stream is buffered first,
						// letting getContent below read it again.
						if (!entity.isRepeatable()) {
							entity = new BufferedHttpEntity(entity);
						}
						_logger.debug(MessageFormat.format("Change events from {0}{1}{2}", _feedUrl, Constants.LF, EntityUtils.toString(entity, HTTP.UTF_8)));
					}
					InputStream in = entity.getContent();
					try {
						if (in != null) {
							SyndFeedInput input = new SyndFeedInput();
							SyndFeed feed;
							feed = input.build(new InputStreamReader(in, HTTP.UTF_8));
							// Stores the feed's published time minus one second (10:00:05 becomes
							// 10:00:04), so the next since value starts just before it.
							_lastModifiedMap.put(_feedUrl,
									DateUtil.formatTimeISO8601(new Date(feed.getPublishedDate().getTime() - 1000)));
							return feed;
						}
					} catch (IllegalArgumentException e) {
						throw new HttpInternalServerErrorException(
								Messages.getServerString("ChangeEventClient.UnexpectedError"), e);
					} catch (FeedException e) {
						throw new HttpInternalServerErrorException(
								Messages.getServerString("ChangeEventClient.UnexpectedError"), e);
					} finally {
						// Runs on success and on every parse error, releasing the response before
						// the handler returns or throws.
						HttpResponseUtil.finalize(response);
					}
				}
			} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED) {
				return null; /* 304 Not Modified */
			}
			// Reached for any status other than 200 or 304, and for a 200 with no entity or no
			// content stream.
			throw new HttpInternalServerErrorException(Messages.getServerString("ChangeEventClient.UnexpectedError"));
		}
	}

	protected static final ILog	_logger			= LoggingConcerns.HTTP;

	/**
	 * Synchronized so concurrent getFeed and getUserFeed calls can share it. It is keyed by the
	 * feed URL without its query string and holds ISO 8601 times.
	 */
	protected final Map<String, String>	_lastModifiedMap	= Collections.synchronizedMap(new HashMap<String, String>());

	public SyndFeed getFeed(String feedUrl, HttpParams params, HttpContext context) throws IOException {
		try {
			String since = _lastModifiedMap.get(feedUrl);
			// Without a stored time the bare URL is requested. Otherwise maxResults from the
			// params and since are appended, as in feed?maxResults=50&since=time.
			HttpGet get = new JfsGet(feedUrl + (since == null ? "" : "?maxResults=" + LpaParams.getMaxChangeEvents(params) + "&since=" + since), "application/atom+xml");
			// Asks caches not to serve or keep a copy, so each poll reaches the server.
			get.addHeader("Cache-Control", "no-cache, no-store");
			return CommonContextUtil.getHttpClient(context).execute(get, new SyndFeedHandler(feedUrl), CommonContextUtil.getAdminContext(context));
		} catch (URISyntaxException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("ChangeEventClient.InvalidUri"), feedUrl), e);
		}
	}
	public SyndFeed getUserFeed(String feedUrl, HttpParams params, HttpContext context) throws IOException {
		try {
			String since = _lastModifiedMap.get(feedUrl);
			if (since == null) {
				// Unlike getFeed, an unknown URL starts one second before now, so the first call
				// returns only events from about that moment on.
				since = DateUtil.formatTimeISO8601(new Date(System.currentTimeMillis() - 1000));
			}
			// The whole since clause, such as since >= "time"^^dateTime, is URL-encoded as one
			// query value.
			HttpGet get = new JfsGet(feedUrl + "?query=" + URLEncoder.encode("since >= \"" + since + "\"^^dateTime", "UTF-8"), "application/atom+xml");
			get.addHeader("Cache-Control", "no-cache, no-store");
			return CommonContextUtil.getHttpClient(context).execute(get, new SyndFeedHandler(feedUrl), CommonContextUtil.getAdminContext(context));
		} catch (URISyntaxException e) {
			throw new HttpInternalServerErrorException(NLS.bind(Messages.getServerString("ChangeEventClient.InvalidUri"), feedUrl), e);
		}
	}
}
