package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import com.ibm.team.enterprise.systemdefinition.common.internal.model.AbstractAntSnippetModel;
import com.ibm.team.enterprise.systemdefinition.common.internal.model.AntSnippetProblem;
import com.ibm.team.enterprise.systemdefinition.common.internal.model.AntSnippetTarget;
import com.ibm.team.enterprise.systemdefinition.common.model.ISnippetProblem;
import com.ibm.team.enterprise.systemdefinition.common.model.ISnippetProblemCollector;
import com.ibm.team.enterprise.systemdefinition.ui.IAntSnippetClientModel;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.ISynchronizable;
import org.xml.sax.Locator;

/**
 * Client side Ant snippet model backed by a text document.
 */
public class AntSnippetClientModel extends AbstractAntSnippetModel implements IAntSnippetClientModel {

	/**
	 * <code>true</code> when the read state is unknown.
	 */
	private volatile boolean fDirty = true;
	
	/**
	 * Guards changes of the dirty state.
	 */
	private final Object fDirtyLock = new Object();
	
	/**
	 * Link to document
	 */
	private IDocument fClientDocument;

	/**
	 * The listener that we registered with the client document
	 * or <code>null</code> if none.
	 */
	private IDocumentListener fListener;
	
	
	/**
	 * When false, reconcile returns at once and leaves the dirty flag set, so changes made
	 * meanwhile are parsed once reconciling is enabled again.
	 */
	private boolean fShouldReconcile = true;

	private class InternalDocumentListener implements IDocumentListener{

		/* (non-Javadoc)
		 * @see org.eclipse.jface.text.IDocumentListener#documentAboutToBeChanged(org.eclipse.jface.text.DocumentEvent)
		 */
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.jface.text.IDocumentListener#documentChanged(org.eclipse.jface.text.DocumentEvent)
		 */
		public void documentChanged(DocumentEvent event) {
			// Marks the model dirty after every change. With the listener from install, one edit
			// sets the flag both before and after it is applied.
			synchronized (fDirtyLock) {
				fDirty = true;
			}
		}
	}
	
	public AntSnippetClientModel(IDocument doc, ISnippetProblemCollector collector){
		fClientDocument = doc;
		fClientDocument.addDocumentListener(new InternalDocumentListener());
		fCollector = collector;
	}
	
	/**
	 * Registers a listener that marks the model dirty before each document change.
	 */
	public void install() {
		// Sets the flag before the text is replaced, so isDirty already reports true while an edit
		// is in progress.
		fListener= new IDocumentListener() {
			public void documentAboutToBeChanged(DocumentEvent event) {
				synchronized (fDirtyLock) {
					fDirty = true;
				}
			}
			public void documentChanged(DocumentEvent event) {}
		};
		fClientDocument.addDocumentListener(fListener);
	}

	/**
	 * Detaches this model from its document so that it cannot be used anymore.
	 */
	public void dispose() {
		// Clears the document under the same lock that reconcile parses under. Reconcile then
		// either parses the whole text or sees null and drops the target.
		synchronized (getLockObject()) {
			fClientDocument = null;
		}
	}
	
	/**
	 * Prefers the document's own lock, so parsing does not interleave with edits that hold it.
	 * Without one, and always after dispose, this model is the lock.
	 */
	private Object getLockObject() {
		if (fClientDocument instanceof ISynchronizable) {
			Object lock= ((ISynchronizable)fClientDocument).getLockObject();
			if (lock != null) {
				return lock;
			}
		}
		return this;
	}
	
	/**
	 * Re-parses the snippet document if it changed since the last reconcile.
	 */
	public void reconcile() {
		
		// Checking and clearing the flag together under fDirtyLock keeps two callers from parsing
		// the same change. An edit during the parse sets the flag again for the next call.
		synchronized (fDirtyLock) {
			if (!fShouldReconcile || !fDirty) {
				return;
			}

			// don't kick off parsing to parse this dirty event
			fDirty = false;		
		}
		synchronized (getLockObject()) {
			if (fClientDocument == null) {
				fTarget = null;
			} else {
				parseRawSnippet(fClientDocument.get());
			}
		}
	
	}	

	/**
	 * Returns the document text in the given range, or <code>null</code> if the range is invalid.
	 */
	public String getText(int offset, int length) {
		try {
			return fClientDocument.get(offset, length);
		} catch (BadLocationException e) {
			return null;
		}
	}	
	
	/**
	 * Enables or disables reconciling; reconciles at once when enabled.
	 */
	public void setShouldReconcile(boolean shouldReconcile) {
		// Enabling reconciles immediately, so edits made while disabled are picked up now.
		fShouldReconcile = shouldReconcile;
		if(fShouldReconcile) {
			reconcile();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.ui.IAntSnippetClientModel#getTargetNode(boolean)
	 */
	public AntSnippetTarget getTargetNode(boolean forceReconcile) {
		// Forcing still parses only when dirty; otherwise the last parsed target is returned,
		// which is null after dispose.
		if (forceReconcile) {
			synchronized (getLockObject()) {
				reconcile();
			}
		}
		return fTarget;
	}
	
	
	/**
	 * @see IAntSnippetClientModel#markClean()
	 */
	public void markClean() {
		fDirty = false;
	}

	/**
	 * @see IAntSnippetClientModel#isDirty()
	 */
	public boolean isDirty() {
		return fDirty;
	}

	
	protected void handleError(String message, Locator locator) 
	{
		if(fCollector != null){			
			// Every problem is reported with the fixed values 0, 0 and 1; the locator is not
			// consulted.
			ISnippetProblem problem = new AntSnippetProblem(message, 0,0,1);		
			fCollector.report(problem);
		}		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.systemdefinition.ui.IAntSnippetClientModel#getSnippetDocument()
	 */
	public Object getSnippetDocument() {
		return fClientDocument;
	}
}
