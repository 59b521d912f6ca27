package com.ibm.team.build.internal.service.oslc.query;

/**
 * Builds a term with the Equal operator, the same operator Eq uses.
 */
public class Eqw extends Term {

    public Eqw(String name, String value) {
        super(name, OperatorKind.Equal, value);
    }
    
}
