/*
 * Names the direction of change flow: outgoing, incoming, or both.
 */
package com.ibm.team.filesystem.client.internal.snapshot;

public enum FlowType {
	Outgoing, Incoming, Both
}
