package com.ibm.team.foundation.rcp.core.text;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.internal.text.DocumentUtils;
import com.ibm.team.foundation.rcp.core.internal.text.NonEmptyPositionUpdater;
import com.ibm.team.foundation.rcp.core.internal.text.Text2HTMLConverter;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.jface.text.Position;

/**
 * A document which maintains a list of style and other positions. It provides
 * methods to convert into and from HTML format.
 */
public class StyledDocument extends Document implements IStyledDocument {
	/**
	 * Lets the range code below work on both style and reference positions. It makes clipped
	 * copies of the same kind, builds arrays of the concrete type so callers' casts succeed, and
	 * says which positions are default and so never stored.
	 */
	private interface IPositionFactory {
		Position createPosition(int offset, int length, Position adaptPosition);

		Position[] createPositionArray(int size);

		boolean isDefaultPosition(Position position);
	}

	private static class StylePositionFactory implements IPositionFactory {
		public Position createPosition(int offset, int length, Position adaptPosition) {
			return new StylePosition(offset, length, ((StylePosition) adaptPosition).getStyle());
		}

		/**
		 * Must be a StylePosition array; the callers cast the result to StylePosition[].
		 */
		public Position[] createPositionArray(int size) {
			return new StylePosition[size];
		}

		public boolean isDefaultPosition(Position position) {
			// Style 0 (SWT.NORMAL) counts as default, so setting it only clears the range.
			if (((StylePosition) position).getStyle() == 0)
				return true;
			return false;
		}
	}

	private static class ReferencePositionFactory implements IPositionFactory {

		public Position createPosition(int offset, int length, Position adaptPosition) {
			// Keeps the temporary flag so a clipped copy still belongs to the same category.
			return new ReferencePosition(offset, length, ((ReferencePosition) adaptPosition).getReference(), ((ReferencePosition) adaptPosition).isTemporary());
		}

		public Position[] createPositionArray(int size) {
			return new ReferencePosition[size];
		}

		public boolean isDefaultPosition(Position position) {
			// A null reference counts as default, so setting it only clears the range.
			if (((ReferencePosition) position).getReference() == null)
				return true;
			return false;
		}
	}

	/**
	 * Creates a new styled document with a single empty line and no styles.
	 */
	public StyledDocument() {
		super();
	}

	/**
	 * Creates a new styled document from the HMTL representation
	 */
	public StyledDocument(XMLString html) {
		super();
		// Safe to call here because the base constructor has already run completeInitialization,
		// which registers the categories.
		setHTML(html);
	}

	/*
	 * @see org.eclipse.jface.text.AbstractDocument#completeInitialization()
	 */
	@Override
    protected void completeInitialization() {
		super.completeInitialization();

		// Each category gets its own updater, registered before the category is added.
		addPositionUpdater(new NonEmptyPositionUpdater(STYLE_POSITION_CATEGORY));
		addPositionCategory(STYLE_POSITION_CATEGORY);
		addPositionUpdater(new NonEmptyPositionUpdater(REFERENCE_POSITION_CATEGORY));
		addPositionCategory(REFERENCE_POSITION_CATEGORY);
		addPositionUpdater(new NonEmptyPositionUpdater(TEMPORARY_REFERENCE_POSITION_CATEGORY));
		addPositionCategory(TEMPORARY_REFERENCE_POSITION_CATEGORY);

	}

	// ---- implementation of IStyledDocument ---------------------------------------------

	/* @see IStyledDocument#getHTML() */
	public XMLString getHTML() {
		return Text2HTMLConverter.fromText2HTML(this);
	}
	
	/* @see IStyledDocument#getHTML2() */
	public XMLString getHTML2() {
		// Gives the same result as getHTML.
		return getHTML();
	}

	/* @see IStyledDocument#getHTML(int, int) */
	public XMLString getHTML(int offset, int length) throws BadLocationException {
		return Text2HTMLConverter.fromText2HTML(this, offset, length);
	}

	/* @see IStyledDocument#setHTML(XMLString) */
	public int setHTML(XMLString html) {
		try {
			// Replaces the whole text, 0 to getLength(), so a bad location is not expected and is
			// rethrown unchecked.
			return replaceHTML(0, getLength(), html);
		} catch (BadLocationException ble) {
			throw new RuntimeException(ble);
		}
	}

	/* @see IStyledDocument#replaceHTML(int, int, XMLString) */
	public int replaceHTML(int offset, int length, XMLString html) throws BadLocationException {
		// Parsing at offset yields positions already in document coordinates.
		TextConverter.FeaturedText featuredText= TextConverter.fromHTML2FeaturedText(html, offset);
		return replace(offset, length, featuredText);
	}

	/**
	 * Replaces the text in the given range by the given text and transfers the styles from
	 * the given styledText.
	 * 
	 * @param offset the offset of the text range to be replaced
	 * @param length the length of the text range to be replaced
	 * @param featuredText the replacement text with its styles
	 * @return the length of the text replaced
	 * @throws BadLocationException if offset is invalid in this document
	 */
	protected int replace(int offset, int length, final TextConverter.FeaturedText featuredText) throws BadLocationException {

		// The positions from featuredText are added in a prenotified listener, which runs after
		// this change has updated the positions already stored. The new positions are therefore
		// not shifted by their own insertion, and ordinary listeners already see them.
		IDocumentListener listener= null;
		try {
			listener= new IDocumentListener() {
				public void documentAboutToBeChanged(DocumentEvent event) {}

				public void documentChanged(DocumentEvent event) {
					try {
						// Detaches itself first so the positions are added only once. The finally
						// block also detaches it if replace throws or no change event arrives.
						removePrenotifiedDocumentListener(this);
						addPresentationPositions(featuredText);
					} catch (BadLocationException bl) {
						// documentChanged cannot declare BadLocationException, so it is wrapped.
						throw new RuntimeException(bl);
					}
				}
			};
			addPrenotifiedDocumentListener(listener);

			replace(offset, length, featuredText.getText());

		} finally {
			if (listener != null)
				removePrenotifiedDocumentListener(listener);
		}
		// Returns the plain text length, not the HTML length: for "<b>ab</b>" this gives 2.
		return featuredText.getText().length();
	}

	/**
	 * Adds the styles contained in the given styled text to this document.
	 * 
	 * @param featuredText the styled text providing the styles
	 * @throws BadLocationException if the styles in the given featuredText are not valid for this document
	 */
	private void addPresentationPositions(TextConverter.FeaturedText featuredText) throws BadLocationException {
		try {

			StylePosition[] stylePositions = featuredText.getStylePositions();
			for (int i=0; i<stylePositions.length; i++) {
				addPosition(STYLE_POSITION_CATEGORY, stylePositions[i]);
			}
			
			ReferencePosition[] storeReferencePositions = featuredText.getReferencePositions();
			for (int i=0; i<storeReferencePositions.length; i++) {
				// Temporary references go to their own category so they can be queried and removed
				// apart from stored ones.
				String category = storeReferencePositions[i].isTemporary() ? TEMPORARY_REFERENCE_POSITION_CATEGORY: REFERENCE_POSITION_CATEGORY;
				addPosition(category, storeReferencePositions[i]);
			}

		} catch (BadPositionCategoryException x) {
			// All three categories are registered in completeInitialization, so this is not
			// expected and is rethrown unchecked.
			throw new RuntimeException(x);
		}
	}

	/* @see IStyledDocument#getStylePositions() */
	public StylePosition[] getStylePositions() {
		try {
			return (StylePosition[])getTypedPositions(STYLE_POSITION_CATEGORY, new StylePositionFactory());

		} catch (BadPositionCategoryException x) {
			throw new RuntimeException(x);
		}
	}

	/* @see IStyledDocument#getStylePositions(int, int) */
	public StylePosition[] getStylePositions(int offset, int length) throws BadLocationException {
		try {
			return (StylePosition[])getPositions(STYLE_POSITION_CATEGORY, new StylePositionFactory(), offset, length);

		} catch (BadPositionCategoryException x) {
			throw new RuntimeException(x);
		}
	}

	/* @see IStyledDocument#setStylePosition(StylePosition) */
	public void setStylePosition(StylePosition styledPosition) throws BadLocationException {
		try {
			setPosition(STYLE_POSITION_CATEGORY, new StylePositionFactory(), styledPosition);

		} catch (BadPositionCategoryException x) {
			throw new RuntimeException(x);
		}
	}

	/* @see IStyledDocument#removeStylePosition(StylePosition) */
	public void removeStylePosition(StylePosition styledPosition) {
		try {
			removePosition(STYLE_POSITION_CATEGORY, styledPosition);

		} catch (BadPositionCategoryException x) {
			throw new RuntimeException(x);
		}
	}

	/* @see IStyledDocument#getReferencePositions(boolean) */
	public ReferencePosition[] getReferencePositions(boolean temporary) {
		try {
			return (ReferencePosition[])getTypedPositions(temporary ? TEMPORARY_REFERENCE_POSITION_CATEGORY : REFERENCE_POSITION_CATEGORY, new ReferencePositionFactory());

		} catch (BadPositionCategoryException x) {
			throw new RuntimeException(x);
		}
	}

	/* @see IStyledDocument#getReferencePositions(int, int, boolean) */
	public ReferencePosition[] getReferencePositions(int offset, int length, boolean temporary) throws BadLocationException {
		try {
			return (ReferencePosition[])getPositions(temporary ? TEMPORARY_REFERENCE_POSITION_CATEGORY : REFERENCE_POSITION_CATEGORY, new ReferencePositionFactory(), offset, length);

		} catch (BadPositionCategoryException x) {
			throw new RuntimeException(x);
		}
	}

	/* @see IStyledDocument#setReferencePosition(ReferencePosition) */
	public void setReferencePosition(ReferencePosition referencePosition) throws BadLocationException {
		try {
			setPosition(referencePosition.isTemporary() ? TEMPORARY_REFERENCE_POSITION_CATEGORY : REFERENCE_POSITION_CATEGORY, new ReferencePositionFactory(), referencePosition);

		} catch (BadPositionCategoryException x) {
			throw new RuntimeException(x);
		}
	}

	/* @see IStyledDocument#removeReferencePosition(ReferencePosition) */
	public void removeReferencePosition(ReferencePosition referencePosition) {
		try {
			removePosition(referencePosition.isTemporary() ? TEMPORARY_REFERENCE_POSITION_CATEGORY : REFERENCE_POSITION_CATEGORY, referencePosition);

		} catch (BadPositionCategoryException x) {
			throw new RuntimeException(x);
		}
	}

	/**
	 * Returns the positions of this document denoted by <code>offset</code> and
	 * <code>length</code> taking the position factory into account.
	 * @throws BadPositionCategoryException 
	 * @throws BadLocationException 
	 */
	private Position[] getPositions(String category, IPositionFactory positionFactory, int offset, int length) throws BadLocationException, BadPositionCategoryException {
		if (offset < 0 || length < 0 || offset + length > getLength())
			throw new BadLocationException();

		Position[] range = getPositions(category);
		int left = DocumentUtils.getRightIndexAtOffset(range, offset);
		int right = DocumentUtils.getLeftIndexAtOffset(range, offset + length);

		// Must be zero or more; zero yields an empty array and skips the clipping.
		int resultSize = right - left + 1;
		Position[] result = positionFactory.createPositionArray(resultSize);
		System.arraycopy(range, left, result, 0, resultSize);
		if (resultSize > 0) {
			// Partly overlapping ends are replaced by clipped copies, so stored positions are
			// never modified. Example: stored (5,10) queried at (8,4) becomes (8,7) and then
			// (8,4).
			if (result[0].getOffset() < offset)
				result[0] = positionFactory.createPosition(offset, result[0].getOffset() + result[0].getLength() - offset, result[0]);
			if (result[resultSize - 1].getOffset() + result[resultSize - 1].getLength() > offset + length)
				result[resultSize - 1] = positionFactory.createPosition(result[resultSize - 1].getOffset(), offset + length - result[resultSize - 1].getOffset(), result[resultSize - 1]);
		}

		return result;
	}

	/**
	 * Sets the position to given position taking the position factory into account.
	 * @throws BadPositionCategoryException 
	 * @throws BadLocationException 
	 */
	private void setPosition(String category, IPositionFactory positionFactory, Position pos) throws BadPositionCategoryException, BadLocationException {

		int offset = pos.getOffset();
		int end = offset + pos.getLength();

		Position[] range = getPositions(category);
		int left = DocumentUtils.getRightIndexAtOffset(range, offset);
		int right = DocumentUtils.getLeftIndexAtOffset(range, end);

		int size = right - left + 1;
		// The stored position on the left starts before the new one; it keeps only the part before
		// offset. If it also runs past end, its tail is re-added first. Example: stored (0,10)
		// with new (3,4) gives tail (7,3), and the stored position shrinks to (0,3).
		if (size > 0 && range[left].getOffset() < offset) {
			if (size == 1 && range[left].getOffset() + range[left].getLength() > end)
				addPosition(category, positionFactory.createPosition(end, range[left].getOffset() + range[left].getLength() - end, range[left]));
			range[left].setLength(offset - range[left].getOffset());
			// When that one position covered the whole range, size drops to 0, so the right-hand
			// trim below skips it.
			++left;
			--size;
		}
		if (size > 0 && range[right].getOffset() + range[right].getLength() > end) {
			// Length must be set before offset, because it is computed from the old offset.
			// Example: stored (10,10) with end 15 becomes (15,5).
			range[right].setLength(range[right].getOffset() + range[right].getLength() - end);
			range[right].setOffset(end);
			--right;
			--size;
		}

		// Positions lying fully inside the new range are dropped.
		for (int i = left; i <= right; ++i)
			removePosition(category, range[i]);

		// Default positions are not stored, so setting one just clears the range. Otherwise the
		// given object itself is stored and later edits move it.
		if (!positionFactory.isDefaultPosition(pos))
			addPosition(category, pos);
	}

	/**
	 * Returns the positions of this document which can be cast to the given type.
	 * @throws BadPositionCategoryException 
	 * 
	 */
	private Position[] getTypedPositions(String category, IPositionFactory typePositionFactory) throws BadPositionCategoryException {
		Position[] positions = getPositions(category);

		List<Position> typedPositions = Arrays.asList(positions);
		// Copies into an array of the concrete type so the callers' casts to StylePosition[] or
		// ReferencePosition[] succeed.
		return typedPositions.toArray(typePositionFactory.createPositionArray(typedPositions.size()));
	}
}
