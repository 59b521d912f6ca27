/*
 * Wraps a millisecond count as an immutable IDuration, where -2 marks invalid and -1 unspecified,
 * so isValid and isSpecified are threshold checks against these values.
 */
package com.ibm.team.apt.api.common.workitem;

import com.ibm.jdojo.lang.DojoObject;

/** @jazz-public API */
public class Duration extends DojoObject implements IDuration {

    public static final IDuration INVALID = new Duration( -2 );
    public static final IDuration UNSPECIFIED = new Duration( -1 );

    private final long fValue;

    public Duration( long value ) {
        fValue = value;
    }

    public int compareTo( IDuration that ) {
        // Orders larger durations first: comparing 5 with 3 yields -1, so a sort puts the longest
        // first.
        return this.getMilliseconds() > that.getMilliseconds() ? -1 : this
            .getMilliseconds() == that.getMilliseconds() ? 0 : 1;
    }

    public long getMilliseconds() {
        return fValue;
    }

    public boolean isSpecified() {
        // UNSPECIFIED (-1) itself passes isValid but fails this check.
        if( fValue > UNSPECIFIED.getMilliseconds() )
            return true;
        return false;
    }

    public boolean isValid() {
        if( fValue > INVALID.getMilliseconds() )
            return true;
        return false;
    }

}
