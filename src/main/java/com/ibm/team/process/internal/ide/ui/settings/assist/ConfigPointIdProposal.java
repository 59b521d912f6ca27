/*
 * Content assist proposal that replaces a tracked document range with a configuration point id.
 * When a default namespace is given, it also closes the attribute quote and adds an xmlns
 * attribute. While the user keeps typing, validate keeps the proposal only while the typed text
 * prefixes its display string, and it resizes the tracked range by each edit so that apply
 * replaces exactly what was typed. Only the viewer-based apply changes the document.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension4;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension5;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

public class ConfigPointIdProposal implements ICompletionProposalExtension5, ICompletionProposalExtension4, ICompletionProposalExtension2, ICompletionProposal {

	private Position fReplacementPosition;
	private String fDefaultNamespace;
	private String fIdString;
	private String fDisplayString;
	private String fAdditionalInfo;
	private Image fImage;

	public ConfigPointIdProposal(Position replacementPosition, String idString, String displayString, String defaultNamespace, String additionalInfo, Image image) {
		// A position and an id are required, while the display string, namespace, extra info and
		// image may be null.
		if (replacementPosition == null) {
			throw new IllegalArgumentException(Messages.ConfigPointIdProposal_0);
		}
		if (idString == null) {
			throw new IllegalArgumentException(Messages.ConfigPointIdProposal_1);
		}
		fReplacementPosition = replacementPosition;
		fDefaultNamespace = defaultNamespace;
		fIdString = idString;
		// Without a display string, the id itself is shown and matched against the typed text.
		fDisplayString = displayString == null ? fIdString : displayString;
		fAdditionalInfo = additionalInfo;
		fImage = image;	
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension5#getAdditionalProposalInfo(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@SuppressWarnings("deprecation")
	public Object getAdditionalProposalInfo(IProgressMonitor monitor) {
		return getAdditionalProposalInfo();
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension4#isAutoInsertable()
	 */
	public boolean isAutoInsertable() {
		// Lets content assist insert this proposal without showing the list when it is the only
		// one.
		return true;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#apply(org.eclipse.jface.text.ITextViewer, char, int, int)
	 */
	public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
		if (viewer != null) {
			IDocument document = viewer.getDocument();
			try {
				// The trigger, state mask and offset are not used, and the whole tracked range is
				// replaced. A range that no longer fits the document raises BadLocationException,
				// which leaves the document unchanged.
				document.replace(fReplacementPosition.getOffset(), fReplacementPosition.getLength(), getReplacementString(document));
			} catch (BadLocationException e) {
				// ignore
			}
		}
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#selected(org.eclipse.jface.text.ITextViewer, boolean)
	 */
	public void selected(ITextViewer viewer, boolean smartToggle) {
		// ignore
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#unselected(org.eclipse.jface.text.ITextViewer)
	 */
	public void unselected(ITextViewer viewer) {
		// ignore
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#validate(org.eclipse.jface.text.IDocument, int, org.eclipse.jface.text.DocumentEvent)
	 */
	public boolean validate(IDocument document, int offset, DocumentEvent event) {
		boolean isValid = false;
		// A caret before the start of the range invalidates the proposal.
		if (fReplacementPosition.getOffset() <= offset) {
			try {
				// Case-insensitive prefix match. With the range at offset 10 and the caret at 12,
				// the two typed characters must begin the display string, so "ab" matches
				// "AbcPoint".
				String prefix = document.get(fReplacementPosition.getOffset(), offset - fReplacementPosition.getOffset()).toLowerCase();					
				isValid = getDisplayString().toLowerCase().startsWith(prefix);
				if (isValid) {
					// The event is the edit just made, and its net effect is applied to the range
					// length so the range keeps covering the typed text.
					if (event != null) {
						if (event.getText() == null) {
							// A null text counts as a pure deletion, so a length of 5 with 1
							// character deleted becomes 4.
							fReplacementPosition.length = fReplacementPosition.length - event.getLength();
						} else {
							// Inserted minus removed: a length of 3, after typing one character
							// that replaces none, becomes 4.
							fReplacementPosition.length = fReplacementPosition.length + event.getText().length() - event.getLength();
						}
					}
				}
			} catch (BadLocationException e) {
				// ignore
			}
		}
		return isValid;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
	 */
	public void apply(IDocument document) {
		// ignore
	}

	private String getReplacementString(IDocument document) {
		// Without a default namespace, only the bare id is inserted and the surrounding quotes are
		// left as they are.
		if (fDefaultNamespace == null) {
			return fIdString;
		}

		// Quote the attribute value & add xmlns attribute
		StringBuffer replacementText = new StringBuffer();
		replacementText.append(fIdString);
		replacementText.append("\" xmlns=\""); //$NON-NLS-1$
		replacementText.append(fDefaultNamespace);
		try {
			// Checks the character just after the replaced range and adds a closing quote only
			// when one is not already there. For id x and namespace n, the result is x" xmlns="n
			// plus that quote if it is needed.
			char c = document.getChar(fReplacementPosition.offset + fReplacementPosition.length);
			if (c != '"') {
				replacementText.append('"');
			}
		} catch (BadLocationException e) {
			// A range ending at the end of the document has no next character, so the closing
			// quote is added.
			replacementText.append('"');
		}
		return replacementText.toString();
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getAdditionalProposalInfo()
	 */
	@SuppressWarnings("deprecation")
	public String getAdditionalProposalInfo() {
		return fAdditionalInfo;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getContextInformation()
	 */
	public IContextInformation getContextInformation() {
		// No context information is offered for this proposal.
		return null;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getDisplayString()
	 */
	public String getDisplayString() {
		return fDisplayString;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getImage()
	 */
	public Image getImage() {
		return fImage;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getSelection(org.eclipse.jface.text.IDocument)
	 */
	public Point getSelection(IDocument document) {
		return null;
	}

}
