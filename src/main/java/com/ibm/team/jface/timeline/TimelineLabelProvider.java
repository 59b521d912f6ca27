/*
 * Supplies the text, alignment, font and weekend shading for timeline scale ticks, choosing a
 * format from the length of each tick's range: day, week, month or longer. One Calendar is shared
 * by the methods that read calendar fields, and each of them sets its time from the range before
 * reading. Fonts and colors are obtained through a LocalResourceManager owned by the provider, so
 * dispose must be called to release them.
 */
package com.ibm.team.jface.timeline;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.team.jface.JazzResources;

import java.util.Date;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

public class TimelineLabelProvider implements ITimelineLabelProvider {

    /**
     * Spans in milliseconds. HOUR is added to each threshold below, so a 25-hour day across a
     * daylight-saving change still counts as one day; weeks and months get the same slack.
     */
    protected static final long SECOND = 1000;
    protected static final long MINUTE = SECOND * 60;
    protected static final long HOUR = MINUTE * 60;
    protected static final long DST = HOUR;
    protected static final long DAY = HOUR * 24;
    protected static final long WEEK = DAY * 7;
    /**
     * MONTH is the longest month, 31 days, so every month-sized tick falls under MONTH + HOUR.
     */
    protected static final long MONTH = DAY * 31;

    protected DateFormat fMonthDayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);

    protected DateFormat fMonthFormat = new SimpleDateFormat("MMM"); //$NON-NLS-1$
    protected DateFormat fLongMonthFormat = new SimpleDateFormat("MMMM"); //$NON-NLS-1$

    protected DateFormat fDayFormat = new SimpleDateFormat("EEE"); //$NON-NLS-1$

    /**
     * Mutable and shared by getScaleText and getBarBackground; each call sets its time before
     * reading a field.
     */
    private Calendar fCal = Calendar.getInstance();
   
    private FontDescriptor fFont;
    // set up local resources to handle disposal of UI objects
    protected LocalResourceManager fResources = new LocalResourceManager(JFaceResources.getResources());
    private TimelineColors fColors = TimelineColors.createInstance(fResources);
    
    
    public TimelineLabelProvider() {
        // The tick font is the first FontData of the system font made one point smaller, e.g. a
        // 9-point system font gives 8-point labels.
        FontData defaultFontData = Display.getDefault().getSystemFont().getFontData()[0];
        fFont = FontDescriptor.createFrom(defaultFontData.getName(), defaultFontData.getHeight() - 1, defaultFontData.getStyle()); 
    }
    
    public String getScaleText(Range range, boolean primary) {
        // Spans up to 25 hours are days: primary text is the weekday abbreviation and secondary
        // text is the medium date. A span of zero or less fails this test and takes the week
        // branch.
        if (range.getDif() > 0 && range.getDif() <= DAY + HOUR) {
            if (primary) {
                return fDayFormat.format(new Date(range.getStart()));
            } else {
                return fMonthDayFormat.format(new Date(range.getStart()));
            }
        } else if (range.getDif() <= WEEK + HOUR) {
            // The week number follows the default calendar's week rules; the secondary text puts
            // the medium date of the range start in front of it.
            fCal.setTimeInMillis(range.getStart());
            if (primary) {
                return NLS.bind(Messages.TimelineLabelProvider_WEEK_N, Integer.valueOf(fCal.get(Calendar.WEEK_OF_YEAR)));
            } else {
                return NLS.bind(Messages.TimelineLabelProvider_MONTH_WEEK_N, fMonthDayFormat.format(new Date(range.getStart())),
                        Integer.valueOf(fCal.get(Calendar.WEEK_OF_YEAR)));
            }
        } else if (range.getDif() <= MONTH + HOUR) {
            if (primary) {
                return fMonthFormat.format(new Date(range.getStart()));
            } else {
                return fLongMonthFormat.format(new Date(range.getStart()));
            }
        } else if (range.getDif() > MONTH) {
            // Anything longer than a month is labelled only with the year of the range start, on
            // both scales.
            fCal.setTimeInMillis(range.getStart());
            return String.valueOf(fCal.get(Calendar.YEAR));
        }
        return ""; //$NON-NLS-1$
    }

    public Color getBarBackground(Range range) {
        long from = range.getStart();
        long to = range.getEnd();
        // Only day-sized ranges are shaded. The weekday of the range center decides, so a tick
        // whose center falls on a Saturday or Sunday gets WEEKEND_BG.
        if (to - from <= DAY + HOUR) {
            long d = range.getCenter();
            fCal.setTimeInMillis(d);
            int day = fCal.get(Calendar.DAY_OF_WEEK);
            if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
                return fColors.getColor(TimelineColors.WEEKEND_BG);
            } else {
                return null;
            }
        }
        return null;
    }

    public Color getBarForeground(Range range) {
        return null;
    }

    public Color getBarBorder(Range range) {
        return null;
    }

    public Font getFont(Range range, boolean primary) {
        // Every tick on both scales gets the same font: the smaller descriptor resolved through
        // this provider's resource manager, with the JFace default font also passed.
        return JazzResources.getFont(fResources, fFont, JFaceResources.getDefaultFont());
    }

    public int getTextAlign(Range range, boolean primary) {
        // Month-sized secondary ticks get 2, like primary ticks; every other secondary tick gets
        // 0.
        if (range.getDif() > WEEK + HOUR && range.getDif() <= MONTH + HOUR && !primary)
            return 2;
        return primary ? 2 : 0;
    }

    public void dispose() {
        // Frees everything allocated through fResources, which both getFont and fColors are given;
        // call it once the viewer no longer draws with this provider.
        fResources.dispose();
    }

    /**
     * Labels never change on their own, so listeners are not kept and isLabelProperty reports no
     * property as affecting them.
     */
    public void addListener(ILabelProviderListener listener) {
    }

    public boolean isLabelProperty(Object element, String property) {
        return false;
    }

    public void removeListener(ILabelProviderListener listener) {
    }
}
