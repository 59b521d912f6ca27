/*
 * Carries a maximum thread count, which stays zero unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsContentTransfer implements IParameterWrapper {

	public int maxThreads;

	public ParmsContentTransfer() {
	}
}
