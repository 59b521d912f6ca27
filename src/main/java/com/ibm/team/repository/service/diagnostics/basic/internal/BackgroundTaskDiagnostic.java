package com.ibm.team.repository.service.diagnostics.basic.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostics.basic.internal.nls.Messages;
import com.ibm.team.repository.service.internal.IAsynchronousTaskSchedulerAdminService;
import com.ibm.team.repository.service.internal.ISchedulerAdminListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A diagnostic test to detect unscheduled background tasks.
 */
public class BackgroundTaskDiagnostic extends AbstractDiagnostic implements ISchedulerAdminListener {

	/**
	 * The diagnostic ID.
	 */
	public static final String ID = "com.ibm.team.repository.service.diagnostics.basic.internal.backgroundTaskDiagnostic"; //$NON-NLS-1$

	private static final String MSGID_EVERYTHING_IS_OK = "BackgroundTaskDiagnostic.EverythingIsOk"; //$NON-NLS-1$
	private static final String MSGID_ONE_ERROR_WITH_MESSAGE = "BackgroundTaskDiagnostic.OneErrorWithMessage"; //$NON-NLS-1$
	private static final String MSGID_ONE_ERROR = "BackgroundTaskDiagnostic.OneError"; //$NON-NLS-1$
	private static final String MSGID_MULTIPLE_ERRORS = "BackgroundTaskDiagnostic.MultipleErrors"; //$NON-NLS-1$
	
	/**
	 * The property name of the config property that defines which task IDs to ignore.
	 */
	private static final String IGNORED_FAILING_SERVICES_PROPERTY = "diagnostic.backgroundTaskDiagnostic.ignoredFailingServices"; //$NON-NLS-1$
	
	// first key is qualified task ID, then value is the error.
	private Map<String, String> errors = new HashMap<String, String>(30);
	
	// list of all qualified task IDs that are not currently scheduled.
	private List<String> unscheduledTasks = new ArrayList<String>(5);
	
	/*
	 * @see com.ibm.team.repository.service.diagnostic.AbstractDiagnostic#activate()
	 */
	@Override
	protected void activate() {
		// Only failures reported after this registration are seen; a task that failed before
		// activation is never recorded here.
		getAdminService().addAdminListener(this);
	}

	/*
	 * @see com.ibm.team.repository.service.diagnostic.AbstractDiagnostic#deactivate()
	 */
	@Override
	protected void deactivate() {
		// Unregistering stops the scheduler service from calling back into a deactivated
		// diagnostic.
		getAdminService().removeAdminListener(this);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.diagnostic.AbstractDiagnostic#executeTest(com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		if(monitor.isCanceled()) { return; }
		
		// This works on a copy, so filtering below never removes entries from the shared list, and
		// listener callbacks can keep appending meanwhile.
		List<String> locUnscheduledTasks = getUnscheduledTasks();
		// Ignored IDs are dropped only from the copy, so a change to the ignore property applies
		// on the next run without losing recorded failures.
		filterIgnoredTasks(locUnscheduledTasks);
		
		if (locUnscheduledTasks.isEmpty()) {
			resultWorkingCopy.setStatus("OK"); //$NON-NLS-1$
			String okMessage = Messages.getClientString(MSGID_EVERYTHING_IS_OK);
			resultWorkingCopy.setLongStatusDescription(okMessage);
		}
		else {
			resultWorkingCopy.setStatus("ERROR"); //$NON-NLS-1$
			
			// Only the first unscheduled task is named in the message; the others are represented
			// only by the count.
			String unscheduledTaskId = locUnscheduledTasks.get(0);
			
			String errorMessage;
			
			if(locUnscheduledTasks.size() == 1) {
				// This is null when setError was never called for this qualified ID, which selects
				// the message variant without error text.
				String taskErrorMessage = getError(unscheduledTaskId);
				if (taskErrorMessage == null) {
					String errorPattern = Messages.getClientString(MSGID_ONE_ERROR);
					errorMessage = NLS.bind(errorPattern, unscheduledTaskId);
				} else {
					String errorPattern = Messages.getClientString(MSGID_ONE_ERROR_WITH_MESSAGE);
					errorMessage = NLS.bind(errorPattern, unscheduledTaskId, taskErrorMessage);
				}
				
			}
			else {
				String errorPattern = Messages.getClientString(MSGID_MULTIPLE_ERRORS);
				// With recorded IDs "a.x", "b.y" and "c.z", the pattern is bound to 3 and "a.x".
				errorMessage = NLS.bind(errorPattern, locUnscheduledTasks.size(), unscheduledTaskId);
			}
			
			resultWorkingCopy.setLongStatusDescription(errorMessage);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.diagnostic.IDiagnostic#getId()
	 */
	public String getId() {
		return ID;
	}

	/*
	 * @see com.ibm.team.repository.service.internal.ISchedulerAdminListener#scheduledTaskUpdate(java.lang.String, java.lang.String, com.ibm.team.repository.service.internal.ISchedulerAdminListener.STATES)
	 */
	public void scheduledTaskUpdate(String componentId, String taskId, STATES state) {
		// Only ERROR adds an entry and no state removes one, so a task stays reported until this
		// instance is discarded. Repeated ERROR updates for one task add it again, and each copy
		// counts toward the total.
		if (state == STATES.ERROR) {
			String qualifiedId = getQualifiedTaskId(componentId, taskId);
			addUnscheduledTask(qualifiedId);
		}
	}

	/*
	 * @see com.ibm.team.repository.service.internal.ISchedulerAdminListener#setError(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void setError(String componentId, String taskId, String errorMessage) {
		String qualifiedId = getQualifiedTaskId(componentId, taskId);
		addError(qualifiedId, errorMessage);
	}


	/*
	 * @see com.ibm.team.repository.service.internal.ISchedulerAdminListener#addPostOutermostTransactionTask(java.lang.String, java.lang.String)
	 */
	public void addPostOutermostTransactionTask(String componentId, String taskId) {
		// we ignore tasks that are not scheduled tasks
	}

	/*
	 * @see com.ibm.team.repository.service.internal.ISchedulerAdminListener#removePostOutermostTransactionTask(java.lang.String, java.lang.String)
	 */
	public void removePostOutermostTransactionTask(String componentId, String taskId) {
		// we ignore tasks that are not scheduled tasks
	}

	/*
	 * @see com.ibm.team.repository.service.internal.ISchedulerAdminListener#postOutermostTransactionTaskUpdate(java.lang.String, java.lang.String, com.ibm.team.repository.service.internal.ISchedulerAdminListener.STATES)
	 */
	public void postOutermostTransactionTaskUpdate(String componentId, String taskId, STATES state) {
		// we ignore tasks that are not scheduled tasks
	}

	/*
	 * @see com.ibm.team.repository.service.internal.ISchedulerAdminListener#addScheduledTask(java.lang.String, java.lang.String, java.lang.String, long)
	 */
	public void addScheduledTask(String componentId, String taskId, String runAsUser, long fixedDelay) {
		// only failing scheduled tasks are tracked
	}

	/*
	 * @see com.ibm.team.repository.service.internal.ISchedulerAdminListener#removeScheduledTask(java.lang.String, java.lang.String)
	 */
	public void removeScheduledTask(String componentId, String taskId) {
		// only failing scheduled tasks are tracked
	}

	
	/**
	 * Builds the qualified task ID from the component ID and the task ID.
	 * 
	 * @param componentId The component ID.
	 * @param taskId The task ID.
	 * @return The qualified task ID.
	 */
	private String getQualifiedTaskId(String componentId, String taskId) {
		// The ID is component ID, a dot, then task ID, for example "comp" and "task" give
		// "comp.task". A null component ID becomes "null". Entries in the ignore property must use
		// this exact form.
		return new StringBuilder(String.valueOf(componentId)).append('.').append(taskId).toString();
	}
	
	
	/**
	 * Filters all entries from locUnscheduledTasks that are contained
	 * in the list of filtered tasks that we extract from the configuration
	 * properties.
	 * The result is that all tasks in locUnscheduledTasks that match one of the
	 * IDs in the filters list are removed.
	 * 
	 * @param locUnscheduledTasks A list of qualified IDs for all unscheduled tasks.
	 */
	private void filterIgnoredTasks(List<String> locUnscheduledTasks) {
		List<String> filteredTasks = getFilteredTasks();
		Iterator<String> it = locUnscheduledTasks.iterator();
		while (it.hasNext()) {
			String thisTask = it.next();
			// Matching uses the whole qualified ID, exactly and case-sensitively, with no
			// wildcards.
			if (filteredTasks.contains(thisTask)) {
				it.remove();
			}
		}
	}
	
	
	/**
	 * Retrieves the list of task IDs that we ignore in this test. The IDs are read from
	 * the configuration.
	 * 
	 * @return A list of IDs that we should ignore.
	 */
	private List<String> getFilteredTasks() {
		String property = getStringConfigProperty(IGNORED_FAILING_SERVICES_PROPERTY);
		// Entries are separated by ";" and are not trimmed, so "a.x; b.y" ignores "a.x" but not
		// "b.y".
		String[] splitArray = property.split(";"); //$NON-NLS-1$
		return Arrays.asList(splitArray);
	}
	
	
	/**
	 * Add a new error for the qualified task ID.
	 * If there already is an entry for an ID, it will be overwritten with the new error.
	 * 
	 * @param qualifiedId The qualified task ID.
	 * @param errorMessage The error message.
	 */
	private void addError(String qualifiedId, String errorMessage) {
		// HashMap is not thread-safe, and listener callbacks can arrive while a test run reads, so
		// every access locks the map itself.
		synchronized (errors) {
			errors.put(qualifiedId, errorMessage);
		}
	}
	
	
	/**
	 * Retrieves the error message for the qualified task ID.
	 * If there is no entry for the ID, it will return null.
	 * 
	 * @param qualifiedId The qualified task ID to look up.
	 * @return An error message, if one was previously registered; null otherwise.
	 */
	private String getError(String qualifiedId) {
		synchronized (errors) {
			return errors.get(qualifiedId);
		}
	}
	
	
	/**
	 * Adds a task ID to the list of unscheduled tasks.
	 * 
	 * @param qualifiedId
	 */
	private void addUnscheduledTask(String qualifiedId) {
		// The list is locked for the same reason as the error map; duplicates are not checked.
		synchronized (unscheduledTasks) {
			unscheduledTasks.add(qualifiedId);
		}
	}
	
	/**
	 * Retrieves a copy of the current unscheduled task list.
	 * 
	 * @return A list of unscheduled task IDs; may be empty, but not null.
	 */
	private List<String> getUnscheduledTasks() {
		synchronized (unscheduledTasks) {
			// The copy is made under the lock so the caller can iterate and modify it without
			// holding the lock.
			return new ArrayList<String>(unscheduledTasks);
		}
	}
	

	/**
	 * Get a reference to the admin service.
	 * 
	 * @return The admin service.
	 */
	private IAsynchronousTaskSchedulerAdminService getAdminService() {
		return getService(IAsynchronousTaskSchedulerAdminService.class);
	}
	
	
}
