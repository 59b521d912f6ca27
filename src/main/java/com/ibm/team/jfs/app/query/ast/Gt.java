/*
 * Builds a GreaterThan term that compares the named property with one value.
 */
package com.ibm.team.jfs.app.query.ast;

public class Gt extends Term {

    public Gt(String name, String value) {
        super(name, OperatorKind.GreaterThan, value);
    }
    
}
