/*
 * Declares, with no Java implementation, a dijit widget for browsing repository workspaces. It is
 * built from a params object carrying a page controller, and every method is native, so calls run
 * behavior defined outside Java.
 */
package com.ibm.team.scm.web.ui.internal.view.browse;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.scm.web.ui.internal.page.ScmPageController;

@Stub
public class RepositoryWorkspaceBrowse extends _Widget {
    public RepositoryWorkspaceBrowse(RepositoryWorkspaceBrowseParams args) {}

    public Object templatePath;

    /**
     * Constructor arguments, where the controller is the only option.
     */
    public static class RepositoryWorkspaceBrowseParams {
        public ScmPageController controller;
    }

    public native void populate(Object items);

    public native void refreshSelection(Object selection);

    protected native void _displayError(Object error);

    public native void addNoWorkspaces();

    public native Object addWorkspace(Object workspace);

    protected native void _addWorkspaceLink(Object workspace, Object link);

    public native Object hasShowPartial();

    public native void onShowPartial();

    public native void onMaximize();
}
