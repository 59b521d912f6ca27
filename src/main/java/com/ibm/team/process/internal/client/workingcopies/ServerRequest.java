/*
 * Base request type that stores a name given at construction and returns it.
 */
package com.ibm.team.process.internal.client.workingcopies;

public abstract class ServerRequest implements IServerRequest {
	private final String fName;
	
	public ServerRequest(String name) {
		super();
		fName = name;
	}

	public String getName() {
		return fName;
	}
	
}
