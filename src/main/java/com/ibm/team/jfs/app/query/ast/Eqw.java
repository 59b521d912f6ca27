/*
 * Builds an Equal term, the same operator Eq uses, for one value.
 */
package com.ibm.team.jfs.app.query.ast;

public class Eqw extends Term {

    public Eqw(String name, String value) {
        super(name, OperatorKind.Equal, value);
    }
    
}
