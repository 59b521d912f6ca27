package com.ibm.team.workitem.web.client.internal.feed;

import com.ibm.jdojo.Deferred;
import com.ibm.jdojo.base.IoArgs;
import com.ibm.jdojo.base.IoCallbackArgs;
import com.ibm.jdojo.base.XhrArgs;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.web.client.Xhr;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Properties;
import com.ibm.jdojo.promise.Promise;
import com.ibm.jdojo.util.JSArrays;

/**
 * Feed model layer.
 */
public class FeedClient extends DojoObject {

    /**
     * Content value that narrows user activities to messages and project activities to the done
     * state.
     */
    public static String FOLLOWER    = "follower";
    public static String CONTRIBUTOR = "contributor";

    private String _viewletRootUrl;

    public FeedClient (String viewletRootUrl) {
        this._viewletRootUrl = viewletRootUrl;
    }

    /**
     * Returns the activities of the user.
     * @param content {@link FeedClient#FOLLOWER} to request only the messages of the user; any other value
     *        requests the user's own work item and message activities in the provided project areas.
     *
     * @param parms representing the parameters to apply to the query.
     * @return promise of an {@link ActivitySource} object.
     */
    public Promise<ActivitySource> getUserActivities(String content, FeedClientParams parms) {
        FeedUrlParams urlParms = new FeedUrlParams()
            .since(parms.since)
            .u(parms.userId);

        // Follower content asks only for messages, without project areas or the own relation.
        if (content == FeedClient.FOLLOWER) {
            return this._loadFeedData(urlParms
                    .c("message")
                    .maxResults(parms.limit));
        }
        return this._loadFeedData(urlParms
                .p(parms.projectAreaIds)
                .c("workitem", "message")
                .r("own")
                .maxResults(parms.limit))
                ;
    }

    /**
     * Return all work item activities taken in the provided project areas for which the user records a subscription.
     */
    public Promise<ActivitySource> getSubscribedActivities(FeedClientParams parms) {
        // Subscribed work item activities in the given project areas, with the listed a values
        // sent as given.
        return this._loadFeedData(new FeedUrlParams()
                .since(parms.since)
                .p(parms.projectAreaIds)
                .c("workitem")
                .u(parms.userId)
                .r("subscription")
                .a("summary", "description", "internalComments", "internalState")
                .maxResults(parms.limit))
                ;
    }

    /**
     * Returns work items that are new or done in the context of the provided user and project areas. If the content is set to {@link FeedClient#FOLLOWER} then
     * only done states are returned.
     */
    public Promise<ActivitySource> getProjectActivities(String content, FeedClientParams parms){
        FeedUrlParams urlParms = new FeedUrlParams()
            .since(parms.since)
            .p(parms.projectAreaIds)
            .u(parms.userId)
            .c("workitem");

        // Follower content asks only for the done state; any other content asks for new and done.
        if (content == FeedClient.FOLLOWER) {
            return this._loadFeedData(urlParms
                    .s("done")
                    .maxResults(parms.limit)
                    )
                    ;
        }
        return this._loadFeedData(urlParms.s("new", "done")
                .maxResults(parms.limit)
                );
    }

    protected Promise<ActivitySource> _loadFeedData (FeedUrlParams parms) {
        String url = this._viewletRootUrl;
            url += "/events?feedType=activitystream";
            url += "&provider=workitem";

        /*
         * Note: we sort the parameters to generate a stable URL for the same set of parameters.
         */
        String[] temp = Properties.getPropertyNames(parms);
        // Sorting fixes the parameter order. Example: c, u and maxResults set in any order give
        // &c=message&maxResults=100&u=... in that order.
        String[] names = temp;
        JSArrays.sort(names);
        for (String prop : names) {
            Object value = Properties.getProperty(parms, prop);
            // Unset parameters are left out of the URL.
            if (value == null) {
                continue;
            }

            /*
             * If the value is an array then we will use the property name the iterate over the array
             * values and add single values into the url string one-by-one. For example:
             * ?c=a&c=b&c=c instead of ?c=a,b,c
             */
            if (dojo.isArray(value)) {
                for (Object e : (Object[])value) {
                    url = this._build(url, prop, e);
                }
                continue;
            }
            url = this._build(url, prop, value);
        }
        return this._performGet(url);
    }

    private String _build (String url, String p, Object e) {
        // The value is appended as it is, turned into a string by concatenation.
        url += "&" + p + "=" + e;
        return url;
    }

    protected Deferred<ActivitySource> _performGet (String url) {
        final Deferred<ActivitySource> result = new Deferred<ActivitySource>();

        XhrArgs args   = new XhrArgs();
            args.url = url;
            args.handleAs = "json";
        args.load =
                new IoArgs.IIOCallback() {
                    public void call(Object response, IoCallbackArgs ioArgs) {
                        // The JSON response becomes an ActivitySource, and the promise resolves
                        // only after all items are converted.
                        result.resolve(ActivitySource.fromDto(response));
                    }
                };
        args.error =
                new IoArgs.IIOCallback() {
                    public void call(Object error, IoCallbackArgs ioArgs) {
                        Console.error("Failed to load work item activities: " + error);
                        // Rejecting here makes the combined update in the engine fail as a whole.
                        result.reject(new JSError(error));
                    }
                };
        Xhr.xhrGet(args);
        return result;
    }

    /**
     * Client holds query details that enforce selection or rejection of certain facets in the resulting activity stream.
     */
    public static class FeedClientParams {
        public String     userId;
        public String[]   projectAreaIds;
        public String     since;
        public Integer    limit;

        public FeedClientParams() {
        }

        /**
         * Declared native. Each setter returns a FeedClientParams so calls can be chained.
         */
        public native FeedClientParams userId (String value);
        public native FeedClientParams projectAreaIds (String... values);
        public native FeedClientParams since (String values);
        public native FeedClientParams limit (Integer value);
    }

    /**
     * Query parameters of the activity feed URL.
     */
    protected static class FeedUrlParams {
        public String[]   c;
        public String     r;
        public String[]   a;
        public String     u;
        public String[]   p;
        public String[]   s;
        public String     since;
        public Integer    maxResults;

        public FeedUrlParams() {
        }

        /**
         * Property names are used as URL parameter names, so renaming a field changes the query.
         */
        public native FeedUrlParams c (String... values);
        public native FeedUrlParams r (String value);
        public native FeedUrlParams a (String... values);
        public native FeedUrlParams u (String value);
        public native FeedUrlParams p (String... values);
        public native FeedUrlParams s (String... values);
        public native FeedUrlParams since (String values);
        public native FeedUrlParams maxResults (Integer value);
    }


}
