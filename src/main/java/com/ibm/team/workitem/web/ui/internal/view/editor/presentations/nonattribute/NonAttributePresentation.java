/*
 * Empty abstract subtype of WorkItemEditorPresentation, extended here by AttachmentsPresentation.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.presentations.nonattribute;

import com.ibm.team.workitem.web.ui.internal.view.editor.presentations.WorkItemEditorPresentation;

public abstract class NonAttributePresentation extends WorkItemEditorPresentation {

}
