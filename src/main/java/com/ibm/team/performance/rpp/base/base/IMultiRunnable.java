/*
 * Declares an empty interface, so implementing classes need define no methods.
 */
package com.ibm.team.performance.rpp.base.base;

public abstract interface IMultiRunnable {}
