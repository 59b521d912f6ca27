/*
 * Defines a two-value enumeration, PUBLIC (0) and PRIVATE (1), on EMF's AbstractEnumerator, with
 * lookups by literal, by name and by integer value that each return null when nothing matches.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class Visibility extends AbstractEnumerator
{
    public static final int PUBLIC = 0;

    public static final int PRIVATE = 1;

    public static final Visibility PUBLIC_LITERAL = new Visibility(PUBLIC,
            "PUBLIC", "PUBLIC");

    public static final Visibility PRIVATE_LITERAL = new Visibility(PRIVATE,
            "PRIVATE", "PRIVATE");

    private static final Visibility[] VALUES_ARRAY = new Visibility[] {
            PUBLIC_LITERAL, PRIVATE_LITERAL };

    /**
     * Read-only view in value order; add or set calls throw UnsupportedOperationException.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays
            .asList(VALUES_ARRAY));

    public static Visibility get(String literal)
    {
        for (int i = 0; i < VALUES_ARRAY.length; ++i)
        {
            Visibility result = VALUES_ARRAY[i];
            // Matches the literal through toString(), case-sensitively: "PUBLIC" gives
            // PUBLIC_LITERAL, while "public" or null gives null.
            if (result.toString().equals(literal))
            {
                return result;
            }
        }
        return null;
    }

    public static Visibility getByName(String name)
    {
        for (int i = 0; i < VALUES_ARRAY.length; ++i)
        {
            Visibility result = VALUES_ARRAY[i];
            if (result.getName().equals(name))
            {
                return result;
            }
        }
        return null;
    }

    /**
     * Any int other than 0 or 1, for example 2, falls through the switch and yields null.
     */
    public static Visibility get(int value)
    {
        switch (value)
        {
        case PUBLIC:
            return PUBLIC_LITERAL;
        case PRIVATE:
            return PRIVATE_LITERAL;
        }
        return null;
    }

    /**
     * Private, so the two literals are the only instances and can be compared with ==.
     */
    private Visibility(int value, String name, String literal)
    {
        super(value, name, literal);
    }
}
