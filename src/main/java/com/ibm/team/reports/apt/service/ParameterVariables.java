/*
 * Brace-wrapped names of report parameter variables that the planning variable resolver
 * recognises.
 */
package com.ibm.team.reports.apt.service;

public interface ParameterVariables {
    public static final String TOP_LEVEL_WORKITEM_TYPES = "{Top Level Work Item Types}"; //$NON-NLS-1$

    public static final String COMPLEXITY_ATTRIBUTE = "{Complexity Attribute}"; //$NON-NLS-1$
}
