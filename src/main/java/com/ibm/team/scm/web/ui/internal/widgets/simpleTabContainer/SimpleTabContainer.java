/*
 * Declares a tab container widget and its construction parameters for Java callers. Tabs are
 * registered with an ID, a title and a callback that supplies each tab's DOM node, and are later
 * selected, linked or looked up by that same ID. Every operation is native, so the Java side only
 * fixes the types.
 */
package com.ibm.team.scm.web.ui.internal.widgets.simpleTabContainer;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class SimpleTabContainer extends _Widget {
    /**
     * These are function types for callbacks: the switch callback receives a tab ID and a URL, and
     * the node callback maps a tab ID to its DOM node.
     */
    public interface ICallbackTabSwitch extends IJSFunction {
        public void callbackTabSwitch(String tabID, String url);
    }

    public interface ICallbackGetNode extends IJSFunction {
        public Node callbackGetNode(String tabID);
    }

    public Object callbackTabSwitch;

    public Object templatePath;

    public SimpleTabContainer(SimpleTabContainerParameters params) {
    }

    public static class SimpleTabContainerParameters extends com.ibm.jdojo.dijit._Widget._WidgetParameters {
        /** Determines if the state of the tab container should be saved in the URL hash. */
        public boolean updateUrlHash;

        public ICallbackTabSwitch callbackTabSwitch;
    }

    public native void destroy();

    public native void addTab(String tabID, String tabTitle, ICallbackGetNode callbackGetNode);

    public native void setTabLink(String tabID, String link);

    public native String getCurrentTabLink();

    public native void selectTab(String tabID);

    public native Object getContentNode(String tabID);

    protected native void _static();

}
