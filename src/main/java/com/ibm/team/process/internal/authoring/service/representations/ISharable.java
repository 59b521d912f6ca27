/*
 * Getter and setter for a shared flag. Because the type is Boolean, implementations may hold null
 * as well as true or false.
 */
package com.ibm.team.process.internal.authoring.service.representations;

public interface ISharable {
	public Boolean getShared();

	public void setShared(Boolean shared);
}
