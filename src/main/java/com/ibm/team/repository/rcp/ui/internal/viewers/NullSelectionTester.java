/*
 * Filter whose select rejects every element, shared through a single instance.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import org.eclipse.jface.viewers.IFilter;

/**
 * Selection tester that fails all elements.
 */
public class NullSelectionTester implements IFilter {

	private static NullSelectionTester instance;

	private NullSelectionTester() {
	}

	public boolean select(Object entry) {
		return false;
	}

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static IFilter getDefault() {
		if (instance == null) {
			instance = new NullSelectionTester();
		}
		return instance;
	}

}
