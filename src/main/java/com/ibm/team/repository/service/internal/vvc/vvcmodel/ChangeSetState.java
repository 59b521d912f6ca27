/*
 * Fixed enumeration of the four change set states (open, completed, committed and discarded) on
 * the EMF AbstractEnumerator. It offers lookup by literal, by name or by int value, and each
 * lookup returns null when nothing matches.
 */
package com.ibm.team.repository.service.internal.vvc.vvcmodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ChangeSetState extends AbstractEnumerator {

    public static final int OPEN = 0;

    public static final int COMPLETED = 1;

    public static final int COMMITTED = 2;

    public static final int DISCARDED = 3;

    /**
     * Name and literal are the same string for every state, so get(String) and getByName agree;
     * for example, both map "committed" to COMMITTED_LITERAL.
     */
    public static final ChangeSetState OPEN_LITERAL = new ChangeSetState( 0, "open", "open"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ChangeSetState COMPLETED_LITERAL = new ChangeSetState( 1, "completed", "completed"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ChangeSetState COMMITTED_LITERAL = new ChangeSetState( 2, "committed", "committed"); //$NON-NLS-1$ //$NON-NLS-2$

    public static final ChangeSetState DISCARDED_LITERAL = new ChangeSetState( 3, "discarded", "discarded"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Each constant sits at the index equal to its int value, so VALUES.get(2) is
     * COMMITTED_LITERAL. The literals must stay declared above this array, or it would hold nulls.
     */
    private static final ChangeSetState [] VALUES_ARRAY = {
        OPEN_LITERAL,
        COMPLETED_LITERAL,
        COMMITTED_LITERAL,
        DISCARDED_LITERAL
    };

    public static final List VALUES = Collections.unmodifiableList( Arrays.asList( VALUES_ARRAY));

    public static ChangeSetState get( String literal) {
        for( int i = 0; i < VALUES_ARRAY.length; i++) {
            ChangeSetState result = VALUES_ARRAY[i];
            if( result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static ChangeSetState getByName( String name) {
        for( int i = 0; i < VALUES_ARRAY.length; i++) {
            ChangeSetState result = VALUES_ARRAY[i];
            if( result.getName().equals( name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Values outside 0 to 3 return null, as does a null string passed to either of the string
     * lookups.
     */
    public static ChangeSetState get( int value) {
        switch (value) {
            case OPEN: return OPEN_LITERAL;
            case COMPLETED: return COMPLETED_LITERAL;
            case COMMITTED: return COMMITTED_LITERAL;
            case DISCARDED: return DISCARDED_LITERAL;
        }
        return null;	
    }

    private ChangeSetState( int value, String name, String literal) {
        super( value, name, literal);
    }

}
