/*
 * Exposes the planning attribute type enumeration to scripts: each enum value is published as a
 * constant, and a wrapper instance holding one type offers compareValues and equalsValues for
 * values of that type. Both functions settle null arguments themselves and pass non-null pairs to
 * a per-type strategy looked up in the static LEGACY map. The strategies form a small hierarchy:
 * DefaultType compares by equals and refuses ordering, and subclasses override one of the two
 * operations for strings, comparables, item handles, references, durations, timespans and
 * enumeration literals.
 */
package com.ibm.team.apt.internal.client.scripting.facades;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.rtc.common.scriptengine.AbstractWrapperScriptType;
import com.ibm.team.rtc.common.scriptengine.annotation.Constant;
import com.ibm.team.rtc.common.scriptengine.annotation.Function;
import com.ibm.team.rtc.common.scriptengine.annotation.WrapType;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.ILiteral;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Script wrapper for instances of the planning attribute types. <p> This class also includes the
 * corresponding values from the PlanningAttributeType enumeration.</p>
 * 
 */
@Stub("com.ibm.team.apt.client.PlanningAttributeType")
@WrapType(PlanningAttributeType.class)
public class PlanningAttributeTypeScriptType extends AbstractWrapperScriptType
{

    /*====================================================================================================
     * CONSTANTS 
     *==================================================================================================== */

    /** A string value */
    @Constant
    public static final PlanningAttributeType STRING = PlanningAttributeType.STRING;
    /** A html (rich text value) */
    @Constant
    public static final PlanningAttributeType HTML = PlanningAttributeType.HTML;
    /** A integer value */
    @Constant
    public static final PlanningAttributeType INTEGER = PlanningAttributeType.INTEGER;
    /** A float value */
    @Constant
    public static final PlanningAttributeType FLOAT = PlanningAttributeType.FLOAT;
    /** A decimal value */
    @Constant
    public static final PlanningAttributeType DECIMAL = PlanningAttributeType.DECIMAL;
    /** A boolean value */
    @Constant
    public static final PlanningAttributeType BOOLEAN = PlanningAttributeType.BOOLEAN;

    /** A instant (point in time) value */
    @Constant
    public static final PlanningAttributeType INSTANT = PlanningAttributeType.INSTANT;
    /** A duration value */
    @Constant
    public static final PlanningAttributeType DURATION = PlanningAttributeType.DURATION;
    /** A timespan value */
    @Constant
    public static final PlanningAttributeType TIMESPAN = PlanningAttributeType.TIMESPAN;

    /** A sequence value */
    @Constant
    public static final PlanningAttributeType SEQUENCEVALUE = PlanningAttributeType.SEQUENCEVALUE;
    /** A ranking value  */
    @Constant
    public static final PlanningAttributeType RANKING = PlanningAttributeType.RANKING;
    /** A Tags value */
    @Constant
    public static final PlanningAttributeType TAGS = PlanningAttributeType.TAGS;
    /** A checker report */
    @Constant
    public static final PlanningAttributeType CHECKERREPORT = PlanningAttributeType.CHECKERREPORT;

    /** A UUID value */
    @Constant
    public static final PlanningAttributeType UUID = PlanningAttributeType.UUID;

    /** WorkItem specific attribute - work item type */
    @Constant
    public static final PlanningAttributeType WORKITEM_TYPE = PlanningAttributeType.WORKITEM_TYPE;
    /** WorkItem specific attribute - workflow state */
    @Constant
    public static final PlanningAttributeType WORKFLOW_STATE = PlanningAttributeType.WORKFLOW_STATE;

    /** A item reference */
    @Constant
    public static final PlanningAttributeType ITEM = PlanningAttributeType.ITEM;

    /** An enumeration value */
    @Constant
    public static final PlanningAttributeType ENUMERATION = PlanningAttributeType.ENUMERATION;

    /**
     * Published like the other constants; its LEGACY strategy refuses ordering, so compareValues
     * on a VOID wrapper with two non-null values throws.
     */
    @Constant
    public static final PlanningAttributeType VOID = PlanningAttributeType.VOID;


    /*====================================================================================================
     * LIFECYCLE
     *==================================================================================================== */

    /**
     * Creates a new instance of PlanningAttributeTypeScriptType.
     * 
     * @param cx The current execution context
     * @param scope The scope to run in
     * @param wrapped The wrapped PlanningAttributeType object
     */
    public PlanningAttributeTypeScriptType(Context cx, Scriptable scope,
            PlanningAttributeType wrapped)
    {
        super(cx, scope, wrapped);
    }
    
    /*====================================================================================================
     * FUNCTIONS 
     *==================================================================================================== */

    @Function
    public int compareValues(Object v1, Object v2) {
        // Nulls sort after non-null values: with v1 null and v2 set the result is 1 - 0 = 1, with
        // v2 null it is 0 - 1 = -1, and two nulls give 0, so strategies never see a null here.
        if( v1 == null || v2 == null) {
            return (v1 == null ? 1 : 0) - (v2 == null ? 1 : 0);
        }
        // Types mapped to DefaultType, ItemType, ReferenceType or VoidType throw
        // UnsupportedOperationException here, since none of these overrides compareValues with a
        // working ordering.
        return LEGACY.get(getSubject()).compareValues(v1, v2);
    }

    @Function
    public boolean equalsValues(Object v1, Object v2) {
        if( v1 == null || v2 == null) {
            // Two nulls are equal and a null never equals a value, so only non-null pairs reach
            // the strategy.
            return v1 == v2 ? true : false;
        }
        return LEGACY.get(getSubject()).equalValues(v1, v2);
    }

    
    @Override
    protected PlanningAttributeType getSubject()
    {
        return (PlanningAttributeType) super.getSubject();
    }
    
    
    
    /**
     * Filled once in the static block and only read afterwards; every constant above has an entry,
     * and REFERENCE has one too although no constant publishes it.
     */
    private static final Map<PlanningAttributeType, DefaultType> LEGACY = new HashMap<PlanningAttributeType, DefaultType>(); 
    static {
        LEGACY.put(PlanningAttributeType.STRING, new StringType());
        LEGACY.put(PlanningAttributeType.HTML, new StringType());
        LEGACY.put(PlanningAttributeType.INTEGER, new ComparableType());
        LEGACY.put(PlanningAttributeType.FLOAT, new ComparableType());
        LEGACY.put(PlanningAttributeType.DECIMAL, new ComparableType());
        LEGACY.put(PlanningAttributeType.BOOLEAN, new ComparableType());
        LEGACY.put(PlanningAttributeType.INSTANT, new ComparableType());
        LEGACY.put(PlanningAttributeType.DURATION, new DurationType());
        LEGACY.put(PlanningAttributeType.TIMESPAN, new TimespanType());
        LEGACY.put(PlanningAttributeType.SEQUENCEVALUE, new ComparableType());
        LEGACY.put(PlanningAttributeType.RANKING, new DefaultType());
        LEGACY.put(PlanningAttributeType.TAGS, new DefaultType());
        LEGACY.put(PlanningAttributeType.CHECKERREPORT, new DefaultType());
        LEGACY.put(PlanningAttributeType.UUID, new DefaultType());
        LEGACY.put(PlanningAttributeType.WORKITEM_TYPE, new DefaultType());
        LEGACY.put(PlanningAttributeType.WORKFLOW_STATE, new DefaultType());
        LEGACY.put(PlanningAttributeType.ITEM, new ItemType());
        LEGACY.put(PlanningAttributeType.REFERENCE, new ReferenceType());
        LEGACY.put(PlanningAttributeType.ENUMERATION, new EnumType());
        LEGACY.put(PlanningAttributeType.VOID, new VoidType());
    }

    /**
     * Fallback strategy: equality through Object.equals on the first value and no ordering at all,
     * so a subclass that needs ordering must override compareValues.
     */
    private static class DefaultType {
        
        public boolean equalValues(Object v1, Object v2) {
            return v1.equals(v2);
        }

        public int compareValues(Object v1, Object v2) {
            throw new UnsupportedOperationException();
        }
       
    }

    private static class StringType extends DefaultType {
        @Override
        public int compareValues(Object v1, Object v2) {
            // Strings and HTML text are ordered through the shared CollatorCache instance rather
            // than by String.compareTo.
            return CollatorCache.getInstance().compare(v1, v2);
        }
    }
    
    private static class ComparableType extends DefaultType {
        @SuppressWarnings("unchecked")
        @Override
        public int compareValues(Object v1, Object v2) {
            // The raw cast assumes v1 implements Comparable and accepts v2's class; a value of
            // another class leads to a ClassCastException from the cast or from compareTo.
            return ((Comparable)v1).compareTo(v2);
        } 
    }
    
    private static class ItemType extends DefaultType {
        @Override
        public boolean equalValues(Object v1, Object v2) {
            // Two handles are equal when they name the same item id, whatever else differs between
            // them.
            return ((IItemHandle)v1).sameItemId((IItemHandle)v2);
        } 
    }
    
    private static class ReferenceType extends DefaultType {
        @Override
        public boolean equalValues(Object o1, Object o2) {
            // Checks identity and null before comparing the URIs each reference creates, so two
            // distinct reference objects with the same URI are equal.
            if( o1 == o2 ) {
                return true;
            }
            if( o1 == null || o2 == null ) {
                return false;
            }
            return ((IReference)o1).createURI().equals(((IReference)o2).createURI());
        } 
    }
    
    private static class DurationType extends DefaultType {
        @Override
        public int compareValues(Object v1, Object v2) {
            // compare by long value; an unspecified duration orders before a specified one
            Duration d1 = (Duration)v1;
            Duration d2 = (Duration)v2;
            // Uses explicit comparisons instead of subtracting the long values, which could
            // overflow once cast to int; two specified durations of 5 and 9 give -1.
            if( d1.isSpecified() && d2.isSpecified() ) {
                if( d1.longValue() < d2.longValue()) {
                    return - 1;
                } else if( d1.longValue() > d2.longValue()) {
                    return 1;
                }
                return 0;
            }
            // Example: two unspecified durations give 0 - 0 = 0; a specified d1 with an
            // unspecified d2 gives 1 - 0 = 1.
            return (d1.isSpecified() ? 1 : 0 ) - ( d2.isSpecified() ? 1 : 0 );
        } 
    }

    private static class TimespanType extends DefaultType {
        @Override
        public int compareValues(Object v1, Object v2) {
            // Orders by start only; two spans with the same start and different ends compare as 0,
            // while equalValues still uses equals.
            return Dates.compareTo(((Timespan)v1).getStart(), ((Timespan)v2).getStart());
        } 
    }

    private static class EnumType extends DefaultType {
        @Override
        public int compareValues(Object v1, Object v2) {
            // Enumeration literals order by ILiteral's own compareTo, so the order is the one the
            // literal type defines.
            return ((ILiteral)v1).compareTo((ILiteral)v2);
        } 
    }

    private static class VoidType extends DefaultType {
        @Override
        public int compareValues(Object v1, Object v2) {
            // Repeats the DefaultType behaviour: VOID values have no order.
            throw new UnsupportedOperationException();
        } 
    }

}
