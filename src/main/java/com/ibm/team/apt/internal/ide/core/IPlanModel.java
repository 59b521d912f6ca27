/*
 * Empty marker type for plan models; PlanModel implements it.
 */
package com.ibm.team.apt.internal.ide.core;

public interface IPlanModel {
}
