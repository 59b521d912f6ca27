/*
 * Declares nine public String message fields with no initial values under @Stub, so the class
 * itself holds no message text.
 */
package com.ibm.team.workitem.web.ui.internal.nls;

import com.ibm.jdojo.lang.annotations.Stub;

/**
 * stub for I18N
 */
@Stub
public class ModuleMessages {
    public String msgCanNotInitializeContext;
    public String busyLoading;
    public String msgNoProjectAreaFound;
    public String buttonCancel;
    public String buttonOK;
    
    public String errorCannotFetchProjectArea;
    public String errorCannotFetchWorkItemTypes;
    public String errorCannotCreateWorkingCopy;
    
    public String defectTypeLabel;
}
