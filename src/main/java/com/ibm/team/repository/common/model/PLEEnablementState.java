package com.ibm.team.repository.common.model;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Whether a project area takes part in configuration management: not at all (opted out), fully, or
 * with a single stream per component.
 */
public final class PLEEnablementState extends AbstractEnumerator {

	public static final int OPT_OUT = 0;

	public static final int OPT_IN_FULL = 1;

	public static final int OPT_IN_SINGLE_STREAM_PER_COMPONENT = 2;

	public static final PLEEnablementState OPT_OUT_LITERAL = new PLEEnablementState(OPT_OUT, "optOut", "optOut"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final PLEEnablementState OPT_IN_FULL_LITERAL = new PLEEnablementState(OPT_IN_FULL, "optInFull", "optInFull"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final PLEEnablementState OPT_IN_SINGLE_STREAM_PER_COMPONENT_LITERAL = new PLEEnablementState(OPT_IN_SINGLE_STREAM_PER_COMPONENT, "optInSingleStreamPerComponent", "optInSingleStreamPerComponent"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final PLEEnablementState[] VALUES_ARRAY = new PLEEnablementState[] { OPT_OUT_LITERAL, OPT_IN_FULL_LITERAL, OPT_IN_SINGLE_STREAM_PER_COMPONENT_LITERAL, };

	public static final List<PLEEnablementState> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * @return the state of the given literal, or null
	 */
	public static PLEEnablementState get(String literal) {
		for (PLEEnablementState result : VALUES_ARRAY) {
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * @return the state of the given name, or null
	 */
	public static PLEEnablementState getByName(String name) {
		for (PLEEnablementState result : VALUES_ARRAY) {
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * @return the state of the given value, or null
	 */
	public static PLEEnablementState get(int value) {
		return value >= 0 && value < VALUES_ARRAY.length ? VALUES_ARRAY[value] : null;
	}

	private PLEEnablementState(int value, String name, String literal) {
		super(value, name, literal);
	}
}
