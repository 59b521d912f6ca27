/*
 * Notified whenever a text editor's content changes.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

public interface ITextEditorListener {

	public void contentChanged(ITextEditor editor);
	
}
