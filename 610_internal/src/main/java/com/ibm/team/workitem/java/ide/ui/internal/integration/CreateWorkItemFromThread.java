/*
 * Turns a selected Java debug thread into plain text for a new work item, laid out like a Java
 * stack trace. The thread's label is the first line, followed by one tab-indented "at" line per
 * Java stack frame. The action is enabled only when exactly one element is selected. Content is
 * null when the first element is not a Java thread, or when reading the frames throws a
 * DebugException, which is logged.
 */
package com.ibm.team.workitem.java.ide.ui.internal.integration;

import com.ibm.team.workitem.ide.ui.internal.integration.CreateWorkItemAction;
import com.ibm.team.workitem.java.ide.ui.internal.WorkItemJavaIDEUIPlugin;

import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.model.IStackFrame;
import org.eclipse.jdt.debug.core.IJavaStackFrame;
import org.eclipse.jdt.debug.core.IJavaThread;
import org.eclipse.jdt.internal.debug.ui.JDIModelPresentation;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CreateWorkItemFromThread extends CreateWorkItemAction {

	private static final String TAB = "\t"; //$NON-NLS-1$
	/**
	 * Uses the platform line separator, so the text has the host's line endings.
	 */
	private static final String SEPARATOR = System.getProperty("line.separator"); //$NON-NLS-1$

	protected String extractContent(ISelection selection) {
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			Object element = structuredSelection.getFirstElement();
			if (element instanceof IJavaThread) {
				IJavaThread thread = (IJavaThread) element;
				JDIModelPresentation pres = new JDIModelPresentation();
				try {
					StringBuilder	builder = new StringBuilder();
					builder.append(pres.getText(element)).append(SEPARATOR);
					// Frames that are not Java stack frames are skipped without output.
					for (IStackFrame stackFrame : thread.getStackFrames()) {
						if (stackFrame instanceof IJavaStackFrame) {
							IJavaStackFrame frame = (IJavaStackFrame) stackFrame;
							builder.append(TAB).append("at ").append(frame.getDeclaringTypeName()); //$NON-NLS-1$
							builder.append(".").append(frame.getMethodName()); //$NON-NLS-1$
							builder.append("(").append(frame.getSourceName()).append(":"); //$NON-NLS-1$ //$NON-NLS-2$
							if (frame.getLineNumber() != -1) {
								builder.append(frame.getLineNumber());
							} else {
								builder.append(Messages.CreateWorkItemFromThread_UNKNOWN_LINE);
							}
							builder.append(")"); //$NON-NLS-1$
							builder.append(SEPARATOR);
						}
					}
					return builder.toString();
				} catch (DebugException e) {
					WorkItemJavaIDEUIPlugin.getDefault().log(e.getMessage(), e);
				}
			}
		}
		return null;
	}

	/**
	 * count stays 0 for an empty or non-structured selection, so the action is enabled only for
	 * exactly one element; two selected elements disable it.
	 */
	protected void updateEnablement(IAction action, ISelection selection) {
		int count = 0;
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			IStructuredSelection structuredSelection = (IStructuredSelection) selection;
			count = structuredSelection.size();
		}
		action.setEnabled(count == 1);
	}

}
