package com.ibm.team.apt.internal.client.problems;

/**
 * Base class for checks that can scan the plan for problems.
 */
public abstract class PlanCheck {

}
