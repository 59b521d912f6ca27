/*
 * Shared supertype; both open/close checks clear report problems keyed by its class.
 */
package com.ibm.team.apt.internal.client.problems;

public abstract class OpenCloseCheck extends HierarchicalPlanElementCheck {

}
