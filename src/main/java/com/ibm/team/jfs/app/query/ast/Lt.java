/*
 * Builds a LessThan term that compares the named property with one value.
 */
package com.ibm.team.jfs.app.query.ast;

public class Lt extends Term {

    public Lt(String name, String value) {
        super(name, OperatorKind.LessThan, value);
    }

}
