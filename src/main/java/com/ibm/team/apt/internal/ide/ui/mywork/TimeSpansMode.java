/*
 * Modes for grouping by time span, each carrying a display label, a stable id and a method that
 * builds a new TimeSpanFactory on every call. OpenClosed and Progressive build a
 * StaticTimeSpanFactory over a fixed array of definitions; Weeks uses WeekTimeSpanFactory.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.ide.ui.common.structure.StaticTimeSpanFactory;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeSpanDefinition;
import com.ibm.team.apt.internal.ide.ui.common.structure.TimeSpanFactory;
import com.ibm.team.apt.internal.ide.ui.common.structure.WeekTimeSpanFactory;

public enum TimeSpansMode {
    OpenClosed(Messages.TimeSpansMode_OPEN_CLOSE, "openClosed") { //$NON-NLS-1$
        @Override
        public TimeSpanFactory createTimeSpanFactory() {
            TimeSpanDefinition[] timeSpans = new TimeSpanDefinition[] {
                new TimeSpanDefinition.TimeSpanOpen(),
                new TimeSpanDefinition.TimeSpanClosed()
            };
            // The second and third arguments are the closed span (index 1) and then the open span
            // (index 0).
            return new StaticTimeSpanFactory(timeSpans, timeSpans[1], timeSpans[0]);
        }
    },
    Progressive(Messages.TimeSpansMode_DAYS, "progressive") { //$NON-NLS-1$
        @Override
        public TimeSpanFactory createTimeSpanFactory() {
            // Spans run from later today to future, then from earlier today to past. Indexes 5 and
            // 0 therefore pass earlier today and later today as the second and third arguments, in
            // the same positions OpenClosed gives closed and open.
            TimeSpanDefinition[] timeSpans = new TimeSpanDefinition[] {
                new TimeSpanDefinition.TimeSpanLaterToday(),
                new TimeSpanDefinition.TimeSpanTomorrow(),
                new TimeSpanDefinition.TimeSpanLaterThisWeek(),
                new TimeSpanDefinition.TimeSpanNextWeek(),
                new TimeSpanDefinition.TimeSpanFuture(),
                new TimeSpanDefinition.TimeSpanEarlierToday(),
                new TimeSpanDefinition.TimeSpanYesterday(),
                new TimeSpanDefinition.TimeSpanEarlierThisWeek(),
                new TimeSpanDefinition.TimeSpanLastWeek(),
                new TimeSpanDefinition.TimeSpanPast()
            };
            return new StaticTimeSpanFactory(timeSpans, timeSpans[5], timeSpans[0]);
        }
    },
    Weeks(Messages.TimeSpansMode_WEEKS, "weeks") { //$NON-NLS-1$
        @Override
        public TimeSpanFactory createTimeSpanFactory() {
            return new WeekTimeSpanFactory();
        }
    };
    
    private final String fLabel;
    /**
     * Identifier that differs from the constant name, for example "openClosed" for OpenClosed.
     */
    private final String fId;

    private TimeSpansMode(String label, String id) {
    	this.fLabel= label;
    	this.fId= id;
    }

    public String getLabel() {
        return fLabel;
    }
    
    public String getId() {
    	return fId;
    }

    /**
     * Every constant overrides this, and each call returns a new factory instance.
     */
    abstract public TimeSpanFactory createTimeSpanFactory();

}
