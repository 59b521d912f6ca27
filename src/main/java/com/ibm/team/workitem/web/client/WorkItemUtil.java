package com.ibm.team.workitem.web.client;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSMap;

/**
 * The annotation names a path that differs from this class's own package and name. Leave it
 * unchanged when moving or renaming the class.
 */
@Stub(value="com.ibm.team.workitem.web.client.util")
public class WorkItemUtil {

    public static class ScrollPoint {
        public int x;
        public int y;
    }
    public static String BIDI_STORAGE_CHANGED = "bidiStorageChanged";

    /**
     * The fields are final and initialized to null, so Java code can read them but never assign
     * them.
     */
    public static class UrlWithTimestamp {
        public final String url = null;
        public final JSDate timestamp = null;
    }

    public static native String getWelcomePageUri();
    public static native String getSharedQueriesUri();
    public static native String getNewQueryUri(boolean shared);
    public static native String getNewWorkItemSetUri();

    public static class GetNewWorkItemUri2Parameters {
        public String typeName;
        public String typeId;
        public String addLinkType;
        public String addLinkedItemId;
        public String addLinkedProjectAreaItemId;
        public String tempId;

    }
    public static native String getNewWorkItemUri2(GetNewWorkItemUri2Parameters args);
    public static native String getMyQueriesUri();
    public static native String getShowQueriesUri();
    public static native String getEditQueryUri(String queryId);
    public static native String getRefreshSavedQueryUri(String queryId);
    public static native String getRunSavedQueryUri(String id);
    /**
     * Several parameters share a type, such as the Strings and the ints, so swapping two of them
     * still compiles. Keep the declared order exactly.
     */
    public static native String getRunSavedQueryUri(String queryId, int pageNumber, String resultPageSize, String sortCategory, int sortTYpe,
            boolean ascending, boolean asWorkItemSet, String titleDefault, String totalDefault);
    public static native String getViewWorkItemUri(int id);
    public static native String reuniquifyUrl(String url, boolean unused);
    public static native UrlWithTimestamp reuniquifyUrlWithTimestamp(String url);
    public static native int getUniqueId();
    public static native ScrollPoint getScrollPoint();
    public static native boolean isCurrentContributorAnAdmin();
    public static native boolean hasAdministratorRole();

    /**
     * A single array carries both the keys and the values, all typed T.
     */
    public static native <T> JSMap<T> buildMap(T[] keyAndValues);

    public static native String getWidgetBaseTextDir();

    /**
     * Returns the separator for text segments.
     * @param lang is the language
     * @return the segment separator
     */
    public static native String getSegmentSeparator(String lang);

    /**
     * Returns the base text direction of a string.
     * @param str is the string to determine the direction for
     * @param dir is the default text direction
     * @return the base text direction
     */
    public static native String getStringBaseTextDir(String str, String dir);
    /**
     * Adjust the base text direction of segments in the input string.
     */
    public static native String setSegmentBaseTextDir(String str, String dir, String separator);

    /**
     * Removes all marks from the string.
     *
     * @param viewString is the string to strip of marks
     * @return the string cleaned of marks
     */
    public static native String removeAllMarks(String viewString);

}
