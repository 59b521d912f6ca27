/*
 * Fills a new work item from a JUnit test case selected in a test view. The summary names the
 * test's class and method, and the failure trace is the extracted content. A related-artifact link
 * to the test method is attached. getTestCaseElement is shared by initializeWorkItem and
 * extractContent. For anything other than a structured selection whose first element is a test
 * case, it yields null: initialization then stops after the inherited step, and extractContent
 * returns null.
 */
package com.ibm.team.workitem.java.ide.ui.internal.integration;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.ide.ui.internal.integration.CreateWorkItemAction;
import com.ibm.team.workitem.java.ide.ui.internal.WorkItemJavaIDEUIPlugin;
import com.ibm.team.workitem.java.ide.ui.internal.editor.comments.JavaElementHyperlinkHandler;

import java.net.URI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.jdt.junit.model.ITestCaseElement;
import org.eclipse.jdt.junit.model.ITestElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CreateWorkItemFromTest extends CreateWorkItemAction {

	protected void initializeWorkItem(WorkItemWorkingCopy workingCopy, ISelection selection, IProgressMonitor monitor) throws TeamRepositoryException {
		// Runs the inherited initialization first, so the summary set below replaces anything it
		// put there, and the description check below sees its result.
		super.initializeWorkItem(workingCopy, selection, monitor);
		ITestCaseElement element = getTestCaseElement(selection);
		if (element == null) {
			return;
		}
		IWorkItem workItem = workingCopy.getWorkItem();
		XMLString summary = XMLString.createFromPlainText(NLS.bind(Messages.CreateWorkItemFromTest_TEST_FAILED, element.getTestClassName(), element.getTestMethodName()));
		workItem.setHTMLSummary(summary);
		// Copies the summary into the description only when the description's plain text is empty,
		// so an existing description is kept; for an empty one, both fields end up holding the
		// same text.
		if (workItem.getHTMLDescription().getPlainText().length() == 0) {
			workItem.setHTMLDescription(summary);
		}
		// The link is added last, inside a SafeRunnable, so a failure there is logged and does not
		// undo the summary already set.
		addLink(workingCopy, element);
	}

	/**
	 * Returns the raw failure trace text, or null when no test case is selected or the test has no
	 * failure trace, such as a test that passed.
	 */
	protected String extractContent(ISelection selection) {
		ITestCaseElement element = getTestCaseElement(selection);
		if (element == null) {
			return null;
		}
		ITestElement.FailureTrace failureTrace = element.getFailureTrace();
		if (failureTrace == null) {
			return null;
		}
		return failureTrace.getTrace();
	}

	/**
	 * Always enabled; a selection that is not a test case still creates a work item, just without
	 * test details.
	 */
	protected void updateEnablement(IAction action, ISelection selection) {
		action.setEnabled(true);
	}

	/**
	 * Only the first element counts, so in a multi-selection the other test cases are ignored.
	 */
	private ITestCaseElement getTestCaseElement(ISelection selection) {
		if (selection instanceof IStructuredSelection) {
			Object element = ((IStructuredSelection) selection).getFirstElement();
			if (element instanceof ITestCaseElement) {
				return (ITestCaseElement) element;
			}
		}
		return null;
	}

	private void addLink(final WorkItemWorkingCopy workingCopy, ITestCaseElement element) {
		final String method = element.getTestMethodName();
		final String type = element.getTestClassName();
		// Any exception from building the URI or reference goes to handleException and is logged,
		// and the work item is created without the link.
		SafeRunnable.run(new ISafeRunnable() {
			public void handleException(Throwable exception) {
				WorkItemJavaIDEUIPlugin.getDefault().log(exception.getMessage(), exception);
			}
			public void run() throws Exception {
				URI uri = JavaElementHyperlinkHandler.createURI(type, method, null);
				String name = NLS.bind(Messages.CreateWorkItemFromTest_METHOD_NAME, type, method);
				IReference reference = IReferenceFactory.INSTANCE.createReferenceFromURI(uri, name);
				workingCopy.getReferences().add(WorkItemEndPoints.RELATED_ARTIFACT, reference);
			}
		});
	}

}
