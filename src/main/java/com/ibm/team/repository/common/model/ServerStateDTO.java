package com.ibm.team.repository.common.model;

/**
 * The state of the server that clients follow: an id that changes when the state changes (as when
 * the server is renamed), and the message of the last change.
 */
public interface ServerStateDTO extends Virtual {
	String getServerStateId();

	void setServerStateId(String value);

	void unsetServerStateId();

	boolean isSetServerStateId();

	String getLastStateChangeMessage();

	void setLastStateChangeMessage(String value);

	void unsetLastStateChangeMessage();

	boolean isSetLastStateChangeMessage();

}
