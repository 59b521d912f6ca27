/*
 * Builds a GreaterThanOrEqual term for the named property and one value.
 */
package com.ibm.team.jfs.app.query.ast;

public class Gte extends Term {

    public Gte(String name, String value) {
        super(name, OperatorKind.GreaterThanOrEqual, value);
    }
    
}
