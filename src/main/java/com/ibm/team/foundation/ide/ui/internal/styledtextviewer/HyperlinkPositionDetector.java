package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.ide.ui.internal.FoundationIDEUIPlugin;
import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;

/**
 * A detector for hyperlinks that have been specified with {@link ReferencePosition}s.
 */
public class HyperlinkPositionDetector implements IHyperlinkDetector {
	
	/**
	 * IHyperlink implementation that supports context-relative URIs by
	 * creating a context provider when one is available.
	 *
	 */
	class Hyperlink implements IHyperlink {
		
		/**
		 * Offset, length and target are read from the position each time, so they follow later
		 * edits to it.
		 */
		private ReferencePosition fReferencePosition;
		private IDocument fDocument;
		
		/**
		 * Constructor for Hyperlink
		 * @param position ReferencePosition reference position for this hyperlink
		 * @param document IDocument document associated with this hyperlink
		 */
		public Hyperlink(ReferencePosition position, IDocument document) {
			super();
			fReferencePosition = position;
			fDocument = document;
		}

		/**
		 * @return URI representing the link
		 */
		public URI getReference() {
			return fReferencePosition.getReference();
		}
		
		/**
		 * @see org.eclipse.jface.text.hyperlink.IHyperlink#getHyperlinkRegion()
		 */
		@Override
		public IRegion getHyperlinkRegion() {
			return new Region(fReferencePosition.getOffset(), fReferencePosition.getLength());
		}
		
		/**
		 * @see org.eclipse.jface.text.hyperlink.IHyperlink#getTypeLabel()
		 */
		public String getTypeLabel() {
			return null;
		}
		
		/**
		 * @see org.eclipse.jface.text.hyperlink.IHyperlink#getHyperlinkText()
		 */
		public String getHyperlinkText() {
			return null;
		}
		
		/**
		 * @see org.eclipse.jface.text.hyperlink.IHyperlink#open()
		 */
		public void open() {
			URI reference = fReferencePosition.getReference();
			String label;
            try {
                // The link text in the document is used as the label. If the position no longer
                // fits the document, the error is logged and a generic label is used.
                label = fDocument.get(fReferencePosition.getOffset(), fReferencePosition.getLength());
            } catch (BadLocationException e) {
                FoundationIDEUIPlugin.getDefault().log(e.getMessage(), e);
                label = Messages.HyperlinkPositionDetector_HYPERLINK; 
            }
            
            StandardContextProvider contextProvider;
            // A new provider is made on each open from the detector's current context, with no
            // shell. It stays null when the detector was given none.
            if (fContextProvider != null) {
                contextProvider = new StandardContextProvider(/*shell*/null, fContextProvider.getContext());
            } else {
                contextProvider = null;
            }

            Hyperlinks.openHyperlink(reference, contextProvider, label);
		}

	}
	
	/**
	 * categories that indicate locations of hyperlinks
	 */
	private String[] fHyperlinkPositionCategories;
	
    /**
     * May be null; then links open without a context.
     */
    private ContextProvider fContextProvider;
	
	/**
	 * Constructor for HyperlinkPositionDetector
	 * @param hyperlinkPositionCategories String[] names of categories of hyperlink positions
	 * @param contextProvider ContextProvider used to resolve context-relative URIs, may be null
	 */
	public HyperlinkPositionDetector(String[] hyperlinkPositionCategories, ContextProvider contextProvider) {
		super();
		fHyperlinkPositionCategories = hyperlinkPositionCategories;
        fContextProvider = contextProvider;
	}
	
	@Override
	public IHyperlink[] detectHyperlinks(ITextViewer textViewer, IRegion region, boolean canShowMultipleHyperlinks) {
		IDocument document = textViewer.getDocument();
		if (document == null) {
			return null;
		}
		try {
			List hyperlinks = new ArrayList();
			// The categories array must be non-null.
			for (int i = 0; i < fHyperlinkPositionCategories.length; i++) {
				String category = fHyperlinkPositionCategories[i];
				// Throws if the category is not registered with the document. That makes the whole
				// call return null, dropping matches already found.
				Position[] positions = document.getPositions(category);
				for (int j = 0, n = positions.length; j < n; j++) {
					if (positions[j] instanceof ReferencePosition) {
						ReferencePosition position = (ReferencePosition) positions[j];
						if (position.overlapsWith(region.getOffset(), region.getLength())) {
							// With a single link allowed, the first overlapping position in
							// category order wins.
							if (!canShowMultipleHyperlinks) {
								// we have exactly one
								return new IHyperlink[] { new Hyperlink(position, document) };
							}
							hyperlinks.add(new Hyperlink(position, document));
						}
					}
				}
			}
			if (hyperlinks.size() == 0) {
				return null;
			}
			return (IHyperlink[]) hyperlinks.toArray(new IHyperlink[hyperlinks.size()]);
		} catch (BadPositionCategoryException x) {
			FoundationIDEUIPlugin.getDefault().log(x.getMessage(), x);
			return null;
		}
	}
	
}
