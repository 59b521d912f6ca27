/*
 * Carries a listener key and an addListener flag, which stays false unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCorruptionListener implements IParameterWrapper {

	public boolean addListener;
	public String listenerKey;

	public ParmsCorruptionListener() {
	}
}
