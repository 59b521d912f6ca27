package com.ibm.team.filesystem.rcp.core.internal.changes.model;

/**
 * What a multi-component sync context was opened on, as the user gave it: its kinds (such as
 * {@link CompareInput}) say which sides are compared and how their change sets are found.
 */
public abstract class ChangeInput {

	protected ChangeInput() {
	}
}
