/*
 * Script wrapper for timespans. The start and end properties turn the wrapped span's dates into
 * new Instant objects, and the script constructor builds a Timespan from two Instants. A span
 * covers its start but not its end, as contains shows.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.internal.common.Instant;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Constructor;
import com.ibm.team.rtc.common.scriptengine.annotation.Property;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Script wrapper for instances of {@link Timespan}.
 */
@Stub("com.ibm.team.apt.client.internal.Timespan")
@WrapType(Timespan.class)
public class TimespanScriptType extends AbstractWrapperScriptType
{

    /*====================================================================================================
     * LIFECYCLE
     *==================================================================================================== */

    /**
     * Creates a new instance of TimespanScriptType.
     */
    public TimespanScriptType(Context cx, Scriptable scope, Timespan wrapped)
    {
        super(cx, scope, wrapped);
    }
    
    @Constructor  
    public TimespanScriptType(Context cx, Scriptable scope, Instant startDate, Instant endDate, Timespan[] segments)
    {
        // Only the dates of startDate and endDate are used; segments is accepted so scripts can
        // pass it but is ignored, and both instants must be non-null, since getDate is called on
        // them.
        super(cx, scope, new Timespan(startDate.getDate(), endDate.getDate()));
    }
    
    /*====================================================================================================
     * Properties 
     *==================================================================================================== */
    @Property(name="start", accessor=Property.Kind.Getter)
    public Instant getStart() {
        // Returns a new Instant on each read, so two reads give distinct objects.
        return new Instant(getSubject().getStart());
    }
    
    @Property(name="end", accessor=Property.Kind.Getter)
    public Instant getEnd() {
        return new Instant(getSubject().getEnd());
    }
    
    /**
     * Always null, whatever was passed to the constructor, in line with the constructor dropping
     * segments.
     */
    @Property(name="segments", accessor=Property.Kind.Getter)
    public Instant getSegments() {
        // segments are not exposed
        return null;
    }
    
    
    /*====================================================================================================
     * FUNCTIONS.
     *==================================================================================================== */

    public boolean contains(Instant relativeDate) {
        // Half-open test: start <= date < end. Example: for a span from day 1 to day 3, day 1 is
        // contained and day 3 is not; a span whose start equals its end contains nothing.
        return Dates.compareTo(getSubject().getStart(), relativeDate.getDate()) <= 0 && Dates.compareTo(getSubject().getEnd(), relativeDate.getDate()) > 0;
    }
    
    @Override
    protected Timespan getSubject()
    {
        return (Timespan) super.getSubject();
    }
    
}
