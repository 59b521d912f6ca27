/*
 * Base class with empty bodies for all three feature hooks, so a subclass overrides only the
 * stages among configure, init and afterInit that it needs.
 */
package com.ibm.team.workitem.web.richtext.editor.plugins;

import com.fenmevo.stubs.Config;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;

public abstract class RichTextEditorFeature extends DojoObject implements
		IRichTextEditorFeature {
	@Override
	public void configure(Config config) {
	}
	
	@Override
	public void init(EditorProxy editor) {
	}
	@Override
	public void afterInit(EditorProxy editor) {
	}

}
