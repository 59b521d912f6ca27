/*
 * Typed enumeration of five configuration kinds, each a shared instance built with an int code and
 * equal name and literal strings. Stored forms resolve back to these instances through get by
 * literal, getByName or get by code, and each lookup yields null when nothing matches.
 */
package com.ibm.team.jfs.resource.internal;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.emf.common.util.AbstractEnumerator;

public final class ConfigurationType extends AbstractEnumerator {
	/**
	 * These codes must stay equal to the numbers passed to the matching constructors, because
	 * get(int) switches on these constants while the instances are built with plain numbers.
	 */
	public static final int WORKSPACE = 0;
	public static final int SNAPSHOT = 1;
	public static final int CHANGE_SET_OPEN = 2;
	public static final int CHANGE_SET_COMPLETE = 3;
	public static final int CHANGE_SET_COMMITTED = 4;
	public static final ConfigurationType WORKSPACE_LITERAL = new ConfigurationType(0, "workspace", "workspace");
	public static final ConfigurationType SNAPSHOT_LITERAL = new ConfigurationType(1, "snapshot", "snapshot");
	public static final ConfigurationType CHANGE_SET_OPEN_LITERAL = new ConfigurationType(2, "changeSetOpen", "changeSetOpen");
	public static final ConfigurationType CHANGE_SET_COMPLETE_LITERAL = new ConfigurationType(3, "changeSetComplete", "changeSetComplete");
	public static final ConfigurationType CHANGE_SET_COMMITTED_LITERAL = new ConfigurationType(4, "changeSetCommitted", "changeSetCommitted");
	/**
	 * Declared after the five instances because static fields initialize in textual order; placed
	 * earlier, the array would capture nulls.
	 */
	private static final ConfigurationType[] VALUES_ARRAY = new ConfigurationType[] { WORKSPACE_LITERAL, SNAPSHOT_LITERAL, CHANGE_SET_OPEN_LITERAL, CHANGE_SET_COMPLETE_LITERAL, CHANGE_SET_COMMITTED_LITERAL };

	public static final List VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Scans in array order comparing toString, which for an EMF AbstractEnumerator is the literal;
	 * get("changeSetOpen") returns CHANGE_SET_OPEN_LITERAL, while "changeSetopen" or null returns
	 * null.
	 */
	public static ConfigurationType get(String literal) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ConfigurationType result = VALUES_ARRAY[i];
			if (result.toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static ConfigurationType getByName(String name) {
		for (int i = 0; i < VALUES_ARRAY.length; ++i) {
			ConfigurationType result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * get(3) returns CHANGE_SET_COMPLETE_LITERAL; a code outside 0 to 4, such as -1 or 5, falls
	 * past the switch to null.
	 */
	public static ConfigurationType get(int value) {
		switch (value) {
		case WORKSPACE: return WORKSPACE_LITERAL;
		case SNAPSHOT: return SNAPSHOT_LITERAL;
		case CHANGE_SET_OPEN: return CHANGE_SET_OPEN_LITERAL;
		case CHANGE_SET_COMPLETE: return CHANGE_SET_COMPLETE_LITERAL;
		case CHANGE_SET_COMMITTED: return CHANGE_SET_COMMITTED_LITERAL;
		}
		return null;
	}

	private ConfigurationType(int value, String name, String literal) {
		super(value, name, literal);
	}

}
