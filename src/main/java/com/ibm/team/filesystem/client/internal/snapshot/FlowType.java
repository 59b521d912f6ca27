package com.ibm.team.filesystem.client.internal.snapshot;

/**
 * The direction of the changes between two snapshots: those coming in, those going out, or both.
 */
public enum FlowType {
	Incoming,
	Outgoing,
	Both
}
