/*
 * Exposes a connected site's bookmarks as a list with public, popular and user-specific views,
 * plus three update views when the connector reports version 2.5 or later. Each view maps query
 * and paging arguments to a service path and query string through the shared getQueryParams. Views
 * are built once in the constructor and returned as the same array.
 */
package com.ibm.team.social.lotus.connections;

import com.ibm.team.social.common.JTextUtil;
import com.ibm.team.social.common.contentlibrary.social.ISocialSite;
import com.ibm.team.social.common.contentlibrary.social.IViewDescriptor;
import com.ibm.team.social.common.contentlibrary.social.PageArguments;
import com.ibm.team.social.common.contentlibrary.social.QueryArguments;
import com.ibm.team.social.lotus.connections.nls.Messages;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class LCDogearList extends LCListBase {

    private IViewDescriptor[] _views;

    public LCDogearList(ISocialSite siteP) throws Exception {
        super(siteP, "");
        List<IViewDescriptor> lstViews = new ArrayList<IViewDescriptor>(5);
        lstViews.add(new PublicBookmarks(this.site.connector));
        lstViews.add(new PopularBookmarks(this.site.connector));
        lstViews.add(new MyBookmarks(this.site.connector));

        // Same version gate as the communities list: three views below 2.5 and six from 2.5 on,
        // each update view titled from this list's id.
        if (this.site.connector.getLCVersion() >= 2.5) {
			lstViews.add(new PublicUpdates(this.site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
			lstViews.add(new TopUpdates(this.site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
			lstViews.add(new MyUpdates(this.site.connector, LCUtil.getFeatureTitleFromListId(this.getId())));
		}
        
        this._views = lstViews.toArray(new IViewDescriptor[0]);

    }

    public IViewDescriptor[] getViews() {
        return this._views;
    }

    public String getName() {
        return Messages.LCDogearList_Name;
    }

    public String getId() {
        return "com.ibm.social.list.dogear";
    }

    protected String getEntryType() {
        return "bookmark";
    }

    /**
     * Sorting is sent as sort plus sortorder with asc or desc, not the sortField and
     * asc=true/false form used for communities.
     */
    private static abstract class BookmarksViewBase extends LCViewBase {

        public BookmarksViewBase(LCConnector connector) {
            super(connector);
        }

        public String getGroup() {
            return "Bookmarks";
        }

        /**
         * Appends optional sort, tag and search terms to the base paging parameters, skipping each
         * one that is null or empty. For example, sort "date" descending with search "java tips"
         * gives the paging parameters followed by "&sort=date&sortorder=desc&search=java+tips".
         * Tag and search are URL-encoded as UTF-8; the sort expression is appended as given.
         */
        protected final String getQueryParams(QueryArguments query, PageArguments page) throws Exception {
            String queryParams = getPageQueryParams(page);

            if (!JTextUtil.IsNullOrEmpty(page.getSortExpression())) {
                queryParams += "&sort=" + page.getSortExpression() + "&sortorder=" + (page.getAscending() ? "asc" : "desc");
            }

            if (!JTextUtil.IsNullOrEmpty(query.getTag())) {
                queryParams += "&tag=" + URLEncoder.encode(query.getTag(), "UTF-8");
            }

            if (!JTextUtil.IsNullOrEmpty(query.getSearchTerm())) {
                queryParams += "&search=" + URLEncoder.encode(query.getSearchTerm(), "UTF-8");
            }

            return queryParams;
        }
    }

    private static class PublicBookmarks extends BookmarksViewBase {

        public PublicBookmarks(LCConnector connector) {
            super(connector);
        }

        @Override
        public String getName() {
            return Messages.LCDogearList_PublicBookmarks_Name;
        }

        @Override
        public String getId() {
            return "PublicBookmarks";
        }

        @Override
        public boolean isUserSpecific() {
            return false;
        }

        public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
            return "/atom?" + getQueryParams(query, page);
        }

        /**
         * The query argument is not used; public bookmark tags come from a fixed path.
         */
        public String getTagsServicePathAndQuery(QueryArguments query) {
            return "/tags";
        }
    }

    private static class PopularBookmarks extends BookmarksViewBase {

        public PopularBookmarks(LCConnector connector) {
            super(connector);
        }

        @Override
        public String getName() {
            return Messages.LCDogearList_PopularBookmarks_Name;
        }

        @Override
        public String getId() {
            return "PopularBookmarks";
        }

        @Override
        public boolean isUserSpecific() {
            return false;
        }

        public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
            // The fixed type=popular argument comes first, so an ampersand separates it from the
            // generated parameters.
            return "/atom/popular?type=popular&" + getQueryParams(query, page);
        }

        public String getTagsServicePathAndQuery(QueryArguments query) {
            return "/tags/popular";
        }
    }

    private static class MyBookmarks extends BookmarksViewBase {

        public MyBookmarks(LCConnector connector) {
            super(connector);
        }

        @Override
        public String getName() {
            return Messages.LCDogearList_MyBookmarks_Name;
        }

        @Override
        public String getId() {
            return "MyBookmarks";
        }

        @Override
        public boolean isUserSpecific() {
            return true;
        }

        public String getListServicePathAndQuery(QueryArguments query, PageArguments page) throws Exception {
            // access=any comes first, then the paging parameters, and finally the user argument
            // that LCUtil.getUserQueryArg builds from the query's user id and email.
            return "/atom?access=any&" + getQueryParams(query, page) + "&" + LCUtil.getUserQueryArg(query.getUserId(), query.getUserEmail());
        }

        public String getTagsServicePathAndQuery(QueryArguments query) throws Exception {
            // Unlike the public and popular views, this tag path depends on the query and carries
            // the same user argument as the list path.
            return "/tags?" + LCUtil.getUserQueryArg(query.getUserId(), query.getUserEmail());
        }
    }

}
