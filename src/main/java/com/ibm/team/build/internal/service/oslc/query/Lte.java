package com.ibm.team.build.internal.service.oslc.query;

/**
 * Builds a term that tests less than or equal, so the bound is included.
 */
public class Lte extends Term {

    public Lte(String name, String value) {
        super(name, OperatorKind.LessThanOrEqual, value);
    }
    
}
