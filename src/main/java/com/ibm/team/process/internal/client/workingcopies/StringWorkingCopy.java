/*
 * Holds a string property in a JFace document and marks the working copy dirty whenever the
 * document is edited. New content from outside replaces the text only while the copy is not dirty.
 * During that replacement the dirty listener is detached, so the update does not count as an edit.
 * Disposing drops the document, which is what isDisposed checks.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.workingcopies.IUpdateContext;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;

/**
 * String-based property working copy implementation.
 */
public class StringWorkingCopy extends PropertyWorkingCopy {

	private class DirtyListener implements IDocumentListener {

		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			// Any edit marks the copy dirty, even one that restores the earlier text.
			setDirty(true, true);
		}
	}
	
	private final IDocumentListener fDirtyListener = new DirtyListener();
	private IDocument fDocument = new Document();

	public StringWorkingCopy(String initialContent) {
		fDocument.set(filter(initialContent));
		fDocument.addDocumentListener(fDirtyListener);
	}

	/**
	 * Leaves the document empty and without the dirty listener.
	 */
	protected StringWorkingCopy() {
		
	}
	
	public IDocument getDocument() {
		return fDocument;
	}
	
	public void dispose() {
		fDocument = null;
		super.dispose();
	}

	public boolean isDisposed() {
		if (fDocument == null)
			return true;
		return false;
	}
	
	public void asyncUpdate(final String newContent, IUpdateContext context) {
		if (isDisposed())
			return;
		if (fDocument.get().equals(newContent)) 
			return;
		Runnable runnable = new Runnable() {
			public void run() {
				updateDocumentContent(newContent);
			}	
		};
		// With no context the update runs at once on the calling thread.
		if (context != null)
			context.execute(runnable);
		else
			runnable.run();
	}
	
	protected void updateDocumentContent(String newContent) {
		if (isDisposed())
			return;
		// The checks are repeated when the runnable runs, because the state may have changed since
		// it was scheduled; a dirty copy keeps its local edits.
		if (isDirty())
			return;
		if (fDocument.get().equals(newContent)) 
			return;
		fDocument.removeDocumentListener(fDirtyListener);
		fDocument.set(filter(newContent));
		fDocument.addDocumentListener(fDirtyListener);
	}
	
	/**
	 * Default leaves the content unchanged; subclasses may override it to rewrite text before it
	 * enters the document.
	 */
	protected String filter(String content) {
		return content;
	}
}
