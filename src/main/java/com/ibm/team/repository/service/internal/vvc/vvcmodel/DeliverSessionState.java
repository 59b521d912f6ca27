/*
 * Fixed enumeration of four deliver session states (initialized, scoped, resolving and delivered)
 * on the EMF AbstractEnumerator. It offers lookup by literal, by name or by int value, each
 * returning null when nothing matches.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class DeliverSessionState extends AbstractEnumerator {
    /**
     * The int codes run from 0 to 3 in declaration order, and each equals the constant's index in
     * VALUES, so VALUES.get(1) is SCOPED_LITERAL.
     */
    public static final int INITIALIZED = 0;
    public static final int SCOPED = 1;
    public static final int RESOLVING = 2;
    public static final int DELIVERED = 3;

    /**
     * Name and literal are the same word for each state, so get("resolving") and
     * getByName("resolving") both return RESOLVING_LITERAL.
     */
    public static final DeliverSessionState INITIALIZED_LITERAL = new DeliverSessionState( 0, "initialized", "initialized"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final DeliverSessionState SCOPED_LITERAL = new DeliverSessionState( 1, "scoped", "scoped"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final DeliverSessionState RESOLVING_LITERAL = new DeliverSessionState( 2, "resolving", "resolving"); //$NON-NLS-1$ //$NON-NLS-2$
    public static final DeliverSessionState DELIVERED_LITERAL = new DeliverSessionState( 3, "delivered", "delivered"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * The literals above must be initialized before this array, which is why they are declared
     * first; otherwise this array and VALUES would hold nulls.
     */
    private static final DeliverSessionState [] VALUES_ARRAY = {
            INITIALIZED_LITERAL,
            SCOPED_LITERAL,
            RESOLVING_LITERAL,
            DELIVERED_LITERAL
    };

    public static final List VALUES = Collections.unmodifiableList( Arrays.asList( VALUES_ARRAY));

    public static DeliverSessionState get( String literal) {
        for( int i = 0; i < VALUES_ARRAY.length; i++) {
            DeliverSessionState result = VALUES_ARRAY[i];
            if( result.toString().equals( literal)) {
                return result;
            }
        }
        return null;
    }

    public static DeliverSessionState getByName( String name) {
        for( int i = 0; i < VALUES_ARRAY.length; i++) {
            DeliverSessionState result = VALUES_ARRAY[i];
            if( result.getName().equals( name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * An int such as 4 or -1 matches no case and returns null.
     */
    public static DeliverSessionState get( int value) {
        switch (value) {
            case INITIALIZED: return INITIALIZED_LITERAL;
            case SCOPED: return SCOPED_LITERAL;
            case RESOLVING: return RESOLVING_LITERAL;
            case DELIVERED: return DELIVERED_LITERAL;
        }
        return null;	
    }

    private DeliverSessionState( int value, String name, String literal) {
        super(value, name, literal);
    }

}
