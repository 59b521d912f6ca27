/*
 * Holds one web app context: its context root, the absolute directory it is served from, the id of
 * the bundle that declared it, and the contributions attached to it. RegistryTracker creates it
 * and adds contributors, and listeners read it back.
 */
package com.ibm.team.server.embedded.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class WebAppContextConfig {

    private long webAppBundleId = 0;

    private String contextRoot = null;

    private String path = null;

    private List contributorList = null;

    public WebAppContextConfig(String contextRoot, String path, long webAppBundleId) {
        this.contextRoot = contextRoot;
        this.path = path;
        this.webAppBundleId = webAppBundleId;
    }
    
    /**
     * The list is created on first add; insertion order is kept and duplicates are not filtered.
     */
    public void addContributor(WebAppContributionConfig webAppContributionConfig) {
        if(contributorList == null) {
            contributorList = new ArrayList();
        }
        contributorList.add(webAppContributionConfig);
    }
    
    /**
     * Never returns null: with no contributors it returns an iterator over an empty list.
     */
    public Iterator getContributorIterator() {
        if(contributorList != null) {
            return contributorList.iterator();
        }
        return Collections.EMPTY_LIST.iterator();
    }

    public String getContextRoot() {
        return contextRoot;
    }

    public String getPath() {
        return path;
    }

    public long getWebAppBundleId() {
        return webAppBundleId;
    }

}
