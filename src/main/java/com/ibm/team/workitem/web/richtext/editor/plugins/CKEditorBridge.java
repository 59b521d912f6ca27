/*
 * Registered with CKEditor as a plugin, it forwards the editor's init and afterInit callbacks to
 * each feature on the EditorProxy in array order; it reads _features at call time, so the array
 * must be set beforehand.
 */
package com.ibm.team.workitem.web.richtext.editor.plugins;

import com.fenmevo.stubs.Editor;
import com.fenmevo.stubs.Plugins;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;

public class CKEditorBridge extends DojoObject implements Plugins.ICKEditorPlugin {
	public CKEditorBridge() {
	}

	public void onLoad() {
	}

	public void init(Editor editor) {
		EditorProxy editorProxy = (EditorProxy) editor;
		IRichTextEditorFeature[] features = editorProxy._features;
		for (IRichTextEditorFeature feature : features) {
			feature.init(editorProxy);
		}
	}

	public void afterInit(Editor editor) {
		EditorProxy editorProxy = (EditorProxy) editor;
		IRichTextEditorFeature[] features = editorProxy._features;
		for (IRichTextEditorFeature feature : features) {
			feature.afterInit(editorProxy);
		}
	}
}
