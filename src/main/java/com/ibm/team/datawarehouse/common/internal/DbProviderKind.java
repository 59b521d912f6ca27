package com.ibm.team.datawarehouse.common.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Which data warehouse database a table is in. The values follow the order of ProviderKind.
 */
public final class DbProviderKind extends AbstractEnumerator {
    /**
     * The '<em><b>LCOAL</b></em>' literal value.
     */
    public static final int LCOAL = 0;

    /**
     * The '<em><b>REMOTE</b></em>' literal value.
     */
    public static final int REMOTE = 1;

    /**
     * The '<em><b>LCOAL</b></em>' literal object.
     */
    public static final DbProviderKind LCOAL_LITERAL = new DbProviderKind(LCOAL, "LCOAL", "LCOAL");

    /**
     * The '<em><b>REMOTE</b></em>' literal object.
     */
    public static final DbProviderKind REMOTE_LITERAL = new DbProviderKind(REMOTE, "REMOTE", "REMOTE");

    /**
     * An array of all the '<em><b>Db Provider Kind</b></em>' enumerators.
     */
    private static final DbProviderKind[] VALUES_ARRAY =
        new DbProviderKind[] {
            LCOAL_LITERAL,
            REMOTE_LITERAL,
        };

    /**
     * A public read-only list of all the '<em><b>Db Provider Kind</b></em>' enumerators.
     */
    public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Returns the '<em><b>Db Provider Kind</b></em>' literal with the specified literal value, or null.
     */
    public static DbProviderKind get(String literal) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            DbProviderKind result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Db Provider Kind</b></em>' literal with the specified name, or null.
     */
    public static DbProviderKind getByName(String name) {
        for (int i = 0; i < VALUES_ARRAY.length; ++i) {
            DbProviderKind result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the '<em><b>Db Provider Kind</b></em>' literal with the specified integer value, or null.
     */
    public static DbProviderKind get(int value) {
        switch (value) {
            case LCOAL: return LCOAL_LITERAL;
            case REMOTE: return REMOTE_LITERAL;
        }
        return null;
    }

    /**
     * Only this class can construct instances.
     */
    private DbProviderKind(int value, String name, String literal) {
        super(value, name, literal);
    }

} //DbProviderKind
