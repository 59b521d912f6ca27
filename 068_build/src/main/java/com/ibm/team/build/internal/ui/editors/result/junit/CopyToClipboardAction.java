/*
 * Copies the whole text of a source viewer's document to the clipboard while a busy cursor is
 * shown, and is enabled only while that document is non-empty.
 */
package com.ibm.team.build.internal.ui.editors.result.junit;

import com.ibm.team.build.internal.ui.helper.ClipboardHelper;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.IUpdate;

public class CopyToClipboardAction extends Action implements IUpdate {
	private SourceViewer fViewer;

	public CopyToClipboardAction(SourceViewer viewer) {
		this.fViewer = viewer;
	}

	public void run() {
		// Display.getCurrent is non-null only on the UI thread, so run must be invoked from there.
		BusyIndicator.showWhile(Display.getCurrent(), new Runnable() {

			public void run() {
				ClipboardHelper.getDefault().copyTextToClipboard(
						getStackTrace(), getViewer().getControl().getDisplay());
			}
		});
	}

	private String getStackTrace() {
		return getViewer().getDocument().get();
	}

	protected SourceViewer getViewer() {
		return fViewer;
	}

	public void update() {
		// Enablement is recomputed from the current document text, so an empty document disables
		// the action.
		setEnabled(getStackTrace().length() != 0);
	}
}
