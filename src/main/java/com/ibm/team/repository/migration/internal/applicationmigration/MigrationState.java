/*
 * Type-safe enumeration of six migration states with int values 1 to 6. For each state the name
 * and the literal are the same text, which also matches the state strings in
 * IMigrationProgressRestService. Three lookups map a literal, a name or a value to a constant, and
 * each returns null when nothing matches.
 */
package com.ibm.team.repository.migration.internal.applicationmigration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class MigrationState extends AbstractEnumerator
{
	public static final int ONLINE_MIGRATION_PENDING = 1;

	public static final int ONLINE_MIGRATION_IN_PROGRESS = 2;

	public static final int FINALIZATION_IN_PROGRESS = 3;

	public static final int VERIFICATION_IN_PROGRESS = 4;

	public static final int COMPLETED_SUCCESSFULLY = 5;

	public static final int FAILED = 6;

	public static final MigrationState ONLINE_MIGRATION_PENDING_LITERAL = new MigrationState(ONLINE_MIGRATION_PENDING, "ONLINE_MIGRATION_PENDING", "ONLINE_MIGRATION_PENDING");

	public static final MigrationState ONLINE_MIGRATION_IN_PROGRESS_LITERAL = new MigrationState(ONLINE_MIGRATION_IN_PROGRESS, "ONLINE_MIGRATION_IN_PROGRESS", "ONLINE_MIGRATION_IN_PROGRESS");

	public static final MigrationState FINALIZATION_IN_PROGRESS_LITERAL = new MigrationState(FINALIZATION_IN_PROGRESS, "FINALIZATION_IN_PROGRESS", "FINALIZATION_IN_PROGRESS");

	public static final MigrationState VERIFICATION_IN_PROGRESS_LITERAL = new MigrationState(VERIFICATION_IN_PROGRESS, "VERIFICATION_IN_PROGRESS", "VERIFICATION_IN_PROGRESS");

	public static final MigrationState COMPLETED_SUCCESSFULLY_LITERAL = new MigrationState(COMPLETED_SUCCESSFULLY, "COMPLETED_SUCCESSFULLY", "COMPLETED_SUCCESSFULLY");

	public static final MigrationState FAILED_LITERAL = new MigrationState(FAILED, "FAILED", "FAILED");

	/**
	 * The array order follows the int values, so each constant sits at index value minus one.
	 */
	private static final MigrationState[] VALUES_ARRAY =
		new MigrationState[]
		{
			ONLINE_MIGRATION_PENDING_LITERAL,
			ONLINE_MIGRATION_IN_PROGRESS_LITERAL,
			FINALIZATION_IN_PROGRESS_LITERAL,
			VERIFICATION_IN_PROGRESS_LITERAL,
			COMPLETED_SUCCESSFULLY_LITERAL,
			FAILED_LITERAL,
		};

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Compares against toString(), which for AbstractEnumerator is the literal. The match is
	 * case-sensitive: "FAILED" returns FAILED_LITERAL, while "failed" or null returns null.
	 */
	public static MigrationState get(String literal)
	{
		for (int i = 0; i < VALUES_ARRAY.length; ++i)
		{
			MigrationState result = VALUES_ARRAY[i];
			if (result.toString().equals(literal))
			{
				return result;
			}
		}
		return null;
	}

	/**
	 * Because every name equals its literal, this gives the same result as get(String).
	 */
	public static MigrationState getByName(String name)
	{
		for (int i = 0; i < VALUES_ARRAY.length; ++i)
		{
			MigrationState result = VALUES_ARRAY[i];
			if (result.getName().equals(name))
			{
				return result;
			}
		}
		return null;
	}

	/**
	 * Any value outside 1 to 6, such as 0 or 7, falls through and returns null.
	 */
	public static MigrationState get(int value)
	{
		switch (value)
		{
		case ONLINE_MIGRATION_PENDING:
			return ONLINE_MIGRATION_PENDING_LITERAL;
		case ONLINE_MIGRATION_IN_PROGRESS:
			return ONLINE_MIGRATION_IN_PROGRESS_LITERAL;
		case FINALIZATION_IN_PROGRESS:
			return FINALIZATION_IN_PROGRESS_LITERAL;
		case VERIFICATION_IN_PROGRESS:
			return VERIFICATION_IN_PROGRESS_LITERAL;
		case COMPLETED_SUCCESSFULLY:
			return COMPLETED_SUCCESSFULLY_LITERAL;
		case FAILED:
			return FAILED_LITERAL;
		}
		return null;
	}

	/**
	 * The constructor is private, so only the six constants above can exist, and identity
	 * comparison between states works.
	 */
	private MigrationState(int value, String name, String literal)
	{
		super(value, name, literal);
	}
}
