/*
 * Project property page for work item settings; it reads and writes bug tracking properties
 * through the shared Subversive work item adapter.
 */
package com.ibm.team.scm.svn.esubversive.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.ProjectWorkItemProperties;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

import org.eclipse.ui.IWorkbenchPropertyPage;

public class SubversiveProjectWorkItemProperties extends ProjectWorkItemProperties implements IWorkbenchPropertyPage{

    protected SVNWorkItemAdapter getWorkItemAdapter() {
        return SubversiveWorkItemAdapter.getInstance();
    }

}
