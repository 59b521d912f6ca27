package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPane;
import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions.ViewerPart;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * An action delegate that takes its viewer pane from the active editor and
 * replaces the text selection of the active viewer part with the clipboard
 * text, interpreted as XML/HTML. It is enabled only if the active viewer part
 * shows an <code>IStyledDocument</code> with a text selection.
 */
public class PasteSourceAction extends ActionDelegate implements IEditorActionDelegate {

	private ViewerPane	fViewerPane;

	/*
	 * @see IActionDelegate#run(IAction)
	 */
	public void run(IAction action) {
		// Re-checked here because the pane, part or selection may have changed since the last
		// update; when enabled, the casts below hold.
		update(action);
		if (!action.isEnabled()) {
			return;
		}

		ViewerPart part = fViewerPane.getActiveViewerPart();
		IStyledDocument document = (IStyledDocument) part.getInput();
		ITextSelection selection = (ITextSelection) part.getSelection();

		try {
			XMLString contents = getClipboardContents();
			// With an empty selection this inserts at the caret; otherwise the selected range is
			// replaced.
			document.replaceHTML(selection.getOffset(), selection.getLength(), contents);
		} catch (BadLocationException x) {
			x.printStackTrace();
		}
	}

	private XMLString getClipboardContents() {
		// Display.getCurrent() is only non-null on the UI thread, which is where the action runs.
		Clipboard cp = new Clipboard(Display.getCurrent());
		try {
			return XMLString.createFromXMLText((String) cp.getContents(TextTransfer.getInstance()));
		} finally {
			// The clipboard holds native resources and is disposed on every call, even when the
			// conversion throws.
			cp.dispose();
		}
	}

	/*
	 * @see IActionDelegate2#init(IAction)
	 */
	public void init(IAction action) {
		super.init(action);
		update(action);
	}

	/*
	 * @see IEditorActionDelegate#setActiveEditor(IAction, IEditorPart)
	 */
	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		if (targetEditor != null) {
			// The editor may not adapt to ViewerPane; a null pane leaves the action disabled.
			fViewerPane = (ViewerPane) targetEditor.getAdapter(ViewerPane.class);
		} else {
			fViewerPane = null;
		}
		update(action);
	}

	/*
	 * @see IActionDelegate#selectionChanged(IAction, ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		update(action);
	}

	private void update(IAction action) {
		if (fViewerPane == null) {
			action.setEnabled(false);
			return;
		}
		ViewerPart part = fViewerPane.getActiveViewerPart();
		if (part == null) {
			action.setEnabled(false);
			return;
		}
		// Enabled only for a styled document with a text selection, which is what run casts to.
		if (!(part.getInput() instanceof IStyledDocument) || !(part.getSelection() instanceof ITextSelection)) {
			action.setEnabled(false);
			return;
		}
		action.setEnabled(true);
	}

	/*
	 * @see IActionDelegate2#dispose()
	 */
	public void dispose() {
		fViewerPane = null;
		super.dispose();
	}
}
