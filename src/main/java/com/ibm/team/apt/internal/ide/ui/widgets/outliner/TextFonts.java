/*
 * Wraps a normal font supplied by the caller. It creates bold, italic and bold-italic variants on
 * the same device when first asked and caches each one. getStyledFont maps SWT style bits to one
 * of the four fonts. dispose frees only the variants it created.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;

public class TextFonts {
	
	private Device fDevice;
	private Font fNormalFont;
	private Font fBoldFont;
	private Font fItalicFont;
	private Font fBoldItalicFont;
	
	public TextFonts(Font normalFont) {
		// Variants are built on the normal font's device.
		fDevice= normalFont.getDevice();
		fNormalFont= normalFont;
	}
	
	public void dispose() {
		// we don't dispose the normal font. This is owned by the caller.
		if (fBoldFont != null) {
			fBoldFont.dispose();
		}
		if (fItalicFont != null) {
			fItalicFont.dispose();
		}
		if (fBoldItalicFont != null) {
			fBoldItalicFont.dispose();
		}
	}
	
	public Font getNormalFont() {
		return fNormalFont;
	}
	
	public Font getBoldFont() {
		if (fBoldFont != null) {
			return fBoldFont;
		} else {
			FontData[] bold= getModifiedFontData(SWT.BOLD);
			fBoldFont= new Font(fDevice, bold);
			return fBoldFont;
		}
	}
	
	public Font getItalicFont() {
		if (fItalicFont != null) {
			return fItalicFont;
		} else {
			FontData[] italic= getModifiedFontData(SWT.ITALIC);
			fItalicFont= new Font(fDevice, italic);
			return fItalicFont;
		}
	}
	
	public Font getBoldItalicFont() {
		if (fBoldItalicFont != null) {
			return fBoldItalicFont;
		} else {
			FontData[] boldItalic= getModifiedFontData(SWT.BOLD | SWT.ITALIC);
			fBoldItalicFont= new Font(fDevice, boldItalic);
			return fBoldItalicFont;
		}
	}
	
	public Font getStyledFont(int style) {
		// Only the bold and italic bits count: SWT.BOLD | SWT.ITALIC gives the bold-italic font,
		// and 0 gives the normal font.
		boolean isBold= (style & SWT.BOLD) != 0;
		boolean isItalic= (style & SWT.ITALIC) != 0;
		if (isBold && isItalic) {
			return getBoldItalicFont();
		} else if (isBold) {
			return getBoldFont();
		} else if (isItalic) {
			return getItalicFont();
		} else {
			return getNormalFont();
		}
	}
	
	/**
	 * Copies each entry's name and height and adds the requested bits to its existing style, so a
	 * normal font that is already bold stays bold. The result has as many entries as the normal
	 * font's data.
	 */
	private FontData[] getModifiedFontData(int style) {
		FontData[] data= fNormalFont.getFontData();
		FontData[] result= new FontData[data.length];
		for (int i = 0; i < result.length; i++) {
			FontData d= data[i];
			result[i]= new FontData(d.getName(), d.getHeight(), d.getStyle() | style);
		}
		return result;
	}
}
