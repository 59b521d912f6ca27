/*
 * Defines three progress states as EMF enumerator constants, each with an int value, a name and a
 * literal, plus lookups by int, literal or name that return the shared constant or null when
 * nothing matches; the private constructor keeps these the only instances.
 */
package com.ibm.team.repository.service.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ProgressState  extends AbstractEnumerator {
	
	public static final int NOT_STARTED = 0;
	public static final int IN_PROGRESS = 1;
	public static final int COMPLETED = 2;
	public static final ProgressState NOT_STARTED_LITERAL = new ProgressState(NOT_STARTED, "NOT_STARTED", "NOT_STARTED");
	public static final ProgressState IN_PROGRESS_LITERAL = new ProgressState(IN_PROGRESS, "IN_PROGRESS", "IN_PROGRESS");
	public static final ProgressState COMPLETED_LITERAL = new ProgressState(COMPLETED, "COMPLETED", "COMPLETED");
	/**
	 * Must follow the literal fields because static initializers run in textual order, otherwise
	 * it would hold nulls.
	 */
	private static final ProgressState[] VALUES_ARRAY = new ProgressState[] { NOT_STARTED_LITERAL, IN_PROGRESS_LITERAL, COMPLETED_LITERAL, };
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	public static ProgressState get(String literal) {
	for (int i = 0; i < VALUES_ARRAY.length; ++i) {
		ProgressState result = VALUES_ARRAY[i];
		// Exact, case-sensitive match, so "completed" or null returns null.
		if (result.toString().equals(literal)) {
			return result;
		}
	}
	return null;
	}

	public static ProgressState getByName(String name) {
	for (int i = 0; i < VALUES_ARRAY.length; ++i) {
		ProgressState result = VALUES_ARRAY[i];
		if (result.getName().equals(name)) {
			return result;
		}
	}
	return null;
	}

	public static ProgressState get(int value) {
	switch (value) {
		case NOT_STARTED: return NOT_STARTED_LITERAL;
		case IN_PROGRESS: return IN_PROGRESS_LITERAL;
		case COMPLETED: return COMPLETED_LITERAL;
	}
	// Any other int, such as 3, falls through to here.
	return null;	
	}

	private ProgressState(int value, String name, String literal) {
	super(value, name, literal);
	}



}
