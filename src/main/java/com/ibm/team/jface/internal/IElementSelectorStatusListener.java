/*
 * Receives a selector run's status: reset, start by name, progress with work done out of a total,
 * stop, and CoreException failures.
 */
package com.ibm.team.jface.internal;

import org.eclipse.core.runtime.CoreException;

public interface IElementSelectorStatusListener {

	public void reset();

	public void started(String name);

	public void progress(String message, double worked, int totalWork);

	public void stopped();

	public void error(CoreException e);

}
