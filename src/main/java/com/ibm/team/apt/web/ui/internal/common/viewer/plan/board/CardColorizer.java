package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.dojox.color;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.ui.essentials.tags.ColorizeTag;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.PlanCellUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

/**
 * Utility to extract information for the colorization of a card in a board.
 */
public class CardColorizer extends DojoObject {	
	// cache for body colors
	private static final JSMap<String> fgBodyColorMap = new JSMap<String>();
	
	/**
	 * Creates a new colorizer from the given work item entry.
	 * @param workItemEntry The work item entry to create the colorizer from. Must no be <code>null</code>.
	 * @return A new card colorizer, never <code>null</code>.
	 */
	public static CardColorizer fromEntry(IViewEntry<?> workItemEntry) {
		return new CardColorizer(workItemEntry);
	}

	private final IViewEntry<?> fWorkItemEntry;
	private String fColorValue;
	
	/**
	 * Public and not final, so a change takes effect for colorizers that have not yet computed
	 * their color.
	 */
	public static String DEFAULT_CARD_COLOR = "#F7F8B6"; //$NON-NLS-1$
	
	/**
	 * Creates the card colorizer.
	 * @param workItemEntry The work item entry. Must be non-null.
	 */
	private CardColorizer(IViewEntry<?> workItemEntry) {
		fWorkItemEntry = workItemEntry;
	}
		
	/**
	 * @return The header color as parsable string.
	 */
	public String getHeaderColor() {
		return getColorValue();
	}
	
	/**
	 * @return The text color as parsable string.
	 */
	public String getTextColor() {
		return PlanCellUtils.getTextColor(getColorValue());
	}
	
	/**
	 * @return <code>true</code> if the headline should be white.
	 */
	public boolean isWhiteTextColor() {
		return PlanCellUtils.isWhiteTextColor(getTextColor());
	}
	
	/**
	 * @return The body color as parsable string.
	 */
	public String getBodyColor() {
		// try to find a body color in the map first
		String colorValue = getColorValue();
		// Static cache keyed by header color, shared by all cards. It is never cleared and grows
		// by one entry per distinct color.
		String bodyColor = fgBodyColorMap.get(colorValue);
		if (bodyColor == null) {
			// no cached body color found, create a new one
			color.HSL hsl = new color.Color(colorValue).toHsl();
			// Maps lightness into the range 75 to 100 so the body is a paler tint of the header.
			// For example, l = 40 gives 85, and l = 100 stays 100.
			hsl.l = (75.0 + hsl.l / 4);
			bodyColor = color.fromHsl(hsl).toHex();				
			
			fgBodyColorMap.put(colorValue, bodyColor);
		}
		return bodyColor;
	}
	
	private String getColorValue() {
		// Computed once per instance, so tags changed afterwards are not reflected.
		if (fColorValue == null) {
			// determine the one color tag with the highest priority to use as card color
			ColorizeTag[] tags = fWorkItemEntry.getTags(ColorizeTag.class).toArray(new ColorizeTag[0]);
			if (tags.length > 0) {
				JSArrays.sort(tags, new JSArrays.IComparator<ColorizeTag>() {
					public int compare(ColorizeTag t1, ColorizeTag t2) {
						// Ascending order, so the lowest priority number wins. For example, with
						// priorities 3 and 1, the tag with 1 is used.
						return t1.priority - t2.priority;
					}
				});
				// The tag color is used as given, and getBodyColor parses it with color.Color.
				fColorValue = tags[0].color;
			} else {
				// found no color tag, use the default color
				fColorValue = DEFAULT_CARD_COLOR;
			}
		}
		return fColorValue;
	}
}
