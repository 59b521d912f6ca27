/*
 * Through the Eclipse adapter mechanism, supplies an ExceptionDescriptionUI for any Exception. The
 * returned presenter reports an exception description through the workbench status manager and
 * then also in an error dialog.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.common.internal.util.ExceptionDescription;
import com.ibm.team.foundation.common.internal.util.TeamFoundationException;
import com.ibm.team.foundation.rcp.ui.internal.util.ExceptionDescriptionUI;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.statushandlers.StatusAdapter;
import org.eclipse.ui.statushandlers.StatusManager;

public class ExceptionDescriptionUIFactory implements IAdapterFactory {

	private static class ExceptionDescriptionDialog extends ExceptionDescriptionUI {
	
		public void showExceptionDescription(IWorkbenchWindow window, ExceptionDescription description) {
			// Exceptions that TeamFoundationException judges expected are reported as warnings,
			// and all others as errors.
			int severity = TeamFoundationException.isExpected(description.getException()) ? IStatus.WARNING : IStatus.ERROR;
			IStatus status = new Status(severity, "com.ibm.team.foundation.rcp.ui", description.getDescription(), null); //$NON-NLS-1$
			StatusAdapter info = new StatusAdapter(status);
			info.setProperty(StatusAdapter.TITLE_PROPERTY, description.getContextSummary());
			// The status manager is asked to show the status, and an ErrorDialog is then opened
			// with the same status and the context summary as its message.
			StatusManager.getManager().handle(info, StatusManager.SHOW);
			ErrorDialog.openError(window.getShell(), "Example Error Handling UI", description.getContextSummary(), status); //$NON-NLS-1$
		}
	}

	/**
	 * Advertised adapter types; getAdapter returns a presenter only for this type and only when
	 * the adaptable object is an Exception, and null otherwise.
	 */
	private static final Class[] ADAPTERS = new Class[] { ExceptionDescriptionUI.class };

	public Object getAdapter(Object adaptableObject, Class adapterType) {
		if ((adaptableObject instanceof Exception) && ExceptionDescriptionUI.class.equals(adapterType)) {
			// A fresh presenter is created for each request; it holds no state.
			return new ExceptionDescriptionDialog();
		}
		return null;
	}

	public Class[] getAdapterList() {
		return ADAPTERS;
	}

}
