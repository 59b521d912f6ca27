package com.ibm.team.scm.common.internal.dto;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * The kind of workspace a search asks for: streams, workspaces, or both. The values are the
 * kinds callers give {@link com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria#setKind(int)}.
 */
public final class WorkspaceEnum extends AbstractEnumerator {

	public static final int STREAMS = 1;

	public static final int WORKSPACES = 2;

	public static final int BOTH = 3;

	public static final WorkspaceEnum STREAMS_LITERAL = new WorkspaceEnum(STREAMS, "STREAMS", "STREAMS"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final WorkspaceEnum WORKSPACES_LITERAL = new WorkspaceEnum(WORKSPACES, "WORKSPACES", "WORKSPACES"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final WorkspaceEnum BOTH_LITERAL = new WorkspaceEnum(BOTH, "BOTH", "BOTH"); //$NON-NLS-1$ //$NON-NLS-2$

	private static final WorkspaceEnum[] VALUES_ARRAY = { STREAMS_LITERAL, WORKSPACES_LITERAL, BOTH_LITERAL };

	/**
	 * @return the literal of the given value, or null where there is none
	 */
	public static WorkspaceEnum get(int value) {
		for (WorkspaceEnum literal : VALUES_ARRAY) {
			if (literal.getValue() == value) return literal;
		}
		return null;
	}

	/**
	 * @return the literal of the given name or literal text, or null where there is none
	 */
	public static WorkspaceEnum get(String literal) {
		for (WorkspaceEnum result : VALUES_ARRAY) {
			if (result.getLiteral().equals(literal) || result.getName().equals(literal)) return result;
		}
		return null;
	}

	private WorkspaceEnum(int value, String name, String literal) {
		super(value, name, literal);
	}
}
