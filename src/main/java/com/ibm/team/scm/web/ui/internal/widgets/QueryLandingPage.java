/*
 * Declares the Java-facing signature of a landing-page widget. The class is marked @Stub, and
 * every method except the empty constructor is native, so no behavior is written in Java.
 * LandingPageParams carries the page controller and a user-select flag into the constructor.
 */
package com.ibm.team.scm.web.ui.internal.widgets;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;

@Stub
public class QueryLandingPage extends _Widget {
    public static class LandingPageParams {
        public ScmPageController controller;
        public boolean useUserSelect;
    }

    public Object templatePath;

    public QueryLandingPage(LandingPageParams args) {
    }
    
    public native void setTitle(String title);
    
    public native void postCreate();
    
    public native void destroy();
    
    public native void setContent(Object content);
    
    public native String getResultsAreaLabel();
    
    /**
     * Declared to return a row element built from a label, count, url, optional link widget,
     * tooltip and icon class.
     */
    public native HTMLElement createRow(String rowLabel, int count, String url, _Widget link, String tooltip, String iconClass);
}
