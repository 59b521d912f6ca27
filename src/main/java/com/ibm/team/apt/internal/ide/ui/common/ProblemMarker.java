/*
 * A marker that carries a fixed snapshot of planning problems.
 */
package com.ibm.team.apt.internal.ide.ui.common;

import com.ibm.team.apt.internal.client.problems.Problem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This marker represents a list of planning problems.
 */
public class ProblemMarker implements IMarker {
	private final List<Problem> fProblems;

	public ProblemMarker(List<Problem> problems) {
		// Copying before wrapping means later changes to the caller's list do not show here, and
		// callers of getProblems cannot modify the list.
		fProblems = Collections.unmodifiableList(new ArrayList<Problem>(problems));
	}

	public List<Problem> getProblems() {
		return fProblems;
	}

}
