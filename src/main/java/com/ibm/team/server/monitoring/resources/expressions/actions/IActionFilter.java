/*
 * Tests an IAction with filter, returning true or false.
 */
package com.ibm.team.server.monitoring.resources.expressions.actions;

public interface IActionFilter {

    boolean filter(IAction action);
}
