/*
 * Substitution templates for progress text: the task alone, the task with its subtask, and a task
 * followed by a percentage in parentheses.
 */
package com.ibm.team.rtc.foundation.web.ui.progress;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {

	public static final String PROGRESS_PROVIDER_TASK_AND_PROGRESS = "${0} (${1}%)"; //$NON-NLS-1$

	public static final String PROGRESS_PROVIDER_TASK_NAME = "${0}"; //$NON-NLS-1$
	public static final String PROGRESS_PROVIDER_TASK_AND_SUBTASK = "${0} - ${1}"; //$NON-NLS-1$

}
