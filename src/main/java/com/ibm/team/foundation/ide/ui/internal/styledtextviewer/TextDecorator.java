/*
 * Keeps a styled document's decoration in step with edits shown in a viewer by passing each
 * changed region to the subclass's update. One inner listener follows input-document swaps,
 * document changes and rewrite sessions. During a rewrite session, changes are not decorated one
 * by one. Instead, a single position in a per-instance category grows to cover them, and at
 * session end that region is updated once and redrawn. Tracking begins with install(TextViewer)
 * and ends with uninstall().
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.ide.ui.internal.FoundationIDEUIPlugin;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.jface.internal.util.TextViewerDecorator;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.DocumentRewriteSessionEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.IDocumentRewriteSessionListener;
import org.eclipse.jface.text.IPositionUpdater;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextInputListener;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;

/**
 * Base class for decorators that update an {@link IStyledDocument} shown in a
 * {@link TextViewer} whenever its content changes. Changes made during a
 * document rewrite session are collected in a temporary position and updated
 * once the session ends.
 */
public abstract class TextDecorator extends TextViewerDecorator {

	/**
	 * One instance serves all three listener roles; fSuspended is true between a rewrite session's
	 * start and its stop.
	 */
	private class InternalListener implements IDocumentListener, ITextInputListener, IDocumentRewriteSessionListener {

		private boolean fSuspended = false;

		/**
		 * On an input swap, the hooks move from the old document to the new one, and the whole new
		 * document is decorated.
		 */
		public void inputDocumentAboutToBeChanged(IDocument oldDocument, IDocument newDocument) {
			if (oldDocument != null) {
				uninstall(oldDocument);
			}
			if (newDocument != null) {
				install(newDocument);
				try {
					update((IStyledDocument) newDocument, new Region(0, newDocument.getLength()));
				} catch (BadLocationException x) {
					FoundationIDEUIPlugin.getDefault().log("Exception while updating TextDecorator", x);
				}
			}
		}

		public void inputDocumentChanged(IDocument oldDocument, IDocument newDocument) {
		}

		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		public void documentChanged(DocumentEvent event) {
			if (fSuspended) {
				// enlarge temporary position to encompass change
				try {
					Position position = findTemporaryPosition(event.getDocument());
					if (position == null) {
						// no temporary position yet, so add a new one
						position = new Position(event.getOffset(), event.getText().length());
						event.getDocument().addPosition(fTemporaryCategory, position);
					} else {
						// If the change starts before the position, the position is moved back
						// while its end is kept. Offset 10 and length 5 with a change at offset 4
						// become offset 4 and length 11.
						if (position.getOffset() > event.getOffset()) {
							position.setLength(position.getLength() + position.getOffset() - event.getOffset());
							position.setOffset(event.getOffset());
						}
						// The position is stretched if the change ends past it. Offset 4 and
						// length 11 with a change at 20 inserting 2 characters give length 18.
						int length = event.getOffset() + event.getText().length() - position.getOffset();
						if (position.getLength() < length) {
							position.setLength(length);
						}
					}
				} catch (BadLocationException x) {
					FoundationIDEUIPlugin.getDefault().log("Unexpected Exception", x);
				} catch (BadPositionCategoryException x) {
					FoundationIDEUIPlugin.getDefault().log("Unexpected Exception", x);
				}
			} else {
				// update the region
				try {
					int offset = event.getOffset();
					// A null text is treated as a zero-length region at the change offset.
					int length = (event.getText() != null) ? event.getText().length() : 0;
					update((IStyledDocument) event.getDocument(), new Region(offset, length));
				} catch (BadLocationException x) {
					FoundationIDEUIPlugin.getDefault().log("Exception while updating TextDecorator", x);
				}
			}
		}

		public void documentRewriteSessionChanged(DocumentRewriteSessionEvent event) {
			boolean lastSuspended = fSuspended;
			// fSuspended is set only by SESSION_START; any other change type clears it.
			fSuspended = (event.getChangeType() == DocumentRewriteSessionEvent.SESSION_START);

			// The collected region is flushed only when a stop follows a start.
			if (lastSuspended && event.getChangeType() == DocumentRewriteSessionEvent.SESSION_STOP) {
				try {
					IDocument document = event.getDocument();
					Position p = findTemporaryPosition(document);
					// p is read before all temporary positions are removed, so the next session
					// starts with none.
					removeTemporaryPositions(document);
					if (p != null) {
						Region region = new Region(p.getOffset(), p.getLength());
						update((IStyledDocument) document, region);
						// The viewer redraws just the region when it supports ranged invalidation;
						// otherwise it redraws everything.
						if (fTextViewer instanceof ITextViewerExtension2)
							((ITextViewerExtension2) fTextViewer).invalidateTextPresentation(region.getOffset(), region.getLength());
						else
							fTextViewer.invalidateTextPresentation();
					}
				} catch (BadLocationException x) {
					FoundationIDEUIPlugin.getDefault().log("Exception while updating TextDecorator", x);
				} catch (BadPositionCategoryException x) {
					FoundationIDEUIPlugin.getDefault().log("Unexpected Exception", x);
				}
			}
		}

		/**
		 * Returns the first position not marked deleted, or null.
		 */
		private Position findTemporaryPosition(IDocument document) throws BadPositionCategoryException {
			Position[] positions = document.getPositions(fTemporaryCategory);
			for (Position p : positions) {
				if (!p.isDeleted()) {
					return p;
				}
			}
			return null;
		}

		private void removeTemporaryPositions(IDocument document) throws BadPositionCategoryException {
			Position[] positions = document.getPositions(fTemporaryCategory);
			for (Position p : positions) {
				document.removePosition(p);
			}
		}
	}

	private String fTemporaryCategory;
	private IPositionUpdater fTemporaryUpdater;
	private ITextViewer fTextViewer;
	private InternalListener fInternalListener = new InternalListener();

	{
		// The category name comes from toString, so decorators whose toString values differ keep
		// separate categories. The updater is bound to that name.
		fTemporaryCategory = this.toString() + "_temporary";
		fTemporaryUpdater = new DefaultPositionUpdater(fTemporaryCategory);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jface.internal.util.TextViewerDecorator#install(org.eclipse.jface.text.TextViewer)
	 */
	public void install(TextViewer textViewer) {
		// Input changes are followed from now on. A document already present is hooked and
		// decorated in full.
		fTextViewer = textViewer;
		fTextViewer.addTextInputListener(fInternalListener);
		if (fTextViewer.getDocument() != null) {
			install(fTextViewer.getDocument());
			try {
				update((IStyledDocument) fTextViewer.getDocument(), new Region(0, fTextViewer.getDocument().getLength()));
			} catch (BadLocationException x) {
				FoundationIDEUIPlugin.getDefault().log("Exception while updating TextDecorator", x);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jface.internal.util.TextViewerDecorator#uninstall()
	 */
	public void uninstall() {
		if (fTextViewer != null) {
			fTextViewer.removeTextInputListener(fInternalListener);
			if (fTextViewer.getDocument() != null) {
				uninstall(fTextViewer.getDocument());
			}
			fTextViewer = null;
		}
	}

	/**
	 * Non-styled documents are ignored. The listener is added as prenotified, so it hears changes
	 * before ordinary listeners, and session events come only from IDocumentExtension4 documents.
	 */
	protected void install(IDocument document) {
		if (!(document instanceof IStyledDocument))
			return;

		document.addPositionUpdater(fTemporaryUpdater);
		document.addPositionCategory(fTemporaryCategory);
		document.addPrenotifiedDocumentListener(fInternalListener);
		if (document instanceof IDocumentExtension4)
			((IDocumentExtension4) document).addDocumentRewriteSessionListener(fInternalListener);
	}

	protected void uninstall(IDocument document) {
		if (!(document instanceof IStyledDocument))
			return;

		try {
			// The updater is removed together with the category, and only when the category is
			// present.
			if (document.containsPositionCategory(fTemporaryCategory)) {
				document.removePositionCategory(fTemporaryCategory);
				document.removePositionUpdater(fTemporaryUpdater);
			}
		} catch (BadPositionCategoryException x) {
			FoundationIDEUIPlugin.getDefault().log("Unexpected Exception", x);
		}
		document.removePrenotifiedDocumentListener(fInternalListener);
		if (document instanceof IDocumentExtension4)
			((IDocumentExtension4) document).removeDocumentRewriteSessionListener(fInternalListener);
	}

	/**
	 * Subclass hook that decorates the given region; callers log a BadLocationException thrown
	 * here instead of propagating it.
	 */
	protected abstract void update(IStyledDocument document, IRegion region) throws BadLocationException;

}
