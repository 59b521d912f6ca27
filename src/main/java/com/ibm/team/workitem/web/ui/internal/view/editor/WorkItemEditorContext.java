/*
 * Extends the rich-text editor context with the work item working copy, the view configuration and
 * the link-detection settings. Each native setter takes one of these values and returns a
 * WorkItemEditorContext, so the calls can be chained.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor;

import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.richtext.editor.view.EditorContext;
import com.ibm.team.workitem.web.ui.internal.LinkDetectionConfig;
import com.ibm.team.workitem.web.ui.internal.page.WorkItemViewConfiguration;

public class WorkItemEditorContext extends EditorContext
{
    public WorkItemWorkingCopy workingCopy;
    public WorkItemViewConfiguration viewConfig;
    public LinkDetectionConfig linkDetectionConfig;

    public native WorkItemEditorContext workingCopy(WorkItemWorkingCopy workingCopy);

    public native WorkItemEditorContext viewConfig(WorkItemViewConfiguration viewConfig);

    public native WorkItemEditorContext linkDetectionConfig(LinkDetectionConfig linkDetectionConfig);
}
