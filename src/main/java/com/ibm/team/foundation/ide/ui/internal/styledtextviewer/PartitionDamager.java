package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.presentation.IPresentationDamager;

/**
 * A simple presentation damager that recalculates all whole lines
 * of a changed region.
 * 
 * This is the easiest available implementation; but can be made more
 * fine-grained and efficient.
 *
 */
public class PartitionDamager implements IPresentationDamager {

	/**
	 * @see org.eclipse.jface.text.presentation.IPresentationDamager#setDocument(IDocument)
	 */
	public void setDocument(IDocument document) {
		// trivial
	}

	/**
	 * @see org.eclipse.jface.text.presentation.IPresentationDamager#getDamageRegion(ITypedRegion, DocumentEvent, boolean)
	 */
	public IRegion getDamageRegion(ITypedRegion partition, DocumentEvent event, boolean documentPartitioningChanged) {
		// Damages whole lines, from the line of the event offset to the line at offset plus
		// inserted length. Example: a 3-character insert at 12, where the line starts at 10 with
		// length 8, gives region (10, 8). The length excludes the line delimiter.
		try {
			int offset = event.getOffset();
			int length;
			if (event.getText() != null) {
			    length = event.getText().length();
			} else {
			    // A pure deletion has null text and damages only the line at the offset.
			    length = 0;
			}
			IDocument document = event.getDocument();
			int line = document.getLineOfOffset(offset);
			int end = document.getLineOfOffset(offset + length);
			int deletionOffset = document.getLineInformation(line).getOffset();
			IRegion deletionRange = document.getLineInformation(end);
			int deletionLength = (deletionRange.getOffset() + deletionRange.getLength()) - deletionOffset;
			return new Region(deletionOffset, deletionLength);
		} catch (BadLocationException x) {
			// The interface method declares no checked exception, so it is rethrown unchecked.
			throw new RuntimeException(x);
		}
	}

}
