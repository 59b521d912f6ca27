/*
 * Provides the blogs list of a Connections site, with a set of views that depends on the server
 * version. Each view builds the feed path and query for its listing, and the class can also create
 * new blog posts and build entry feed URLs. Most queries go to the base class's feed reading. The
 * MyBlogs view without a drill-down tag works differently: it reads a service document, fetches
 * each blog's metadata by uuid, filters by search term and tag, and pages the results in memory.
 * The home handle used in several paths comes from the self link of the blogs Atom feed, read
 * through a session or global cache.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.ContentLibraryError;
import com.ibm.team.social.common.contentlibrary.ContentLibraryException;
import com.ibm.team.social.common.contentlibrary.social.IBlogManager;
import com.ibm.team.social.common.contentlibrary.social.IListEntry;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.common.contentlibrary.utils.log.LogEnum;
import com.ibm.team.social.common.contentlibrary.utils.log.Logger;
import com.ibm.team.social.lotus.connections.nls.Messages;
import com.ibm.team.social.lotus.connections.web.WebHttpException;
import com.ibm.team.social.lotus.connections.xml.AtomEntry;
import com.ibm.team.social.lotus.connections.xml.XmlDocument;
import com.ibm.team.social.lotus.connections.xml.XmlNamespaceManager;
import com.ibm.team.social.lotus.connections.xml.XmlNode;
import com.ibm.team.social.lotus.connections.xml.XmlNodeList;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;

public class LCBlogsList extends LCListBase implements IBlogManager
{

    public LCBlogsList(ISocialSite siteP) throws Exception
    {
        super(siteP, "");
        // The order of additions is the order getViews returns. PublicBlogs and the three update
        // views are added only when the server version is at least 2.5, so older servers get three
        // views.
        List<IViewDescriptor> lstViews = new ArrayList<IViewDescriptor>(5);
        lstViews.add(new LatestBlogEntries(site.connector));
        lstViews.add(new PrimaryBlogEntries(site.connector));
        if (site.connector.getLCVersion() >= 2.5)
        {
            lstViews.add(new PublicBlogs(site.connector));
        }
        lstViews.add(new MyBlogs(site.connector));
        if (site.connector.getLCVersion() >= 2.5) {
            // The feature title passed to the update views comes from this list's fixed id.
            lstViews.add(new PublicUpdates(site.connector, LCUtil.getFeatureTitleFromListId(getId())));
            lstViews.add(new TopUpdates(site.connector, LCUtil.getFeatureTitleFromListId(getId())));
            lstViews.add(new MyUpdates(site.connector, LCUtil.getFeatureTitleFromListId(getId())));
        }

        // The array is built once here, and getViews returns this same array on every call.
        _views = lstViews.toArray(new IViewDescriptor[0]);
    }

    private final IViewDescriptor[] _views;

    @Override
    public IViewDescriptor[] getViews()
    {
        return _views;
    }

    @Override
    public String getName()
    {
        return Messages.LCBlogsList_Name;
    }

    @Override
    public String getId()
    {
        return "com.ibm.social.list.blogs";
    }

    @Override
    protected String getEntryType()
    {
        return "blogpost";
    }

    @Override
    public IListEntry[] getListEntries(QueryArguments query, PageArguments page) throws Exception
    {
        // The view is looked up by the query's view id and cast only when it is a MyBlogs; any
        // other view leaves myBlogsView null.
        Object view = this.getView(query.getViewId());
        MyBlogs myBlogsView = (MyBlogs) (view instanceof MyBlogs ? view : null);
        // Only MyBlogs without a drill-down tag reads the service document; a drill-down tag URL,
        // and every other view, go to the base class.
        if (myBlogsView != null && !myBlogsView.isDrillDown(query, page))
        {
            XmlDocument xml = getListEntriesFeedXml(query, page);
            return getListEntriesFromServiceDocument(xml, query, page);
        }
        else
        {
            return super.getListEntries(query, page);
        }
    }

    /**
     * Turns a blogs service document into one page of entries in two passes. The first pass parses
     * each workspace into an LCMyBlogEntry and keeps it only if it has an ID and, when a search
     * term is set, its title contains that term ignoring case; entries that fail to parse are
     * logged and skipped. The second pass fetches each kept blog's metadata by uuid, applies the
     * tag filter and then slices out the requested page.
     */
    private IListEntry[] getListEntriesFromServiceDocument(XmlDocument xml, QueryArguments query, PageArguments page)
            throws Exception
    {
        // No service document (e.g. the feed was not found)
        if (xml == null)
        {
            return null;
        }
        XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xml);
        XmlNodeList nodeList = xml.selectNodes("/app:service/app:workspace", nsmgr);
        if (nodeList != null)
        {
            ArrayList<LCMyBlogEntry> myBlogEntriesList = new ArrayList<LCMyBlogEntry>(nodeList.getCount());
            for (int i = 0; i < nodeList.getCount(); i++)
            {
                try
                {
                    LCMyBlogEntry myBlogEntry = new LCMyBlogEntry(nodeList.getItem(i), nsmgr);
                    LCUtil.LogListEntry(myBlogEntry);
                    if (myBlogEntry.getID() != null)
                    {
                        // The search is a case-insensitive substring match on the blog title, done
                        // locally rather than by the server.
                        if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm()))
                        {
                            String blogName = myBlogEntry.getTitle().toLowerCase();
                            if ((blogName.indexOf(query.getSearchTerm().toLowerCase())) >= 0)
                            {
                                myBlogEntriesList.add(myBlogEntry);
                            }
                        }
                        else
                        {
                            myBlogEntriesList.add(myBlogEntry);
                        }
                    }
                }
                catch (Exception e)
                {
                    Logger.Write(LogEnum.Error, "Failed to parse LC myBlogEntry", e); //$NON-NLS-1$
                }
            }

            LCMyBlogEntry[] myBlogEntries = myBlogEntriesList.toArray(new LCMyBlogEntry[0]);

            ArrayList<IListEntry> listEntriesList = new ArrayList<IListEntry>(myBlogEntries.length);
            for (int i = 0; i < myBlogEntries.length; i++)
            {
                LCMyBlogEntry myBlogEntry = myBlogEntries[i];
                // Entries without a uuid are dropped entirely; not even the basic entry is added
                // for them.
                if (myBlogEntry.getUuid() != null)
                {
                    // Fetch the full blog entry from the API by its uuid; on failure fall back
                    // to the basic entry unless a tag filter or post-URI-only query is active.
                    try
                    {
                        // The URL is the blogs feature URL + /roller-ui/rendering/api/<home
                        // handle>/api/blogs/<uuid>?lang=en. The cache key appends the logged-in
                        // user id, so cached copies are kept per user.
                        String entryUrl = new StringBuilder().append(site.connector.getFeatureUrl("blogs", true)) //$NON-NLS-1$
                                .append("/roller-ui/rendering/api/").append(getDefaultHomeHandle(site.connector)).append("/") //$NON-NLS-1$ //$NON-NLS-2$
                                .append("api/blogs/").append(myBlogEntry.getUuid()).append("?lang=en").toString(); //$NON-NLS-1$ //$NON-NLS-2$
                        XmlDocument blogEntryXml = site.connector.ReadFeedXmlGlobalCache(entryUrl, new StringBuilder().append(entryUrl).append(
                                        site.connector.getLoggedInUserId()).toString(), LCConnector.getDEFAULT_CACHE_DURATION_MINUTES(), false);
                        // When the read returns null, nothing is added for this blog, not even the
                        // basic entry.
                        if (blogEntryXml != null)
                        {
                            XmlNode entry = blogEntryXml.selectSingleNode("/atom:entry", nsmgr);

                            // The cast to LCBlogEntry is done inside the try, so a
                            // ClassCastException here lands in the fallback catch below.
                            LCBlogEntry blogEntry = (LCBlogEntry) getListEntryObjFromXml(entry, nsmgr);

                            // The post URI comes from the service-document entry, because the
                            // fetched metadata entry does not supply it here.
                            blogEntry.addProperty("postUri", myBlogEntry.getPostUri());

                            /*
                             * If there is a tag defined, just check to be sure that this blog contains it
                             */
                            if (!JTextUtil.IsNullOrEmpty(query.getTag()))
                            {
                                // Tags are compared with an exact, case-sensitive equals. The
                                // break adds the entry at most once, and an entry with no tags
                                // property is dropped whenever a tag filter is set.
                                Object[] tags = blogEntry.getProperty("tags"); //$NON-NLS-1$
                                if (tags != null)
                                {
                                    for (int j = 0; j < tags.length; j++)
                                    {
                                        if (query.getTag().equals(tags[j]))
                                        {
                                            listEntriesList.add(blogEntry);
                                            break;
                                        }
                                    }

                                }
                            }
                            else
                            {
                                listEntriesList.add(blogEntry);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        /*
                         * Add the basic blog entry as a failure occured trying to get additional information
                         */
                        if (JTextUtil.IsNullOrEmpty(query.getTag()) && !"PostUriOnly".equals(query.getExtraArgs()))
                        {
                            // The basic entry is used only when there is no tag filter and
                            // extraArgs is not "PostUriOnly", since it lacks the fetched tags that
                            // a filter would need.
                            listEntriesList.add(myBlogEntry);
                        }
                    }
                }
            }

            // The total is the count after all filtering, so paging is applied in memory over the
            // full filtered list.
            page.setTotalResultsCount(listEntriesList.size());

            // The page holds the smaller of the page size and the count left after the start
            // index. For example, with total 23, start 20 and size 10, 23-20=3 is not above 10, so
            // items 20 to 22 are returned; with start 0, 23 is above 10, so 10 items are returned.
            int resultCountForPage = page.getTotalResultsCount() - page.getPageStartIndex() > page.getPageSize() ? page.getPageSize()
                    : page.getTotalResultsCount() - page.getPageStartIndex();
            IListEntry[] listEntries = new IListEntry[resultCountForPage];
            for (int i = 0; i < listEntries.length; i++)
            {
                listEntries[i] = listEntriesList.get(i + page.getPageStartIndex());
            }

            return listEntries;
        }
        // Reached when selectNodes finds no workspace list, so the caller gets null rather than an
        // empty array.
        return null;
    }

    /**
     * Turns a 404 from the feed read into null, meaning there are no blog entries;
     * getListEntriesFromServiceDocument then returns null for that null document. Any other status
     * is rethrown.
     */
    @Override
    public XmlDocument getListEntriesFeedXml(QueryArguments query, PageArguments page) throws Exception
    {
        try
        {
            return super.getListEntriesFeedXml(query, page);
        }
        catch (ContentLibraryException e)
        {
            // The exception's cause is read as a WebHttpException to get the HTTP status code.
            WebHttpException whe = (WebHttpException) e.getCause();
            int statusCode = whe.getStatusCode();
            // A 404 NOT FOUND means there are no blog entries
            if (statusCode == 404)
            {
                return null;

            }
            else
            {
                throw e;
            }

        }
    }

    /**
     * Reads the blogs /atom feed through the session cache and falls back to the handle "homepage"
     * when no handle can be derived from it.
     */
    private static String getDefaultHomeHandle(LCConnector connector) throws Exception
    {
        String homeHandle = getHomeHandle(connector, new StringBuilder().append(connector.getFeatureUrl("blogs", true)) //$NON-NLS-1$
                .append("/atom").toString(), true); //$NON-NLS-1$
        if (homeHandle == null)
        {
            homeHandle = "homepage"; //$NON-NLS-1$
        }
        return homeHandle;
    }

    /**
     * With useSessionCache set, the feed is stored in the session under one fixed key whatever the
     * URL. Otherwise it goes through the global cache, keyed by URL plus the logged-in user id.
     * The result is null when the feed, the self link or its href is missing.
     */
    private static String getHomeHandle(LCConnector connector, String url, boolean useSessionCache) throws Exception
    {
        XmlDocument xml = null;

        if (useSessionCache)
        {
            xml = connector.ReadFeedXmlSessionCache(url, "com.ibm.team.social.lotus.connections.userblogsCache"); //$NON-NLS-1$
        }
        else
        {
            xml = connector.ReadFeedXmlGlobalCache(url, new StringBuilder().append(url).append(connector.getLoggedInUserId()).toString(),
                    LCConnector.getDEFAULT_CACHE_DURATION_MINUTES(), false);
        }

        if (xml != null)
        {
            XmlNamespaceManager nsmgr = LCUtil.CreateXmlNamespaceManager(xml);

            XmlNode ndHref = xml.selectSingleNode("/atom:feed/atom:link[@rel='self']/@href", nsmgr);
            if (ndHref != null)
            {
                String href = ndHref.getValue();

                if (href != null)
                {
                    // Cuts the href before the last "feed" and its preceding slash, then keeps the
                    // text after the last slash. For example, "…/blogs/abc/feed/entries/atom"
                    // becomes "…/blogs/abc" and then "abc".
                    String homeHandle = href.substring(0, href.lastIndexOf("feed") - 1); //$NON-NLS-1$
                    return homeHandle.substring(homeHandle.lastIndexOf("/") + 1); //$NON-NLS-1$
                }
            }
        }

        return null;
    }

    /**
     * Shared base for the blog views: it builds the common query parameters and recognises a
     * drill-down tag that holds a blogs feature URL.
     */
    private abstract static class BlogsViewBase extends LCViewBase
    {
        public BlogsViewBase(LCConnector connector)
        {
            super(connector);
        }

        /**
         * Starts from the page parameters and appends "&tags=" and "&search=" only when those
         * values are non-empty. Both values are URL-encoded as UTF-8, so a tag "a b" becomes
         * "&tags=a+b".
         */
        protected final String getQueryParams(QueryArguments query, PageArguments page) throws Exception
        {
            String queryParams = this.getPageQueryParams(page, true);

            if (!JTextUtil.IsNullOrEmpty(query.getTag()))
            {
                queryParams = new StringBuilder().append(queryParams).append("&tags=").append(URLEncoder.encode(query.getTag(), "UTF-8")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
            }
            if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm()))
            {
                queryParams = new StringBuilder().append(queryParams).append("&search=").append(URLEncoder.encode(query.getSearchTerm(), "UTF-8")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
            }
            return queryParams;
        }

        /**
         * Returns null when there is no tag or the tag does not start with the blogs feature URL,
         * which lets subclasses supply their own path.
         */
        @Override
        public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception
        {
            // A tag that is a blogs feature URL is used directly as the drill-down path
            if (!JTextUtil.IsNullOrEmpty(query.getTag()))
            {
                String path = query.getTag();
                String pattern = connector.getFeatureUrl("blogs", true); //$NON-NLS-1$
                // The tag must start with the feature URL F, not just contain it. For example, tag
                // F + "/h/feed/entries/atom?x=1" yields "/h/feed/entries/atom?x=1&" followed by
                // the page params; without a "?" in the tag, "?" is used instead of "&".
                if (path.indexOf(pattern) == 0)
                {
                    int indexOfQuestionMark = path.indexOf("?"); //$NON-NLS-1$
                    String delimiter = indexOfQuestionMark < 0 ? "?" : "&"; //$NON-NLS-1$ //$NON-NLS-2$
                    return new StringBuilder().append(path.substring(pattern.length())).append(delimiter).append(getPageQueryParams(page, true)).toString();
                }
            }
            return null;
        }
    }

    /**
     * Lists the public blogs from the home-handle blogs feed; this view is not user specific.
     */
    private static class PublicBlogs extends BlogsViewBase
    {
        public PublicBlogs(LCConnector connector)
        {
            super(connector);
        }

        /**
         * Each call resolves the handle again through the session cache rather than storing it in
         * the view.
         */
        public final String getHomeHandle() throws Exception
        {
            return LCBlogsList.getDefaultHomeHandle(connector);
        }

        @Override
        public String getName()
        {
            return Messages.LCBlogsList_PublicBlogs_Name;
        }

        @Override
        public String getId()
        {
            return "PublicBlogs"; //$NON-NLS-1$
        }

        @Override
        public String getGroup()
        {
            return "Blogs"; //$NON-NLS-1$
        }

        @Override
        public boolean isUserSpecific()
        {
            return false;
        }

        @Override
        public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception
        {
            String path = super.getListServicePathAndQuery(query, page);
            if (path != null)
            {
                return path;
            }
            return new StringBuilder().append("/").append(getHomeHandle()).append("/feed/blogs/atom?") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(getQueryParams(query, page)).toString();
        }

        @Override
        public String getTagsServicePathAndQuery(QueryArguments query) throws Exception
        {
            return new StringBuilder().append("/").append(getHomeHandle()).append("/feed/tags/atom").toString(); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Reuses PublicBlogs for the home handle, tags path and isUserSpecific, but lists the entries
     * feed and groups under "Entries".
     */
    private static class LatestBlogEntries extends PublicBlogs
    {
        public LatestBlogEntries(LCConnector connector)
        {
            super(connector);
        }

        @Override
        public String getName()
        {
            return Messages.LCBlogsList_LatestBlogEntries_Name;
        }

        @Override
        public String getId()
        {
            return "LatestBlogEntries"; //$NON-NLS-1$
        }

        @Override
        public String getGroup()
        {
            return "Entries"; //$NON-NLS-1$
        }

        @Override
        public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception
        {
            // Unlike the parent, this path never checks for a drill-down tag, so a tag holding a
            // feature URL is passed on only as a normal tags parameter.
            return new StringBuilder().append("/").append(getHomeHandle()).append("/feed/entries/atom?") //$NON-NLS-1$ //$NON-NLS-2$
                    .append(getQueryParams(query, page)).toString();
        }
    }

    /**
     * The view of the current user's own blogs. Without a drill-down its "/api" path is not read
     * as a feed; LCBlogsList.getListEntries handles it through the service document instead.
     */
    private static class MyBlogs extends BlogsViewBase
    {
        public MyBlogs(LCConnector connector)
        {
            super(connector);
        }

        @Override
        public String getName()
        {
            return Messages.LCBlogsList_MyBlogs_Name;
        }

        @Override
        public String getId()
        {
            return "MyBlogs"; //$NON-NLS-1$
        }

        @Override
        public String getGroup()
        {
            return "Blogs"; //$NON-NLS-1$
        }

        @Override
        public boolean isUserSpecific()
        {
            return true;
        }

        @Override
        public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception
        {
            String path = super.getListServicePathAndQuery(query, page);
            if (path != null)
            {
                return path;
            }
            return "/api"; // "/api/blogs/<blog-uuid>" is used for accessing the blog metadata for that blog //$NON-NLS-1$
        }

        @Override
        public String getTagsServicePathAndQuery(QueryArguments query)
        {
            // Returns null, so this view offers no tag feed.
            return null;
        }

        /**
         * Calls BlogsViewBase's version directly, so MyBlogs' "/api" fallback is never taken for a
         * drill-down; the result is true only when the tag is a blogs feature URL.
         */
        public final boolean isDrillDown(QueryArguments query, PageArguments page) throws Exception
        {
            String path = super.getListServicePathAndQuery(query, page);
            if (path != null)
            {
                return true;
            }
            return false;
        }
    }

    /**
     * Lists blog entries from the roller-ui feed for the user given in the query; this view is
     * user specific.
     */
    private static class PrimaryBlogEntries extends BlogsViewBase
    {
        public PrimaryBlogEntries(LCConnector connector)
        {
            super(connector);
        }

        @Override
        public String getName()
        {
            return Messages.LCBlogsList_PrimaryBlogEntries_Name;
        }

        @Override
        public String getId()
        {
            return "PrimaryBlogEntries"; //$NON-NLS-1$
        }

        @Override
        public String getGroup()
        {
            return "Entries"; //$NON-NLS-1$
        }

        @Override
        public boolean isUserSpecific()
        {
            return true;
        }

        @Override
        public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception
        {
            return new StringBuilder().append("/roller-ui/feed/").append( //$NON-NLS-1$
                    LCUtil.getUserQueryArg(query.getUserId(), query.getUserEmail(), false)).append("?").append( //$NON-NLS-1$
                    this.getQueryParams(query, page)).toString();
        }

        /**
         * Passes false so the user's feed goes through the global cache, keyed by this URL and the
         * user id, rather than the fixed-name session entry that holds the default home feed.
         */
        @Override
        public String getTagsServicePathAndQuery(QueryArguments query) throws Exception
        {
            String homeHandle = LCBlogsList.getHomeHandle(connector, connector.getFeatureUrl("blogs", true) //$NON-NLS-1$
                    + "/roller-ui/feed/" + LCUtil.getUserQueryArg(query.getUserId(), query.getUserEmail(), false), false); //$NON-NLS-1$
            if (homeHandle != null)
            {
                return new StringBuilder().append("/").append(homeHandle).append("/feed/tags/atom").toString(); //$NON-NLS-1$ //$NON-NLS-2$
            }
            // Returns null when no home handle can be derived from the user's feed.
            return null;
        }
    }

    /**
     * Posts a new blog entry to the given URI.
     *
     * @param uri
     *            the URI to post the entry to
     * @param title
     *            the entry title
     * @param content
     *            the entry content as HTML
     * @return The ListEntry for the new blog post
     */
    public final IListEntry createBlogEntry(String uri, String title, String content) throws Exception
    {

        // The new entry gets the title, the HTML content, and the current time as both its updated
        // and published stamps.
        AtomEntry entry = new AtomEntry();

        entry.addTitle(title);
        entry.addContent(content, "html"); //$NON-NLS-1$
        entry.addUpdated(new Date());
        entry.addPublished(new Date());

        HttpMethod response = null;
        try
        {
            // The Location header of the response points at the created post, which is then loaded
            // as a "blogpost" entry.
            response = site.connector.PostFeedXml(uri, entry.toString(), "POST"); //$NON-NLS-1$
            Header locationHeader = response.getResponseHeader("Location"); //$NON-NLS-1$
            if (locationHeader != null)
            {
                return site.getListEntry(locationHeader.getValue(), "blogpost"); //$NON-NLS-1$
            }
        }
        catch (WebHttpException whe)
        {
            // The failing response is kept so that the finally block releases its connection
            // before the exception is rethrown.
            response = whe.getResponse();
            throw whe;
        }
        finally
        {
            // Releases the connection on every path, including the successful return.
            if (response != null)
            {
                response.releaseConnection();
            }
        }

        // Reached when the post succeeded but returned no Location header.
        throw new ContentLibraryException(ContentLibraryError.ServiceUnavailable, "Service unavailable", null); //$NON-NLS-1$
    }

    /**
     * Returns the entries feed URL for the blog with the given handle.
     */
    @Override
    public final String getBlogEntriesFeedUrl(String blogHandle)
    {
        // Builds featureBaseUrl + "/" + handle + "/feed/entries/atom", the same path shape that
        // LatestBlogEntries uses under the home handle.
        return new StringBuilder().append(featureBaseUrl).append("/").append(blogHandle) //$NON-NLS-1$
                .append("/feed/entries/atom").toString(); //$NON-NLS-1$
    }
}
