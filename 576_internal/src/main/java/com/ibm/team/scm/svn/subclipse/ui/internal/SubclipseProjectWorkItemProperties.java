/*
 * Hands the shared Subclipse adapter singleton to the inherited project work item properties, so
 * they read and write through Subclipse.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import com.ibm.team.scm.svn.rcp.ui.internal.workitems.ProjectWorkItemProperties;
import com.ibm.team.scm.svn.rcp.ui.internal.workitems.SVNWorkItemAdapter;

public class SubclipseProjectWorkItemProperties extends ProjectWorkItemProperties {

	@Override
	protected SVNWorkItemAdapter getWorkItemAdapter() {
		return SubclipseWorkItemAdapter.getInstance();
	}
}
