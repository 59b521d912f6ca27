package com.ibm.team.foundation.ide.ui.internal.styledtextviewer.actions;

import com.ibm.team.foundation.rcp.core.text.IStyledDocument;
import com.ibm.team.foundation.rcp.core.text.StylePosition;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewerExtension2;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Style action for toggling styles like bold and italic
 *
 */
public class StyleAction extends StyledEditingAction {

    public static final String BOLD = "com.ibm.magnolia.edit.text.bold"; //$NON-NLS-1$

    public static final String ITALIC = "com.ibm.magnolia.edit.text.italic"; //$NON-NLS-1$

    /**
     * Bitmask for the styles to be toggled.
     */
	private int fStyle;

	/**
	 * Create a style constructor
	 * @param text
	 * @param style bitmask of styles to be toggled, see {@link StylePosition} 
	 * @param cmdId
	 * @param image
	 */
    public StyleAction(String text, int style, String cmdId, ImageDescriptor image) {
        super(text, cmdId, image);
        fStyle = style;
    }

    public StyleAction(String text, int style, String cmdId, ImageDescriptor image, IWorkbenchPart part) {
        super(text, cmdId, image, part);
        fStyle = style;
    }

    public StyleAction(String text, int style, String cmdId, ImageDescriptor image, ISourceViewer sourceViewer) {
        super(text, cmdId, image, sourceViewer);
        fStyle = style;
    }

    public void run() {
        ISourceViewer sourceViewer = getSourceViewer();
        // Read-only viewers and a missing viewer are ignored without feedback.
        if (sourceViewer == null || !sourceViewer.isEditable()) {
            return;
        }
        IDocument doc = sourceViewer.getDocument();
        // Only documents that store style positions can be styled; other documents are left
        // unchanged.
        if (doc instanceof IStyledDocument) {
        	styleSelection(sourceViewer);
        }
    }

    private void styleSelection(ISourceViewer sourceViewer) {
        try {
            ITextSelection selection = (ITextSelection) sourceViewer.getSelectionProvider().getSelection();
            // An empty selection has nothing to style.
            if (selection.getLength() == 0) {
                return;
            }
            IStyledDocument document = (IStyledDocument) sourceViewer.getDocument();
            
            StylePosition[] stylePositions = document.getStylePositions(selection.getOffset(), selection.getLength());
            boolean addStyle = true;
            
            // if any of the style positions contain the style we are trying to add then we will remove
            // the style from all of the selection.
    		for (int i = 0; i < stylePositions.length; i++) {
    			StylePosition position = stylePositions[i];
    			if ((position.getStyle() & fStyle) != 0) {
    				addStyle = false;
    				break;
    			}
			}
    		
            // apply the style if we need to
            if (addStyle) {
            	// Covers the whole selection, including gaps that had no style position yet.
            	StylePosition toSet = new StylePosition(selection.getOffset(), selection.getLength(), fStyle);
            	document.setStylePosition(toSet);
            }
            
            // update all the style positions we got back so that they include or exclude the current styles
            if (stylePositions.length > 0) {
        		for (int i = 0; i < stylePositions.length; i++) {
        			StylePosition stylePosition = stylePositions[i];
        			// Only the bits in fStyle change. With fStyle 1, removing from style 3 gives 3
        			// & ~1 = 2; adding to style 2 gives 2 | 1 = 3.
        			int newStyle = addStyle ? (stylePosition.getStyle() | fStyle) : (stylePosition.getStyle() & ~fStyle);
        			StylePosition newPosition = new StylePosition(stylePosition.getOffset(), stylePosition.getLength(), newStyle);
                	document.setStylePosition(newPosition);        			
        		}            	
            }
            
			// empty replace at the end of the document to make it pick up the new styles
			document.replace(document.getLength(), 0, ""); //$NON-NLS-1$
			
            // Repaints only the selected range when the viewer supports it, otherwise the whole
            // presentation.
            if (sourceViewer instanceof ITextViewerExtension2) {                
                ((ITextViewerExtension2) sourceViewer).invalidateTextPresentation(selection.getOffset(), selection.getLength());
            } else {
                sourceViewer.invalidateTextPresentation();
            }
        } catch (BadLocationException x) {
        	// Lob the problem
        	throw new RuntimeException(x);
        }
    }

    /**
     * Combination of initializing and hooking into the proper source viewer pane
     * @param sourceViewer
     * @param handlerUpdater
     */
    public static void installBold(SourceViewer sourceViewer, HandlerUpdater handlerUpdater) {
        StyleAction boldAction = new StyleAction(Messages.StyleAction_BOLD, 1, StyleAction.BOLD, AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.foundation.ide.ui", "icons/etool16/bold_co.gif"), sourceViewer); //$NON-NLS-1$ //$NON-NLS-2$
        // Registered as a handler for its command id and refreshed on input and selection changes,
        // so its enablement follows the viewer.
        handlerUpdater.addAction(boldAction);
        handlerUpdater.updateInputChanged(boldAction);
        handlerUpdater.updateSelectionChanged(boldAction);
    }

	/**
     * Combination of initializing and hooking into the proper source viewer pane
	 * @param sourceViewer
	 * @param handlerUpdater
	 */
	public static void installItalic(SourceViewer sourceViewer, HandlerUpdater handlerUpdater) {
		// and italic action
		StyleAction italicAction = new StyleAction(Messages.StyleAction_ITALIC, 2, StyleAction.ITALIC, AbstractUIPlugin.imageDescriptorFromPlugin("com.ibm.team.foundation.ide.ui", "icons/etool16/italic_co.gif"), sourceViewer); //$NON-NLS-1$ //$NON-NLS-2$
        // Same registration as the bold action, under the italic command id.
        handlerUpdater.addAction(italicAction);
		handlerUpdater.updateInputChanged(italicAction);
		handlerUpdater.updateSelectionChanged(italicAction);
	}

}
