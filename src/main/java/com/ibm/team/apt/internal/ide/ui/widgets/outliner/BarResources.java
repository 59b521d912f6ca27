/*
 * Holds the fonts, font metrics, colors and text styles used for bar painting. The control-based
 * constructor uses a resource manager tied to that control and a font one point smaller than the
 * control's. Fonts and blended colors come from the manager, and system colors are taken directly
 * from the device. Accessors return the shared instances.
 */
package com.ibm.team.apt.internal.ide.ui.widgets.outliner;

import com.ibm.team.apt.internal.ide.ui.util.UI;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.FormColors;

public class BarResources {

	private final ResourceManager fResources;
	private final Color fRed;
	private final Color fGreen;
	private final Color fBrightGreen;
	private final Color fWhite;
	private final Color fBlack;
	private final Color fGradientStart;
	private final Color fGradientEnd;
	private final Color fTwistie;
	private final Color fOutline;
	private final Font fFont;
	private final Font fInlineFont;
	private final FontMetrics fFontMetrics;
	private final Map<String, TextStyle> fStyles= new HashMap<String, TextStyle>();

	public BarResources(final Control control) {
		// A LocalResourceManager with an owner control releases its resources when that control is
		// disposed.
		this(new LocalResourceManager(JFaceResources.getResources(), control), modify(control.getFont()));
	}
	
	private BarResources(ResourceManager resources, FontData[] font) {
		this(resources, resources.createFont(FontDescriptor.createFrom(font)));
	}

	public BarResources(ResourceManager resources, Font font) {
		fResources= resources;
		fFont= font;
		GC gc= null;
		try {
			// A temporary GC measures the font's metrics and is disposed in finally even if
			// measuring fails.
			gc= new GC(font.getDevice());
			gc.setFont(font);
			fFontMetrics= gc.getFontMetrics();
		} finally {
			if (gc != null)
				gc.dispose();
		}
		fInlineFont= fResources.createFont(FontDescriptor.createFrom(UI.modifyFont(font.getFontData(), -1, 0)));

		fRed= fResources.getDevice().getSystemColor(SWT.COLOR_RED);
		fGreen= fResources.getDevice().getSystemColor(SWT.COLOR_DARK_GREEN);
		fBrightGreen= fResources.getDevice().getSystemColor(SWT.COLOR_GREEN);
		fWhite= fResources.getDevice().getSystemColor(SWT.COLOR_WHITE);
		fBlack= fResources.getDevice().getSystemColor(SWT.COLOR_BLACK);
		// System colors belong to the device and are not created through the manager.
		fTwistie= fResources.getDevice().getSystemColor(17);
		fOutline= fResources.getDevice().getSystemColor(18);

		fGradientStart= blend(21, 25, 10);
		// Both gradient ends blend the same two system colors and differ only in blend factor, 10
		// against 20.
		fGradientEnd= blend(21, 25, 20);
		
		// Named styles "ahead" and "behind" use the message font in green or red with no
		// background.
		fStyles.put("ahead", new TextStyle(fFont, fGreen, null)); //$NON-NLS-1$
		fStyles.put("behind", new TextStyle(fFont, fRed, null)); //$NON-NLS-1$
	}

	private static final FontData[] modify(Font font) {
		FontData[] data= font.getFontData();
		for (int i= 0; i < data.length; i++) {
			// Lowers each height by one point, so a 9-point font becomes 8.
			data[i].setHeight(data[i].getHeight()-1);
		}
		return data;
	}

	/**
	 * @param color1
	 * @param color2
	 */
	private final Color blend(int color1, int color2, int factor) {
		Device device= fResources.getDevice();
		// FormColors.blend weights the first color by the factor, as a percentage, and the manager
		// creates the resulting color and frees it with the manager.
		RGB rgb= FormColors.blend(device.getSystemColor(color1).getRGB(), device.getSystemColor(color2).getRGB(), factor);
		return fResources.createColor(rgb);
	}

	public int getAlpha(int alpha) {
		// Scales to about a third, truncating. Example: 255 × 0.33 = 84.15, which gives 84.
		return (int)(alpha * 0.33f);
	}

	public Font getMessageFont() {
		return fFont;
	}
	
	public Font getInlineMessageFont() {
		return fInlineFont;
	}

	public FontMetrics getMessageFontMetrics() {
		return fFontMetrics;
	}

	public Color getBlack() {
		return fBlack;
	}

	public Color getWhite() {
		return fWhite;
	}

	public Color getRed() {
		return fRed;
	}

	public Color getGreen() {
		return fGreen;
	}

	public Color getGradientStart() {
		return fGradientStart;
	}

	public Color getGradientEnd() {
		return fGradientEnd;
	}

	public Color getTwistie() {
		return fTwistie;
	}

	public Color getOutline() {
		return fOutline;
	}

	public Color getBrightGreen() {
		return fBrightGreen;
	}

	public Map<String, TextStyle> getStyles() {
		// Callers receive a read-only view, not the map itself.
		return Collections.unmodifiableMap(fStyles);
	}

	public String getMaxTextHours(boolean timesheet) {
		if (timesheet) {
			// Fills every slot with 9999, and the integer pattern applies the default locale's
			// grouping; the timesheet variant adds a third slot before "h".
			return MessageFormat.format("Progress: {0,number,integer} / {1,number,integer} | {2} h", 9999, 9999, "9999");  
		} else {
			return MessageFormat.format("Progress: {0,number,integer} / {1,number,integer} h", 9999, 9999);  
		}
	}
	
}
