/*
 * Callback with a single method, signalling that work item creation has finished.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

public interface IWorkItemCreationListener {

    void workItemCreationFinished();
}
