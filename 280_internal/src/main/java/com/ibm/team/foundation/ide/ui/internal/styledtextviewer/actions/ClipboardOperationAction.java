/*
 * Implements cut, copy and paste on a source viewer so that the style data of a styled document
 * survives the clipboard. For cut and copy, the HTML of the selection is captured first. The
 * viewer's own operation then runs. Finally the clipboard is rewritten with the text and RTF that
 * operation stored, plus the HTML. Paste inserts clipboard HTML through replaceHTML and falls back
 * to the viewer's plain paste otherwise. run checks that the operation is possible and, except for
 * copy, that the input may be changed, then does the work under a busy indicator.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.internal.text.SyntheticDelimiterPosition;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.foundation.rcp.ui.internal.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.RTFTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.texteditor.IAbstractTextEditorHelpContextIds;
import org.eclipse.ui.texteditor.IWorkbenchActionDefinitionIds;

/**
 * Cut, copy and paste action that keeps the style data of a
 * <tt>com.ibm.team.foundation.rcp.core.text.IStyledDocument</tt>.
 *
 */
public class ClipboardOperationAction extends TextOperationAction {

	/**
	 * Creates the action.
	 *
	 * @param text the action's text
	 * @param commandId the action's command id
	 * @param image the action's image
	 * @param operationCode the action's operation code
	 */
	public ClipboardOperationAction(String text, String commandId, ImageDescriptor image, int operationCode) {
		super(text, commandId, image, operationCode);
		// Must run after the super constructor so the help context, command id and enabled state
		// are set for the operation code already stored there.
		initialize(operationCode);
	}

	/**
	 * Creates the action.
	 *
	 * @param text the action's text
	 * @param commandId the action's command id
	 * @param image the action's image
	 * @param part the part which this action should work on
	 * @param operationCode the action's operation code
	 */
	public ClipboardOperationAction(String text, String commandId, ImageDescriptor image, IWorkbenchPart part, int operationCode) {
		super(text, commandId, image, part, operationCode);
		initialize(operationCode);
	}

	/**
	 * Creates the action.
	 *
	 * @param text the action's text
	 * @param commandId the action's command id
	 * @param image the action's image
	 * @param sourceViewer the viewer which this action should work on
	 * @param operationCode the action's operation code
	 */
	public ClipboardOperationAction(String text, String commandId, ImageDescriptor image, ISourceViewer sourceViewer, int operationCode) {
		super(text, commandId, image, sourceViewer, operationCode);
		initialize(operationCode);
	}

	/**
	 * Accepts only CUT, COPY and PASTE; any other code fails the assertion before update is
	 * reached.
	 */
	private void initialize(int operationCode) {
		if (operationCode == ITextOperationTarget.CUT) {
			setHelpContextId(IAbstractTextEditorHelpContextIds.CUT_ACTION);
			setActionDefinitionId(IWorkbenchActionDefinitionIds.CUT);
		} else if (operationCode == ITextOperationTarget.COPY) {
			setHelpContextId(IAbstractTextEditorHelpContextIds.COPY_ACTION);
			setActionDefinitionId(IWorkbenchActionDefinitionIds.COPY);
		} else if (operationCode == ITextOperationTarget.PASTE) {
			setHelpContextId(IAbstractTextEditorHelpContextIds.PASTE_ACTION);
			setActionDefinitionId(IWorkbenchActionDefinitionIds.PASTE);
		} else
			Assert.isTrue(false, "Invalid operation code"); //$NON-NLS-1$

		// Computes the enabled state once at construction, using the ids just set.
		update();
	}

	/**
	 * Copy is the only operation that leaves the document unchanged, so cut and paste alone need
	 * an editable viewer and a validated part input.
	 */
	private boolean isReadOnlyOperation() {
		if (getOperationCode() == ITextOperationTarget.COPY)
			return true;
		return false;
	}

	/*
	 * @see IAction#run()
	 */
	public void run() {
		ISourceViewer viewer = getSourceViewer();
		// An operation code of -1 or a missing viewer leaves nothing to run.
		if (getOperationCode() == -1 || viewer == null)
			return;

		if (!viewer.getTextOperationTarget().canDoOperation(getOperationCode()))
			return;

		// For cut and paste, a failed input-state validation stops the action before the clipboard
		// is touched.
		if (!isReadOnlyOperation() && !validatePartInputState())
			return;

		BusyIndicator.showWhile(getDisplay(), new Runnable() {
			public void run() {
				internalDoOperation();
			}
		});
	}

	/**
	 * The shell comes from the part's site; with no part, or with a disposed shell, the result is
	 * null.
	 */
	private Shell getShell() {
		IWorkbenchPart part = getPart();
		if (part != null) {
			IWorkbenchPartSite site = part.getSite();
			Shell shell = site.getShell();
			if (shell != null && !shell.isDisposed())
				return shell;
		}
		return null;
	}

	private Display getDisplay() {
		Shell shell = getShell();
		if (shell != null)
			return shell.getDisplay();
		return null;
	}

	/**
	 * Performs the paste, or the cut or copy, operation.
	 */
	final protected void internalDoOperation() {
		// Cut and copy share one path because both must capture the HTML before the viewer's
		// operation runs.
		if (getOperationCode() == ITextOperationTarget.PASTE)
			doPaste();
		else
			doCutCopy();
	}

	/*
	 * @see TextOperationAction#update()
	 */
	public void update() {
		// Overrides the base enablement so that cut and paste are disabled on a viewer that cannot
		// be modified.
		if (!isReadOnlyOperation() && !canModifyViewer()) {
			setEnabled(false);
			return;
		}
		super.update();
	}

	/**
	 * Performs the cut or copy and adds the HTML of the selection to the clipboard.
	 */
	private void doCutCopy() {
		ISourceViewer viewer = getSourceViewer();

		ISelection selection = viewer.getSelectionProvider().getSelection();
		XMLString html = null;
		// The HTML must be read before the operation, since a cut removes the selected text from
		// the document. A non-styled document, a non-text selection or an empty selection leaves
		// html null.
		if (viewer.getDocument() instanceof IStyledDocument && selection instanceof ITextSelection && !selection.isEmpty()) {
			try {
				ITextSelection textSelection = (ITextSelection)selection;
				html = ((IStyledDocument)viewer.getDocument()).getHTML(textSelection.getOffset(), textSelection.getLength());
			} catch (BadLocationException x) {
				throw new RuntimeException(x);
			}
		}

		// This plain operation stores the text, and possibly RTF, on the clipboard; those are read
		// back below.
		viewer.getTextOperationTarget().doOperation(getOperationCode());
		
		// With no HTML, or with empty XML text, the clipboard stays as the plain operation left
		// it.
		if (html != null && html.getXMLText().length() > 0) {
			// A new Clipboard is opened for each call and released in the finally block, which
			// also runs on the early return below.
			Clipboard clipboard = new Clipboard(getDisplay());
			try {
				Object text = clipboard.getContents(TextTransfer.getInstance());
				Object rtf = clipboard.getContents(RTFTransfer.getInstance());
				
				List<Object> datas = new ArrayList<Object>(3);
				List<ByteArrayTransfer> transfers = new ArrayList<ByteArrayTransfer>(3);
		
				if (text != null) {
					// When the document holds the synthetic delimiter category, the text flavour
					// is taken from the HTML's plain text instead of the text the plain operation
					// stored.
					if (viewer.getDocument().containsPositionCategory(SyntheticDelimiterPosition.SYNTHETIC_DELIMITER_CATEGORY)) {
						datas.add(html.getPlainText());
					} else {
						datas.add(text);
					}
		
					transfers.add(TextTransfer.getInstance());
				}
	
				if (rtf != null) {
					datas.add(rtf);
					transfers.add(RTFTransfer.getInstance());
				}
	
				// If neither text nor RTF is on the clipboard, HTML is never placed there on its
				// own.
				if (datas.isEmpty())
					return;
	
				// datas and transfers are parallel lists whose indexes must match. With text and
				// RTF present, they become text, rtf, html and TextTransfer, RTFTransfer,
				// HTMLTransfer.
				datas.add(Utils.escapeForHTMLTransfer(html.getXMLText()));
				transfers.add(HTMLTransfer.getInstance());
		
				Transfer[] dataTypes = transfers.toArray(new Transfer[transfers.size()]);
				Object[] data = datas.toArray();
				
				// setContents replaces every flavour at once, which is why the text and RTF were
				// read back and re-added.
				setClipboardContents(clipboard, data, dataTypes);
			} finally {
				clipboard.dispose();
			}
		}
	}

	/**
	 * Only ERROR_CANNOT_SET_CLIPBOARD is swallowed, and the clipboard then keeps what the plain
	 * operation stored; any other SWTError is rethrown.
	 */
	private void setClipboardContents(Clipboard clipboard, Object[] datas, Transfer[] transfers) {
		try {
			clipboard.setContents(datas, transfers);
		} catch (SWTError e) {
			if (e.code != DND.ERROR_CANNOT_SET_CLIPBOARD)
				throw e;
		}
	}

	/**
	 * Pastes HTML from the clipboard as styled content, otherwise does a plain paste.
	 */
	private void doPaste() {
		ISourceViewer viewer = getSourceViewer();
		IDocument document = viewer.getDocument();		
		// Documents without style data get the viewer's ordinary paste.
		if (!(document instanceof IStyledDocument)) {
			viewer.getTextOperationTarget().doOperation(getOperationCode());
			return;
		}
		 
		// The cast assumes the viewer's selection provider yields a text selection.
		ITextSelection selection = (ITextSelection)viewer.getSelectionProvider().getSelection();
		
		Clipboard clipboard = new Clipboard(getDisplay());
		try {
			String html = (String) clipboard.getContents(HTMLTransfer.getInstance());
			// Missing HTML, or HTML containing "<table", goes through the plain paste instead.
			if (html != null && !html.contains("<table")) {
				XMLString content = XMLString.createFromXMLText(html);
				if((viewer.getTextWidget().getStyle() & SWT.SINGLE) != 0) {
					// single-line widget: join all lines into one
					StyledDocument tmp = new StyledDocument();
					tmp.setHTML(content);
					while (tmp.getNumberOfLines() > 1) {
						int length = tmp.getLineDelimiter(0).length();
						int offset = tmp.getLineLength(0) - length;
						tmp.replace(offset,length,"");
					}
					content = tmp.getHTML();
				}
				int offset = selection.getOffset();
				// The length that replaceHTML returns is added to the offset to place the caret
				// after the pasted content; offset 10 with a result of 5 puts the caret at 15.
				int length = ((IStyledDocument)document).replaceHTML(offset,selection.getLength(), content);
				viewer.getSelectionProvider().setSelection(new TextSelection(offset + length, 0));
			} else {
				viewer.getTextOperationTarget().doOperation(getOperationCode());
			}
		} catch (BadLocationException x) {
			throw new RuntimeException(x);
		} finally {
			clipboard.dispose();
		}
	}

	/**
	 * Registers the action with the handler updater and calls both update hooks once, so its
	 * enablement matches the current input and selection.
	 */
	public static void installCut(SourceViewer sourceViewer, HandlerUpdater handlerUpdater) {
		ClipboardOperationAction action = new ClipboardOperationAction(Messages.ClipboardOperationAction_CUT, "org.eclipse.ui.edit.cut", null, sourceViewer, ITextOperationTarget.CUT);
		handlerUpdater.addAction(action);
		handlerUpdater.updateInputChanged(action);
		handlerUpdater.updateSelectionChanged(action);
	}

	public static void installCopy(SourceViewer sourceViewer, HandlerUpdater handlerUpdater) {
		ClipboardOperationAction action = new ClipboardOperationAction(Messages.ClipboardOperationAction_COPY, "org.eclipse.ui.edit.copy", null, sourceViewer, ITextOperationTarget.COPY);
		handlerUpdater.addAction(action);
		handlerUpdater.updateInputChanged(action);
		handlerUpdater.updateSelectionChanged(action);
	}

	/**
	 * Unlike cut and copy, paste gets only the input-changed hook.
	 */
	public static void installPaste(SourceViewer sourceViewer, HandlerUpdater handlerUpdater) {
		ClipboardOperationAction action = new ClipboardOperationAction(Messages.ClipboardOperationAction_PASTE, "org.eclipse.ui.edit.paste", null, sourceViewer, ITextOperationTarget.PASTE);
		handlerUpdater.addAction(action);
		handlerUpdater.updateInputChanged(action);
	}
}
