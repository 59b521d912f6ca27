package com.ibm.team.repository.common.model;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * How far the rename of the applications' URLs has come: not started, in progress, completed,
 * or read-only (while a rename runs).
 */
public final class AppRenameStatus extends AbstractEnumerator {

	public static final int NOT_STARTED = 0;

	public static final int IN_PROGRESS = 1;

	public static final int COMPLETED = 2;

	public static final int READ_ONLY = 3;

	public static final AppRenameStatus NOT_STARTED_LITERAL = new AppRenameStatus(NOT_STARTED, "NOT_STARTED", "NOT_STARTED"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final AppRenameStatus IN_PROGRESS_LITERAL = new AppRenameStatus(IN_PROGRESS, "IN_PROGRESS", "IN_PROGRESS"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final AppRenameStatus COMPLETED_LITERAL = new AppRenameStatus(COMPLETED, "COMPLETED", "COMPLETED"); //$NON-NLS-1$ //$NON-NLS-2$

	public static final AppRenameStatus READ_ONLY_LITERAL = new AppRenameStatus(READ_ONLY, "READ_ONLY", "READ_ONLY"); //$NON-NLS-1$ //$NON-NLS-2$

	private AppRenameStatus(int value, String name, String literal) {
		super(value, name, literal);
	}
}
