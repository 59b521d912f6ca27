/*
 * Builds a NotEqual term that compares the named property with one value.
 */
package com.ibm.team.jfs.app.query.ast;

public class Ne extends Term {

    public Ne(String name, String value) {
        super(name, OperatorKind.NotEqual, value);
    }

}
