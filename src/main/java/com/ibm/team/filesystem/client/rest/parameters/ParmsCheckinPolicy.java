/*
 * Holds one flag, autoCheckin, which stays false unless the sender sets it.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCheckinPolicy implements IParameterWrapper {

	public boolean autoCheckin;

	public ParmsCheckinPolicy() {
	}
}
