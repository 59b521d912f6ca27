package com.ibm.team.build.internal.service.oslc.query;

/**
 * Builds a term that matches when the property differs from the value.
 */
public class Ne extends Term {

    public Ne(String name, String value) {
        super(name, OperatorKind.NotEqual, value);
    }

}
