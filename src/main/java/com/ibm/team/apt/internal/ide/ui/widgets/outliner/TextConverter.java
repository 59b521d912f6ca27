package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.foundation.rcp.core.text.StylePosition;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;

public class TextConverter {
	
	/**
	 * The constructor is private, so results are only created by fromHTML2Text.
	 */
	public static class Result {
		String text;
		TextStyleRange[] styles;
		private Result(String text, TextStyleRange[] styles) {
			this.text= text;
			this.styles= styles;
		}
	}
	
	/**
	 * Converts the given HTML text into displayable text.
	 * 
	 * @param html the input text
	 * @return the styled text
	 */
	public static Result fromHTML2Text(String html, TextFonts fonts) {
		com.ibm.team.foundation.rcp.core.text.TextConverter.FeaturedText featuredText= com.ibm.team.foundation.rcp.core.text.TextConverter.fromHTML2FeaturedText(html);
		StylePosition[] stylePositions= featuredText.getStylePositions();
		// When there are no style positions, the shared empty array is returned instead of a new
		// one.
		if (stylePositions.length != 0){
			TextStyleRange[] styleRanges= new TextStyleRange[stylePositions.length];
			for(int i= 0; i < stylePositions.length; i++) {
				StylePosition position= stylePositions[i];
				// Each style position maps to exactly one range with the same offset and length.
				// Its font comes from the given fonts, so the style is only usable until those
				// fonts are disposed.
				styleRanges[i]= new TextStyleRange(position.getOffset(), position.getLength(), createTextStyleFrom(position, fonts));
			}
			return new Result(featuredText.getText(), styleRanges);
		} else {
			return new Result(featuredText.getText(), TextStyleRange.EMPTY_ARRAY);
		}
	}
	
	/**
	 * Converts the given text to HTML text.
	 * 
	 * @param doc the text document
	 * @return HTML text
	 */
	public static String fromText2HTML(IDocument doc) {
		return com.ibm.team.foundation.rcp.core.text.TextConverter.fromText2HTML(doc);
	}
	
	/**
	 * Creates a SWT text style from the given style position.
	 * 
	 * @param position the position
	 * @return the text style
	 */
	private static TextStyle createTextStyleFrom(StylePosition position, TextFonts fonts) {
		// Bold and italic are combined into a single font choice, while strikeout and underline
		// are set as TextStyle flags.
		int style= SWT.NORMAL;
		if (position.isBold()) {
			style|= SWT.BOLD;
		}
		if (position.isItalic()) {
			style|= SWT.ITALIC;
		}
		// Null foreground and background leave the colors to the layout's defaults.
		TextStyle result= new TextStyle(fonts.getStyledFont(style), null, null);
		result.strikeout= position.isStrikethrough();
		result.underline= position.isUnderline();
		// ToDo: add support for super and sub
		return result;
	}
}
