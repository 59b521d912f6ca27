package com.ibm.team.enterprise.systemdefinition.common.model;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * How a translator or a DD allocation names its output member: the same name as the input, a name
 * built from a pattern, or the value of a variable. The names and literals are those of
 * ITranslator.OutputNameKind.
 */
public final class OutputNameKind extends AbstractEnumerator {

	public static final int SAME_AS_INPUT = 0;

	public static final int USE_PATTERN = 1;

	public static final int USE_VARIABLE = 2;


	public static final OutputNameKind SAME_AS_INPUT_LITERAL = new OutputNameKind(SAME_AS_INPUT, "SAME_AS_INPUT", "SAME_AS_INPUT"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final OutputNameKind USE_PATTERN_LITERAL = new OutputNameKind(USE_PATTERN, "USE_PATTERN", "USE_PATTERN"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final OutputNameKind USE_VARIABLE_LITERAL = new OutputNameKind(USE_VARIABLE, "USE_VARIABLE", "USE_VARIABLE"); //$NON-NLS-1$ //$NON-NLS-2$


	private OutputNameKind(int value, String name, String literal) {
		super(value, name, literal);
	}
}
