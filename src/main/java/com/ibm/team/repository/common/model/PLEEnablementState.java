package com.ibm.team.repository.common.model;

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

	private PLEEnablementState(int value, String name, String literal) {
		super(value, name, literal);
	}
}
