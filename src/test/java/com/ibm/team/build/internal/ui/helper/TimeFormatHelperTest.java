package com.ibm.team.build.internal.ui.helper;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TimeFormatHelperTest {

    @Test
    public void durationsInWords() {
        assertEquals("1 hour, 2 minutes, 5 seconds", TimeFormatHelper.formatTime(3725000)); //$NON-NLS-1$
        // Once hours show, zero minutes and seconds show too.
        assertEquals("2 hours, 0 minutes, 0 seconds", TimeFormatHelper.formatTime(7200000)); //$NON-NLS-1$
        assertEquals("1 minute, 1 second", TimeFormatHelper.formatTime(61000)); //$NON-NLS-1$
        assertEquals("999 milliseconds", TimeFormatHelper.formatTime(999)); //$NON-NLS-1$
        assertEquals("0 seconds", TimeFormatHelper.formatTime(0)); //$NON-NLS-1$
        assertEquals(TimeFormatHelper.NEGATIVE_TIME_STRING, TimeFormatHelper.formatTime(-1));
    }

    @Test
    public void abbreviatedAndStopwatchForms() {
        assertEquals("1 h 02 m 05 s", TimeFormatHelper.formatAbbreviatedTime(3725000)); //$NON-NLS-1$
        assertEquals("5 s", TimeFormatHelper.formatAbbreviatedTime(5000)); //$NON-NLS-1$
        assertEquals("1 day 01:01:01", TimeFormatHelper.formatStopwatchTime(90061000)); //$NON-NLS-1$
        assertEquals("00:00:59", TimeFormatHelper.formatStopwatchTime(59000)); //$NON-NLS-1$
    }
}
