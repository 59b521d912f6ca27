package com.ibm.team.build.common.logging;

/**
 * Turns live log messages into the bytes sent to the message broker, and back.
 */
public interface LiveLogTransportInterface {

	byte[] marshal(ILiveLogMessage message);

	/**
	 * @return the message held in <code>payload</code>, or <code>null</code> if it holds none
	 */
	ILiveLogMessage demarshal(byte[] payload);
}
