package com.ibm.team.enterprise.systemdefinition.ui.viewers;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Hover of the Ant snippet viewer: over a line, it shows the messages of the snippet problems that
 * lie on that line, one a line.
 */
public class AntSnippetTextHover implements ITextHover {

	private final AntSnippetViewer fViewer;

	public AntSnippetTextHover(AntSnippetViewer viewer) {
		fViewer = viewer;
	}

	/**
	 * @return the messages of the problems that start in the region, or null when there are none.
	 */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		if (hoverRegion == null) {
			return null;
		}
		IAnnotationModel model = fViewer.getAnnotationModel();
		if (!(model instanceof AntSnippetAnnotationModel)) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (AntSnippetProblemAnnotation annotation : ((AntSnippetAnnotationModel) model).getSnippetAnnotations()) {
			Position position = model.getPosition(annotation);
			if (position != null && position.getOffset() >= hoverRegion.getOffset()
					&& position.getOffset() <= hoverRegion.getOffset() + hoverRegion.getLength()) {
				if (text.length() > 0) {
					text.append('\n');
				}
				text.append(annotation.getText());
			}
		}
		return text.length() == 0 ? null : text.toString();
	}

	/**
	 * @return the line that holds the offset, or null when the offset is outside the document.
	 */
	public IRegion getHoverRegion(ITextViewer textViewer, int offset) {
		if (textViewer.getDocument() == null) {
			return null;
		}
		try {
			return textViewer.getDocument().getLineInformationOfOffset(offset);
		} catch (BadLocationException e) {
			return null;
		}
	}
}
