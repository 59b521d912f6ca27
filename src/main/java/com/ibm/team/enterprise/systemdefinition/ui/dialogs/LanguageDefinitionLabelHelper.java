/*
 * Looks up a language definition's name in a background job and hands the result back on the UI
 * thread through an overridable callback. The job reads the UUID from the context, asks the
 * repository's model client for the definition, and reports its name or a not-found message. A
 * failed job status is turned into a fallback label in jobFinished. Subclasses override
 * labelAvailable to receive the label.
 */
package com.ibm.team.enterprise.systemdefinition.ui.dialogs;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionContext;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.common.ItemNotFoundException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * A helper for retrieving a label for an LanguageDefinition
 * 
 */
public class LanguageDefinitionLabelHelper {

	public void getLanguageDefinitionLabelInBackground(final ISystemDefinitionContext context) {
		Job job = new SystemDefinitionJob(Messages.LanguageDefinitionLabelHelper_JOB_LABEL, false) {
			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				String langDefUuid = context.getSystemDefinitionUUID();
				String label = langDefUuid;
				// With an empty UUID no lookup runs, and the empty UUID itself is reported as the
				// label.
				if (langDefUuid.length() > 0) {
					ISystemDefinitionModelClient langdefClient = ClientFactory.getSystemDefinitionModelClient(context
							.getTeamRepository());
					ILanguageDefinition langDef = (ILanguageDefinition) langdefClient.findSystemDefinition(
							langDefUuid, null, ILanguageDefinition.ITEM_TYPE, monitor);
					if (langDef == null) {
						label = Messages.LabelHelper_ITEM_NOT_FOUND;
					} else {
						label = langDef.getName();
					}
				}
				asyncLabelAvailable(label, context.getSystemDefinitionUUID());
				return Status.OK_STATUS;
			}

			@Override
			protected void jobFinished(IStatus status) {
				// An ItemNotFoundException in the status gives the not-found text; any other
				// error-severity status gives the exception text.
				if (status.getException() instanceof ItemNotFoundException) {
					asyncLabelAvailable(Messages.LabelHelper_ITEM_NOT_FOUND, context.getSystemDefinitionUUID());
				} else if (status.getSeverity() == IStatus.ERROR) {
					asyncLabelAvailable(Messages.LabelHelper_EXCEPTION_OCCURRED, context.getSystemDefinitionUUID());
				}
			}
		};
		job.schedule();

	}

	/**
	 * Does nothing here; overriding it is the only way to receive the label.
	 */
	public void labelAvailable(String label, String langdefUUID) {

	}

	protected void asyncLabelAvailable(final String label, final String langdefUUID) {
		// asyncExec queues the callback on the display thread so it can touch widgets, and the job
		// does not wait for it.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				labelAvailable(label, langdefUUID);
			}
		});
	}
}
