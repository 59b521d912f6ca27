/*
 * Binds the project work-item property page to the shared Subversive adapter, which reads, writes
 * and removes the project's bugtraq properties.
 */
package com.ibm.team.scm.svn.psubversive.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.ProjectWorkItemProperties;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

import org.eclipse.ui.IWorkbenchPropertyPage;

public class SubversiveProjectWorkItemProperties extends ProjectWorkItemProperties implements IWorkbenchPropertyPage {

	@Override
	protected SVNWorkItemAdapter getWorkItemAdapter() {
		return SubversiveWorkItemAdapter.getInstance();
	}
}
