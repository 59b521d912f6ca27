/*
 * Static helpers for the allocation UI: turn dates and effort ranges into display text, compare
 * instants by calendar day, attach hover popups and clear DOM or view-model children. Every date
 * comparison goes through toLocaleDateString, so two values match when their medium date strings
 * match and time of day is ignored. fgDefaultStartDate and fgDefaultEndDate act as markers for an
 * unbounded range, which getDateRange replaces with Messages text.
 */
package com.ibm.team.tpt.web.ui.allocation.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dojo.date.locale.Locale;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.jdojo.jazz.util.calendar;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.List;

public class AllocationUtils extends DojoObject {

    /**
     * Formats the date as a medium-length locale date string using the jdojo calendar.
     ***/
    public static String toLocaleDateString(JSDate lDate) {
            // The date selector leaves time out of the string, which is what makes the string
            // equality checks below work at day level.
            Locale.FormatOptions options = new Locale.FormatOptions();
            options.selector = "date";
            options.formatLength = "medium";
            return calendar.format(lDate, options);
    }

    /**
     * A null or default start shows 'No start date', and the end is handled the same way; only
     * both dates at their defaults gives DEFAULT_ALLOCATION_DATES. Example: a null start with a
     * default end gives 'No start date - No end date', since isDefaultStart(null) is false.
     */
    public static String getDateRange(JSDate startDate, JSDate endDate) {
        String dateRange = "";
        String fStartDate = "No start date";
        String fEndDate = "No end date";

        if (startDate != null && !isDefaultStart(startDate)) {
            fStartDate = AllocationUtils.toLocaleDateString(startDate);
        }
        if (endDate != null && !isDefaultEnd(endDate)) {
            fEndDate = AllocationUtils.toLocaleDateString(endDate);
        }

        dateRange = fStartDate + HYPHEN + fEndDate;

        // Runs last so it overrides the string built above.
        if (isDefaultStart(startDate) && isDefaultEnd(endDate)) {
            dateRange = Messages.DEFAULT_ALLOCATION_DATES;
        }
        return dateRange;
    }

    /**
     * True only for a non-null date on the same formatted day as fgDefaultStartDate.
     */
    private static boolean isDefaultStart(JSDate startDate) {
        if (startDate != null && toLocaleDateString(fgDefaultStartDate).equals(toLocaleDateString(startDate))) {
            return true;
        }
        return false;
    }

    private static boolean isDefaultEnd(JSDate endDate) {
        if (endDate != null && toLocaleDateString(fgDefaultEndDate).equals(toLocaleDateString(endDate))) {
            return true;
        }
        return false;
    }

    public static void removeAllChildren(HTMLElement parent) {
        if (parent == null) {
            return;
        }

        // childNodes is live, so always remove the first remaining child
        while (parent.childNodes.length > 0) {
            parent.removeChild(parent.childNodes.item(0));
        }
    }

    /**
     * Both bounds -1 gives NO_ALLOCATION; equal bounds give one value such as '40 %'; otherwise 20
     * and 50 give '20 % - 50 %'.
     */
    public static String getAssignmentRangeStr(int loeMin, int loeMax) {
        String rangeStr = loeMin + PERCENT;
        if (loeMin == -1 && loeMax == -1) {
            rangeStr = Messages.NO_ALLOCATION;
        } else if (loeMin != loeMax) {
            rangeStr = rangeStr + HYPHEN + loeMax + PERCENT;
        }
        return rangeStr;
    }

    /**
     * The text goes in as a DOM text node, so markup in hoverMessage shows literally.
     */
    public static void addHover(HTMLElement aroundNode, final String hoverMessage) {
        HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
        hoverParams.around = new Node[] { aroundNode };
        hoverParams.createContents = new HoverPopup.ICreateContentsCallback() {

			// Builds a fresh div each time the popup asks for content.
			public Node invoke(HoverPopup dialog) {
				HTMLElement div = (HTMLElement)dojo.create(HTMLTags.DIV,null);

				Text text = (Text) dojo.doc.createTextNode(hoverMessage);
				dojo.place(text, div);
                return div;
            }
        };
        new HoverPopup(hoverParams);
    }

    /**
     * One div per string, in array order; the array is read when the content is built, not when
     * the hover is added.
     */
    public static void addTooltipHover(HTMLElement aroundNode, final JSArray<String> selectedElements) {
        HoverPopup.HoverPopupConstructorParameters hoverParams = new HoverPopup.HoverPopupConstructorParameters();
        hoverParams.around = new Node[] { aroundNode };
        hoverParams.createContents = new HoverPopup.ICreateContentsCallback() {

			public Node invoke(HoverPopup dialog) {
				HTMLElement div = (HTMLElement)dojo.create(HTMLTags.DIV,null);
				HTMLElement elementDiv;
				for (int i = 0; i < selectedElements.length; i++) {
					elementDiv = (HTMLElement)dojo.create(HTMLTags.DIV,null);
					Text text = (Text) dojo.doc.createTextNode(selectedElements.get(i));
					dojo.place(text, elementDiv);
					dojo.place(elementDiv,div);
				}
                return div;
            }
        };
        new HoverPopup(hoverParams);
    }
    
    /**
     * Removes each child entry but not the entry itself; null or empty children means nothing to
     * do.
     */
    public static void removeAllocationChildren(
			IViewModelUpdater updateAccessor, IViewEntry<?> allocationViewEntry) {
		List<IViewEntry<?>> allocationChildren = updateAccessor
				.getChildren(allocationViewEntry);
		if (allocationChildren == null || allocationChildren.size() == 0) {
			return;
		}
		for (IViewEntry<?> allocationChild : allocationChildren) {
			updateAccessor.removeEntry(allocationChild);
		}
	}
    
    public static final String HYPHEN = " - ";
    public static final String PERCENT = " %";
    public final static String BLANK_STRING  = "";
    
    /**
     * Month 0 is the first month, as in JavaScript Date; these dates are matched by formatted day.
     */
    public static final JSDate fgDefaultStartDate = new JSDate(2000, 0, 1);
    public static final JSDate fgDefaultEndDate = new JSDate(3000, 0, 1);

	/**
	 * True when startInstant is later, or when both fall on the same formatted day even if
	 * startInstant is hours earlier.
	 */
	public static boolean isAfterEq(IInstant startInstant, IInstant endInstant)
	{
		if (startInstant.getTime() > endInstant.getTime() || isSameDay(startInstant, endInstant))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * True when the first argument is earlier than the second or falls on the same day.
	 */
	public static boolean isBeforeEq(IInstant endInstant,IInstant startInstant) 
	{
		if (endInstant.getTime() < startInstant.getTime() || isSameDay(endInstant, startInstant))
		{
			return true;
		}
		return false;
	}
	
	public static boolean isSameDay(IInstant date1, IInstant date2)
	{
		JSDate jsdate1 = new JSDate(date1.getTime());
		JSDate jsdate2 = new JSDate(date2.getTime());
		return toLocaleDateString(jsdate1).equals(toLocaleDateString(jsdate2));
	}
}
