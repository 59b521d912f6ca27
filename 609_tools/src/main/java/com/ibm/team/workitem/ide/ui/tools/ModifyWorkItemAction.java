/*
 * Changes the first selected work item in a single save. It prefixes the summary with "modified:
 * ", appends a comment by the logged-in contributor and toggles a custom string attribute with
 * identifier "test", creating that attribute in the project area if it is absent. selectionChanged
 * stores the selection that run reads later, and all repository calls run on the calling thread
 * with null progress monitors. A TeamRepositoryException is rethrown wrapped in a
 * RuntimeException.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ModifyWorkItemAction implements IObjectActionDelegate {

	/**
	 * Last selection passed to selectionChanged; run acts only when it is a structured selection.
	 */
	private ISelection fSelection;
	/**
	 * Identifier used to find or create the custom attribute; RISK_NAME is only passed as its name
	 * when it is created.
	 */
	private static final String RISK_IDENTIFIER = "test";
	private static final String RISK_NAME = "Test";

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    /**
     * @see IActionDelegate#run(IAction)
     */
    public void run(IAction action) {

        if (fSelection instanceof IStructuredSelection) {
        	IStructuredSelection ss = (IStructuredSelection) fSelection;
        	Object elem = ss.getFirstElement();
        	// The first element is cast without a type check, so it must be a work item handle; an
        	// empty selection gives null, which the next check skips.
        	IWorkItemHandle bugHandle = (IWorkItemHandle) elem;
            if (bugHandle != null) {

            	try {

					ITeamRepository repo = (ITeamRepository) bugHandle.getOrigin();
            		IAuditableClient client = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);

					IWorkItem workItem = (IWorkItem) client.fetchCurrentAuditable(bugHandle, IWorkItem.FULL_PROFILE, null);
            		// All changes below go to this working copy, and it is this object that
            		// saveWorkItem receives at the end.
            		workItem = (IWorkItem) workItem.getWorkingCopy();

            		// For example, the summary "Crash on start" becomes "modified: Crash on
            		// start"; each further run adds another prefix.
            		workItem.setHTMLSummary(XMLString.createFromPlainText("modified: ").concat(workItem.getHTMLSummary()));

            		// create a comment
            		IComment comment = workItem.getComments().createComment(repo.loggedInContributor(), XMLString.createFromPlainText("some comment"));
            		workItem.getComments().append(comment);

            		// The attribute is toggled before the save, so the summary, comment and
            		// attribute changes are stored together.
            		toggleCustomAttribute(repo, workItem, null);

            		// save the work item
            		IWorkItemClient wiClient = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
            		wiClient.saveWorkItem(workItem, null, null);

            	} catch (TeamRepositoryException x) {
            		throw new RuntimeException(x);
            	}

            }
        }
    }

    /**
     * @see IActionDelegate#selectionChanged(IAction, ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = selection;
    }

	/**
	 * Flips whether the work item carries the attribute. If it is absent, it is added and set to
	 * its default value; if present, it is removed. Two runs of the action therefore restore the
	 * original attribute state.
	 */
	private void toggleCustomAttribute(ITeamRepository repo, IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableClient client = (IAuditableClient) repo.getClientLibrary(IAuditableClient.class);
		IWorkItemClient wiClient = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
		IAttribute risk = findRiskAttribute(wiClient, workItem.getProjectArea(), monitor);
		if (!workItem.hasAttribute(risk)) {
			workItem.addCustomAttribute(risk);
			Object defaultValue = risk.getDefaultValue(client, workItem, monitor);
			workItem.setValue(risk, defaultValue);
		} else {
			workItem.removeCustomAttribute(risk);
		}
	}

	/**
	 * Looks the attribute up by identifier in the project area and creates it as a "string"
	 * attribute only when the lookup returns null, so later runs reuse the same attribute.
	 */
	private IAttribute findRiskAttribute(IWorkItemClient client, IProjectAreaHandle project, IProgressMonitor monitor) throws TeamRepositoryException {
		IAttribute risk = client.findAttribute(project, RISK_IDENTIFIER, monitor);
		if (risk != null) {
			return risk;
		}
		return client.createAttribute(project, RISK_IDENTIFIER, "string", RISK_NAME, monitor);
	}
}
