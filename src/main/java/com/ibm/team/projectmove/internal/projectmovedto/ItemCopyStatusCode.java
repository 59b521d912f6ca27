/*
 * Defines the four item copy outcomes as AbstractEnumerator constants, each carrying an int value,
 * a name and a literal. Lookups by literal, name or int scan or switch over the same four
 * constants and return null when nothing matches.
 */
package com.ibm.team.projectmove.internal.projectmovedto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ItemCopyStatusCode extends AbstractEnumerator {
    /**
     * The int codes match each constant's position in VALUES, so VALUES.get(2) is
     * ITEM_ALREADY_EXISTS_LITERAL.
     */
    public static final int ITEM_COPIED_SUCCESSFULLY = 0;
    public static final int ITEM_COPIED_WITH_NEW_ITEM_ID = 1;
    public static final int ITEM_ALREADY_EXISTS = 2;
    public static final int ERROR_COPYING_ITEM = 3;
    public static final ItemCopyStatusCode ITEM_COPIED_SUCCESSFULLY_LITERAL = new ItemCopyStatusCode(ITEM_COPIED_SUCCESSFULLY, "ITEM_COPIED_SUCCESSFULLY", "ITEM_COPIED_SUCCESSFULLY");
    public static final ItemCopyStatusCode ITEM_COPIED_WITH_NEW_ITEM_ID_LITERAL = new ItemCopyStatusCode(ITEM_COPIED_WITH_NEW_ITEM_ID, "ITEM_COPIED_WITH_NEW_ITEM_ID", "ITEM_COPIED_WITH_NEW_ITEM_ID");
    public static final ItemCopyStatusCode ITEM_ALREADY_EXISTS_LITERAL = new ItemCopyStatusCode(ITEM_ALREADY_EXISTS, "ITEM_ALREADY_EXISTS", "ITEM_ALREADY_EXISTS");
    public static final ItemCopyStatusCode ERROR_COPYING_ITEM_LITERAL = new ItemCopyStatusCode(ERROR_COPYING_ITEM, "ERROR_COPYING_ITEM", "ERROR_COPYING_ITEM");
    /**
     * Must stay below the literal fields: static fields initialize in textual order, so moving it
     * above them would fill the array with nulls.
     */
    private static final ItemCopyStatusCode[] VALUES_ARRAY = new ItemCopyStatusCode[] { ITEM_COPIED_SUCCESSFULLY_LITERAL, ITEM_COPIED_WITH_NEW_ITEM_ID_LITERAL, ITEM_ALREADY_EXISTS_LITERAL, ERROR_COPYING_ITEM_LITERAL };
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
    /**
     * Compares against toString, which AbstractEnumerator returns as the literal; since name and
     * literal are equal here, this and getByName match the same strings, and null or unknown input
     * yields null.
     */
    public static ItemCopyStatusCode get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; i++) {
            ItemCopyStatusCode result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }
    public static ItemCopyStatusCode getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; i++) {
            ItemCopyStatusCode result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }
    /**
     * Any int other than 0 to 3, for example 4 or -1, falls through the switch and returns null.
     */
    public static ItemCopyStatusCode get(int value) {
        switch (value) {
            case ITEM_COPIED_SUCCESSFULLY: return ITEM_COPIED_SUCCESSFULLY_LITERAL;
            case ITEM_COPIED_WITH_NEW_ITEM_ID: return ITEM_COPIED_WITH_NEW_ITEM_ID_LITERAL;
            case ITEM_ALREADY_EXISTS: return ITEM_ALREADY_EXISTS_LITERAL;
            case ERROR_COPYING_ITEM: return ERROR_COPYING_ITEM_LITERAL;
        }
        return null;
    }
    private ItemCopyStatusCode(int value, String name, String literal) {
        super(value, name, literal);
    }
}
