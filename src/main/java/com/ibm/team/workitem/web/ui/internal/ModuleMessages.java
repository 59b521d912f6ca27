/*
 * Holds the fixed text for the work item module: OK and Cancel buttons, a loading indicator,
 * errors raised when the context, project areas, work item types or a working copy cannot be
 * obtained, a type label, and the back-link problem dialog. Every member is a public static final
 * String, so the class has no state and no call order.
 */
package com.ibm.team.workitem.web.ui.internal;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class ModuleMessages extends DojoObject {

	public static final String buttonOK = "OK";

	public static final String buttonCancel = "Cancel";

	public static final String busyLoading = "Loading...";

	public static final String msgCanNotInitializeContext = "Can not initialize context. Can not evaluate contributors or project areas";

	/**
	 * ${0} is the project area name, shown inside single quotes. For example, Alpha gives No
	 * project area 'Alpha' found.
	 */
	public static final String msgNoProjectAreaFound = "No project area '${0}' found.";

	public static final String errorCannotFetchProjectArea = "Cannot fetch project areas.";

	public static final String errorCannotFetchWorkItemTypes = "Cannot fetch work item types.";

	public static final String errorCannotCreateWorkingCopy = "Cannot create working copy.";

	public static final String defectTypeLabel = "Type:";
	
	public static final String CALMBackLinkProblemDialog_BUTTON_SAVE = "Save";
	
    /**
     * The back-link dialog texts offer three choices: retry the save, revert the link changes, or
     * store them without back links. The info text warns about the last choice.
     */
    public static final String CALMBackLinkProblemDialog_DIALOG_DESCRIPTION = "There were problems modifying links that require the referenced resource to maintain a back link.";
    
    public static final String CALMBackLinkProblemDialog_RETRY_LABEL = "Retry save";
    
    public static final String CALMBackLinkProblemDialog_REVERT_LABEL = "Revert the changes to links that require back links";
    
    public static final String CALMBackLinkProblemDialog_SKIP_BACK_LINKS_INFO = "Not updating back links may introduce inconsistencies. Try creating or removing the link from the application providing the resource.";
    
    public static final String CALMBackLinkProblemDialog_SKIP_BACK_LINKS_LABEL = "Store changes to the links without updating back links";
}
