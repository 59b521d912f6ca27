package com.ibm.team.build.internal.service.oslc.query;

/**
 * Builds a term that tests whether the property equals the given value.
 */
public class Eq extends Term {

    public Eq(String name, String value) {
        super(name, OperatorKind.Equal, value);
    }
    
}
