/*
 * Base for update requests that carry a fixed name, returned by getName.
 */
package com.ibm.team.process.internal.client.workingcopies;

public abstract class UpdateRequest implements IUpdateRequest {

	private final String fName;
	
	public UpdateRequest(String name) {
		fName = name;
	}
	
	public String getName() {
		return fName;
	}
}
