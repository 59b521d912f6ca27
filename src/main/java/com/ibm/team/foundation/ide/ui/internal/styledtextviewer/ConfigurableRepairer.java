/*
 * Rebuilds the text presentation of a damaged region from document positions. It lays the default
 * attribute over the whole damage, then merges a style range for every overlapping StylePosition
 * in the style category. Last it merges the reference attribute over every overlapping position in
 * each reference category, so reference styling lands on top. setDocument must be called before
 * createPresentation, and either category may be null to skip that pass.
 */
package com.ibm.team.foundation.ide.ui.internal.styledtextviewer;

import com.ibm.team.foundation.ide.ui.internal.FoundationIDEUIPlugin;
import com.ibm.team.foundation.rcp.core.text.ReferencePosition;
import com.ibm.team.foundation.rcp.core.text.StylePosition;

import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.presentation.IPresentationRepairer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;

public class ConfigurableRepairer implements IPresentationRepairer {

	private ResourceManager fResourceManager;
	private TextAttribute fDefaultTextAttribute;
	private TextAttribute fReferenceTextAttribute;
	private String fStylePositionCategory;
	private String[] fReferencePositionCategories;
	private IDocument fDocument;

	/**
	 * The default attribute must not be null, since every presentation starts from it; the
	 * reference attribute is needed only when reference categories are given.
	 */
	public ConfigurableRepairer(ResourceManager resourceManager, TextAttribute defaultAttribute, String stylePositionCategory,
			String[] referencePositionCategories, TextAttribute referenceAttribute) {
		fResourceManager = resourceManager;
		fDefaultTextAttribute = defaultAttribute;
		fStylePositionCategory = stylePositionCategory;
		fReferencePositionCategories = referencePositionCategories;
		fReferenceTextAttribute = referenceAttribute;
	}

	public void setDocument(IDocument document) {
		fDocument = document;
	}

	public void createPresentation(TextPresentation presentation, ITypedRegion damage) {
		presentation.addStyleRange(createStyleRange(damage.getOffset(), damage
				.getLength(), fDefaultTextAttribute));
		try {
			Position[] positions;
			// Positions in the style category must be StylePosition and those in reference
			// categories ReferencePosition, or the casts fail.
			if (fStylePositionCategory != null) {
				positions = fDocument.getPositions(fStylePositionCategory);
				for (int i = 0, n= positions.length; i < n; i++) {
					if (positions[i].overlapsWith(damage.getOffset(), damage.getLength())) {
						StyleRange styleRange = createStyleRange((StylePosition) positions[i]);
						if (styleRange != null)
							presentation.mergeStyleRange(styleRange);
					}
				}
			}
			if (fReferencePositionCategories != null) {
				for (int i = 0; i < fReferencePositionCategories.length; i++) {
					positions = fDocument.getPositions(fReferencePositionCategories[i]);
					for (int j = 0, m = positions.length; j < m; j++) {
						if (positions[j].overlapsWith(damage.getOffset(), damage.getLength())) {
							StyleRange styleRange = createStyleRange((ReferencePosition) positions[j]);
							if (styleRange != null)
								presentation.mergeStyleRange(styleRange);
						}
					}
				}
			}
		} catch (BadPositionCategoryException x) {
			// An unknown category is logged and ends the pass, so categories after it are not
			// applied.
			FoundationIDEUIPlugin.getDefault().log(x.getMessage(), x);
		}
	}

	private StyleRange createStyleRange(ReferencePosition position) {
		return createStyleRange(position.getOffset(), position.getLength(), fReferenceTextAttribute);
	}

	/**
	 * Bold and italic are OR'd into the font style; a color missing on the position falls back to
	 * the default attribute's color, or stays null without a default attribute.
	 */
	private StyleRange createStyleRange(StylePosition position) {
		int fontStyle = SWT.NONE;
		if (position.isBold()) {
			fontStyle |= SWT.BOLD;
		}
		if (position.isItalic()) {
			fontStyle |= SWT.ITALIC;
		}
		Color foreground = null;
		if (position.getForeground() != null) {
			foreground = getColor(position.getForeground());
		} else {
			if (fDefaultTextAttribute != null) {
				foreground = fDefaultTextAttribute.getForeground(); 
			}
		}
		Color background = null;
		if (position.getBackground() != null) {
			background = getColor(position.getBackground());
		} else {
			if (fDefaultTextAttribute != null) {
				background = fDefaultTextAttribute.getBackground();
			}
		}
		StyleRange styleRange = new StyleRange(position.getOffset(), position.getLength(), foreground, background, fontStyle);
		styleRange.strikeout = position.isStrikethrough();
		styleRange.underline = position.isUnderline();
		return styleRange;
	}

	/**
	 * Expects at least three components, red, green and blue, each within 0 to 255 as RGB
	 * requires; the color is obtained from the resource manager.
	 */
	private Color getColor(int[] rgb) {
		return fResourceManager.createColor(new RGB(rgb[0], rgb[1], rgb[2]));
	}

	private StyleRange createStyleRange(int offset, int length, TextAttribute textAttribute) {
		// TextAttribute keeps strikethrough and underline as style bits, but StyleRange takes them
		// as separate fields, so they are masked out of the font style; e.g. BOLD | UNDERLINE
		// gives font style BOLD with underline true.
		int style = textAttribute.getStyle() & ~(TextAttribute.STRIKETHROUGH | TextAttribute.UNDERLINE);
		StyleRange styleRange = new StyleRange(offset, length, textAttribute.getForeground(), textAttribute.getBackground(), style);
		styleRange.strikeout = (textAttribute.getStyle() & TextAttribute.STRIKETHROUGH) != 0;
		styleRange.underline = (textAttribute.getStyle() & TextAttribute.UNDERLINE) != 0;
		return styleRange;
	}
	


}
