/*
 * Declares, as a @Stub, the interface of the work item editor header. It is built from the
 * overview's layout parameters, shows the type and id through native methods, and displays Message
 * objects that carry a severity, text, an action and a sticky flag.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.ui2.internal.widget.AbstractEditor;

@Stub
public class WorkItemEditorHeader extends AbstractEditor
{
    public static class Message
    {
        public int severity;
        public String message;
        public Object action;
        public boolean isSticky;
    }
    
    /**
     * Adds an untyped editorUtil value to the layout creation parameters.
     */
    public static class WorkItemEditorHeaderCreationParameters extends WorkItemOverview.WorkItemLayoutCreationParams
    {
        public Object editorUtil;
    }
    
    public WorkItemEditorHeader header;
    
    public WorkItemEditorHeader(WorkItemOverview.WorkItemLayoutCreationParams params)
    {
        super(params);
    }
    
    public native void _showTypeAndId(String implLabel, String prefix, boolean addPadding);
    public native void setHeaderMessage(Message message);
}
