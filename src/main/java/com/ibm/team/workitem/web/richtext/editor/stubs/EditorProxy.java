/*
 * Typed view of a CKEditor instance with two extra properties that RichTextEditor attaches after
 * creation: the EditorContext and the feature array CKEditorBridge iterates.
 */
package com.ibm.team.workitem.web.richtext.editor.stubs;

import com.fenmevo.stubs.Editor;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.workitem.web.richtext.editor.plugins.IRichTextEditorFeature;
import com.ibm.team.workitem.web.richtext.editor.view.EditorContext;

@Stub(noRequires = true)
public abstract class EditorProxy extends Editor {
	public EditorContext context;
	public IRichTextEditorFeature[] _features;
}
