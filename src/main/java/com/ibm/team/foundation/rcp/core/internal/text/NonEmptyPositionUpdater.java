package com.ibm.team.foundation.rcp.core.internal.text;

import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DefaultPositionUpdater;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * Updates the positions of a category as {@link DefaultPositionUpdater} does, and then
 * removes those that have become empty or deleted, so that the category keeps only
 * positions that cover text.
 */
public class NonEmptyPositionUpdater extends DefaultPositionUpdater {

	private final String fCategory;

	public NonEmptyPositionUpdater(String category) {
		super(category);
		fCategory = category;
	}

	@Override
	public void update(DocumentEvent event) {
		super.update(event);
		IDocument document = event.getDocument();
		try {
			Position[] positions = document.getPositions(fCategory);
			for (Position position : positions) {
				if (position.isDeleted() || position.getLength() == 0) {
					document.removePosition(fCategory, position);
				}
			}
		} catch (BadPositionCategoryException e) {
			// the category was removed from the document: nothing to update
		}
	}
}
