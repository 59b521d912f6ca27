package com.ibm.team.repository.service.mqtt;

public interface IMqttCallback {

	/**
	 * If this returns true then this callback will receive every message that is sent to the
	 * topic it is subscribed to, including those that originated locally.
	 * 
	 * If this returns false then the client will filter out messages that origin locally.
	 * 
	 * @return the shouldGetOwnMessages
	 */
	public boolean shouldGetOwnMessages();

	public void receiveMessage(String topic, byte[] data);

	/**
	 * Called instead of receiveMessage when the payload is the reset marker, meaning messages on
	 * this topic may have been dropped.
	 */
	public void receiveResetMessage(String topic);
}
