/*
 * Java binding that declares the constructor, onInputChange and getTextView of the global
 * orion.editor.Editor script class named in the Stub annotation.
 */
package com.ibm.team.scm.web.ui.internal.widgets.dojoWebEditor;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Stub;

@Stub(noRequires = true, value="window.orion.editor.Editor", useQualified = true)
public class Editor extends DojoObject {

	public Editor(Object args) {

	}

	public void onInputChange(String title, String message, String contents,boolean contentsSaved) {		
	}

	public TextView getTextView() { return null; }

}
