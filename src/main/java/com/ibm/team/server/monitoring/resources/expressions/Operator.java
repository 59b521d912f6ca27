/*
 * Comparison operators that an expression test can apply.
 */
package com.ibm.team.server.monitoring.resources.expressions;

public enum Operator {
    GT, EQ, LT, IN, NEQ, STARTSWITH, CONTAINS;
}
