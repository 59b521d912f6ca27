/*
 * Provides a plain completion proposal that swaps a fixed document range for a fixed string. It
 * hides itself when the typed text is not a case-insensitive prefix of its display string. The
 * short constructor uses the replacement text as the display string and gives no image. Only the
 * viewer overload of `apply` edits the document; `getSelection` then puts the caret at the
 * replacement offset plus the cursor position. `validate` also changes the replacement length in
 * step with each document event it is given while the proposal stays valid, so a later `apply`
 * covers the text typed since the proposal was made.
 */
package com.ibm.team.process.internal.ide.ui.settings.assist;

import com.ibm.team.process.ide.ui.IProcessCompletionProposal;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Class to represent a completion proposal
 */
public class FilterableCompletionProposal implements IProcessCompletionProposal, ICompletionProposal, ICompletionProposalExtension2 {

    /**
     * Both this and the display string must be non-null; the constructor rejects null for either.
     */
    private String fReplacementString;
    /**
     * Absolute document offset where the replacement begins; `validate` compares the caret against
     * it.
     */
    private int fReplacementOffset;
    /**
     * The one mutable piece of state after construction; it changes only inside `validate` when an
     * event is passed and the proposal is still valid.
     */
    private int fReplacementLength;
    /**
     * Offset relative to the start of the replacement, not an absolute document offset.
     */
    private int fCursorPosition;
    private Image fImage;
    private String fDisplayString;
    
    public FilterableCompletionProposal(String replacementString, int replacementOffset, int replacementLength, int cursorPosition) {
        // The display string defaults to the replacement string, so filtering compares the typed
        // prefix with the inserted text itself.
        this(replacementString, replacementOffset, replacementLength, cursorPosition, null, replacementString);
    }

    public FilterableCompletionProposal(String replacementString, int replacementOffset, int replacementLength, int cursorPosition, Image image, String displayString) {
        super();
        if (replacementString == null)
            throw new IllegalArgumentException(Messages.FilterableCompletionProposal_0);
        if (displayString == null)
            throw new IllegalArgumentException(Messages.FilterableCompletionProposal_1);
        fReplacementString = replacementString;
        fReplacementOffset = replacementOffset;
        fReplacementLength = replacementLength;
        fCursorPosition= cursorPosition;
        fImage= image;
        fDisplayString= displayString;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#apply(org.eclipse.jface.text.IDocument)
     */
    public void apply(IDocument document) {
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getAdditionalProposalInfo()
     */
    public String getAdditionalProposalInfo() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getContextInformation()
     */
    public IContextInformation getContextInformation() {
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposal#getDisplayString()
     */
    public String getDisplayString() {
        return fDisplayString;
    }

    public String getReplacementString() {
        return fReplacementString;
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
        // Caret position after insertion, with an empty selection. For example, offset 10 and
        // cursor position 4 give 14.
        return new Point(fReplacementOffset + fCursorPosition, 0);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#apply(org.eclipse.jface.text.ITextViewer, char, int, int)
     */
    public void apply(ITextViewer viewer, char trigger, int stateMask, int offset) {
        if (viewer != null) {
            IDocument document = viewer.getDocument();
            try {
                // A range outside the document raises `BadLocationException`, which is caught, so
                // the proposal then inserts nothing and reports no error.
                document.replace(fReplacementOffset, fReplacementLength, fReplacementString);
            } catch (BadLocationException e) {
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#selected(org.eclipse.jface.text.ITextViewer, boolean)
     */
    public void selected(ITextViewer viewer, boolean smartToggle) {
    }

    /*
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#unselected(org.eclipse.jface.text.ITextViewer)
     */
    public void unselected(ITextViewer viewer) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.text.contentassist.ICompletionProposalExtension2#validate(org.eclipse.jface.text.IDocument, int, org.eclipse.jface.text.DocumentEvent)
     */
    public boolean validate(IDocument document, int offset, DocumentEvent event) {
        boolean isValid = false;
        // A caret before the replacement start leaves the result false without reading the
        // document.
        if (fReplacementOffset <= offset) 
            try {
                String prefix = document.get(fReplacementOffset, offset - fReplacementOffset).toLowerCase();
                // The comparison ignores case on both sides. An empty typed prefix, when the caret
                // is at the start, matches every proposal.
                isValid = getDisplayString().toLowerCase().startsWith(prefix);
                // The length is adjusted only when the proposal stays valid. For example, length 3
                // and an event replacing 0 characters with "a" gives 4; an event with null text
                // and length 1 gives 2.
                if (isValid && event != null) {
                    // adjust the replacement length for intervening document changes
                    if (event.getText() == null)
                        fReplacementLength -= event.getLength();
                    else
                        fReplacementLength = fReplacementLength + event.getText().length() - event.getLength();
                }
            } catch (BadLocationException e) {
                isValid = false;
            }
        return isValid;
    }
}
