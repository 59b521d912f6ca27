/*
 * Two-valued outcome returned by evaluating an expression.
 */
package com.ibm.team.server.monitoring.resources.expressions;

public enum Result {
    TRUE,FALSE;
}
