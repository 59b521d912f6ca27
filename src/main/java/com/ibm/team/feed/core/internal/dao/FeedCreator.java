/*
 * Loads one channel's feed by building the request URL, fetching it through ConnectionManager and
 * SAX-parsing the body with FeedHandler into a Feed. prepareRequestURI fills in the {$user}
 * placeholder from a logged-in repository and appends a since filter, returning null when that
 * repository cannot be used yet. parseFeed then either returns the cached Feed (no usable URL, or
 * a 304 sentinel) or parses a cancellation-aware stream and caches the result. The cached feed and
 * last user id are instance state, and parseFeed is synchronized, so calls on one instance run one
 * at a time.
 */
package com.ibm.team.feed.core.internal.dao;

import com.ibm.team.feed.core.internal.Feed;
import com.ibm.team.feed.core.internal.LoadManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.common.IFeedConstants;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class FeedCreator {
    /**
     * Last feed handed out; returned again when nothing new can be fetched, and reset when the
     * logged-in user changes.
     */
    private Feed fCachedFeed;
    private final Channel fChannel;
    /**
     * User id from the previous resolved request; null until the first one.
     */
    private String fCachedUserId;

    public FeedCreator(Channel channel) {
        super();
        this.fChannel = channel;
    }

    /*
     * Method to load a feed from the server.
     */
    public synchronized Feed parseFeed(final IProgressMonitor monitor) throws Exception {
        String lastError= fChannel.getLastError();
        final boolean isExplicit= fChannel.isExplicitRefresh();
        // The explicit-refresh flag is consumed on every call, so it lifts the
        // authentication-error block below for this one load only.
        fChannel.setExplicitRefresh(false);
        // After an authentication error, only an explicit refresh retries; other loads fail at
        // once with the message "-401".
        if (!isExplicit && lastError != null && lastError.startsWith(LoadManager.MESSAGE_AUTHENTICATION_ERROR)) {
            throw new Exception("-401"); //$NON-NLS-1$
        }
        final String url= prepareRequestURI();
        if(url == null) {
        	return returnCached();
        }
        InputStream finalStream = ConnectionManager.getInputStream(fChannel.getUrl(), url);
        // Identity comparison with the shared sentinel, which ConnectionManager returns when the
        // status line contains 304.
        if (finalStream == ConnectionManager.NOT_MODIFIED_SINCE) {
            return returnCached();
        }
        /*
         * Create the wrapping stream to implement cancellation.
         */
        InputStream feedStream = new InputStream() {
            // Every read, skip and available call checks the monitor first, so a cancel aborts the
            // SAX parse with an IOException on its next pull of data.
            private InputStream fInputStream = finalStream;

            @Override
            public int read() throws IOException {
                if (monitor != null && monitor.isCanceled()) {
                    throw new IOException(Messages.FeedCreator_DOWNLOAD_CANCELED);
                }
                return fInputStream.read();
            }

            @Override
            public int read(byte[] b) throws IOException {
                if (monitor != null && monitor.isCanceled()) {
                    throw new IOException(Messages.FeedCreator_DOWNLOAD_CANCELED);
                }
                return fInputStream.read(b);
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (monitor != null && monitor.isCanceled()) {
                    throw new IOException(Messages.FeedCreator_DOWNLOAD_CANCELED);
                }
                return fInputStream.read(b, off, len);
            }

            @Override
            public long skip(long n) throws IOException {
                if (monitor != null && monitor.isCanceled()) {
                    throw new IOException(Messages.FeedCreator_DOWNLOAD_CANCELED);
                }
                return fInputStream.skip(n);
            }

            @Override
            public int available() throws IOException {
                if (monitor != null && monitor.isCanceled()) {
                    throw new IOException(Messages.FeedCreator_DOWNLOAD_CANCELED);
                }
                return fInputStream.available();
            }

            // close, mark, reset and markSupported delegate without checking the monitor.
            @Override
            public void close() throws IOException {
                fInputStream.close();
            }

            @Override
            public synchronized void mark(int readlimit) {
                fInputStream.mark(readlimit);
            }

            @Override
            public synchronized void reset() throws IOException {
                fInputStream.reset();
            }

            @Override
            public boolean markSupported() {
                return fInputStream.markSupported();
            }
        };
        Feed parsed = null;
        final FeedHandler handler= new FeedHandler(url);
        final XMLReader xmlReader = getReader(handler);
		xmlReader.parse(new InputSource(feedStream));

        parsed = handler.getFeed();
        // A document the handler does not turn into a Feed still yields an empty Feed, so callers
        // never get null.
        if (parsed == null) {
            parsed = new Feed(""); //$NON-NLS-1$
        }
        this.fCachedFeed = parsed;
        return parsed;
    }

    /**
     * The empty feed is stored, so repeated calls before a successful load return the same
     * instance.
     */
    private Feed returnCached() {
        /*
         * Returns the cached feed, or an empty feed if nothing is cached yet.
         */
        if (this.fCachedFeed == null) {
            final Feed empty = new Feed(""); //$NON-NLS-1$
            this.fCachedFeed = empty;
            return empty;
        } 
        return this.fCachedFeed;
    }
    
	public static XMLReader getReader(FeedHandler	handler) throws SAXException, ParserConfigurationException
	{
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		SAXParser		parser = spf.newSAXParser();
		parser.getXMLReader().setContentHandler(handler);
		parser.getXMLReader().setErrorHandler(handler);
		// The resolver ignores the public and system ids and always supplies the bundled
		// entities.dtd resource, so external entity references are read from that file.
		parser.getXMLReader().setEntityResolver(getEntityResolver());
		return parser.getXMLReader();
	}
    
	private static EntityResolver getEntityResolver()
	{
		return new EntityResolver()
		{
			public InputSource resolveEntity(String publicId, String systemId)
			{
	    		return new InputSource(FeedCreator.class.getResourceAsStream("entities.dtd")); //$NON-NLS-1$
			}
		};
	}

    /**
     * Seven, the length of the placeholder replaced in prepareRequestURI.
     */
    private static final int USER_VARIABLE_LENGTH = "{$user}".length(); //$NON-NLS-1$

    /*
     * prepareRequestURI: A function which prepares the URI for connection by
     * replacing the user variable with the UTF-8 encoded user id and appending
     * the since query parameter for feed service urls.
     */
    private String prepareRequestURI() throws TeamRepositoryException, URISyntaxException, UnsupportedEncodingException {
        String userId;

        final StringBuffer uri = new StringBuffer(this.fChannel.getUrl());
        final int userIdx = uri.indexOf("{$user}"); //$NON-NLS-1$
        // Requires an index above 0; a placeholder at the very start of the URL is left in place.
        if (userIdx > 0) {
            Location location= Location.location(new URI(this.fChannel.getUrl().substring(0, userIdx)));
            String repoUri= location.getRepoUri();
            // Only resolve the user if the url part before {$user} names a repository.
            if (repoUri != null && repoUri.length() > 0) {
                ITeamRepository repository= null;
        		ITeamRepository[] allrepos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        		// A trailing slash is dropped so the prefix test below matches repository URIs
        		// written with or without one.
        		if (repoUri.charAt(repoUri.length() - 1) == '/') {
        		    repoUri= repoUri.substring(0, repoUri.length() - 1);
        		}
        		outer:
                for (ITeamRepository teamRepository : allrepos) {
					// The first repository whose URI starts with the prefix wins, so with several
					// matches the order from the platform decides.
					if (teamRepository.getRepositoryURI().startsWith(repoUri)) {
						repository= teamRepository;
						break outer;
					}
				}
        		if (repository == null) {
        		    final String msg= MessageFormat.format(Messages.FeedCreator_UNKNOWN_REPOSITORY, repoUri);
                    throw new TeamRepositoryException(msg); 
        		} else if (!repository.loggedIn() || repository.getErrorState() != 0) {
                    return null;
        		}
        		userId= repository.loggedInContributor().getUserId();
                // When a different user logs in, stored items and the cached feed are discarded so
                // one user's news is not shown to another; the first user seen clears nothing.
                if (!userId.equals(this.fCachedUserId)) {
                    // if logged in user differs from previously used user -> dump all data
                    if (this.fCachedUserId != null) {
                        fChannel.clearNewsItems();
                        this.fCachedFeed= null;
                    }
                    this.fCachedUserId= userId;
                }
                // The id is form-encoded, e.g. "a b" becomes "a+b", before it replaces the seven
                // placeholder characters.
                userId= URLEncoder.encode(userId, "utf-8"); //$NON-NLS-1$
                uri.replace(userIdx, userIdx + FeedCreator.USER_VARIABLE_LENGTH, userId);
            }
        }
        uri.append(getSinceParam());
        return uri.toString();
    }

    /**
     * Feed service URLs get the newest publish date among the channel's items, so the server sends
     * only later entries.
     */
    private String getSinceParam() {
        // Do not add the since parameter for urls outside the feed service
        if (fChannel.getUrl().indexOf(IFeedConstants.SERVICE_NAME) == -1)
            return ""; //$NON-NLS-1$

        NewsItem[] items = fChannel.getAllItems();
        // Starts at the epoch, so a channel with no items asks for everything since 1970.
        Date maxDate = new Date(0);
        for (NewsItem newsItem : items) {
            Date currdate = newsItem.getPublishDate();
            if (maxDate.compareTo(currdate) < 0) {
                maxDate = currdate;
            }
        }
		// The parameter is appended with "&", so the channel URL is expected to already carry a
		// query string.
		String since = "&since=" + DateUtils.formatTimeISO8601(maxDate);
		return since;
	}
}
