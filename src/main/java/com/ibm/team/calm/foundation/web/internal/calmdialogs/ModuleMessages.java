/*
 * Localization bundle of user-facing strings: a busy label, OK and Cancel captions, and error
 * texts for failing to fetch project areas or work item types, create a working copy, or
 * initialize the context. The ${0} placeholder in msgNoProjectAreaFound marks where one inserted
 * value goes.
 */
package com.ibm.team.calm.foundation.web.internal.calmdialogs;

import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class ModuleMessages {
	public static final String busyLoading = "Loading..."; //$NON-NLS-1$

	public static final String msgNoProjectAreaFound = "No project area '${0}' found."; //$NON-NLS-1$

	public static final String errorCannotFetchProjectArea = "Cannot fetch project areas."; //$NON-NLS-1$

	public static final String errorCannotFetchWorkItemTypes = "Cannot fetch work item types."; //$NON-NLS-1$

	public static final String errorCannotCreateWorkingCopy = "Cannot create working copy."; //$NON-NLS-1$

	public static final String buttonOK = "OK"; //$NON-NLS-1$

	public static final String buttonCancel = "Cancel"; //$NON-NLS-1$
	
	public static final String msgCanNotInitializeContext = "Can not initialize context. Can not evaluate contributors or project areas"; //$NON-NLS-1$
}
