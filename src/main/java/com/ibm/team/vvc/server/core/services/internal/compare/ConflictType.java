/*
 * Defines the four conflict kinds as fixed constants, each pairing an int kind with a display
 * name. The constructor is private, so these four instances are the only ones, and comparing them
 * by identity is enough.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

public class ConflictType {
    public static final int ADD_ADD_CONFLICT = 1;
    public static final int DELETE_DELETE_CONFLICT = 2;
    public static final int CHANGE_CHANGE_CONFLICT = 3;
    public static final int CHANGE_DELETE_CONFLICT = 4;

    /**
     * Each literal takes the int constant of the same name as its kind, so getKind matches the
     * ints above.
     */
    public static final com.ibm.team.vvc.server.core.services.internal.compare.ConflictType ADD_ADD_CONFLICT_LITERAL = new com.ibm.team.vvc.server.core.services.internal.compare.ConflictType(
            ADD_ADD_CONFLICT, "AddAddConflict"); //$NON-NLS-1$
    public static final com.ibm.team.vvc.server.core.services.internal.compare.ConflictType DELETE_DELETE_CONFLICT_LITERAL = new com.ibm.team.vvc.server.core.services.internal.compare.ConflictType(
            DELETE_DELETE_CONFLICT, "DeleteDeleteConflict"); //$NON-NLS-1$
    public static final com.ibm.team.vvc.server.core.services.internal.compare.ConflictType CHANGE_CHANGE_CONFLICT_LITERAL = new com.ibm.team.vvc.server.core.services.internal.compare.ConflictType(
            CHANGE_CHANGE_CONFLICT, "ChangeChangeConflict"); //$NON-NLS-1$
    public static final com.ibm.team.vvc.server.core.services.internal.compare.ConflictType CHANGE_DELETE_CONFLICT_LITERAL = new com.ibm.team.vvc.server.core.services.internal.compare.ConflictType(
            CHANGE_DELETE_CONFLICT, "ChangeDeleteConflict"); //$NON-NLS-1$

    private int kind;
    private String name;

    private ConflictType(int kind, String name) {
        this.kind = kind;
        this.name = name;
    }

    public int getKind() {
        return kind;
    }

    public String getName() {
        return name;
    }
}
