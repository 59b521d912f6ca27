/*
 * Resolves an advisor problem by putting a configured text at the start of each affected file. run
 * reads the text from the "insertText" attribute of the advisor's data element. If the text is
 * non-empty and there are files, insertText opens each file in the active workbench page and
 * rewrites its document on the UI thread. The text's line delimiters are first converted to match
 * the document's. If the attribute is empty, an information dialog is shown instead and nothing is
 * changed. mayBeApplicable applies the same non-empty test, so the delegate is offered only when
 * there is text to insert.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.client.IAdvisorProblemResolutionDelegate;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;

import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.w3c.dom.Element;

/**
 * Handles the resolution of proposals asking for required text
 */
public class InsertRequiredTextResolutionDelegate implements IAdvisorProblemResolutionDelegate {

	/**
	 * Name of the data-element attribute holding the text; it is also bound as the argument of the
	 * information message shown when the attribute is empty.
	 */
	private static final String TAG_INSERT_TEXT = "insertText"; //$NON-NLS-1$
	
	public boolean run(IAdvisorInfo advisorInfo, IProgressMonitor progress) {
		final String text = getInsertText(advisorInfo);
		boolean modified = false;
		// DOM getAttribute returns an empty string for an absent attribute, so a missing or empty
		// value both lead to the dialog branch.
		if (text.length() > 0) {
			final List files = RequiredContentDetailProvider.getFiles(advisorInfo);
			if (files.size() > 0) {
				modified = insertText( files, text, progress);
			}
		} else {
			// syncExec runs the dialog on the UI thread and waits, so run does not return while
			// the modal dialog is open.
			Display.getDefault().syncExec(new Runnable() {
					public void run() {
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						if (window != null) {
							MessageDialog.openInformation(window.getShell(), Messages.InsertRequiredTextResolutionDelegate_0,
									NLS.bind(Messages.InsertRequiredTextResolutionDelegate_1, TAG_INSERT_TEXT));
						}
					}
				});
		}
		// False when there is no text, no files, or no file's document could be changed.
		return modified;
	}

	/**
	 * Inserts the text
	 * 
	 * @param files the files to insert the text into
	 * @param text the text to insert
	 * @param progress the progress monitor
	 */
	protected boolean insertText(final List files, final String text, final IProgressMonitor progress) {
		// One-element array so the anonymous Runnable can record the result; it is read only after
		// syncExec has returned.
		final boolean[] modified = new boolean[1];
		
		// Editors and documents are touched on the UI thread, and syncExec makes sure every file
		// is processed before the result is returned.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				for (Iterator iter = files.iterator(); iter.hasNext();) {
					final IFile file = (IFile) iter.next();
					IEditorPart editor = openEditor(file);
					if (editor instanceof ITextEditor) {
						// Read before the change, so that only editors with no pending edits are
						// saved; an editor that was already dirty keeps the user's unsaved work
						// and is left unsaved.
						boolean isDirty = editor.isDirty();
						IDocumentProvider provider = ((ITextEditor) editor).getDocumentProvider();
						if (provider != null) {
							IDocument document = provider.getDocument(editor.getEditorInput());
							if (document != null) {
								String docText = document.get();
								// Prepends the text. For example, document "a\r\nb" and text "x\n"
								// give "x\r\na\r\nb".
								StringBuffer newText = new StringBuffer(convertLineDelimiters(text, docText));
								newText.append(docText);
								document.set(newText.toString());
								if (!isDirty) {
									editor.doSave(progress);
								}
								// Set even when the save is skipped, because the document itself
								// was changed.
								modified[0] = true;
							}
						}
					}
				}
			}
		});
		return modified[0];
	}

	/**
	 * Returns text converted to use the same line delimiters as baseText
	 * 
	 * @param text the text to convert
	 * @param baseText the text to get the line delimiter from
	 * @return the converted text
	 */
	protected String convertLineDelimiters(String text, String baseText) {
		
		// Null when baseText has no line break, and then the text is returned unchanged.
		String delimiter = getDelimiter(baseText);
		if (delimiter != null) {
			StringBuffer newText = new StringBuffer();
			// Identity comparison works because getDelimiter returns these same literals, and Java
			// interns string literals.
			if (delimiter == "\r\n") { //$NON-NLS-1$
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					if (c == '\n') {
						// A "\n" that follows "\r" is skipped, because the "\r" branch already
						// wrote the full "\r\n". For example, "a\r\nb\nc" becomes "a\r\nb\r\nc".
						if (i <= 0 || text.charAt(i-1) != '\r') {
							newText.append(delimiter);
						}
					} else if (c == '\r') {
						newText.append(delimiter);
					} else {
						newText.append(c);
					}
				}
				text = newText.toString();
			} else if (delimiter == "\n") { //$NON-NLS-1$
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					// Drops the "\n" of each "\r\n" pair, and the pair's "\r" is then written as
					// "\n". For example, "a\r\nb\rc" becomes "a\nb\nc".
					if (c == '\n' && i > 0 && text.charAt(i-1) == '\r') {
						continue;
					} else if (c == '\r') {
						newText.append(delimiter);
					} else {
						newText.append(c);
					}
				}
				text = newText.toString();
			} else if (delimiter == "\r") { //$NON-NLS-1$
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					// A lone "\n" becomes "\r", and the "\n" of a "\r\n" pair is dropped; an
					// existing "\r" passes through the else branch unchanged.
					if (c == '\n') {
						if (i <= 0 || text.charAt(i-1) != '\r') {
							newText.append(delimiter);
						}
					} else {
						newText.append(c);
					}
				}
				text = newText.toString();
			}
		}
		return text;
	}
	
	private String getDelimiter(String baseText) {
		// The first line break found in the text decides the delimiter for the whole conversion.
		for (int i = 0; i < baseText.length(); i++) {
			char c = baseText.charAt(i);
			if (c == '\n') {
				return "\n"; //$NON-NLS-1$
			} else if (c == '\r') {
				// For example, "a\r\nb" yields "\r\n", while "a\rb", or a "\r" at the very end,
				// yields "\r".
				if (baseText.length() > i + 1 && baseText.charAt(i+1) == '\n') {
					return "\r\n"; //$NON-NLS-1$
				}
				return "\r"; //$NON-NLS-1$
			}
		}
		return null;
	}

	
	
	public boolean mayBeApplicable(IAdvisorInfo advisorInfo) {
		if (getInsertText(advisorInfo).length() > 0) {
			return true;
		} else {
			return false;
		}
	}

	private String getInsertText(IAdvisorInfo advisorInfo) {
		Element data = AbstractFileAdvisorDetailProvider.getDataElement(advisorInfo.getData());
		return data.getAttribute(TAG_INSERT_TEXT);
	}	

	/**
	 * Returns null when there is no active window or page, or when opening fails; a
	 * PartInitException is logged rather than thrown.
	 */
	public IEditorPart openEditor(IFile file) {
		IEditorPart editor = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			if (page != null) {
				try {
					editor = IDE.openEditor(page, file);
				} catch (PartInitException e) {
					DefinitionsIdeUIPlugin.getDefault().log(e);
				}
			}
		}
		return editor;
	}

}
