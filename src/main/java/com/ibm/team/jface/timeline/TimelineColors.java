/*
 * Builds, once per instance, a table of ten named colour descriptors for drawing the timeline and
 * resolves them to SWT colours through the supplied resource manager. The constructor fills the
 * table before the instance is returned, so getColor works at once. When the active workbench
 * theme is the system default one, plain list colours are used unchanged; otherwise shades are
 * derived from system colours. Construction needs a running workbench and a display, since it
 * reads the current theme and the system colours.
 */
package com.ibm.team.jface.timeline;

import com.ibm.team.jface.ColorUtils;
import com.ibm.team.jface.JazzResources;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ColorDescriptor;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class TimelineColors {

	/**
	 * Public keys for getColor; both palettes put a descriptor under every one of these ten keys.
	 */
	public static String WEEKEND_BG = "WEEKEND_BG"; //$NON-NLS-1$
	
	public static String BORDER = "BORDER"; //$NON-NLS-1$

	public static String SCALE_TEXT_FG = "SCALE_TEXT_FG"; //$NON-NLS-1$

	public static String SEPARATOR = "SEPARATOR"; //$NON-NLS-1$

	public static String SELECTOR_OUTER_INNER_BORDER = "SELECTOR_OUTER_INNER_BORDER"; //$NON-NLS-1$

	public static String SELECTOR_MIDDLE_BORDER = "SELECTOR_MIDDLE_BORDER"; //$NON-NLS-1$

	public static String BAR_BORDER = "BAR_BORDER"; //$NON-NLS-1$

	public static String BAR_GRADIENT_BEGIN = "BAR_GRADIENT_BEGIN"; //$NON-NLS-1$

	public static String BAR_GRADIENT_END = "BAR_GRADIENT_END"; //$NON-NLS-1$
	
	public static String TODAY_INDICATOR = "TODAY_INDICATOR"; //$NON-NLS-1$

	/**
	 * Resource manager that the stored descriptors are resolved against on each getColor call.
	 */
	private ResourceManager fResourceManager;
	
	private Map<String, ColorDescriptor> fColors;

	public static TimelineColors createInstance(ResourceManager resourceManager) {
		return new TimelineColors(resourceManager);
	}
	
	/**
	 * Private, so instances come only from createInstance; init runs here, so the table is
	 * complete before anyone can call getColor.
	 */
	private TimelineColors(ResourceManager resourceManager) {
		fResourceManager = resourceManager;
		fColors = new HashMap<String, ColorDescriptor>();
		init();
	}
	
	/**
	 * Looks the key up in the table and passes that descriptor with the stored manager to the
	 * resource helper; a key that is not in the table passes a null descriptor on.
	 */
	public Color getColor(String key) {
		return JazzResources.getColor(fResourceManager, fColors.get(key));
	}

	private void init() {
		// The theme check runs only once, here; a later theme switch does not rebuild this table.
		boolean useReducedColors = "org.eclipse.ui.ide.systemDefault".equals(PlatformUI.getWorkbench().getThemeManager().getCurrentTheme().getId());
		if (useReducedColors) {
			initReducedColors();
			return;
		}
		
		// Three system colours serve as bases for the shades below. Each shade is a base adjusted
		// by ColorUtils.addColor with the given amount, so BORDER, SCALE_TEXT_FG and SEPARATOR
		// differ only by the amount applied to black.
		RGB listSelection = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
		RGB widgetBackground = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND).getRGB();
		RGB titleBackground = Display.getDefault().getSystemColor(SWT.COLOR_TITLE_BACKGROUND).getRGB();
		RGB black =  new RGB (0, 0, 0);
		RGB rgb;
		
		rgb = ColorUtils.addColor(widgetBackground, 30f);
		fColors.put(WEEKEND_BG, ColorDescriptor.createFrom(rgb));
		
		rgb = ColorUtils.addColor(black, 60f);
		fColors.put(BORDER, ColorDescriptor.createFrom(rgb));

		rgb = ColorUtils.addColor(black, 15f);
		fColors.put(SCALE_TEXT_FG, ColorDescriptor.createFrom(rgb));

		rgb = ColorUtils.addColor(black, 80f);
		fColors.put(SEPARATOR, ColorDescriptor.createFrom(rgb));
		// The separator and the selector's outer and inner borders share one shade.
		fColors.put(SELECTOR_OUTER_INNER_BORDER, ColorDescriptor.createFrom(rgb));

		rgb = ColorUtils.addColor(listSelection, 80f);
		fColors.put(SELECTOR_MIDDLE_BORDER, ColorDescriptor.createFrom(rgb));
		
		rgb = ColorUtils.addColor(titleBackground, 40f);
		fColors.put(BAR_BORDER, ColorDescriptor.createFrom(rgb));

		rgb = ColorUtils.addColor(titleBackground, 80f);
		fColors.put(BAR_GRADIENT_BEGIN, ColorDescriptor.createFrom(rgb));
		
		rgb = ColorUtils.addColor(titleBackground, 95f);
		fColors.put(BAR_GRADIENT_END, ColorDescriptor.createFrom(rgb));
		
		// Taken straight from a system colour, with no adjustment.
		fColors.put(TODAY_INDICATOR, ColorDescriptor.createFrom(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GREEN)));

	}

	/**
	 * Uses the list foreground, background and selection colours unchanged, so the timeline
	 * follows the system palette; several keys share the same colour here.
	 */
	private void initReducedColors() {
		// Reduced colors for the system default theme
		RGB listSelection = Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION).getRGB();
		RGB listForeground = Display.getDefault().getSystemColor(SWT.COLOR_LIST_FOREGROUND).getRGB();
		RGB listBackground = Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
		
		fColors.put(WEEKEND_BG, ColorDescriptor.createFrom(listSelection));
		
		fColors.put(BORDER, ColorDescriptor.createFrom(listForeground));

		fColors.put(SCALE_TEXT_FG, ColorDescriptor.createFrom(listForeground));

		fColors.put(SEPARATOR, ColorDescriptor.createFrom(listForeground));
		fColors.put(SELECTOR_OUTER_INNER_BORDER, ColorDescriptor.createFrom(listForeground));

		fColors.put(SELECTOR_MIDDLE_BORDER, ColorDescriptor.createFrom(listForeground));
		
		fColors.put(BAR_BORDER, ColorDescriptor.createFrom(listSelection));

		fColors.put(BAR_GRADIENT_BEGIN, ColorDescriptor.createFrom(listSelection));
		
		fColors.put(BAR_GRADIENT_END, ColorDescriptor.createFrom(listBackground));
		
		fColors.put(TODAY_INDICATOR, ColorDescriptor.createFrom(listForeground));
	}
	
}
