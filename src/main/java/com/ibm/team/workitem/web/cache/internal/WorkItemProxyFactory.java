/*
 * Stub for a JavaScript factory that hands out a work item proxy, or its client-facing view, for a
 * work item id. The flags in ParmsGetWorkItemProxy steer cache lookup, caching, creation and use
 * counting.
 */
package com.ibm.team.workitem.web.cache.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class WorkItemProxyFactory extends DojoObject {

    public static class ParmsGetWorkItemProxy {
        public int id;
        public boolean isShownInRecentlyViewed;
        public boolean incrementUseCount;
        public boolean createIfNeeded;

        public boolean doNotGetFromCache;
        public boolean doNotCache;
        public boolean isKeepingChangedValues;
    }

    /**
     * Adds no fields, so it can be passed to either getter.
     */
    public static class GetProxyArgs extends ParmsGetWorkItemProxy {

    }

    public static native WorkItemProxy getWorkItemProxy(ParmsGetWorkItemProxy args);

    public static native WorkItemProxyClient getWorkItemProxyClient(ParmsGetWorkItemProxy args);

}
