/*
 * Builds an Equal term that compares the named property with one value.
 */
package com.ibm.team.jfs.app.query.ast;

public class Eq extends Term {

    public Eq(String name, String value) {
        super(name, OperatorKind.Equal, value);
    }
    
}
