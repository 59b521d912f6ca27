package com.ibm.team.enterprise.langdef.ui.dialogs;

import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.ISystemDefinitionContext;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.LangDefJob;
import com.ibm.team.repository.common.ItemNotFoundException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

/**
 * Helper class to acquire label information for more familiar name (label).
 * 
 */
public class LanguageDefinitionLabelHelper {

	
	/**
	 * Label update completed.
	 * 
	 * Default does nothing, subclass should override
	 * 
	 * @param label name to display
	 * @param langdefUUID that was retrieved
	 */
	public void labelAvailable(String label, String langdefUUID) {
	}

	/**
	 * Getting label takes a long time, during which the callers control should be
	 * disabled and the status communicated to the user. This method defers
	 * the update to a background process.
	 * 
	 * @param context holding the UUID of the language definition to get the label for
	 */
	public void getLanguageDefinitionLabelInBackground(final ISystemDefinitionContext context) {
		// The lookup runs in a background job. Every outcome, including errors, reaches
		// labelAvailable only through asyncExec on the display thread.
		Job job = new LangDefJob(Messages.LanguageDefinitionLabelHelper_JOB_LABEL, false) {

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
				String langDefUuid = context.getSystemDefinitionUUID();
				String label = langDefUuid;
				// An empty UUID skips the repository lookup, and the empty string itself is
				// reported as the label.
				if (langDefUuid.length() > 0) {				
					ISystemDefinitionModelClient langdefClient;
					langdefClient = ClientFactory.getSystemDefinitionModelClient(context.getTeamRepository());
					ILanguageDefinition langDef = (ILanguageDefinition) langdefClient.findSystemDefinition(langDefUuid,
							null, ILanguageDefinition.ITEM_TYPE, monitor);
					label = langDef.getName();
					// An archived definition keeps its name, with the archived suffix appended.
					if (langDef.isArchived()) {
						label = label + Messages.SystemDefinition_ARCHIVED_SUFFIX;
					}
				}				
				asyncLabelAvailable(label, context.getSystemDefinitionUUID());
				return Status.OK_STATUS;
			}

			@Override
			protected void jobFinished(IStatus status) {
				// An ItemNotFoundException or NullPointerException shows the missing-library text.
				// Other error statuses show their own message. A successful run already reported
				// its label, so nothing is sent again here.
				if (status.getException() instanceof ItemNotFoundException || status.getException() instanceof NullPointerException) {
					asyncLabelAvailable(Messages.LabelHelper_missingLibrary, context.getSystemDefinitionUUID());
				} else if (status.getSeverity() == IStatus.ERROR) {
					String message = getMessage(status);
					asyncLabelAvailable(message, context.getSystemDefinitionUUID());
				}
			}
			
	        // Takes the status message first, then the exception message, then a generic text.
	        // Null or empty messages are skipped.
	        protected String getMessage(IStatus status)
	        {
	          if (status.getMessage() != null && status.getMessage().length() > 0)
	          {
	            return status.getMessage();
	          }
	          Throwable e = status.getException();
	          if (e != null && e.getMessage() != null && e.getMessage().length() > 0)
	          {
	            return e.getMessage();
	          }
	          return Messages.LabelHelper_EXCEPTION_OCCURRED;
	        }			
		};
		job.schedule();
	}		
	
	/**
	 * Returns at once. The callback runs later on the display thread, so subclasses may touch
	 * widgets in labelAvailable.
	 */
	protected void asyncLabelAvailable(final String label, final String langdefUUID) {
		final Display display = Display.getDefault();
		display.asyncExec(new Runnable() {
			public void run() {
				labelAvailable(label, langdefUUID);
			}			
		});
	}

}
