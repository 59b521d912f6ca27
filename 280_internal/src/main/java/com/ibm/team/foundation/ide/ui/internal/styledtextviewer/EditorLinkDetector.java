/*
 * Maintains hyperlink reference positions in a styled document by running a LinkDetector over its
 * text. update widens a changed region to whole logical lines, where lines joined by synthetic
 * delimiters count as one line. It then removes the ReferencePositions this decorator added there.
 * Next it matches each logical line with its synthetic delimiters reverted to their original text,
 * and maps every match back to document offsets. The detector is created lazily; install registers
 * a listener whose change event re-runs update over the whole document on the UI thread, and
 * uninstall disposes the detector, after which update does nothing.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.common.DetectedTextLink;
import com.ibm.team.foundation.common.LinkDetector;
import com.ibm.team.foundation.common.TextLinkDetectorManager;
import com.ibm.team.foundation.ide.ui.internal.FoundationIDEUIPlugin;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.internal.text.DocumentUtils;
import com.ibm.team.foundation.rcp.core.internal.text.SyntheticDelimiterPosition;
import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;

public class EditorLinkDetector extends TextDecorator {

	/**
	 * Positions in this category mark delimiter text whose original text
	 * SyntheticDelimiterPosition.getOriginal returns.
	 */
	private static final String SYNTHETIC_DELIMITER_CATEGORY = SyntheticDelimiterPosition.SYNTHETIC_DELIMITER_CATEGORY;
	/**
	 * Positions this decorator has added to the document, so removal touches only its own
	 * reference positions and leaves those set by others.
	 */
	private List<ReferencePosition> fReferencePositions = new ArrayList<ReferencePosition>();
	/**
	 * Null until getLinkDetector runs and again after uninstall.
	 */
	private LinkDetector fDetector;
	private ContextProvider fContextProvider;
	private ITextViewer fTextViewer;
	private LinkDetector.ILinkDetectorListener fLinkDetectorListener;
	
	public EditorLinkDetector(ContextProvider contextProvider) {
		fContextProvider = contextProvider;
	}

	/**
	 * Returns at once while no detector exists, that is before install or updateContext and after
	 * uninstall.
	 */
	protected void update(IStyledDocument document, IRegion region) throws BadLocationException {
		if (fDetector == null)
			return;

		// Starts as an empty array, so a missing category, or a lookup failure that is only
		// logged, means no synthetic delimiters.
		Position[] syntheticDelimiters = new Position[0];
		if (document.containsPositionCategory(SYNTHETIC_DELIMITER_CATEGORY)) {
			try {
				syntheticDelimiters = document.getPositions(SYNTHETIC_DELIMITER_CATEGORY);
			} catch (BadPositionCategoryException x) {
				FoundationIDEUIPlugin.getDefault().log("Unexpected Exception", x);
			}
		}

		// The end line comes from offset plus length, so a region ending exactly at a line start
		// also recomputes that line.
		int begin = document.getLineOfOffset(region.getOffset());
		int end = document.getLineOfOffset(region.getOffset() + region.getLength());
		// Widen both ends to whole logical lines, since the text that is matched may run across a
		// synthetic line break.
		if (syntheticDelimiters.length > 0) {
			begin = findStartLine(document, begin, syntheticDelimiters);
			end = findEndLine(document, end, syntheticDelimiters);
		}

		try {
			// remove positions and references for the affected lines
			int deletionOffset = document.getLineInformation(begin).getOffset();
			// The deletion span runs from the start of the first line to the end of the last
			// line's content; e.g. a first line at offset 10 and a last line at offset 30 with 5
			// characters give offset 10, length 25.
			IRegion deletionRange = document.getLineInformation(end);
			int deletionLength = (deletionRange.getOffset() + deletionRange.getLength()) - deletionOffset;
			ReferencePosition[] deletionPositions = document.getReferencePositions(deletionOffset, deletionLength, true);
			for (int i = 0; i < deletionPositions.length; i++) {
				ReferencePosition position = deletionPositions[i];
				// Only positions recorded by this decorator are removed from the document.
				if (fReferencePositions.contains(position)) {
					document.removeReferencePosition(position);
					fReferencePositions.remove(position);
				}
			}
			
			// TODO do something about potential exceptions of removal and removing the original positions

			// recompute
			for (int line = begin; line <= end; line++) {
				
				// find linked range
				IRegion lineInfo = document.getLineInformation(line);
				// Each pass handles one logical line, starting from the physical line's own offset
				// and length.
				int offset = lineInfo.getOffset();
				int length = lineInfo.getLength();
				Position[] containedDelimiters = new Position[0];
				if (syntheticDelimiters.length > 0) {
					// When synthetic delimiters join this line to following ones, extend the text
					// to the last joined line and move the loop variable there so those lines are
					// not scanned again.
					int endLine = findEndLine(document, line, syntheticDelimiters);
					if (endLine > line) {
						line = endLine;
						lineInfo = document.getLineInformation(line);
						length = (lineInfo.getOffset() + lineInfo.getLength()) - offset;
						containedDelimiters = DocumentUtils.getPositions(syntheticDelimiters, offset, length);
					}
				}
				
				// revert synthetic line delimiters
				String text = document.get(offset, length);
				if (containedDelimiters.length > 0) {
					StringBuilder builder = new StringBuilder(text);
					// Replace from the last delimiter back, so the relative offsets of earlier
					// delimiters stay valid while the builder changes length.
					for (int i = containedDelimiters.length - 1; i >= 0; i--) {
						Position delimiter = containedDelimiters[i];
						int tmp = delimiter.getOffset() - offset;
						builder.replace(tmp, tmp + delimiter.getLength(), SyntheticDelimiterPosition.getOriginal(delimiter));
					}
					text = builder.toString();
				}
				
				// detect
				List<DetectedTextLink> results = fDetector.match(text);
				for (DetectedTextLink result : results) {
					
					// transform
					List uris = result.createURIs();
					// A match with no URIs gets no link; several URIs are folded into one
					// multi-URI.
					if (uris.size() == 0)
						continue;

					URI uri;
					if (uris.size() > 1) {
						uri = MultiHyperlinkHandler.createMultiURI(uris);
					} else {
						uri = (URI) uris.get(0);
					}

					// calculate positions whereever positions got lengthened
					int positionOffset = offset + result.getOffset();
					int positionLength = result.getLength();
					if (containedDelimiters.length > 0) {
						for (Position delimiter : containedDelimiters) {
							if (delimiter.getOffset() <= positionOffset) {
								positionOffset += delimiter.getLength() - SyntheticDelimiterPosition.getOriginal(delimiter).length();
							} else if (delimiter.getOffset() < positionOffset + positionLength) {
								positionLength += delimiter.getLength() - SyntheticDelimiterPosition.getOriginal(delimiter).length();
							} else {
								break;
							}
						}
					}
					
					// store
					ReferencePosition position = new ReferencePosition(positionOffset, positionLength, uri, true);
					// Each stored position is also recorded so the next update can remove it.
					document.setReferencePosition(position);
					fReferencePositions.add(position);						
				}
			}
			
		} catch (BadLocationException x) {
			// The failure ends this update early; positions stored before it stay in place.
			FoundationIDEUIPlugin.getDefault().log("Exception during document manipulation", x);
		}
	}

	private int findStartLine(IStyledDocument document, int line, Position[] syntheticDelimiters) throws BadLocationException {
		while (line > 0) {
			int offset = document.getLineOffset(line);
			int i = DocumentUtils.getLeftIndexAtOffset(syntheticDelimiters, offset);
			if (i != -1 && syntheticDelimiters[i].getOffset() + syntheticDelimiters[i].getLength() == offset) {
				line--;
				
			} else {
				return line;
			}
		}
		return line;
	}

	/**
	 * Moves down while a synthetic delimiter starts exactly at the end of the current line's
	 * content; stops at the last line or at the first line that ends in a real break.
	 */
	private int findEndLine(IStyledDocument document, int line, Position[] syntheticDelimiters) throws BadLocationException {
		while (line < document.getNumberOfLines() - 1) {
			IRegion info = document.getLineInformation(line);
			int offset = info.getOffset() + info.getLength();
			int i = DocumentUtils.getRightIndexAtOffset(syntheticDelimiters, offset);
			if (i != syntheticDelimiters.length && syntheticDelimiters[i].getOffset() == offset) {
				line++;
				
			} else {
				return line;
			}
		}
		return line;
	}

	public void updateBaseURI() {
		updateContext();
	}

	/**
	 * Creates the detector if needed and hands it the context provider; with a null provider the
	 * detector keeps whatever context it had.
	 */
	public void updateContext() {
		LinkDetector linkDetector = getLinkDetector();
		if (fContextProvider != null) {
			linkDetector.setContext(fContextProvider);
		}
	}

	/**
	 * Creates the detector and registers the change listener before the superclass install runs.
	 */
	public void install(TextViewer textViewer) {
		LinkDetector linkDetector = getLinkDetector();

		fTextViewer = textViewer;
		
		fLinkDetectorListener = new LinkDetectorListener();
		linkDetector.addListener(fLinkDetectorListener);

		super.install(textViewer);
	}

	/**
	 * Detaches the listener before disposing the detector, then clears the fields, so later update
	 * calls and pending listener runs find nothing to do.
	 */
	public void uninstall() {
		if (fDetector != null) {
			if (fLinkDetectorListener != null) {
				fDetector.removeListener(fLinkDetectorListener);
				fLinkDetectorListener = null;
			}
			fDetector.dispose();
			fDetector = null;
		}
		if (fTextViewer != null) {
			fTextViewer = null;
		}
		super.uninstall();
	}

	protected LinkDetector getLinkDetector() {
		if (fDetector == null) {
			fDetector = TextLinkDetectorManager.getDefault().createLinkDetector(false);
		}
		return fDetector;
	}

	/**
	 * Schedules a full-document update with asyncExec on each detector change; the checks repeat
	 * inside the Runnable because the viewer may lose its document or widget, or be uninstalled,
	 * before it runs.
	 */
	private class LinkDetectorListener implements LinkDetector.ILinkDetectorListener {
		
		public void linkDetectorChanged() {
			if (fTextViewer != null && fTextViewer.getDocument() != null && !fTextViewer.getTextWidget().isDisposed()) {
				fTextViewer.getTextWidget().getDisplay().asyncExec(new Runnable () {
					public void run() {
						if (fTextViewer != null && fTextViewer.getDocument() != null && !fTextViewer.getTextWidget().isDisposed()) {
							try {
								// Recompute links over the whole document, then redraw so the
								// presentation reflects the new positions; a BadLocationException
								// here is dropped.
								update((IStyledDocument) fTextViewer.getDocument(), new Region(0, fTextViewer.getDocument().getLength()));
								fTextViewer.invalidateTextPresentation();
							} catch (BadLocationException x) {
								// ignore
							}
						}
					}
				});
				
			}
		}

	}

}
