package com.ibm.team.json;

/**
 * A value that writes itself as JSON text. The same contract as
 * {@link com.ibm.team.repository.common.json.IJSONSerializable}, under the name the server and
 * client code of this package use; the writing is done by that interface's methods.
 */
public interface IJSONSerializable extends com.ibm.team.repository.common.json.IJSONSerializable {
	// all members are inherited
}
