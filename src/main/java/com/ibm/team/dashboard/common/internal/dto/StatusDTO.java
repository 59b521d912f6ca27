package com.ibm.team.dashboard.common.internal.dto;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

/**
 * Status of the operation.
 */
public final class StatusDTO extends AbstractEnumerator {

	/**
	 * Codes 0 to 8 equal each status's position in VALUES_ARRAY. A new status needs a code, a
	 * constant, an array entry and a switch case.
	 */
	public static final int OK = 0;

	public static final int STALE = 1;

	public static final int LOCKED = 2;

	public static final int ERROR = 3;

	public static final int NOT_FOUND = 4;

	public static final int MIGRATION_REQUIRED = 5;

	public static final int MIGRATION_IN_PROGRESS = 6;

	public static final int MOVED = 7;

	public static final int READ_ONLY = 8;


	/**
	 * Name and literal are identical, so "NOT_FOUND" resolves to NOT_FOUND_LITERAL through either
	 * get(String) or getByName.
	 */
	public static final StatusDTO OK_LITERAL = new StatusDTO(OK,"OK","OK");

	public static final StatusDTO STALE_LITERAL = new StatusDTO(STALE,"STALE","STALE");

	public static final StatusDTO LOCKED_LITERAL = new StatusDTO(LOCKED,"LOCKED","LOCKED");

	public static final StatusDTO ERROR_LITERAL = new StatusDTO(ERROR,"ERROR","ERROR");

	public static final StatusDTO NOT_FOUND_LITERAL = new StatusDTO(NOT_FOUND,"NOT_FOUND","NOT_FOUND");

	public static final StatusDTO MIGRATION_REQUIRED_LITERAL = new StatusDTO(MIGRATION_REQUIRED,"MIGRATION_REQUIRED","MIGRATION_REQUIRED");

	public static final StatusDTO MIGRATION_IN_PROGRESS_LITERAL = new StatusDTO(MIGRATION_IN_PROGRESS,"MIGRATION_IN_PROGRESS","MIGRATION_IN_PROGRESS");

	public static final StatusDTO MOVED_LITERAL = new StatusDTO(MOVED,"MOVED","MOVED");

	public static final StatusDTO READ_ONLY_LITERAL = new StatusDTO(READ_ONLY,"READ_ONLY","READ_ONLY");

	/**
	 * An array of all the 'Status' enumerators
	 */
	private static final StatusDTO[] VALUES_ARRAY =
		new StatusDTO[] {
			OK_LITERAL,
			STALE_LITERAL,
			LOCKED_LITERAL,
			ERROR_LITERAL,
			NOT_FOUND_LITERAL,
			MIGRATION_REQUIRED_LITERAL,
			MIGRATION_IN_PROGRESS_LITERAL,
			MOVED_LITERAL,
			READ_ONLY_LITERAL,
		};

	/**
	 * An unmodifiable view of the 'Status' enumerators
	 * collection.
	 */
	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Returns the 'Status' corresponding to the given
	 * literal if one exists; otherwise, returns <code>null</code>
	 */
	public static StatusDTO get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			StatusDTO result = VALUES_ARRAY[i];
			// The match is case sensitive. "ok" or null returns null, not OK_LITERAL.
			if (result.toString().equals(literal))
				return result;
		}
		return null;
	}

	/**
	 * Returns the 'Status' corresponding to the given
	 * name if one exists; otherwise, returns <code>null</code>
	 */
	public static StatusDTO getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			StatusDTO result = VALUES_ARRAY[i];
			// A null or differently cased name returns null.
			if (result.getName().equals(name))
				return result;
		}
		return null;
	}

	/**
	 * Returns the 'Status' corresponding to the given
	 * value if one exists; otherwise, returns <code>null</code>
	 */
	public static StatusDTO get(int value) {
		// Codes above 8 or below 0 return null rather than a default such as ERROR, so callers
		// must handle null.
		switch (value) {
			case OK:
				return OK_LITERAL;
			case STALE:
				return STALE_LITERAL;
			case LOCKED:
				return LOCKED_LITERAL;
			case ERROR:
				return ERROR_LITERAL;
			case NOT_FOUND:
				return NOT_FOUND_LITERAL;
			case MIGRATION_REQUIRED:
				return MIGRATION_REQUIRED_LITERAL;
			case MIGRATION_IN_PROGRESS:
				return MIGRATION_IN_PROGRESS_LITERAL;
			case MOVED:
				return MOVED_LITERAL;
			case READ_ONLY:
				return READ_ONLY_LITERAL;
		}
		return null;
	}

	/**
	 * Only this class can construct instances.
	 */
	private StatusDTO(int value, String name, String literal) {
		// Only the nine constants above are created.
		super(value, name, literal);
	}

}
