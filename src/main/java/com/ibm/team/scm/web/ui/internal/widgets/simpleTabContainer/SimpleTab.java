/*
 * Declares a tab widget type on the dijit _Widget base, giving Java code typed access to a tab's
 * ID, title, callbacks, content node and its create, select, deselect and destroy steps. Every
 * method is native and no behavior is written in Java.
 */
package com.ibm.team.scm.web.ui.internal.widgets.simpleTabContainer;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub
public class SimpleTab extends _Widget {

    public Object tabID;

    public Object tabTitle;

    public Object callbackGetNode;

    public Object callbackOnClick;

    public Object contentNode;

    public Object templatePath;

    /**
     * The constructor body is empty, so the args object is neither stored nor read in Java.
     */
    public SimpleTab(Object args) {
    }

    @Override
    public native void postCreate();

    public native void destroy();

    public native void select();

    public native void deselect();

    protected native void _static();

    protected native void _initializeStaticVariables();

    protected native void _initializeInstanceVariables();

    protected native void _initializeWidget();

    protected native void _setLink(Object link);

    protected native Object _getLink();

    protected native void _handleEventOnClick(Object event);

    protected native void _updateVisibility(Object visible, Object node);

    protected native void _logError(Object error);

    protected native void _noop();
}
