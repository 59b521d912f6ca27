package com.ibm.team.apt.internal.common.util;

/**
 * Work that runs against a plan and may fail with an exception of the given kind.
 */
public interface PlanRunnable<E extends Exception> {

	void run() throws E;
}
