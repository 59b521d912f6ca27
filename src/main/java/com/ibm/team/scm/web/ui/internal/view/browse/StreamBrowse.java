/*
 * Declares, with no Java implementation, a dijit widget for browsing streams. It is built from a
 * params object holding a page controller, and each method is native with no Java body, so Java
 * callers get only typed entry points.
 */
package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;

@Stub
public class StreamBrowse extends _Widget {
    public StreamBrowse(StreamBrowseParams args) {}

    public Object templatePath;

    public static class StreamBrowseParams {
        public ScmPageController controller;
    }

    public native void populate(Object items);

    public native void refreshSelection(Object selection);

    protected native void _displayError(Object error);

    public native void addNoStreams();

    public native void addStream(Object stream);

    protected native void _addStreamLink(Object stream, Object link);

    protected native void _addToMyTeams(Object stream);

    protected native void _showStreamList();

    protected native void _showMyTeamsStreamList();

    public native Object hasShowPartial();

    public native void onShowPartial();

    public native void onMaximize();

    /**
     * Public field typed as plain Object, like the other values here; nothing in this declaration
     * reads or sets it.
     */
    public Object checkBoxChecked;
}
