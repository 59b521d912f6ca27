/*
 * Holds one shared table of named color descriptors for the dashboard. The constructor fills it
 * from the current display's system colors and the forms toggle colors. Callers get the registry
 * from getDefault, look up a descriptor by key and turn it into a color through their own resource
 * manager. setColor adds or overrides entries. dispose releases the registry's resources and
 * clears the shared instance, so the next getDefault builds a fresh table. replaceColor is a
 * separate helper that rebuilds an image with one palette color swapped.
 */
package com.ibm.team.jface.internal.dashboard;

import java.util.Hashtable;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.FormColors;

public class ColorRegistry {

	/**
	 * Shared instance; null until the first getDefault call and again after dispose.
	 */
	private static ColorRegistry fgInstance = null;

	public static final String TEAM_CENTRAL_BACKGROUND = "TEAM_CENTRAL_BACKGROUND"; //$NON-NLS-1$

	public static final String SECTION_HEADER_GRADIENT_START = "SECTION_HEADER_GRADIENT_START"; //$NON-NLS-1$
	public static final String SECTION_HEADER_GRADIENT_END = "SECTION_HEADER_GRADIENT_END"; //$NON-NLS-1$

	public static final String SECTION_HEADER_INNER_BORDER = "SECTION_HEADER_INNER_BORDER"; //$NON-NLS-1$
	public static final String SECTION_HEADER_OUTER_BORDER_TOP = "SECTION_HEADER_OUTER_BORDER_TOP"; //$NON-NLS-1$
	public static final String SECTION_HEADER_OUTER_BORDER_BOTTOM = "SECTION_HEADER_OUTER_BORDER_BOTTOM"; //$NON-NLS-1$

	public static final String SECTION_HEADER_SEPARATOR = "SECTION_HEADER_SEPARATOR"; //$NON-NLS-1$
	
	public static final String TWISTIE_HOVERED = "TWISTIE_HOVERED"; //$NON-NLS-1$
	public static final String TWISTIE_NORMAL = "TWISTIE_NORMAL"; //$NON-NLS-1$

	/**
	 * init registers none of these keys, so looking one up returns null unless a caller has set
	 * it.
	 */
	@Deprecated public static final String SECTION_HIGHLIGHT = "SECTION_HIGHLIGHT"; //$NON-NLS-1$
	@Deprecated public static final String SECTION_INNER = "SECTION_INNER"; //$NON-NLS-1$
	@Deprecated public static final String SECTION_INNER_MOST = "SECTION_INNER_MOST"; //$NON-NLS-1$
	@Deprecated public static final String SECTION_MOST_INNER_MOST = "SECTION_MOST_INNER_MOST"; //$NON-NLS-1$
	@Deprecated public static final String SECTION_OUTER = "SECTION_OUTER"; //$NON-NLS-1$
	@Deprecated public static final String SECTION_OUTER_MOST = "SECTION_OUTER_MOST"; //$NON-NLS-1$
	@Deprecated public static final String SECTION_STROKE = "SECTION_STROKE"; //$NON-NLS-1$
	
	/**
	 * Keys are the string constants above; Hashtable rejects null keys and values, so setColor
	 * with either throws NullPointerException.
	 */
	private Hashtable<Object, ColorDescriptor> fColors = new Hashtable<Object, ColorDescriptor>();
	private ResourceManager fResourceManager;
	private FormColors fFormColors;

	/**
	 * Needs a display, because the form colors and every system color are read from the resource
	 * manager's device; init comes last because the twistie entries read fFormColors.
	 */
	private ColorRegistry() {
		fResourceManager = new LocalResourceManager(JFaceResources.getResources());
		fFormColors = new FormColors((Display) fResourceManager.getDevice());
		init();
	}

	/**
	 * Clears the shared instance first, so later getDefault calls never hand out this disposed
	 * registry.
	 */
	public void dispose() {
		fgInstance = null;
		fResourceManager.dispose();
		this.fFormColors.dispose();
	}

	/**
	 * @category accessors
	 */
	public ColorDescriptor getColorDescriptor(Object key) {
		// Returns null for a key that was never set.
		return fColors.get(key);
	}

	private void init() {

		// Each blend takes ratio percent of the first color and the rest from the second; with red
		// channels 240 and 255 and ratio 20, red becomes (20*240 + 80*255) / 100 = 252.
		this.setColor(TEAM_CENTRAL_BACKGROUND, blend(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_LIST_BACKGROUND, 20));

		this.setColor(SECTION_HEADER_OUTER_BORDER_TOP, blend(SWT.COLOR_WIDGET_NORMAL_SHADOW, SWT.COLOR_WIDGET_BACKGROUND, 60));
		this.setColor(SECTION_HEADER_INNER_BORDER, ColorDescriptor.createFrom(new RGB(255, 255, 255)));
		this.setColor(SECTION_HEADER_GRADIENT_START, blend(SWT.COLOR_WIDGET_BACKGROUND, SWT.COLOR_LIST_BACKGROUND, 70));
		this.setColor(SECTION_HEADER_GRADIENT_END, ColorDescriptor.createFrom(getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
		this.setColor(SECTION_HEADER_OUTER_BORDER_BOTTOM, blend(SWT.COLOR_WIDGET_NORMAL_SHADOW, SWT.COLOR_WIDGET_BACKGROUND, 80));
		this.setColor(SECTION_HEADER_SEPARATOR, ColorDescriptor.createFrom(getSystemColor(SWT.COLOR_LIST_BACKGROUND)));

		this.setColor(TWISTIE_NORMAL, ColorDescriptor.createFrom(fFormColors.getColor("org.eclipse.ui.forms.TB_TOGGLE") //$NON-NLS-1$
				));
		this.setColor(TWISTIE_HOVERED, ColorDescriptor.createFrom(fFormColors.getColor("org.eclipse.ui.forms.TB_TOGGLE_HOVER") //$NON-NLS-1$
				));
	}

	/**
	 * Both system colors are read now, so each descriptor holds a fixed RGB taken when the
	 * registry is built.
	 */
	private ColorDescriptor blend(int c1, int c2, int ratio) {
		return ColorDescriptor.createFrom(FormColors.blend(getSystemColor(c1), getSystemColor(c2), ratio));
	}

	private RGB getSystemColor(int systemColorID) {
		Display display = (Display) fResourceManager.getDevice();
		return display.getSystemColor(systemColorID).getRGB();
	}

	/**
	 * Writes colorReplace into each palette slot that equals colorSearch, then builds a new image
	 * on the default display from that data. The data is read before the optional dispose, so
	 * passing true is allowed, but the caller must not use the source image afterwards and owns
	 * the returned one.
	 */
	public Image replaceColor(RGB colorSearch, RGB colorReplace, Image image, boolean disposeSrc) {
		ImageData imgData = image.getImageData();
		for (int i = 0; i < imgData.palette.getRGBs().length; ++i) {
			if (imgData.palette.getRGBs()[i].equals(colorSearch)) {
				imgData.palette.getRGBs()[i] = colorReplace;
			}
		}
		if (disposeSrc) {
			image.dispose();
		}
		return new Image(Display.getDefault(), imgData);
	}

	public void setColor(Object key, ColorDescriptor colorDesc) {
		fColors.put(key, colorDesc);
	}

	/**
	 * Creates the registry on the first call and returns that same one until dispose clears it.
	 */
	public static ColorRegistry getDefault() {
		if (fgInstance == null)
			fgInstance = new ColorRegistry();

		return fgInstance;
	}
}
