package com.ibm.team.datawarehouse.common;

/**
 * Enumeration describing the possible kinds of ordering.
 * <p>
 * The <code>OrderKind</code> is used on field descriptors to define that entries will be delivered
 * ordered according to the given order kind.
 */
public enum OrderKind {

    /**
     * expresses no changes to the order
     */
    NONE,

    /**
     * expresses ascending order to the entries
     */
    ASCENDING,

    /**
     * expresses descending order to the entries
     */
    DESCENDING

}
