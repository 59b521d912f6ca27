/*
 * Defines the contract between the setup processor and whatever drives it: flags that decide when
 * to prompt, prompt methods for numbers, text, secrets and yes/no answers, property lookup,
 * creation of the HTTP client, reporting of validation problems, and a factory for a progress
 * monitor. The progress monitor receives lifecycle events built from the nested event classes,
 * each tagged with a wizard id and an application name. ScriptableConfigureAppWizardProcessor
 * reads shouldPromptAll when a step cannot complete.
 */
package com.ibm.team.repository.service.internal.setup.processor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.setup.internal.FilterSet;

import java.io.IOException;
import java.util.List;

public interface IScriptableSetupCallback {

	/**
	 * Base event payload; both fields start null and are public, so whoever raises the event fills
	 * them in.
	 */
	static class SetupEvent{
		public String wizardId = null;
		public String appName = null;
	}
	
	/**
	 * Event carrying the step list a wizard returned, as ISetupStep proxies.
	 */
	static class StepsAcquiredEvent extends SetupEvent{
		public List<ISetupStep> steps;
	}
	
	/**
	 * Event naming the single step about to run or just finished.
	 */
	static class StepExecutionEvent extends SetupEvent{
		public ISetupStep step;
	}
	
	static interface ISetupProgressMonitor {
		void performingTask(String message);
		
		void progress(String stringBundle);
		
		void stepsAcquired(StepsAcquiredEvent event) throws TeamRepositoryException;
		
		void stepAboutToExecute(StepExecutionEvent event) throws TeamRepositoryException;
		
		void stepCompleted(StepExecutionEvent event) throws TeamRepositoryException;
		
		void setupStarted(SetupEvent event) throws TeamRepositoryException;
		
		void setupComplete(SetupEvent event) throws TeamRepositoryException;
	}
	
	/**
	 * Plain holder for a user id and password; the fields stay public and can be changed after
	 * construction.
	 */
	static class Credentials {
		public String userId = null;
		public String password = null;
		public Credentials(String userId, String password){
			this.userId = userId;
			this.password = password;
		}
	}
	
	/**
	 * ScriptableConfigureAppWizardProcessor calls this when a step cannot complete: false marks
	 * the step as skipped, true does not.
	 */
	boolean shouldPromptAll();
	
	/**
	 * Returns true if this callback should not prompt for any values, and assume that the 
	 * default values are acceptable
	 */
	boolean shouldNotPrompt();
	
	boolean shouldRePromptOnError();
	
	boolean shouldPromptOnWarning();
	
	boolean isPromptingPossible();
	
	/**
	 * Returns the property value of <propertyName>.
	 */
	String getPropertyValue(String propertyName, String defaultValue) throws TeamRepositoryException;
	
	int promptForInteger(final String title, final String message, final List<String> options, final int defaultIndex) throws IOException;
	
	String promptForValue(final String message, final String name, final String defaultValue) throws IOException;
	
	String promptForSensitiveValue(String message, final String name, final String delimiters, final boolean showDelimiters, final String defaultEncryptedValue) throws IOException;
	
	boolean promptForConfirmation(final String message, final boolean defaultConfirmation) throws IOException;
	
	/**
	 * Returns a new client instance for invoking a server
	 */
	ScriptableSetupWizardProcessor.IHttpClient createClient(String serverUrl, Credentials credentials) throws IOException, TeamRepositoryException;
	
	void validationError(String key, String message);

	void validationWarning(String key, String message);
	
	ISetupProgressMonitor createProgressMonitor();
	
	/**
	 * Gets the FilterSet to use.
	 */
	FilterSet getFilterSet();
}
