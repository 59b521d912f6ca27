/*
 * Hooks a feature implements: configure edits the Config before the editor exists; init and
 * afterInit receive the created editor.
 */
package com.ibm.team.workitem.web.richtext.editor.plugins;

import com.fenmevo.stubs.Config;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;

public interface IRichTextEditorFeature {

	public void configure(Config config);
	public void init(EditorProxy editor);
	public void afterInit(EditorProxy editor);
	
}
