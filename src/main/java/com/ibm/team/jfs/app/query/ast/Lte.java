/*
 * Builds a LessThanOrEqual term for the named property and one value.
 */
package com.ibm.team.jfs.app.query.ast;

public class Lte extends Term {

    public Lte(String name, String value) {
        super(name, OperatorKind.LessThanOrEqual, value);
    }
    
}
