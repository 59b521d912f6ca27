/*
 * An EMF enumeration of the three ways an item table map keeps its items, each constant carrying
 * an int value, a name and a literal string. Lookups go from a literal, a name or an int value
 * back to the constant, scanning the private array in declaration order, and each lookup returns
 * null when nothing matches.
 */
package com.ibm.team.repository.service.internal.rdbmap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;

/**
 * How the items of an item table map are kept: auditable (every state kept), unmanaged or
 * simple.
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getItemKind()
 */
public enum ItemKind implements Enumerator {
    AUDITABLE_LITERAL(0, "AUDITABLE", "AUDITABLE"), //$NON-NLS-1$ //$NON-NLS-2$

    UNMANAGED_LITERAL(1, "UNMANAGED", "UNMANAGED"), //$NON-NLS-1$ //$NON-NLS-2$

    SIMPLE_LITERAL(2, "SIMPLE", "SIMPLE"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * These int constants equal the values passed to the literals above, so get(int) can switch on
     * them; changing one without the other breaks that lookup.
     */
    public static final int AUDITABLE = 0;

    public static final int UNMANAGED = 1;

    public static final int SIMPLE = 2;

    private static final ItemKind[] VALUES_ARRAY =
        new ItemKind[] {
            AUDITABLE_LITERAL,
            UNMANAGED_LITERAL,
            SIMPLE_LITERAL,
        };

    /**
     * A read-only view of the constants in value order: AUDITABLE_LITERAL at 0, UNMANAGED_LITERAL
     * at 1, SIMPLE_LITERAL at 2.
     */
    public static final List<ItemKind> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Compares against toString, which returns the literal; a null or unknown literal matches no
     * constant and gives null.
     */
    public static ItemKind get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ItemKind result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static ItemKind getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            ItemKind result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Any other value, such as 3 or -1, falls through the switch and gives null.
     */
    public static ItemKind get(int value) {
        switch (value) {
            case AUDITABLE: return AUDITABLE_LITERAL;
            case UNMANAGED: return UNMANAGED_LITERAL;
            case SIMPLE: return SIMPLE_LITERAL;
        }
        return null;
    }

    private final String name;

    private final String literal;

    private final int value;

    private ItemKind(int value, String name, String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getLiteral() {
        return literal;
    }

    @Override
    public String toString() {
        return literal;
    }

} // ItemKind
