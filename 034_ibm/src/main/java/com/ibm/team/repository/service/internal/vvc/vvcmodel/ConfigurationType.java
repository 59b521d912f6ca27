/*
 * Fixed enumeration of four configuration types built on the EMF AbstractEnumerator, where each
 * constant holds an int value, a name and a literal. Callers turn stored data back into a constant
 * by literal, by name or by int value. All three lookups return null when nothing matches,
 * including a null string.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Type of a configuration: stream, baseline, change set or immutable change set.
 */
public final class ConfigurationType extends AbstractEnumerator {
    public static final int STREAM = 0;
    public static final int BASELINE = 1;
    public static final int CHANGE_SET = 2;
    public static final int CHANGE_SET_IMMUTABLE = 3;

    /**
     * Name and literal differ for the first two constants: get("workspace") returns
     * STREAM_LITERAL, while get("stream") returns null and getByName("stream") is needed instead.
     * For the two change set types both strings are the same.
     */
    public static final ConfigurationType STREAM_LITERAL = new ConfigurationType( 0, "stream", "workspace"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ConfigurationType BASELINE_LITERAL = new ConfigurationType( 1, "baseline", "snapshot"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ConfigurationType CHANGE_SET_LITERAL = new ConfigurationType( 2, "changeSet", "changeSet"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final ConfigurationType CHANGE_SET_IMMUTABLE_LITERAL = new ConfigurationType( 3, "changeSetImmutable", "changeSetImmutable"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The literals are declared above this array so they already exist when it is filled; moving
     * them below would leave null entries here and in VALUES.
     */
    private static final ConfigurationType [] VALUES_ARRAY = {
            STREAM_LITERAL,
            BASELINE_LITERAL,
            CHANGE_SET_LITERAL,
            CHANGE_SET_IMMUTABLE_LITERAL
    };

    public static final List VALUES = Collections.unmodifiableList( Arrays.asList( VALUES_ARRAY));

    public static ConfigurationType get( String literal) {
        for( int i = 0; i < VALUES_ARRAY.length; i++) {
            ConfigurationType result = VALUES_ARRAY[i];
            if( result.toString().equals( literal)) {
                return result;
            }
        }
        return null;
    }

    public static ConfigurationType getByName( String name) {
        for( int i = 0; i < VALUES_ARRAY.length; i++) {
            ConfigurationType result = VALUES_ARRAY[i];
            if( result.getName().equals( name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Any value outside 0 to 3, such as -1 or 4, falls past the switch and returns null.
     */
    public static ConfigurationType get( int value) {
        switch (value) {
            case STREAM: return STREAM_LITERAL;
            case BASELINE: return BASELINE_LITERAL;
            case CHANGE_SET: return CHANGE_SET_LITERAL;
            case CHANGE_SET_IMMUTABLE: return CHANGE_SET_IMMUTABLE_LITERAL;
        }
        return null;	
    }

    private ConfigurationType( int value, String name, String literal) {
        super( value, name, literal);
    }

}
