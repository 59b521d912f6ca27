/*
 * Looks up a language definition by UUID in a background job and reports the outcome to
 * languageDefinitionAvailable on the UI thread. getLanguageDefinitionInBackground schedules the
 * job. The job body fetches the definition through the system definition model client, then passes
 * on either the definition or a missing-translators message. jobFinished turns an item-not-found
 * exception or an error status into a message instead. languageDefinitionAvailable does nothing
 * here, so the result is seen only by overriding it.
 */
package com.ibm.team.enterprise.metadata.ui.query.util;

import com.ibm.team.enterprise.systemdefinition.client.ClientFactory;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.repository.common.ItemNotFoundException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

public class LanguageDefinitionHelper {

	/**
	 * Method is called when a language definition is found.
	 * 
	 * @param languageDefinition
	 * @param errorMessage
	 */
	public void languageDefinitionAvailable(ILanguageDefinition languageDefinition,
			String errorMessage)
	{
		// do nothing
	}
	
	
	/**
	 * The context supplies both the UUID and the repository, and it is read on the job thread
	 * rather than the caller's thread.
	 */
	public void getLanguageDefinitionInBackground(final ILanguageDefinitionContext context)
	{
		Job job = new SystemDefinitionJob(
				Messages.LanguageDefinitionLabelHelper_JobLabel, false) {

			@Override
			protected IStatus runProtected(IProgressMonitor monitor) throws Exception
			{
				// look up the language definition if one is set
				String langDefUuid = context.getLanguageDefinitionUUID();
				ILanguageDefinition langDef = null;

				if (langDefUuid.length() > 0)
				{
					ISystemDefinitionModelClient langdefClient = ClientFactory.getSystemDefinitionModelClient(context
							.getTeamRepository());
					langDef = (ILanguageDefinition) langdefClient.findSystemDefinition(langDefUuid, null,
							ILanguageDefinition.ITEM_TYPE, monitor);

				}

				// check for missing translators
				if (langDef.getTranslators().size() < 1)
				{
					// A definition with no translators is reported as unavailable: null is passed
					// together with the missing-translators message.
					asyncLanguageDefintionAvailable(null, Messages.LanguageDefinitionHelper_MissingTranslators);
				}
				else
				{
					asyncLanguageDefintionAvailable(langDef, null);
				}

				return Status.OK_STATUS;
			}

			protected void jobFinished(IStatus status)
			{
				// This is checked before severity so a missing item gets its own message rather
				// than the generic exception one; an OK status reaches neither branch.
				if (status.getException() instanceof ItemNotFoundException)
				{
					asyncLanguageDefintionAvailable(null, Messages.LabelHelper_ITEM_NOT_FOUND);
				}
				else if (status.getSeverity() == IStatus.ERROR)
				{
					asyncLanguageDefintionAvailable(null, Messages.LabelHelper_EXCEPTION_OCCURRED);
				}
			}

		};
		
		job.schedule();
	}
	
	/**
	 * Calls languageDefinitionAvailable asynchronously on the UI thread.
	 * Passes language definition information if found or an error message if required.
	 * @param languageDefinition
	 * @param errorMessage
	 */
	protected void asyncLanguageDefintionAvailable(final ILanguageDefinition languageDefinition, final String errorMessage)
	{
		// asyncExec returns at once, and the callback runs later on the default display's UI
		// thread, so widget updates inside it need no further hand-off.
		Display.getDefault().asyncExec(new Runnable()
		{
			public void run()
			{
				languageDefinitionAvailable(languageDefinition, errorMessage);
			}
		});
	}
}
